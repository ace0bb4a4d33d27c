// Stand-in for Minecraft's EntityType: a kind of entity and, for a living kind, the attributes it carries
// with their base values.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class EntityType<T extends Entity> {
    private final Map<Attribute, Double> attributes;

    /** attributes is null for a kind that is not living. */
    public EntityType(Map<Attribute, Double> attributes) {
        this.attributes = attributes == null ? null : new LinkedHashMap<>(attributes);
    }

    public Map<Attribute, Double> attributes() {
        return attributes;
    }
}
