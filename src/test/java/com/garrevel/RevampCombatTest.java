/*
 * Checks, with attributeslib and dmzrevamp loaded and no config text, the revamp rules for turning
 * attribute bonuses into stats. It also checks how pierce and shred change damage against manual
 * protection, and what a dodge shows. Tests use Game to build players and mobs, set attribute
 * bases, and post damage and attack events. They then read stats, the returned damage, recorded
 * TriggerAnimationS2C packets and the overworld's sounds. The sync test reuses
 * AttributePowerSyncTest.synced for the login and two ticks.
 */
package com.garrevel;

import static com.garrevel.Game.bonus;
import static com.garrevel.Game.modify;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dragonminez.common.init.EntityAttributes;
import com.dragonminez.common.init.MainSounds;
import com.dragonminez.common.network.S2C.TriggerAnimationS2C;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Jobs 4, 7, 8, 10 and 11 loaded with attributeslib and dmzrevamp: revamp rules, protection and dodges. */
class RevampCombatTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void load() throws Exception {
        Game.load(gameDir, null, "attributeslib", "dmzrevamp");
    }

    @Test
    void revampSendsAttackToStrengthOnlyAndKeepsSpeed() {
        ServerPlayer player = Game.player();
        // Under the revamp rules, the sword's 4.0 and the melee 2.0 go to STR alone, giving STR
        // flat 6, and the sprinting 0.3 becomes SKP flat.
        modify(player, Attributes.f_22281_, "Iron sword", 4.0D, ADDITION);
        modify(player, Game.MELEE_DAMAGE, "Skill", 2.0D, ADDITION);
        // The boots stay on f_22279_, so its value is the 0.1 base × (1 + 0.2) = 0.12.
        modify(player, Attributes.f_22279_, "Boots", 0.2D, MULTIPLY_BASE);
        modify(player, Attributes.f_22283_, "Gloves", 0.4D, MULTIPLY_BASE);
        modify(player, Game.SPRINTING_SPEED, "Skill", 0.3D, ADDITION);
        // The 0.06 is three times the player's 0.02 base, which is where the flight figure checked
        // last comes from.
        modify(player, Attributes.f_22280_, "Wings", 0.06D, ADDITION);
        AttributePowerSyncTest.synced(player);
        assertEquals(6.0D, bonus(player, "STR", "Attribute Bonus STR flat"));
        assertEquals(0.3D, bonus(player, "SKP", "Attribute Bonus SKP flat"));
        assertEquals(1.3D, bonus(player, "SKP", "Attribute Bonus SKP multiplier"), 1.0E-9D);
        assertEquals(0.12D, player.m_21051_(Attributes.f_22279_).m_22135_(), 1.0E-9D);
        // 300% flight speed over the 200% soft cap keeps 5% of the rest.
        assertEquals(2.05D, player.m_21051_(EntityAttributes.FLY_SPEED.get()).m_22122_().iterator().next().m_22218_(), 1.0E-9D);
    }

    @Test
    void pierceAndShredLessenManualProtection() {
        ServerPlayer attacker = Game.player();
        // Without pierce or shred, 6.0 against protection 10 is unchanged; shred 0.5 raises it to
        // 8.0, adding pierce 5.0 raises it to 9.0, and the same attacker deals 18.0 against
        // protection 25.
        assertEquals(6.0F, Game.damage(attacker, 10, 6.0F));
        attacker.m_21051_(Game.PROT_SHRED).m_22100_(0.5D);
        assertEquals(8.0F, Game.damage(attacker, 10, 6.0F), 1.0E-5F);
        attacker.m_21051_(Game.PROT_PIERCE).m_22100_(5.0D);
        assertEquals(9.0F, Game.damage(attacker, 10, 6.0F), 1.0E-5F);
        assertEquals(18.0F, Game.damage(attacker, 25, 6.0F), 1.0E-5F);
        // Zero damage stays zero, and zero protection leaves damage alone, whatever the attacker
        // carries.
        assertEquals(0.0F, Game.damage(attacker, 10, 0.0F));
        assertEquals(6.0F, Game.damage(attacker, 0, 6.0F));
        // A ZOMBIE attacker with the same 5.0 pierce leaves the 6.0 as it is.
        LivingEntity mob = Game.mob(Game.ZOMBIE, Game.OVERWORLD);
        mob.m_21051_(Game.PROT_PIERCE).m_22100_(5.0D);
        assertEquals(6.0F, Game.damage(mob, 10, 6.0F));
    }

    @Test
    void canceledAttackOnPlayerWithDodgeChancePlaysTheEvasion() {
        ServerPlayer player = Game.player();
        // A set position lets the sound's x, y and z be checked.
        player.setPos(1.0D, 2.0D, 3.0D);
        player.m_21051_(Game.DODGE_CHANCE).m_22100_(0.2D);
        // A canceled attack on a player with dodge chance above zero shows as a dodge. One EVASION
        // packet goes to the player with the player's own m_20148_ and variant 0 or 1. One of the
        // two evasion sounds plays at the player with volume 0.8 and pitch between 0.9 and 1.1.
        assertTrue(Game.dodgeShows(player, Game.mob(Game.ZOMBIE, Game.OVERWORLD), true));
        TriggerAnimationS2C animation = (TriggerAnimationS2C) Game.sent(player, TriggerAnimationS2C.class).get(0);
        assertEquals(player.m_20148_(), animation.entityId());
        assertEquals(TriggerAnimationS2C.AnimationType.EVASION, animation.type());
        assertTrue(List.of(0, 1).contains(animation.variant()));
        // The newest entry in the overworld's sounds is the one this dodge played.
        Level.Sound sound = Game.OVERWORLD.sounds.get(Game.OVERWORLD.sounds.size() - 1);
        assertTrue(List.of(MainSounds.EVASION1.get(), MainSounds.EVASION2.get()).contains(sound.sound()));
        assertEquals(List.of(1.0D, 2.0D, 3.0D, 0.8F), List.of(sound.x(), sound.y(), sound.z(), sound.volume()));
        assertEquals(SoundSource.PLAYERS, sound.source());
        assertTrue(sound.pitch() >= 0.9F && sound.pitch() <= 1.1F);

        // Attacking oneself still shows a dodge; an attack that is not canceled, one with no
        // attacker, and dodge chance 0 show nothing.
        assertTrue(Game.dodgeShows(player, player, true) && !Game.dodgeShows(player, player, false) && !Game.dodgeShows(player, null, true));
        player.m_21051_(Game.DODGE_CHANCE).m_22100_(0.0D);
        assertTrue(!Game.dodgeShows(player, player, true));
    }

    @Test
    void otherDodgersShowOnlyWhatTheyUse() {
        // Raditz must show the dodge, and the zombie and the client-side Player must not. None of
        // them gets an animation packet, so Raditz's dodge shows through sound alone.
        for (LivingEntity dodger : List.of(Game.mob(Game.RADITZ, Game.OVERWORLD), Game.mob(Game.ZOMBIE, Game.OVERWORLD),
                new Player(Game.PLAYER, new Level(Level.f_46428_, true)))) {
            dodger.m_21051_(Game.DODGE_CHANCE).m_22100_(0.2D);
            assertEquals(dodger.m_6095_() == Game.RADITZ, Game.dodgeShows(dodger, Game.player(), true));
            assertEquals(List.of(), Game.sent(dodger, TriggerAnimationS2C.class));
        }
    }
}
