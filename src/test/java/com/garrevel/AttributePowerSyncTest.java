/*
 * Checks, with attributeslib as the only other mod, how modifiers that other mods put on a
 * player's attributes are turned into DragonMineZ bonus stats and sent to the player in a
 * StatsSyncS2C packet. Tests build fresh players through Game and add modifiers with Game.modify.
 * They then post login, trigger and tick events on Forge's bus and read the results back through
 * Game.bonus, Game.bonuses and Game.sent. A sync runs two full ticks after the last trigger, so
 * most tests go through synced, which posts a login and then ticks twice. The loaded mod and the
 * record of sent packets are shared by all tests, so packet counts are filtered per player.
 */
package com.garrevel;

import static com.garrevel.Game.bonus;
import static com.garrevel.Game.bonuses;
import static com.garrevel.Game.modify;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE;
import static net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22276_;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22280_;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22281_;
import static net.minecraft.world.entity.ai.attributes.Attributes.f_22284_;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dragonminez.common.init.EntityAttributes;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;
import com.garrevel.registry.GarreVelAttributes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/** Jobs 7 to 9 loaded with attributeslib alone: other mods' attribute bonuses become DragonMineZ bonus stats. */
class AttributePowerSyncTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void load() throws Exception {
        // No config text is given, so nothing is written before loading, and attributeslib is the
        // only other mod id the loader sees.
        Game.load(gameDir, null, "attributeslib");
    }

    /**
     * The login schedules a sync, and the two full ticks let it run before the player is returned;
     * returning the player lets a call be chained, as in synced(flightless).
     */
    static ServerPlayer synced(ServerPlayer player) {
        Game.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Game.tick(player);
        Game.tick(player);
        return player;
    }

    /**
     * On a Game.PLAYER, whose f_22281_ base is 1.0, this 4.0 ADDITION modifier makes the value 5.0
     * until a sync moves the bonus out.
     */
    static <P extends Player> P armed(P player) {
        modify(player, f_22281_, "Iron sword", 4.0D, ADDITION);
        return player;
    }

    @Test
    void loginMovesAttackBonusIntoStatsTwoTicksLater() {
        ServerPlayer player = armed(Game.player());
        // The instance and the sword modifier are kept so the value can be read after each step
        // and the sword removed at the end.
        AttributeInstance attack = player.m_21051_(f_22281_);
        // The sword is the only modifier at this point, so the iterator's first element is it.
        AttributeModifier sword = attack.m_22122_().iterator().next();
        Game.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Bare START phases without their END do not bring the sync forward: after these two and
        // one full tick, the value is still the 1.0 base plus the sword's 4.0.
        Game.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        Game.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        Game.tick(player);
        assertEquals(5.0D, attack.m_22135_());
        // The second full tick runs the sync: the sword's 4.0 becomes a flat bonus on both STR and
        // SKP, with operation "+".
        Game.tick(player);
        assertEquals(4.0D, bonus(player, "STR", "Attribute Bonus STR flat"));
        assertEquals(4.0D, bonus(player, "SKP", "Attribute Bonus SKP flat"));
        assertEquals("+", bonuses(player, "STR").get(0).operation);
        // The value drops back to the 1.0 base while the modifier count rises to two, so the sword
        // stays on the attribute and an added modifier offsets its 4.0.
        assertEquals(1.0D, attack.m_22135_(), 1.0E-9D);
        assertEquals(2, attack.m_22122_().size());
        // Nothing changed: no packet.
        synced(player);
        // The count is taken for this player only, so the one packet is the first sync's.
        assertEquals(1, Game.sent(player, StatsSyncS2C.class).size());

        // After the sword is removed, the next sync takes back both stat bonuses and the
        // offsetting modifier, leaving no modifiers at all; because the stats changed, a second
        // packet goes out.
        attack.m_22130_(sword);
        synced(player);
        assertEquals(List.of(), bonuses(player, "STR"));
        assertEquals(List.of(), bonuses(player, "SKP"));
        assertEquals(List.of(), List.copyOf(attack.m_22122_()));
        assertEquals(2, Game.sent(player, StatsSyncS2C.class).size());
    }

    @Test
    void everyTriggerSchedulesOneSyncTwoTicksAfterTheLast() {
        // Each constructor builds a server-side event that schedules a sync, so every trigger runs
        // through the same sequence against a new armed player.
        List<Function<ServerPlayer, Event>> triggers = List.of(PlayerEvent.PlayerRespawnEvent::new,
                PlayerEvent.PlayerChangedDimensionEvent::new, LivingEquipmentChangeEvent::new, CurioChangeEvent::new);
        for (Function<ServerPlayer, Event> trigger : triggers) {
            ServerPlayer player = armed(Game.player());
            Game.post(trigger.apply(player));
            Game.tick(player);
            // A login one tick after the trigger restarts the two-tick wait: the bonus is still
            // missing after the next tick and appears only after the following one. The single
            // packet shows the two triggers led to one sync.
            Game.post(new PlayerEvent.PlayerLoggedInEvent(player));
            Game.tick(player);
            assertEquals(List.of(), bonuses(player, "STR"));
            Game.tick(player);
            assertEquals(4.0D, bonus(player, "STR", "Attribute Bonus STR flat"));
            assertEquals(1, Game.sent(player, StatsSyncS2C.class).size());
        }
        // A plain Player on a level built with true, the construction SagaBossTest keeps as its
        // client level, is no ServerPlayer; equipment and curio changes plus two ticks must leave
        // its stats without bonuses.
        Player client = new Player(Game.PLAYER, new Level(Level.f_46428_, true));
        armed(client);
        Game.post(new LivingEquipmentChangeEvent(client));
        Game.post(new CurioChangeEvent(client));
        Game.tick(client);
        Game.tick(client);
        assertEquals(List.of(), bonuses(client, "STR"));
    }

    @Test
    void modifiersOfDmzAndProgressionModsStayAndOldBonusesGo() {
        ServerPlayer player = Game.player();
        // Modifiers carrying these names stay on the attribute and become no STR bonus: base 1.0
        // plus five times 1.0 gives the 6.0 checked below.
        for (String name : List.of("DMZ form", "DragonMineZ", "Revamp", "Overhaul", "pmmo")) {
            modify(player, f_22281_, name, 1.0D, ADDITION);
        }
        // Bonuses with these names are put straight into the stats; the sync removes all three,
        // and that change sends exactly one packet.
        var stats = StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow().getBonusStats();
        for (String name : List.of("Attributes give DMZ Power STR flat", "Apothic bonus", "Apothic bonus STR")) {
            stats.addBonus("STR", name, "+", 2.0D, false);
        }
        synced(player);
        assertEquals(List.of(), bonuses(player, "STR"));
        assertEquals(6.0D, player.m_21051_(f_22281_).m_22135_());
        assertEquals(1, Game.sent(player, StatsSyncS2C.class).size());
    }

    @Test
    void armorBridgesAndOtherModsAttributesFeedTheirStats() {
        ServerPlayer player = Game.player();
        // "Armor modifier" and "DMZ armor" stay, so f_22284_ ends at (0 + 5) × (1 + 0.2) = 6.0 on
        // the player's base of 0.0. "Ring" becomes DEF flat 3, and "Charm" becomes a DEF
        // multiplier of 1 + 0.25 = 1.25, listed second with operation "*".
        modify(player, f_22284_, "Armor modifier", 5.0D, ADDITION);
        modify(player, f_22284_, "Ring", 3.0D, ADDITION);
        modify(player, f_22284_, "Charm", 0.25D, MULTIPLY_BASE);
        modify(player, f_22284_, "DMZ armor", 0.2D, MULTIPLY_BASE);
        // On the bridge attributes even a "dmz ki" name is moved: 0.5 on KI_DAMAGE_BRIDGE gives a
        // PWR multiplier of 1.5, 0.2 on MAX_KI_BRIDGE an ENE multiplier of 1.2, and 0.3 on
        // MAX_STAMINA_BRIDGE an STM multiplier of 1.3.
        modify(player, GarreVelAttributes.KI_DAMAGE_BRIDGE.get(), "dmz ki", 0.5D, MULTIPLY_BASE);
        modify(player, GarreVelAttributes.MAX_KI_BRIDGE.get(), "Ki ring", 0.2D, MULTIPLY_BASE);
        modify(player, GarreVelAttributes.MAX_STAMINA_BRIDGE.get(), "Stamina ring", 0.3D, MULTIPLY_BASE);
        // Melee 2 counts for both STR and SKP, ranged 3 for PWR flat and stamina 4 for STM flat.
        // Unarmed 5 adds to STR only, so STR flat is 2 + 5 = 7 while SKP flat is 2.
        modify(player, Game.MELEE_DAMAGE, "Skill", 2.0D, ADDITION);
        modify(player, Game.RANGED_DAMAGE, "Skill", 3.0D, ADDITION);
        modify(player, Game.STAMINA, "Skill", 4.0D, ADDITION);
        modify(player, Game.UNARMED_DAMAGE, "Gloves", 5.0D, ADDITION);
        // The main hand holds an item with an empty attribute map, which does not stop the unarmed
        // 5.0 from counting.
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(1, Map.of()));
        synced(player);
        assertEquals(6.0D, player.m_21051_(f_22284_).m_22135_(), 1.0E-9D);
        assertEquals(3.0D, bonus(player, "DEF", "Attribute Bonus DEF flat"));
        assertEquals(1.25D, bonus(player, "DEF", "Attribute Bonus DEF multiplier"));
        assertEquals("*", bonuses(player, "DEF").get(1).operation);
        assertEquals(1.5D, bonus(player, "PWR", "Attribute Bonus PWR multiplier"), 1.0E-9D);
        assertEquals(3.0D, bonus(player, "PWR", "Attribute Bonus PWR flat"));
        assertEquals(1.2D, bonus(player, "ENE", "Attribute Bonus ENE multiplier"), 1.0E-9D);
        assertEquals(1.3D, bonus(player, "STM", "Attribute Bonus STM multiplier"), 1.0E-9D);
        assertEquals(4.0D, bonus(player, "STM", "Attribute Bonus STM flat"));
        assertEquals(2.0D, bonus(player, "SKP", "Attribute Bonus SKP flat"));
        assertEquals(7.0D, bonus(player, "STR", "Attribute Bonus STR flat"));

        // Unarmed damage counts only while neither hand holds an item with attack damage.
        for (EquipmentSlot hand : EquipmentSlot.values()) {
            // Each slot in turn gets an item whose map gives that slot an f_22281_ entry, and STR
            // flat falls to the melee 2.0 alone. Emptying the slot afterwards keeps each round
            // separate, and the slot's name is the failure message.
            player.setItemSlot(hand, new ItemStack(1, Map.of(hand, Map.of(f_22281_, List.of()))));
            synced(player);
            assertEquals(2.0D, bonus(player, "STR", "Attribute Bonus STR flat"), hand.name());
            player.setItemSlot(hand, ItemStack.EMPTY);
        }
    }

    @Test
    void flyingSpeedBecomesOneFlySpeedMultiplierUntilLogout() {
        ServerPlayer player = Game.player();
        // Random UUIDs let both "Wings" modifiers apply. On the 0.02 base, the flat 0.01 is 0.01 /
        // 0.02 = 0.5, and adding the 0.2 multiplier gives the single FLY_SPEED multiplier of 0.7.
        // f_22280_ itself is brought back to 0.02.
        modify(player, f_22280_, "Wings", 0.01D, ADDITION);
        modify(player, f_22280_, "Wings", 0.2D, MULTIPLY_TOTAL);
        synced(player);
        AttributeInstance flySpeed = player.m_21051_(EntityAttributes.FLY_SPEED.get());
        AttributeModifier flight = flySpeed.m_22122_().iterator().next();
        assertEquals(1, flySpeed.m_22122_().size());
        assertEquals("Attribute Bonus flight speed", flight.m_22214_());
        assertEquals(MULTIPLY_TOTAL, flight.m_22217_());
        assertEquals(0.7D, flight.m_22218_(), 1.0E-9D);
        assertEquals(0.02D, player.m_21051_(f_22280_).m_22135_(), 1.0E-9D);

        // A logout right after the login drops the pending sync, so three ticks later the sword
        // has not become a STR bonus, and the flight modifier is taken off FLY_SPEED.
        armed(player);
        Game.post(new PlayerEvent.PlayerLoggedInEvent(player));
        Game.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Game.tick(player);
        Game.tick(player);
        Game.tick(player);
        assertEquals(List.of(), bonuses(player, "STR"));
        assertEquals(0, flySpeed.m_22122_().size());

        // FLIGHTLESS_PLAYER's type has no f_22280_, so a FLY_SPEED modifier put on it by hand is
        // removed by the sync.
        ServerPlayer flightless = new ServerPlayer(Game.FLIGHTLESS_PLAYER, Game.OVERWORLD);
        flightless.m_21051_(EntityAttributes.FLY_SPEED.get()).m_22118_(flight);
        assertEquals(0, synced(flightless).m_21051_(EntityAttributes.FLY_SPEED.get()).m_22122_().size());
    }

    @Test
    void withoutApotheosisOrDmzRevampBossesAndDamageAreLeft() {
        // With neither apotheosis nor dmzrevamp, a joining Nappa keeps the type's 20.0 base on
        // f_22276_, and an attacker's 5.0 PROT_PIERCE leaves 6.0 damage against protection 10 as
        // it is.
        LivingEntity nappa = Game.mob(Game.NAPPA, Game.OVERWORLD);
        Game.post(new EntityJoinLevelEvent(nappa, Game.OVERWORLD));
        assertEquals(20.0D, nappa.m_21051_(f_22276_).m_22115_());
        ServerPlayer attacker = Game.player();
        attacker.m_21051_(Game.PROT_PIERCE).m_22100_(5.0D);
        assertEquals(6.0F, Game.damage(attacker, 10, 6.0F));
    }
}
