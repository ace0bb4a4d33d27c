// Stand-in for DragonMineZ's StatsCapability: the token that names its stats on an entity.
package com.dragonminez.common.stats;

public final class StatsCapability {
    public static final StatsCapability INSTANCE = new StatsCapability();

    private StatsCapability() {
    }
}
