// Stand-in for DragonMineZ's BonusStats: named bonuses per stat, each with its operation ("+" or "*"),
// value and whether multipliers apply.
package com.dragonminez.common.stats.character;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BonusStats {
    private final Map<String, List<Bonus>> bonuses = new HashMap<>();

    public List<Bonus> getBonuses(String stat) {
        return List.copyOf(bonuses.getOrDefault(stat, List.of()));
    }

    public boolean hasBonus(String stat, String name) {
        return getBonuses(stat).stream().anyMatch(bonus -> bonus.name.equals(name));
    }

    public void addBonus(String stat, String name, String operation, double value, boolean applyMultipliers) {
        bonuses.computeIfAbsent(stat, key -> new ArrayList<>()).add(new Bonus(name, operation, value, applyMultipliers));
    }

    public void removeBonus(String stat, String name) {
        if (bonuses.containsKey(stat)) bonuses.get(stat).removeIf(bonus -> bonus.name.equals(name));
    }

    public static class Bonus {
        public final String name;
        public final String operation;
        public final double value;
        public final boolean applyMultipliers;

        public Bonus(String name, String operation, double value, boolean applyMultipliers) {
            this.name = name;
            this.operation = operation;
            this.value = value;
            this.applyMultipliers = applyMultipliers;
        }
    }
}
