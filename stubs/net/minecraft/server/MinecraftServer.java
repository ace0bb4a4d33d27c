// Stand-in for Minecraft's server: holds the overworld, nether and end levels.
package net.minecraft.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();

    /**
     * The game's server also loads datapack dimensions, but this stub only ever has these three
     * levels.
     */
    public MinecraftServer() {
        for (ResourceKey<Level> dimension : List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_)) {
            levels.put(dimension, new ServerLevel(this, dimension));
        }
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }
}
