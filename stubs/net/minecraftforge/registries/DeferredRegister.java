// Stand-in for Forge's DeferredRegister: entries that go into their registry when registration runs
// on the mod bus it was attached to.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(ForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = new ResourceLocation(modid, name);
        entries.put(id, supplier);
        return new RegistryObject<>(id, () -> (I) registry.getValue(id));
    }

    public void register(IEventBus bus) {
        // Entries go in on any RegisterEvent, unlike Forge, which adds them only when the event is
        // for this register's registry.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class,
                event -> entries.forEach((id, supplier) -> registry.register(id, supplier.get())));
    }
}
