// Stand-in for Minecraft's RandomSource: an entity's source of random numbers.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    public boolean m_188499_() {
        return random.nextBoolean();
    }

    public float m_188501_() {
        return random.nextFloat();
    }
}
