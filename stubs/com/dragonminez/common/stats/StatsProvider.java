// Stand-in for DragonMineZ's StatsProvider: each player's stats, kept for as long as the player is.
package com.dragonminez.common.stats;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class StatsProvider {
    private static final Map<Entity, StatsData> STATS = new WeakHashMap<>();

    private StatsProvider() {
    }

    /** Players have stats; other entities have none. */
    public static Optional<StatsData> get(StatsCapability capability, Entity entity) {
        if (!(entity instanceof Player)) return Optional.empty();
        return Optional.of(STATS.computeIfAbsent(entity, player -> new StatsData()));
    }
}
