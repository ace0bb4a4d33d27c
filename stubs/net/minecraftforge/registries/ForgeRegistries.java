// Stand-in for Forge's ForgeRegistries: the game's attribute and entity type registries.
package net.minecraftforge.registries;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class ForgeRegistries {
    public static final ForgeRegistry<Attribute> ATTRIBUTES = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();

    private ForgeRegistries() {
    }
}
