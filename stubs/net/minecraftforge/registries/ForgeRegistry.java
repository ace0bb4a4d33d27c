// Stand-in for Forge's registry: ids and values mapped both ways.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new HashMap<>();

    public void register(ResourceLocation key, V value) {
        // Registering a key again overwrites it here, unlike Forge, which rejects a duplicate
        // name.
        values.put(key, value);
        keys.put(value, key);
    }

    public ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    public V getValue(ResourceLocation key) {
        return values.get(key);
    }

    public Set<ResourceLocation> getKeys() {
        return values.keySet();
    }

    public List<V> getValues() {
        return new ArrayList<>(values.values());
    }
}
