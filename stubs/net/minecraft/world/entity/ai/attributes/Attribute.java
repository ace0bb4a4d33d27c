// Stand-in for Minecraft's Attribute: a kind of entity stat, with its description id and default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private boolean syncable;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String m_22087_() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /** Marks the attribute as synced to clients. */
    public Attribute m_22084_(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    public boolean isClientSyncable() {
        return syncable;
    }

    public double sanitizeValue(double value) {
        return value;
    }
}
