// Stand-in for DragonMineZ's TriggerAnimationS2C: the packet that plays an animation on an entity.
package com.dragonminez.common.network.S2C;

import java.util.UUID;

public record TriggerAnimationS2C(UUID entityId, AnimationType type, int variant) {
    public enum AnimationType {
        EVASION
    }
}
