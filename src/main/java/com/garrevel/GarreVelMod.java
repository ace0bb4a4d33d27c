/*
 * Mod entry point: when Forge constructs it, it hooks the attribute register to the mod event bus
 * and registers the boss stat spec as a common config.
 */
package com.garrevel;

import com.garrevel.registry.GarreVelAttributes;
import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(GarreVelMod.MODID)
public class GarreVelMod {
    public static final String MODID = "garrevel";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GarreVelMod(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        GarreVelAttributes.register(modBus);
        // Reading SPEC here loads GarreVelConfig first, which builds the whole spec before Forge
        // registers it.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, GarreVelConfig.SPEC);
    }
}
