// Stand-in for DragonMineZ's NetworkHandler: keeps each packet it sends and the entity whose trackers and
// self it went to, where a person or a test can read them.
package com.dragonminez.common.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public final class NetworkHandler {
    public static final List<Sent> SENT = new ArrayList<>();

    private NetworkHandler() {
    }

    public static <MSG> void sendToTrackingEntityAndSelf(MSG message, Entity entity) {
        SENT.add(new Sent(message, entity));
    }

    public record Sent(Object message, Entity entity) {
    }
}
