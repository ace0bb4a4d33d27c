// Stand-in for Forge's IEventBus: what the mod and the loader ask of a bus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Takes the static @SubscribeEvent methods of the given class as listeners. */
    void register(Object target);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                       Consumer<T> consumer);

    /** Calls the listeners for the event by priority; returns whether it ended canceled. */
    boolean post(Event event);
}
