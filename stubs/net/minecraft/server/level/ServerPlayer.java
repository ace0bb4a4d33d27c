// Stand-in for Minecraft's ServerPlayer: a player as the server holds it.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public ServerPlayer(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }
}
