/*
 * Turns equipment and accessory attribute modifiers from other mods into DragonMineZ stat bonuses,
 * and tunes configured boss mobs as they join a level. Equipment, accessory, login, respawn and
 * dimension events each only queue a player in PENDING_SYNC_TICKS; the player tick later runs
 * syncAttributePower. That pass sums each chosen attribute's external modifiers into StatBonus
 * totals and adds a neutralizer modifier so those modifiers stop changing the attribute itself. It
 * then writes the totals as named bonuses on the player's stats, sending a stats packet only when
 * one changed. Separate handlers limit boss spawns, set saga boss base stats, adjust damage
 * against manual protection, and play dodge feedback. dmzRevampLoaded, set in mod setup, switches
 * several of these paths.
 */
package com.garrevel;

import com.garrevel.registry.GarreVelAttributes;
import com.dragonminez.common.init.EntityAttributes;
import com.dragonminez.common.init.MainSounds;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.network.S2C.TriggerAnimationS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.character.BonusStats;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.event.CurioChangeEvent;

@Mod.EventBusSubscriber(modid = "garrevel")
public final class GarreVelEvents {
    /**
     * Looked up by registry id when needed; if the providing mod is absent, value returns 0 for
     * these.
     */
    private static final ResourceLocation APOTHIC_PROT_PIERCE = new ResourceLocation("attributeslib", "prot_pierce");
    private static final ResourceLocation APOTHIC_PROT_SHRED = new ResourceLocation("attributeslib", "prot_shred");
    private static final ResourceLocation APOTHIC_DODGE_CHANCE = new ResourceLocation("attributeslib", "dodge_chance");

    /**
     * Optional attributes read through addOptional, which skips any id that is not registered.
     */
    private static final ResourceLocation PUFFISH_STAMINA = new ResourceLocation("puffish_attributes", "stamina");
    private static final ResourceLocation PUFFISH_MELEE_DAMAGE = new ResourceLocation("puffish_attributes", "melee_damage");
    private static final ResourceLocation PUFFISH_RANGED_DAMAGE = new ResourceLocation("puffish_attributes", "ranged_damage");
    private static final ResourceLocation PUFFISH_SPRINTING_SPEED = new ResourceLocation("puffish_attributes", "sprinting_speed");

    private static final ResourceLocation EXPANDED_COMBAT_UNARMED_DAMAGE =
            new ResourceLocation("expanded_combat", "dmg_no_weapon");

    /**
     * Persistent-data tag holding a target's manual protection level count; each level stands for
     * 4% damage reduction, capped at 20 levels.
     */
    private static final String REVAMP_MANUAL_PROTECTION_TAG = "dmzrevamp_manual_bp_protection";
    private static final double REVAMP_PROTECTION_REDUCTION_PER_LEVEL = 0.04D;
    private static final int REVAMP_MAX_PROTECTION_LEVELS = 20;
    /**
     * Set once a saga boss has had its base stats written, so reloading the entity does not reset
     * it again.
     */
    private static final String APOTHIC_DMZ_SAGA_STATS_TAG = "garrevel_saga_stats_configured";
    private static final String APOTHIC_BOSS_TAG = "apoth.boss";
    private static final String APOTHIC_RARITY_TAG = "apoth.rarity";
    private static final String DMZ_QUEST_KEY_TAG = "dmz_quest_key";
    private static final String DMZ_QUEST_OWNER_TAG = "dmz_quest_owner";
    private static final String DMZ_SAGA_ID_TAG = "dmz_saga_id";
    private static final String DMZ_QUEST_TEAM_TAG = "dmz_quest_team";
    private static final String DMZ_QUEST_OBJECTIVE_INDEX_TAG = "dmz_quest_objective_index";
    /**
     * Bonuses are written under BONUS_PREFIX; names built from the two older prefixes are only
     * ever removed.
     */
    private static final String BONUS_PREFIX = "Attribute Bonus";
    private static final String LEGACY_BONUS_PREFIX = "Attributes give DMZ Power";
    private static final String OLD_APOTHIC_BONUS_PREFIX = "Apothic bonus";
    /**
     * Modifiers with this id are left out when a speed attribute is converted.
     */
    private static final UUID VANILLA_SPRINTING_SPEED_BOOST_ID =
            UUID.fromString("662a6b8d-da3e-4c1c-8813-96ea6097278d");
    /**
     * Id of the flight speed modifier this class puts on the DMZ fly speed attribute;
     * isExternalModifier never converts it, so it is not counted back as an outside bonus.
     */
    private static final UUID FLIGHT_SPEED_UUID = UUID.fromString("7fd529b4-c7d2-4a0d-8249-8981d55dd31a");

    /**
     * Filled by neutralizerId with every neutralizer id it builds, so isExternalModifier can tell
     * these modifiers apart from real outside ones.
     */
    private static final Set<UUID> NEUTRALIZER_IDS = new HashSet<>();
    /**
     * Player id mapped to ticks left before a sync; an entry means a sync is queued.
     */
    private static final Map<UUID, Integer> PENDING_SYNC_TICKS = new HashMap<>();
    /**
     * Read by several conversion paths; stays false until ModBusEvents.commonSetup runs.
     */
    private static boolean dmzRevampLoaded;

    private GarreVelEvents() {}

    /**
     * Returns early on the level check, on entities loaded from disk, on non-boss entities, and on
     * bosses with no BOSS_STATS entry; otherwise it cancels the join unless both the time check on
     * the overworld and the rarity-to-dimension check pass.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void restrictDmzApothicBossSpawn(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // A boss from a saved chunk was let in when it spawned; canceling its load would delete it.
        if (event.loadedFromDisk()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (!living.getPersistentData().m_128471_(APOTHIC_BOSS_TAG)) return;

        var entityId = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
        if (!GarreVelConfig.BOSS_STATS.containsKey(entityId)) return;

        // Configured bosses only spawn at night and in the dimension matching their rarity
        ServerLevel overworld = level.m_7654_().m_129880_(Level.f_46428_);
        if (overworld == null || !overworld.m_46462_() || !isRarityAllowedInDimension(living, level.m_46472_())) {
            event.setCanceled(true);
        }
    }

    /**
     * Any namespace before ':' is dropped, so "ns:rare" and "rare" match the same case; uncommon
     * and epic each allow one level key, rare allows both of those, mythic and ancient allow a
     * third, and an empty or unknown rarity is refused.
     */
    private static boolean isRarityAllowedInDimension(LivingEntity boss, ResourceKey<Level> dimension) {
        String rarity = boss.getPersistentData().m_128461_(APOTHIC_RARITY_TAG);
        int separator = rarity.indexOf(':');
        if (separator >= 0) rarity = rarity.substring(separator + 1);
        return switch (rarity) {
            case "uncommon" -> dimension == Level.f_46428_;
            case "rare" -> dimension == Level.f_46428_ || dimension == Level.f_46429_;
            case "epic" -> dimension == Level.f_46429_;
            case "mythic", "ancient" -> dimension == Level.f_46430_;
            default -> false;
        };
    }

    /**
     * Runs only with apotheosis loaded; skips entities already tagged and quest or saga entities,
     * then writes the configured health, melee and ki damage bases. Armor, toughness and speed are
     * written only when their config value is not negative.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void applyDmzSagaBossBaseStats(EntityJoinLevelEvent event) {
        if (!ModList.get().isLoaded("apotheosis")) return;
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof LivingEntity living)) return;
        if (living.getPersistentData().m_128471_(APOTHIC_DMZ_SAGA_STATS_TAG)) return;
        if (isDmzQuestEntity(living)) return;

        var entityId = ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_());
        var stats = GarreVelConfig.BOSS_STATS.get(entityId);
        if (stats == null) return;

        setBase(living, Attributes.f_22276_, stats.health().get());
        setBase(living, Attributes.f_22281_, stats.meleeDamage().get());
        setBase(living, EntityAttributes.KI_BLAST_DAMAGE.get(), stats.kiDamage().get());
        setOptionalBase(living, Attributes.f_22284_, stats.armor().get());
        setOptionalBase(living, Attributes.f_22285_, stats.armorToughness().get());
        setOptionalBase(living, Attributes.f_22279_, stats.movementSpeed().get());
        // With its new bases in place, the entity's health is set to its max so it spawns full.
        living.m_21153_(living.m_21233_());
        living.getPersistentData().m_128379_(APOTHIC_DMZ_SAGA_STATS_TAG, true);
    }

    /**
     * LOWEST priority lets other listeners see the equipment change first; the actual work is only
     * queued.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void syncAttributePower(LivingEquipmentChangeEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getEntity() instanceof ServerPlayer player) scheduleAttributePowerSync(player);
    }

    @SubscribeEvent
    public static void syncAttributePower(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) scheduleAttributePowerSync(player);
    }

    @SubscribeEvent
    public static void syncAttributePower(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) scheduleAttributePowerSync(player);
    }

    @SubscribeEvent
    public static void syncAttributePower(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) scheduleAttributePowerSync(player);
    }

    /**
     * Accessory slot changes queue a sync the same way as equipment changes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void syncAttributePower(CurioChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        scheduleAttributePowerSync(player);
    }

    /**
     * Debounce: scheduling sets 1, the next END tick lowers it to 0, and the tick after that runs
     * the sync, so a burst of equipment events in one tick causes one sync.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void syncPendingAttributePower(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        UUID playerId = player.m_20148_();
        Integer ticks = PENDING_SYNC_TICKS.get(playerId);
        if (ticks == null) return;
        if (ticks > 0) {
            PENDING_SYNC_TICKS.put(playerId, ticks - 1);
            return;
        }

        // The entry is removed before syncing so a change made during the sync can queue a new
        // one.
        PENDING_SYNC_TICKS.remove(playerId);
        syncAttributePower(player);
    }

    /**
     * Drops the queued sync and removes the flight speed modifier so neither stays behind after
     * logout.
     */
    @SubscribeEvent
    public static void clearTransientState(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PENDING_SYNC_TICKS.remove(player.m_20148_());
            clearFlightModifier(player);
        }
    }

    /**
     * Needs attributeslib for the pierce and shred values and applies only to damage whose source
     * entity is a player; LOWEST priority sees the amount after earlier listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void correctDamageAfterProtection(LivingDamageEvent event) {
        if (!ModList.get().isLoaded("attributeslib")) return;
        if (event.getAmount() <= 0.0F) return;
        if (!(event.getSource().m_7639_() instanceof Player attacker)) return;

        double damage = correctRevampManualProtection(attacker, event.getEntity(), event.getAmount());
        // The amount is only written when the correction changed it, and it is clamped so it
        // cannot go below zero.
        if (damage != event.getAmount()) event.setAmount((float) Math.max(0.0D, damage));
    }

    /**
     * receiveCanceled lets this see attacks some other listener canceled; a canceled attack from a
     * source entity on a target with positive dodge chance is treated as a dodge.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void playDmzDodgeFeedback(LivingAttackEvent event) {
        if (!ModList.get().isLoaded("attributeslib")) return;
        if (!event.isCanceled()) return;
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (event.getSource().m_7639_() == null) return;

        LivingEntity dodger = event.getEntity();
        if (!usesDmzModel(dodger)) return;
        if (value(dodger, APOTHIC_DODGE_CHANCE) <= 0.0D) return;

        // Only players get the animation packet, with a random variant index; any dodger that
        // passed usesDmzModel gets the sound.
        if (dodger instanceof Player) {
            NetworkHandler.sendToTrackingEntityAndSelf(
                    new TriggerAnimationS2C(dodger.m_20148_(), TriggerAnimationS2C.AnimationType.EVASION,
                            dodger.m_217043_().m_188503_(2)), dodger);
        }

        // Picks one of two evasion sounds at random; pitch is 0.9 plus 0.2 times a random factor.
        dodger.m_9236_().m_6263_(null, dodger.m_20185_(), dodger.m_20186_(), dodger.m_20189_(),
                dodger.m_217043_().m_188499_() ? MainSounds.EVASION1.get() : MainSounds.EVASION2.get(),
                SoundSource.PLAYERS, 0.8F, 0.9F + dodger.m_217043_().m_188501_() * 0.2F);
    }

    /**
     * Putting 1 again for a player already queued restarts the countdown rather than adding a
     * second entry.
     */
    private static void scheduleAttributePowerSync(ServerPlayer player) {
        PENDING_SYNC_TICKS.put(player.m_20148_(), 1);
    }

    /**
     * Builds six stat totals from outside attribute modifiers, with each converted attribute
     * neutralized along the way. Example: attack modifiers of +4 flat and +0.2 multiplier add 4
     * and 0.2 to STR, and to SKP when revamp is absent.
     */
    private static void syncAttributePower(ServerPlayer player) {
        StatBonus str = new StatBonus();
        StatBonus skp = new StatBonus();
        StatBonus def = new StatBonus();
        StatBonus stm = new StatBonus();
        StatBonus pwr = new StatBonus();
        StatBonus ene = new StatBonus();

        Contribution attack = convertAndNeutralize(player, Attributes.f_22281_, false);
        str.add(attack);
        // With revamp loaded, SKP instead takes half the percent part of the two speed-type
        // attributes below, and those keep their outside effect because they are converted without
        // a neutralizer.
        if (!dmzRevampLoaded) skp.add(attack);

        Contribution armor = convertAndNeutralize(player, Attributes.f_22284_, true);
        def.add(armor);

        if (dmzRevampLoaded) {
            // Example: +0.3 percent on the first and +0.1 on the second adds 0.15 + 0.05 = 0.2 to
            // SKP.
            skp.percent += convertWithoutNeutralizing(player, Attributes.f_22279_, false, true).percent * 0.5D;
            skp.percent += convertWithoutNeutralizing(player, Attributes.f_22283_, false, true).percent * 0.5D;
        }

        addOptional(player, PUFFISH_STAMINA, stm, null, false);
        addOptional(player, PUFFISH_MELEE_DAMAGE, str, dmzRevampLoaded ? null : skp, false);
        addOptional(player, PUFFISH_RANGED_DAMAGE, pwr, null, false);
        if (dmzRevampLoaded) addOptional(player, PUFFISH_SPRINTING_SPEED, skp, null, false);
        // Unarmed damage counts toward STR only when neither hand holds an item with an
        // attack-damage modifier.
        if (!isHoldingWeapon(player)) addOptional(player, EXPANDED_COMBAT_UNARMED_DAMAGE, str, null, false);
        // Bridge attributes convert every modifier except this class's own, since bridgeConversion
        // skips the name filter.
        addBridge(player, GarreVelAttributes.KI_DAMAGE_BRIDGE.get(), pwr);
        addBridge(player, GarreVelAttributes.MAX_KI_BRIDGE.get(), ene);
        addBridge(player, GarreVelAttributes.MAX_STAMINA_BRIDGE.get(), stm);
        // Flight speed is converted to a modifier on the DMZ fly speed attribute instead of a stat
        // bonus.
        syncExternalFlightSpeed(player);

        // Each stat is synced even after an earlier one changed, because |= does not
        // short-circuit; the packet is sent at most once.
        StatsProvider.get(StatsCapability.INSTANCE, player).ifPresent(statsData -> {
            boolean changed = false;
            changed |= syncDmzStatBonus(statsData.getBonusStats(), "STR", str);
            changed |= syncDmzStatBonus(statsData.getBonusStats(), "SKP", skp);
            changed |= syncDmzStatBonus(statsData.getBonusStats(), "DEF", def);
            changed |= syncDmzStatBonus(statsData.getBonusStats(), "STM", stm);
            changed |= syncDmzStatBonus(statsData.getBonusStats(), "PWR", pwr);
            changed |= syncDmzStatBonus(statsData.getBonusStats(), "ENE", ene);

            if (changed) NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(player), player);
        });
    }

    /**
     * Unregistered ids add nothing; when secondTarget is given, the same contribution is counted
     * in both totals.
     */
    private static void addOptional(Player player, ResourceLocation id, StatBonus target, StatBonus secondTarget,
                                    boolean ignoreBaseArmor) {
        var attribute = ForgeRegistries.ATTRIBUTES.getValue(id);
        if (attribute == null) return;
        Contribution contribution = convertAndNeutralize(player, attribute, ignoreBaseArmor);
        target.add(contribution);
        if (secondTarget != null) secondTarget.add(contribution);
    }

    private static void addBridge(Player player, Attribute attribute, StatBonus target) {
        target.add(convertBridgeAndNeutralize(player, attribute));
    }

    private static Contribution convertAndNeutralize(Player player, Attribute attribute, boolean ignoreBaseArmor) {
        return convertAndNeutralize(player, attribute, ignoreBaseArmor, false);
    }

    private static Contribution convertAndNeutralize(Player player, Attribute attribute, boolean ignoreBaseArmor,
                                                     boolean speedConversion) {
        return convertAndNeutralize(player, attribute, ignoreBaseArmor, speedConversion, false);
    }

    /**
     * Takes away any old neutralizer first, so the attribute keeps its outside modifiers' full
     * effect while their sum is still returned.
     */
    private static Contribution convertWithoutNeutralizing(Player player, Attribute attribute, boolean ignoreBaseArmor,
                                                           boolean speedConversion) {
        AttributeInstance inst = player.m_21051_(attribute);
        if (inst == null) return Contribution.ZERO;
        removeModifier(inst, neutralizerId(attribute));
        return externalContribution(inst, ignoreBaseArmor, speedConversion, false);
    }

    private static Contribution convertBridgeAndNeutralize(Player player, Attribute attribute) {
        return convertAndNeutralize(player, attribute, false, false, true);
    }

    /**
     * Shared path for every neutralizing conversion: read the outside modifiers, then add a
     * neutralizer that cancels them.
     */
    private static Contribution convertAndNeutralize(Player player, Attribute attribute, boolean ignoreBaseArmor,
                                                     boolean speedConversion, boolean bridgeConversion) {
        AttributeInstance inst = player.m_21051_(attribute);
        if (inst == null) return Contribution.ZERO;

        UUID neutralizerId = neutralizerId(attribute);
        // The old neutralizer must be removed first; otherwise the current value read in
        // syncNeutralizer would already be reduced and the new factor would be computed from the
        // wrong value.
        removeModifier(inst, neutralizerId);
        Contribution external = externalContribution(inst, ignoreBaseArmor, speedConversion, bridgeConversion);
        // The neutralizer is only added here, after the contribution was read.
        syncNeutralizer(inst, neutralizerId, external, ignoreBaseArmor, speedConversion, bridgeConversion);
        return external;
    }

    /**
     * ADDITION modifiers go to flat; every other operation, base or total multiplier, is summed
     * into percent.
     */
    private static Contribution externalContribution(AttributeInstance inst, boolean ignoreBaseArmor,
                                                     boolean speedConversion, boolean bridgeConversion) {
        double flat = 0.0D;
        double percent = 0.0D;

        for (AttributeModifier modifier : inst.m_22122_()) {
            if (!shouldConvertModifier(modifier, ignoreBaseArmor, speedConversion, bridgeConversion)) continue;
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) flat += modifier.m_22218_();
            else percent += modifier.m_22218_();
        }
        return new Contribution(flat, percent);
    }

    // Adds a total multiplier that cancels the converted modifiers' effect on the attribute value
    private static void syncNeutralizer(AttributeInstance inst, UUID neutralizerId, Contribution external,
                                        boolean ignoreBaseArmor, boolean speedConversion, boolean bridgeConversion) {
        double current = inst.m_22135_();
        // A value near zero would make the ratio below divide by almost nothing, so no neutralizer
        // is added.
        if (Math.abs(current) <= 1.0E-6D) return;

        double neutralized = applyWithoutExternal(inst, external, ignoreBaseArmor, speedConversion, bridgeConversion);
        // Example: base 1 with an outside +3 and a kept +1 gives current 5 and neutralized 2, so
        // amount = 2/5 − 1 = −0.6 and 5 × 0.4 = 2.
        double amount = (neutralized / current) - 1.0D;
        if (!Double.isFinite(amount) || Math.abs(amount) <= 1.0E-6D) return;

        // The −0.99 floor keeps at least 1% of the value, so when outside modifiers make up more
        // than 99% the cancel falls short: current 200 and neutralized 1 leave 2.
        inst.m_22118_(new AttributeModifier(neutralizerId, "Attribute Bonus neutralizer",
                Math.max(-0.99D, amount), AttributeModifier.Operation.MULTIPLY_TOTAL));
    }

    // Recomputes the attribute value using only the modifiers that are not converted
    private static double applyWithoutExternal(AttributeInstance inst, Contribution external, boolean ignoreBaseArmor,
                                               boolean speedConversion, boolean bridgeConversion) {
        double base = inst.m_22115_();
        double additive = 0.0D;
        double multiplyBase = 0.0D;
        double multiplyTotal = 1.0D;

        for (AttributeModifier modifier : inst.m_22122_()) {
            if (shouldConvertModifier(modifier, ignoreBaseArmor, speedConversion, bridgeConversion)) continue;
            if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION) additive += modifier.m_22218_();
            else if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) multiplyBase += modifier.m_22218_();
            else if (modifier.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) multiplyTotal *= 1.0D + modifier.m_22218_();
        }

        // Uses the same operation order as the modifier types: additions summed onto the base,
        // base multipliers applied to that sum, then each total multiplier in turn. Example: base 4,
        // +2 add, +0.5 base, two +0.1 totals gives (4 + 2) × 1.5 × 1.1 × 1.1 = 10.89.
        double value = (base + additive) * (1.0D + multiplyBase) * multiplyTotal;
        if (Double.isFinite(value)) return value;

        // If the product is not finite, the value falls back to the base minus the converted flat
        // sum.
        return base - external.flat;
    }

    /**
     * A modifier is converted when it is outside, is not a base armor modifier when those are
     * ignored, and for speed conversion is not from an ignored speed provider and not negative.
     */
    private static boolean shouldConvertModifier(AttributeModifier modifier, boolean ignoreBaseArmor,
                                                 boolean speedConversion, boolean bridgeConversion) {
        return isExternalModifier(modifier, bridgeConversion)
                && (!ignoreBaseArmor || !isBaseArmorModifier(modifier))
                && (!speedConversion || !isIgnoredSpeedProvider(modifier))
                && (!speedConversion || !(modifier.m_22218_() < 0.0D));
    }

    private static boolean isExternalModifier(AttributeModifier modifier, boolean bridgeConversion) {
        // This class's own neutralizer and flight modifiers are never converted, whatever the
        // mode.
        if (NEUTRALIZER_IDS.contains(modifier.m_22209_()) || FLIGHT_SPEED_UUID.equals(modifier.m_22209_())) return false;
        if (bridgeConversion) return true;

        // Names are matched in lower case; any name containing one of these words, or a
        // progression-mod name, counts as native and is left alone.
        String name = modifier.m_22214_().toLowerCase(Locale.ROOT);
        return !name.contains("dragonminez")
                && !name.contains("dmz")
                && !name.contains("overhaul")
                && !name.contains("revamp")
                && !isIgnoredProgressionProvider(name);
    }

    private static boolean isIgnoredProgressionProvider(String name) {
        return name.contains("pmmo")
                || name.contains("project mmo")
                || name.contains("project_mmo")
                || name.contains("projectmmo");
    }

    /**
     * Used only for speed conversion: the vanilla sprint boost, matched by id or name, and
     * accessory or relic style names are not counted toward SKP.
     */
    private static boolean isIgnoredSpeedProvider(AttributeModifier modifier) {
        String name = modifier.m_22214_().toLowerCase(Locale.ROOT);
        return VANILLA_SPRINTING_SPEED_BOOST_ID.equals(modifier.m_22209_())
                || name.contains("sprinting speed boost")
                || name.contains("artifacts")
                || name.contains("artifact")
                || name.contains("relics")
                || name.contains("relic")
                || name.contains("rarcompat")
                || name.contains("reliquified")
                || name.contains("reliquified artifacts")
                || name.contains("running shoes")
                || name.contains("feral claws")
                || name.contains("digging claws")
                || name.contains("fire gauntlet")
                || name.contains("power glove")
                || name.contains("vampiric glove")
                || name.contains("panic necklace")
                || name.contains("snowshoes");
    }

    /**
     * Exact lower-case name matches only, so a name that merely contains "armor modifier" is still
     * converted.
     */
    private static boolean isBaseArmorModifier(AttributeModifier modifier) {
        String name = modifier.m_22214_().toLowerCase(Locale.ROOT);
        return name.equals("armor modifier") || name.equals("armor toughness") || name.equals("armor toughness modifier");
    }

    /**
     * Checks both hands; an empty stack never counts as a weapon.
     */
    private static boolean isHoldingWeapon(Player player) {
        return hasAttackDamageModifier(player.m_21205_(), EquipmentSlot.MAINHAND)
                || hasAttackDamageModifier(player.m_21206_(), EquipmentSlot.OFFHAND);
    }

    private static boolean hasAttackDamageModifier(ItemStack stack, EquipmentSlot slot) {
        return !stack.m_41619_() && stack.m_41638_(slot).containsKey(Attributes.f_22281_);
    }

    /**
     * Without a flying speed attribute, the old flight modifier is removed and nothing else
     * changes.
     */
    private static void syncExternalFlightSpeed(ServerPlayer player) {
        AttributeInstance flyingSpeed = player.m_21051_(Attributes.f_22280_);
        if (flyingSpeed == null) {
            clearFlightModifier(player);
            return;
        }

        Contribution contribution = convertAndNeutralize(player, Attributes.f_22280_, false);
        // Flat is turned into a share of the base, floored at 1e-6 to avoid dividing by zero.
        // Example: base 0.02, flat 0.01, percent 0.5 gives 0.5 + 0.5 = 1.0.
        double base = Math.max(1.0E-6D, flyingSpeed.m_22115_());
        double percent = contribution.percent + contribution.flat / base;
        // With revamp, the percent is soft-capped as whole numbers and then scaled back to a
        // fraction.
        if (dmzRevampLoaded) percent = softCapFlight(percent * 100.0D) / 100.0D;

        AttributeInstance dmzFlight = player.m_21051_(EntityAttributes.FLY_SPEED.get());
        if (dmzFlight == null) return;

        // The old modifier is always removed first; a new one is added only when the percent is
        // finite and not near zero.
        removeModifier(dmzFlight, FLIGHT_SPEED_UUID);
        if (Double.isFinite(percent) && Math.abs(percent) > 1.0E-6D) {
            dmzFlight.m_22118_(new AttributeModifier(FLIGHT_SPEED_UUID, "Attribute Bonus flight speed",
                    percent, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /**
     * Negative input becomes 0; above 200 only 5% of the excess counts, so 300 gives 200 + 100 ×
     * 0.05 = 205.
     */
    private static double softCapFlight(double rawBonusPercent) {
        double safeBonus = Math.max(0.0D, rawBonusPercent);
        double softCap = 200.0D;
        if (safeBonus <= softCap) return safeBonus;

        double tail = safeBonus - softCap;
        return softCap + tail * 0.05D;
    }

    private static void clearFlightModifier(ServerPlayer player) {
        removeModifier(player.m_21051_(EntityAttributes.FLY_SPEED.get()), FLIGHT_SPEED_UUID);
    }

    /**
     * Name-based UUID from the registry key, or from the attribute's own fallback name, so the
     * same attribute always gets the same id; adding it to the set again leaves the set unchanged.
     */
    private static UUID neutralizerId(Attribute attribute) {
        ResourceLocation key = ForgeRegistries.ATTRIBUTES.getKey(attribute);
        String source = "garrevel:neutralize:" + (key == null ? attribute.m_22087_() : key);
        UUID id = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8));
        NEUTRALIZER_IDS.add(id);
        return id;
    }

    /**
     * Undoes the manual protection reduction and applies it again after the attacker's pierce and
     * shred. Example: 10 levels, pierce 3, shred 0.5, damage 6: original 0.4, effective 7 × 0.04 ×
     * 0.5 = 0.14, pre-protection 6 / 0.6 = 10, result 8.6.
     */
    private static double correctRevampManualProtection(Player attacker, LivingEntity target, double currentDamage) {
        if (!dmzRevampLoaded || currentDamage <= 0.0D) return currentDamage;

        int protectionLevels = target.getPersistentData().m_128451_(REVAMP_MANUAL_PROTECTION_TAG);
        if (protectionLevels <= 0) return currentDamage;

        double pierce = value(attacker, APOTHIC_PROT_PIERCE);
        double shred = value(attacker, APOTHIC_PROT_SHRED);
        if (pierce == 0.0D && shred == 0.0D) return currentDamage;

        // The 20-level cap keeps the original reduction at no more than 0.8, so the division below
        // never reaches zero.
        int originalLevels = Math.min(REVAMP_MAX_PROTECTION_LEVELS, protectionLevels);
        double originalReduction = originalLevels * REVAMP_PROTECTION_REDUCTION_PER_LEVEL;
        if (originalReduction <= 0.0D || originalReduction >= 1.0D) return currentDamage;

        double effectiveLevels = Math.max(0.0D, Math.min(REVAMP_MAX_PROTECTION_LEVELS, protectionLevels - pierce));
        double effectiveReduction = effectiveLevels * REVAMP_PROTECTION_REDUCTION_PER_LEVEL
                * Math.max(0.0D, 1.0D - shred);
        // Effective reduction is clamped between 0 and the original one, so a negative pierce or
        // shred cannot make the hit weaker than before.
        effectiveReduction = Math.max(0.0D, Math.min(originalReduction, effectiveReduction));

        double preProtectionDamage = currentDamage / (1.0D - originalReduction);
        return preProtectionDamage * (1.0D - effectiveReduction);
    }

    /**
     * Players and any entity type in the dragonminez namespace count; a type with no registry key
     * does not.
     */
    private static boolean usesDmzModel(LivingEntity entity) {
        var entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return entity instanceof Player || entityId != null && "dragonminez".equals(entityId.m_135827_());
    }

    /**
     * Having any one of the quest or saga keys is enough to mark the entity as a quest entity.
     */
    private static boolean isDmzQuestEntity(LivingEntity entity) {
        var data = entity.getPersistentData();
        return data.m_128441_(DMZ_QUEST_KEY_TAG)
                || data.m_128441_(DMZ_QUEST_OWNER_TAG)
                || data.m_128441_(DMZ_SAGA_ID_TAG)
                || data.m_128441_(DMZ_QUEST_TEAM_TAG)
                || data.m_128441_(DMZ_QUEST_OBJECTIVE_INDEX_TAG);
    }

    /**
     * Returns 0 when the attribute is not registered or the entity lacks it.
     */
    private static double value(LivingEntity entity, ResourceLocation attributeId) {
        var attribute = ForgeRegistries.ATTRIBUTES.getValue(attributeId);
        if (attribute == null) return 0.0D;
        AttributeInstance inst = entity.m_21051_(attribute);
        return inst == null ? 0.0D : inst.m_22135_();
    }

    /**
     * Accepts a null instance, and does nothing when no modifier has that id.
     */
    private static void removeModifier(AttributeInstance inst, UUID id) {
        if (inst == null) return;
        AttributeModifier existing = inst.m_22111_(id);
        if (existing != null) inst.m_22130_(existing);
    }

    private static void setBase(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance inst = entity.m_21051_(attribute);
        if (inst != null) inst.m_22100_(value);
    }

    /**
     * A negative config value leaves the entity's current base as it is.
     */
    private static void setOptionalBase(LivingEntity entity, Attribute attribute,
                                        double value) {
        if (value >= 0.0D) setBase(entity, attribute, value);
    }

    /**
     * Clears bonuses left under the legacy and old names, then syncs one flat and one multiplier
     * bonus. Example: percent 0.25 becomes a "*" bonus of 1.25, and percent −1.5 is clamped to 0.
     */
    private static boolean syncDmzStatBonus(BonusStats bonuses, String stat, StatBonus bonus) {
        boolean changed = false;
        changed |= removeLegacyBonus(bonuses, stat, "flat");
        changed |= removeLegacyBonus(bonuses, stat, "multiplier");
        changed |= removeNamedBonus(bonuses, stat, OLD_APOTHIC_BONUS_PREFIX);
        changed |= removeNamedBonus(bonuses, stat, OLD_APOTHIC_BONUS_PREFIX + " " + stat);
        changed |= syncDmzStatBonus(bonuses, stat, BONUS_PREFIX + " " + stat + " flat", "+", bonus.flat, false);
        changed |= syncDmzStatBonus(bonuses, stat, BONUS_PREFIX + " " + stat + " multiplier", "*",
                Math.max(0.0D, 1.0D + bonus.percent), true);
        return changed;
    }

    private static boolean removeLegacyBonus(BonusStats bonuses, String stat, String suffix) {
        return removeNamedBonus(bonuses, stat, LEGACY_BONUS_PREFIX + " " + stat + " " + suffix);
    }

    private static boolean removeNamedBonus(BonusStats bonuses, String stat, String name) {
        if (!bonuses.hasBonus(stat, name)) return false;
        bonuses.removeBonus(stat, name);
        return true;
    }

    private static boolean syncDmzStatBonus(BonusStats bonuses, String stat, String name, String op, double value,
                                            boolean applyMultipliers) {
        // Multiplier bonuses exist only when the value is not near 1, flat ones only when it is
        // not near 0, so a neutral total removes the bonus.
        boolean shouldHaveBonus = applyMultipliers ? Math.abs(value - 1.0D) > 1.0E-6D : Math.abs(value) > 1.0E-6D;
        var existing = bonuses.getBonuses(stat).stream()
                .filter(bonus -> bonus.name.equals(name))
                .findFirst()
                .orElse(null);

        if (!shouldHaveBonus) {
            if (existing != null) {
                bonuses.removeBonus(stat, name);
                return true;
            }
            return false;
        }

        // An identical bonus is left untouched and reports no change, so no packet is sent.
        if (existing != null && existing.operation.equals(op)
                && existing.applyMultipliers == applyMultipliers
                && Math.abs(existing.value - value) <= 1.0E-6D) {
            return false;
        }

        // Any other difference replaces the bonus by removing and adding it again under the same
        // name.
        if (existing != null) bonuses.removeBonus(stat, name);
        bonuses.addBonus(stat, name, op, value, applyMultipliers);
        return true;
    }

    /**
     * Listens on the mod bus, for setup and attribute registration events that the game bus does
     * not carry.
     */
    @Mod.EventBusSubscriber(modid = "garrevel", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModBusEvents {
        private ModBusEvents() {}

        @SubscribeEvent
        public static void commonSetup(FMLCommonSetupEvent event) {
            // Cached once here so event handlers need not query the mod list each time.
            dmzRevampLoaded = ModList.get().isLoaded("dmzrevamp");
        }

        @SubscribeEvent
        public static void addBridgeAttributes(EntityAttributeModificationEvent event) {
            // Every living entity type in the event gets the three bridge attributes; add skips
            // any type that already has one.
            for (EntityType<? extends LivingEntity> type : event.getTypes()) {
                add(event, type, GarreVelAttributes.KI_DAMAGE_BRIDGE.get());
                add(event, type, GarreVelAttributes.MAX_KI_BRIDGE.get());
                add(event, type, GarreVelAttributes.MAX_STAMINA_BRIDGE.get());
            }
        }

        private static void add(EntityAttributeModificationEvent event, EntityType<? extends LivingEntity> type,
                                Attribute attribute) {
            if (!event.has(type, attribute)) event.add(type, attribute);
        }
    }

    /**
     * Mutable running total of flat and percent parts for one DMZ stat, built up during a single
     * sync.
     */
    private static final class StatBonus {
        private double flat;
        private double percent;

        private void add(Contribution contribution) {
            flat += contribution.flat;
            percent += contribution.percent;
        }
    }

    /**
     * Immutable flat and percent sums read from one attribute's converted modifiers; ZERO stands
     * for an absent attribute.
     */
    private record Contribution(double flat, double percent) {
        private static final Contribution ZERO = new Contribution(0.0D, 0.0D);
    }
}
