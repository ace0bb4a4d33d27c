// Stand-in for Minecraft's ResourceLocation: an id made of a namespace and a path, written "namespace:path".
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    public String m_135827_() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
