// Stand-in for Forge's mod loading: loads the mod that META-INF/mods.toml names, the way Forge does, and no
// more. Its main is the start: the arguments are the ids of the other mods loaded beside it.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private ModLoader() {
    }

    public static void main(String[] args) throws Exception {
        List<Path> configs = load(Path.of(""), args);
        for (ResourceLocation id : ForgeRegistries.ATTRIBUTES.getKeys()) {
            if (id.m_135827_().equals(ModLoadingContext.get().activeModId)) System.out.println(id);
        }
        configs.forEach(path -> System.out.println(path.toAbsolutePath()));
    }

    /**
     * Constructs the mod, registers its event bus subscribers, loads its configs from gameDir/config,
     * runs registration, common setup and the attribute modification event. Returns the config files.
     */
    @SuppressWarnings("unchecked")
    public static List<Path> load(Path gameDir, String... otherMods) throws Exception {
        ClassLoader classLoader = ModLoader.class.getClassLoader();
        URL modsToml = classLoader.getResource("META-INF/mods.toml");
        // Only the first [[mods]] entry is loaded here, while Forge loads every mod that a
        // mods.toml lists.
        Config mod = new TomlParser().parse(modsToml).<List<Config>>get("mods").get(0);
        String modId = mod.get("modId");
        Set<String> loaded = new HashSet<>(List.of(otherMods));
        loaded.add(modId);
        ModList.get().loaded = loaded;

        // The mod's own classes: those beside its mods.toml.
        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, classLoader));
            }
        }

        EventBus modBus = new EventBus();
        ModLoadingContext.get().activeModId = modId;
        for (Class<?> type : classes) {
            Mod annotation = type.getAnnotation(Mod.class);
            if (annotation != null && annotation.value().equals(modId)) {
                type.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext(modBus));
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().equals(modId)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }

        List<Path> configs = new ArrayList<>();
        for (ModConfig config : ModLoadingContext.get().configs) configs.add(config.load(gameDir.resolve("config")));
        // One RegisterEvent serves all registries here, unlike Forge, which posts one per
        // registry.
        modBus.post(new RegisterEvent());
        modBus.post(new FMLCommonSetupEvent());
        // Living entity types are those that carry attributes.
        List<EntityType<? extends LivingEntity>> living = new ArrayList<>();
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            if (type.attributes() != null) living.add((EntityType<? extends LivingEntity>) type);
        }
        modBus.post(new EntityAttributeModificationEvent(living));
        return configs;
    }
}
