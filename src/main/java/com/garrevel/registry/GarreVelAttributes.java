/*
 * Registers three attributes in the garrevel namespace through a deferred register. The static
 * fields queue their entries when the class loads, and register attaches that queue to the mod
 * event bus so Forge creates the attributes during registry events.
 */
package com.garrevel.registry;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GarreVelAttributes {
    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "garrevel");

    /**
     * Resolves to garrevel:ki_damage_bridge once registration has run.
     */
    public static final RegistryObject<Attribute> KI_DAMAGE_BRIDGE = registerPercent("ki_damage_bridge");
    public static final RegistryObject<Attribute> MAX_KI_BRIDGE = registerPercent("max_ki_bridge");
    public static final RegistryObject<Attribute> MAX_STAMINA_BRIDGE = registerPercent("max_stamina_bridge");

    private GarreVelAttributes() {
    }

    public static void register(IEventBus bus) {
        ATTRIBUTES.register(bus);
    }

    /**
     * Default is 1.0 and the allowed range is 0 to 1024. The translation key is
     * "attribute.garrevel." plus the name, for example attribute.garrevel.max_ki_bridge.
     */
    private static RegistryObject<Attribute> registerPercent(String name) {
        // The supplier delays building the attribute until Forge fires the registry event, so each
        // call here only queues an entry.
        return ATTRIBUTES.register(name, () ->
                new RangedAttribute("attribute.garrevel." + name, 1.0D, 0.0D, 1024.0D).m_22084_(true));
    }
}
