// Stand-in for DragonMineZ's stats of one player: the part the mod uses, its bonus stats.
package com.dragonminez.common.stats;

import com.dragonminez.common.stats.character.BonusStats;

public class StatsData {
    private final BonusStats bonusStats = new BonusStats();

    public BonusStats getBonusStats() {
        return bonusStats;
    }
}
