/*
 * Checks what happens when saga bosses join a level with apotheosis and dmzrevamp loaded and
 * attributeslib absent: which tagged bosses may spawn, and which get configured base stats. joins
 * posts an EntityJoinLevelEvent and reports whether it went through. taggedBoss marks a mob in
 * persistent data as an apotheosis boss, with an optional rarity. Tests set the overworld's day
 * time before joining, since spawning depends on night, and read base values back through base.
 */
package com.garrevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dragonminez.common.init.EntityAttributes;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Jobs 5 and 6: saga bosses joining a level, loaded with apotheosis and dmzrevamp, without attributeslib. */
class SagaBossTest {
    /**
     * A level built with true, used to show that joins on the client side are left alone.
     */
    private static final Level CLIENT = new Level(Level.f_46428_, true);

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void load() throws Exception {
        // Only Nappa's armor is edited, so the other Nappa stats checked later are defaults.
        Game.load(gameDir, "[bosses.saga_nappa]\narmor = 12\n", "apotheosis", "dmzrevamp");
    }

    private static boolean joins(LivingEntity entity, Level level) {
        // Forge's post returns true for a canceled event, so the negation means the entity was let
        // in.
        return !Game.post(new EntityJoinLevelEvent(entity, level));
    }

    private static LivingEntity taggedBoss(EntityType<?> type, String rarity) {
        LivingEntity boss = Game.mob(type, Game.OVERWORLD);
        // apoth.boss set to true marks the boss; a null rarity leaves the rarity key out
        // altogether.
        boss.getPersistentData().m_128379_("apoth.boss", true);
        if (rarity != null) boss.getPersistentData().putString("apoth.rarity", rarity);
        return boss;
    }

    private static double base(LivingEntity entity, Attribute attribute) {
        return entity.m_21051_(attribute).m_22115_();
    }

    @Test
    void configuredBossJoinsOnlyAtNightInTheDimensionOfItsRarity() {
        List<ResourceKey<Level>> dimensions = List.of(Level.f_46428_, Level.f_46429_, Level.f_46430_);
        Map<String, List<ResourceKey<Level>>> allowed = Map.of("apotheosis:uncommon", List.of(Level.f_46428_),
                "rare", List.of(Level.f_46428_, Level.f_46429_), "epic", List.of(Level.f_46429_),
                "mythic", List.of(Level.f_46430_), "apotheosis:ancient", List.of(Level.f_46430_), "common", List.of());
        // A boss may join only at 18000, the night time here, and only in the dimensions listed
        // for its rarity, with or without the apotheosis: prefix; common is allowed nowhere, and
        // at 6000 every join is refused.
        for (long time : new long[] {18000L, 6000L}) {
            Game.OVERWORLD.setDayTime(time);
            allowed.forEach((rarity, where) -> dimensions.forEach(dimension -> assertEquals(
                    time == 18000L && where.contains(dimension),
                    joins(taggedBoss(Game.RADITZ, rarity), Game.SERVER.m_129880_(dimension)),
                    rarity + " in " + dimension + " at " + time)));
            // A tagged boss with no rarity is refused by night and by day.
            assertFalse(joins(taggedBoss(Game.RADITZ, null), Game.OVERWORLD));
        }
        // One loaded from a saved chunk joined when it spawned and is kept, here by day.
        assertFalse(Game.post(new EntityJoinLevelEvent(taggedBoss(Game.RADITZ, "rare"), Game.OVERWORLD, true)));
    }

    @Test
    void untaggedOrUnconfiguredBossesAndClientLevelsAreLeftToJoin() {
        Game.OVERWORLD.setDayTime(6000L);
        // By day, an untagged Raditz, a tagged ZOMBIE and a tagged Raditz joining the client level
        // all go through.
        assertTrue(joins(Game.mob(Game.RADITZ, Game.OVERWORLD), Game.OVERWORLD));
        assertTrue(joins(taggedBoss(Game.ZOMBIE, "common"), Game.OVERWORLD));
        assertTrue(joins(taggedBoss(Game.RADITZ, "common"), CLIENT));
    }

    @Test
    void configuredBossGetsItsBaseStatsOnceAtFullHealth() {
        LivingEntity nappa = Game.mob(Game.NAPPA, Game.OVERWORLD);
        assertTrue(joins(nappa, Game.OVERWORLD));
        // Health 488, melee 30 and ki blast 46 come from the defaults, and armor 12 comes from the
        // file; f_22285_ and f_22279_ keep the type's 1.0 and 0.1. Current health is raised to the
        // new 488 maximum, and a persistent flag records that the stats were set.
        assertEquals(488.0D, base(nappa, Attributes.f_22276_));
        assertEquals(30.0D, base(nappa, Attributes.f_22281_));
        assertEquals(46.0D, base(nappa, EntityAttributes.KI_BLAST_DAMAGE.get()));
        assertEquals(12.0D, base(nappa, Attributes.f_22284_));
        assertEquals(1.0D, base(nappa, Attributes.f_22285_));
        assertEquals(0.1D, base(nappa, Attributes.f_22279_));
        assertEquals(488.0F, nappa.getHealth());
        assertTrue(nappa.getPersistentData().m_128471_("garrevel_saga_stats_configured"));

        // With the flag set, a second join leaves the changed base of 100 in place instead of
        // resetting it to 488.
        nappa.m_21051_(Attributes.f_22276_).m_22100_(100.0D);
        joins(nappa, Game.OVERWORLD);
        assertEquals(100.0D, base(nappa, Attributes.f_22276_));
    }

    @Test
    void questEntitiesOtherTypesAndClientLevelsKeepTheirStats() {
        // Any one of these persistent keys marks a quest entity, whose health base stays at the
        // type's 20.0; the tag is the failure message.
        for (String tag : List.of("dmz_quest_key", "dmz_quest_owner", "dmz_saga_id", "dmz_quest_team",
                "dmz_quest_objective_index")) {
            LivingEntity quest = Game.mob(Game.NAPPA, Game.OVERWORLD);
            quest.getPersistentData().putString(tag, "1");
            joins(quest, Game.OVERWORLD);
            assertEquals(20.0D, base(quest, Attributes.f_22276_), tag);
        }
        // A zombie is no configured boss, and a Nappa on the client level is skipped, so both keep
        // 20.0.
        LivingEntity zombie = Game.mob(Game.ZOMBIE, Game.OVERWORLD);
        joins(zombie, Game.OVERWORLD);
        assertEquals(20.0D, base(zombie, Attributes.f_22276_));
        LivingEntity client = Game.mob(Game.NAPPA, CLIENT);
        joins(client, CLIENT);
        assertEquals(20.0D, base(client, Attributes.f_22276_));
    }

    @Test
    void withoutAttributesLibDamageAndDodgesAreLeft() {
        // Without attributeslib, pierce 5.0 leaves 6.0 damage against protection 10 unchanged, and
        // a canceled attack with dodge chance 0.2 shows nothing.
        ServerPlayer player = Game.player();
        player.m_21051_(Game.PROT_PIERCE).m_22100_(5.0D);
        player.m_21051_(Game.DODGE_CHANCE).m_22100_(0.2D);
        assertEquals(6.0F, Game.damage(player, 10, 6.0F));
        assertFalse(Game.dodgeShows(player, player, true));
    }
}
