// Stand-in for Minecraft's Entity: its type, level, id, position, random source and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final RandomSource random = new RandomSource();
    private final CompoundTag persistentData = new CompoundTag();
    private double x;
    private double y;
    private double z;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public RandomSource m_217043_() {
        return random;
    }

    /**
     * Only the coordinates change here; Minecraft's setPos also moves the entity's bounding box to
     * the new position.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }
}
