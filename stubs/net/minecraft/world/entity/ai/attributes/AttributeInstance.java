// Stand-in for Minecraft's AttributeInstance: an entity's base value of an attribute and the modifiers on it.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeInstance(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    public double m_22115_() {
        return base;
    }

    public void m_22100_(double base) {
        this.base = base;
    }

    /**
     * Base plus the ADDITION amounts, times 1 plus the sum of the MULTIPLY_BASE amounts, then
     * times (1 + amount) for each MULTIPLY_TOTAL, kept within the attribute's range.
     */
    public double m_22135_() {
        double additions = 0.0D;
        double baseMultiplier = 0.0D;
        double totalMultiplier = 1.0D;
        for (AttributeModifier modifier : modifiers.values()) {
            switch (modifier.m_22217_()) {
                case ADDITION -> additions += modifier.m_22218_();
                case MULTIPLY_BASE -> baseMultiplier += modifier.m_22218_();
                case MULTIPLY_TOTAL -> totalMultiplier *= 1.0D + modifier.m_22218_();
            }
        }
        return attribute.sanitizeValue((base + additions) * (1.0D + baseMultiplier) * totalMultiplier);
    }

    public Set<AttributeModifier> m_22122_() {
        return Set.copyOf(modifiers.values());
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22118_(AttributeModifier modifier) {
        modifiers.put(modifier.m_22209_(), modifier);
    }

    public void m_22130_(AttributeModifier modifier) {
        modifiers.remove(modifier.m_22209_());
    }
}
