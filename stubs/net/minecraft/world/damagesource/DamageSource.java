// Stand-in for Minecraft's DamageSource: where damage comes from, with the entity behind it (m_7639_) if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity m_7639_) {
}
