// Stand-in for Minecraft's ResourceKey: the id of an entry in a registry, such as a level's dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
