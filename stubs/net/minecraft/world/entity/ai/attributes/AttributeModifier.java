// Stand-in for Minecraft's AttributeModifier: an id, a name, an amount and how the amount applies, read
// under the game's names.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public record AttributeModifier(UUID m_22209_, String m_22214_, double m_22218_, Operation m_22217_) {
    public enum Operation {
        ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL
    }
}
