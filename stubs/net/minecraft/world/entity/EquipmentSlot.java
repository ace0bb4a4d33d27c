// Stand-in for Minecraft's EquipmentSlot: the hands an entity holds items in.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
