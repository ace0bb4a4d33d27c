// Stand-in for Minecraft's ItemStack: a count of an item and the attribute modifiers it gives in each slot.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(0, Map.of());
    private final int count;
    private final Map<EquipmentSlot, Map<Attribute, List<AttributeModifier>>> modifiers;

    public ItemStack(int count, Map<EquipmentSlot, Map<Attribute, List<AttributeModifier>>> modifiers) {
        this.count = count;
        this.modifiers = modifiers;
    }

    public boolean m_41619_() {
        return count <= 0;
    }

    public Map<Attribute, List<AttributeModifier>> m_41638_(EquipmentSlot slot) {
        return modifiers.getOrDefault(slot, Map.of());
    }
}
