// Stand-in for DragonMineZ's StatsSyncS2C: the packet that sends a player's stats to clients.
package com.dragonminez.common.network.S2C;

import net.minecraft.server.level.ServerPlayer;

public record StatsSyncS2C(ServerPlayer player) {
}
