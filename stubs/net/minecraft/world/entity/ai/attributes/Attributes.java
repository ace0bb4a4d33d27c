// Stand-in for Minecraft's Attributes: the game's own attributes that the mod reads and sets.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute f_22276_ = attribute("generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute f_22279_ = attribute("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute f_22280_ = attribute("generic.flying_speed", 0.4D, 0.0D, 1024.0D);
    /**
     * Every attribute in this stub is marked as synced, but the game does not sync attack damage.
     */
    public static final Attribute f_22281_ = attribute("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute f_22283_ = attribute("generic.attack_speed", 4.0D, 0.0D, 1024.0D);
    public static final Attribute f_22284_ = attribute("generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Attribute f_22285_ = attribute("generic.armor_toughness", 0.0D, 0.0D, 20.0D);

    private Attributes() {
    }

    private static Attribute attribute(String name, double defaultValue, double min, double max) {
        return new RangedAttribute("attribute.name." + name, defaultValue, min, max).m_22084_(true);
    }
}
