// Stand-in for Minecraft's Level: a dimension's world, on the server or on a client, with its time of day
// and the sounds played in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class Level {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("minecraft", "overworld"));
    public static final ResourceKey<Level> f_46429_ = new ResourceKey<>(new ResourceLocation("minecraft", "the_nether"));
    public static final ResourceKey<Level> f_46430_ = new ResourceKey<>(new ResourceLocation("minecraft", "the_end"));

    /** The sounds played here, in order, for whoever plays the game to hear. */
    public final List<Sound> sounds = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private long dayTime;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** Night runs from tick 13000 to 23000 of each 24000-tick day; only the overworld has days. */
    public boolean m_46462_() {
        long time = dayTime % 24000L;
        return dimension == f_46428_ && time >= 13000L && time < 23000L;
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        sounds.add(new Sound(except, x, y, z, sound, source, volume, pitch));
    }

    public record Sound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }
}
