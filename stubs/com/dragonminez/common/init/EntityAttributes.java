// Stand-in for DragonMineZ's attributes: ki blast damage and fly speed, registered with the game's attributes.
package com.dragonminez.common.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class EntityAttributes {
    public static final RegistryObject<Attribute> KI_BLAST_DAMAGE = register("ki_blast_damage", 1.0D, 2048.0D);
    public static final RegistryObject<Attribute> FLY_SPEED = register("fly_speed", 1.0D, 1024.0D);

    private EntityAttributes() {
    }

    private static RegistryObject<Attribute> register(String name, double defaultValue, double max) {
        ResourceLocation id = new ResourceLocation("dragonminez", name);
        ForgeRegistries.ATTRIBUTES.register(id,
                new RangedAttribute("attribute.dragonminez." + name, defaultValue, 0.0D, max).m_22084_(true));
        return new RegistryObject<>(id, () -> ForgeRegistries.ATTRIBUTES.getValue(id));
    }
}
