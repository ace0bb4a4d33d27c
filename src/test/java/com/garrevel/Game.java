/*
 * Builds the shared world the tests run in: other mods' attributes and the test entity types are
 * registered when the class is first used, then the mod is loaded and events are posted on Forge's
 * bus. Test classes call load once in @BeforeAll. They then create players and mobs, add
 * modifiers, post events and ticks, and read stats from the DragonMineZ stats capability and
 * packets from NetworkHandler.SENT. Static fields start top to bottom, so the attributes exist
 * before type builds the maps that name them. damage and dodgeShows each wrap one combat event and
 * measure its effect on a fresh target or on the recorded sounds and packets.
 */
package com.garrevel;

import com.dragonminez.common.init.EntityAttributes;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.character.BonusStats;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The game's part in the tests: other mods' attributes and the entity types, registered before the
 * stand-in loader loads the mod, and events posted on Forge's bus.
 */
final class Game {
    /**
     * Calling Game.load first starts this class, so these attributes are registered once and
     * before ModLoader.load runs.
     */
    static final Attribute STAMINA = attribute("puffish_attributes", "stamina");
    static final Attribute MELEE_DAMAGE = attribute("puffish_attributes", "melee_damage");
    static final Attribute RANGED_DAMAGE = attribute("puffish_attributes", "ranged_damage");
    static final Attribute SPRINTING_SPEED = attribute("puffish_attributes", "sprinting_speed");
    static final Attribute UNARMED_DAMAGE = attribute("expanded_combat", "dmg_no_weapon");
    static final Attribute PROT_PIERCE = attribute("attributeslib", "prot_pierce");
    static final Attribute PROT_SHRED = attribute("attributeslib", "prot_shred");
    static final Attribute DODGE_CHANCE = attribute("attributeslib", "dodge_chance");

    /**
     * The player flag sets the f_22281_ base to 1.0 instead of 3.0 and the f_22284_ base to 0.0
     * instead of 4.0; the flies flag decides whether the type has f_22280_ at all.
     */
    static final EntityType<ServerPlayer> PLAYER = type("minecraft", "player", true, true);
    static final EntityType<ServerPlayer> FLIGHTLESS_PLAYER = type("garrevel_test", "flightless_player", true, false);
    static final EntityType<LivingEntity> ZOMBIE = type("minecraft", "zombie", false, false);
    static final EntityType<LivingEntity> RADITZ = type("dragonminez", "saga_raditz", false, false);
    static final EntityType<LivingEntity> NAPPA = type("dragonminez", "saga_nappa", false, false);

    static final MinecraftServer SERVER = new MinecraftServer();
    static final ServerLevel OVERWORLD = SERVER.m_129880_(Level.f_46428_);

    private Game() {
    }

    /** Loads the mod with the other mods' ids, after writing the config file's text where one is given. */
    static void load(Path gameDir, String config, String... mods) throws Exception {
        if (config != null) {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/garrevel-common.toml"), config);
        }
        ModLoader.load(gameDir, mods);
    }

    /**
     * Forge returns true when a cancelable event ends up canceled; SagaBossTest reads the negation
     * as "joined".
     */
    static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    /**
     * A full tick is a START event followed by an END event; posting START phases alone is not the
     * same.
     */
    static void tick(Player player) {
        post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    /**
     * Every call makes a new player in OVERWORLD, so per-player filters such as sent see only one
     * test's packets.
     */
    static ServerPlayer player() {
        return new ServerPlayer(PLAYER, OVERWORLD);
    }

    static LivingEntity mob(EntityType<?> type, Level level) {
        return new LivingEntity(type, level);
    }

    static AttributeModifier modify(LivingEntity entity, Attribute attribute, String name, double amount,
                                    AttributeModifier.Operation operation) {
        // A random UUID per call lets two modifiers with the same name sit on one attribute
        // together.
        AttributeModifier modifier = new AttributeModifier(UUID.randomUUID(), name, amount, operation);
        entity.m_21051_(attribute).m_22118_(modifier);
        return modifier;
    }

    static List<BonusStats.Bonus> bonuses(Player player, String stat) {
        // orElseThrow fails the test at once if the player lacks the stats capability.
        return StatsProvider.get(StatsCapability.INSTANCE, player).orElseThrow().getBonusStats().getBonuses(stat);
    }

    /** The value of the named bonus, or NaN when there is none. */
    static double bonus(Player player, String stat, String name) {
        // Only the first bonus with the name is read, and asserting any number against the NaN
        // fails.
        return bonuses(player, stat).stream().filter(bonus -> bonus.name.equals(name))
                .mapToDouble(bonus -> bonus.value).findFirst().orElse(Double.NaN);
    }

    static List<Object> sent(Entity entity, Class<?> packet) {
        // The entity is matched by identity, not equality, and the packet by class; the packets
        // keep the order in which they were sent.
        return NetworkHandler.SENT.stream().filter(sent -> sent.entity() == entity && packet.isInstance(sent.message()))
                .map(NetworkHandler.Sent::message).toList();
    }

    /** The damage that a target with the given manual protection takes from the attacker after the correction. */
    static float damage(Entity attacker, int protection, float amount) {
        // Each call uses a fresh ZOMBIE target with the protection stored under
        // dmzrevamp_manual_bp_protection, and returns the amount the event holds after every
        // listener has run.
        LivingEntity target = Game.mob(Game.ZOMBIE, Game.OVERWORLD);
        target.getPersistentData().putInt("dmzrevamp_manual_bp_protection", protection);
        LivingDamageEvent event = new LivingDamageEvent(target, new DamageSource(attacker), amount);
        Game.post(event);
        return event.getAmount();
    }

    /** Posts an attack on the target, canceled as another mod's dodge would, and says whether anything showed. */
    static boolean dodgeShows(LivingEntity target, Entity attacker, boolean canceled) {
        // Both counts are taken before posting, so anything the attack adds shows up as a rise in
        // either.
        int sounds = target.m_9236_().sounds.size();
        int sent = NetworkHandler.SENT.size();
        LivingAttackEvent event = new LivingAttackEvent(target, new DamageSource(attacker));
        event.setCanceled(canceled);
        Game.post(event);
        return target.m_9236_().sounds.size() > sounds || NetworkHandler.SENT.size() > sent;
    }

    private static Attribute attribute(String namespace, String path) {
        // The description id is "attribute.<namespace>.<path>", the default is 0.0, and values are
        // kept between 0 and 1024.
        Attribute attribute = new RangedAttribute("attribute." + namespace + "." + path, 0.0D, 0.0D, 1024.0D);
        ForgeRegistries.ATTRIBUTES.register(new ResourceLocation(namespace, path), attribute);
        return attribute;
    }

    private static <T extends Entity> EntityType<T> type(String namespace, String path, boolean player, boolean flies) {
        // The pairs go into a HashMap because Map.of is immutable and accepts at most ten pairs,
        // while the loop and the flies check add eight more entries.
        Map<Attribute, Double> attributes = new HashMap<>(Map.of(Attributes.f_22276_, 20.0D, Attributes.f_22281_,
                player ? 1.0D : 3.0D, Attributes.f_22284_, player ? 0.0D : 4.0D, Attributes.f_22285_, 1.0D,
                Attributes.f_22279_, 0.1D, Attributes.f_22283_, 4.0D, DODGE_CHANCE, 0.0D,
                EntityAttributes.KI_BLAST_DAMAGE.get(), 5.0D, EntityAttributes.FLY_SPEED.get(), 1.0D));
        for (Attribute attribute : List.of(STAMINA, MELEE_DAMAGE, RANGED_DAMAGE, SPRINTING_SPEED, UNARMED_DAMAGE,
                PROT_PIERCE, PROT_SHRED)) {
            attributes.put(attribute, 0.0D);
        }
        // f_22280_ is added at 0.02 only for flying types.
        if (flies) attributes.put(Attributes.f_22280_, 0.02D);
        EntityType<T> type = new EntityType<>(attributes);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation(namespace, path), type);
        return type;
    }
}
