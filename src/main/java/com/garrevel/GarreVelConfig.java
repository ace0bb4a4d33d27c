/*
 * Defines a Forge config spec with base stats for each boss, plus a lookup table from boss entity
 * ids to the config handles for those stats. A static initializer opens a "bosses" section, calls
 * boss once per boss, closes the section and builds SPEC. SPEC and BOSS_STATS are therefore both
 * complete once the class first loads. The handles reflect values from the file after the spec is
 * registered and loaded.
 */
package com.garrevel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

public final class GarreVelConfig {
    /**
     * Declared above the static block so it is set when the block runs. Java runs static
     * initializers in textual order, so moving it below would leave it null there.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Keeps bosses in the order boss was called, keyed by dragonminez entity id, such as
     * dragonminez:saga_raditz.
     */
    public static final Map<ResourceLocation, BossStatsConfig> BOSS_STATS = new LinkedHashMap<>();
    public static final ForgeConfigSpec SPEC;

    static {
        BUILDER.push("bosses");
        boss("saga_raditz", 225.0D, 11.0D, 20.0D);
        boss("saga_nappa", 488.0D, 30.0D, 46.0D);
        boss("saga_vegeta", 780.0D, 46.0D, 69.0D);
        boss("saga_ozaruvegeta", 1625.0D, 91.0D, 91.0D);
        boss("saga_ginyu", 3536D, 188.0D, 167.0D);
        boss("saga_frieza_first", 4641D, 232.0D, 214.0D);
        boss("saga_frieza_second", 6393D, 364.0D, 311.0D);
        boss("saga_frieza_third", 9393D, 464.0D, 411.0D);
        boss("saga_frieza_base", 15470D, 719.0D, 625.0D);
        boss("saga_frieza_fp", 18785D, 884.0D, 750.0D);
        boss("saga_a17", 61250.0D, 2550.0D, 2720.0D);
        boss("saga_a18", 52500.0D, 2100.0D, 1870.0D);
        boss("saga_cell_imperfect", 54250.0D, 2175.0D, 1955.0D);
        boss("saga_cell_semiperfect", 73500D, 2850.0D, 2635.0D);
        boss("saga_cell_perfect", 108500D, 4350.0D, 3995.0D);
        boss("saga_cell_superperfect", 143500D, 5850.0D, 5270.0D);
        boss("saga_vegeta_majin", 168000D, 7050.0D, 6375.0D);
        boss("saga_buufat", 218750D, 9150.0D, 8330.0D);
        boss("saga_superbuu", 253750D, 10650.0D, 9690.0D);
        boss("saga_kidbuu", 385000D, 16200.0D, 14620.0D);
        boss("saga_superbuu_gohan", 306250D, 12900.0D, 11730.0D);
        boss("saga_broly_lssj", 647500D, 27300.0D, 24650.0D);
        boss("saga_super_janemba", 612500D, 25800.0D, 23460.0D);
        // Every push needs a matching pop before build is called.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    private GarreVelConfig() {
    }

    /**
     * Opens the subsection bosses.<path>, defines six bounded values and stores their handles
     * under dragonminez:<path>. For "saga_nappa", health is bosses.saga_nappa.health with default
     * 488 and range 0 to Double.MAX_VALUE. Armor, toughness and speed default to -1 with range -1
     * to 1024. Reusing a path replaces the earlier map entry.
     */
    private static void boss(String path, double health, double meleeDamage, double kiDamage) {
        BUILDER.push(path);
        BOSS_STATS.put(
                new ResourceLocation("dragonminez", path),
                new BossStatsConfig(
                        BUILDER.comment("Base max health before Apotheosis rarity modifiers.")
                                .defineInRange("health", health, 0.0D, Double.MAX_VALUE),
                        BUILDER.comment("Base melee attack damage before Apotheosis rarity modifiers.")
                                .defineInRange("meleeDamage", meleeDamage, 0.0D, Double.MAX_VALUE),
                        BUILDER.comment("Base DMZ ki blast damage before Apotheosis rarity modifiers.")
                                .defineInRange("kiDamage", kiDamage, 0.0D, Double.MAX_VALUE),
                        BUILDER.comment("Base armor before Apotheosis rarity modifiers. Set to -1 to keep the entity default.")
                                .defineInRange("armor", -1.0D, -1.0D, 1024.0D),
                        BUILDER.comment("Base armor toughness before Apotheosis rarity modifiers. Set to -1 to keep the entity default.")
                                .defineInRange("armorToughness", -1.0D, -1.0D, 1024.0D),
                        BUILDER.comment("Base movement speed before Apotheosis rarity modifiers. Set to -1 to keep the entity default.")
                                .defineInRange("movementSpeed", -1.0D, -1.0D, 1024.0D)
                )
        );
        // Returns to the "bosses" level so the next boss gets its own sibling section.
        BUILDER.pop();
    }

    /**
     * Holds one boss's six live config handles, so callers read current values rather than copied
     * numbers.
     */
    public record BossStatsConfig(
            ForgeConfigSpec.DoubleValue health,
            ForgeConfigSpec.DoubleValue meleeDamage,
            ForgeConfigSpec.DoubleValue kiDamage,
            ForgeConfigSpec.DoubleValue armor,
            ForgeConfigSpec.DoubleValue armorToughness,
            ForgeConfigSpec.DoubleValue movementSpeed
    ) {
    }
}
