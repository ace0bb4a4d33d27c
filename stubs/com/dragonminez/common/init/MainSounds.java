// Stand-in for DragonMineZ's sounds: the two evasion sounds.
package com.dragonminez.common.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

public final class MainSounds {
    public static final RegistryObject<SoundEvent> EVASION1 = sound("evasion1");
    public static final RegistryObject<SoundEvent> EVASION2 = sound("evasion2");

    private MainSounds() {
    }

    private static RegistryObject<SoundEvent> sound(String name) {
        ResourceLocation id = new ResourceLocation("dragonminez", name);
        SoundEvent sound = new SoundEvent(id);
        return new RegistryObject<>(id, () -> sound);
    }
}
