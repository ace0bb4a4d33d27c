// Stand-in for Minecraft's Player: a living entity that holds items in its hands.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public Player(EntityType<?> type, Level level) {
        super(type, level);
    }

    /**
     * Here a map holds the stack; Minecraft keeps a player's hand items in its inventory.
     */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        items.put(slot, stack);
    }

    public ItemStack m_21205_() {
        return items.getOrDefault(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
    }

    public ItemStack m_21206_() {
        return items.getOrDefault(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
    }
}
