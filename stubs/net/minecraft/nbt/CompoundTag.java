// Stand-in for Minecraft's CompoundTag: named values, booleans kept as bytes as the game keeps them.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128471_(String key) {
        return m_128451_(key) != 0;
    }

    public int m_128451_(String key) {
        return tags.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof String string ? string : "";
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, (byte) (value ? 1 : 0));
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }
}
