/*
 * Checks what loading the mod sets up when apotheosis, attributeslib and dmzrevamp are the other
 * mods and the config file holds two edited boss values. The load runs once in @BeforeAll. The
 * tests then read the three bridge attribute handles, the config file on disk together with
 * GarreVelConfig.BOSS_STATS, and the attribute maps of Game's entity types. One test posts the
 * attribute modification event again on the mod bus to see that it keeps a value a type already
 * has.
 */
package com.garrevel;

import static com.garrevel.registry.GarreVelAttributes.KI_DAMAGE_BRIDGE;
import static com.garrevel.registry.GarreVelAttributes.MAX_KI_BRIDGE;
import static com.garrevel.registry.GarreVelAttributes.MAX_STAMINA_BRIDGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Jobs 1 to 3: loading registers the attributes and the config, and gives living types the attributes. */
class LoadTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void load() throws Exception {
        // Before loading, the handle has no attribute behind it, so get throws; after loading, the
        // same handle resolves.
        assertThrows(NullPointerException.class, KI_DAMAGE_BRIDGE::get);
        // Nappa's health of 500 is within range, while Raditz's armor of 2000 is above the 1024
        // that is read back later.
        Game.load(gameDir, "[bosses.saga_nappa]\nhealth = 500\n[bosses.saga_raditz]\narmor = 2000\n",
                "apotheosis", "attributeslib", "dmzrevamp");
    }

    @Test
    void registersTheThreeBridgeAttributesWithTheirNames() throws Exception {
        // The lang file on the test classpath must name each bridge's description key in quotes.
        String lang = new String(LoadTest.class.getResourceAsStream("/assets/garrevel/lang/en_us.json").readAllBytes());
        Map<String, RegistryObject<Attribute>> bridges = Map.of("ki_damage_bridge", KI_DAMAGE_BRIDGE,
                "max_ki_bridge", MAX_KI_BRIDGE, "max_stamina_bridge", MAX_STAMINA_BRIDGE);
        bridges.forEach((name, handle) -> {
            Attribute attribute = handle.get();
            assertSame(attribute, ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("garrevel", name)));
            assertEquals("attribute.garrevel." + name, attribute.m_22087_());
            assertTrue(lang.contains("\"attribute.garrevel." + name + "\""), name);
            // Each bridge defaults to 1.0, and sanitizeValue keeps values between 0 and 1024: -1
            // gives 0 and 5000 gives 1024.
            assertEquals(1.0D, attribute.getDefaultValue());
            assertEquals(0.0D, attribute.sanitizeValue(-1.0D));
            assertEquals(1024.0D, attribute.sanitizeValue(5000.0D));
            assertTrue(attribute.isClientSyncable());
        });
    }

    @Test
    void configFileHoldsEveryBossAndItsEditedValuesAreRead() throws Exception {
        // The file was written with two sections, yet it now holds 23, so loading fills in every
        // boss in BOSS_STATS order, each with six keys and one "#Base " comment line per key.
        List<String> lines = Files.readAllLines(gameDir.resolve("config/garrevel-common.toml"));
        List<String> sections = lines.stream().map(String::strip).filter(line -> line.startsWith("[bosses.")).toList();
        assertEquals(GarreVelConfig.BOSS_STATS.keySet().stream().map(id -> "[bosses." + id.path() + "]").toList(), sections);
        assertEquals(23, sections.size());
        for (String key : List.of("health", "meleeDamage", "kiDamage", "armor", "armorToughness", "movementSpeed")) {
            assertEquals(23, lines.stream().filter(line -> line.strip().startsWith(key + " = ")).count(), key);
        }
        assertEquals(6 * 23, lines.stream().filter(line -> line.strip().startsWith("#Base ")).count());

        // Nappa's health is the edited 500, while its meleeDamage of 30 and armor of -1 are
        // defaults; Raditz's 2000 armor reads as 1024.
        var nappa = GarreVelConfig.BOSS_STATS.get(new ResourceLocation("dragonminez", "saga_nappa"));
        assertEquals(500.0D, nappa.health().get());
        assertEquals(30.0D, nappa.meleeDamage().get());
        assertEquals(-1.0D, nappa.armor().get());
        assertEquals(1024.0D, GarreVelConfig.BOSS_STATS.get(new ResourceLocation("dragonminez", "saga_raditz")).armor().get());
    }

    @Test
    void livingTypesCarryTheBridgeAttributesOnce() {
        for (Attribute bridge : List.of(KI_DAMAGE_BRIDGE.get(), MAX_KI_BRIDGE.get(), MAX_STAMINA_BRIDGE.get())) {
            // Each bridge sits on PLAYER's map at 1.0, and a new zombie's instance reads 1.0.
            assertEquals(1.0D, Game.PLAYER.attributes().get(bridge));
            assertEquals(1.0D, Game.mob(Game.ZOMBIE, Game.OVERWORLD).m_21051_(bridge).m_22135_());
        }
        // Posted again, the event leaves a bridge that a type already carries as it is.
        Game.ZOMBIE.attributes().put(KI_DAMAGE_BRIDGE.get(), 2.0D);
        // Posting straight on the mod event bus repeats what loading did, this time with ZOMBIE as
        // the only type.
        FMLJavaModLoadingContext.get().getModEventBus().post(new EntityAttributeModificationEvent(List.of(Game.ZOMBIE)));
        assertEquals(2.0D, Game.ZOMBIE.attributes().get(KI_DAMAGE_BRIDGE.get()));
    }
}
