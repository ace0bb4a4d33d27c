// Stand-in for Forge's ModList: answers which mods the loader was given as loaded.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    Set<String> loaded = Set.of();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
