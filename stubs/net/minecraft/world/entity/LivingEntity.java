// Stand-in for Minecraft's LivingEntity: an entity with health and an instance of each attribute its type carries.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private float health;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        type.attributes().forEach((attribute, base) -> attributes.put(attribute, new AttributeInstance(attribute, base)));
        health = m_21233_();
    }

    /** The entity's instance of the attribute, or null when its type does not carry it. */
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public float m_21233_() {
        return (float) m_21051_(Attributes.f_22276_).m_22135_();
    }

    public float getHealth() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), health));
    }
}
