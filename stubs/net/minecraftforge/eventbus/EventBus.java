// Stand-in for Forge's event bus: dispatch by event type and priority, skipping canceled events for
// listeners that do not receive them.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        // Expects a Class and takes only static methods, unlike Forge, which also takes an object
        // and registers its instance methods.
        for (Method method : ((Class<?>) target).getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            // Forge rejects a listener without exactly one Event parameter; this stub does not
            // check.
            if (subscribe == null || !Modifier.isStatic(method.getModifiers())) continue;
            addListener(subscribe.priority(), subscribe.receiveCanceled(),
                    method.getParameterTypes()[0].asSubclass(Event.class), event -> {
                        try {
                            method.invoke(null, event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
        }
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
                                              Consumer<T> consumer) {
        listeners.add(new Listener(priority, receiveCanceled, eventType, event -> consumer.accept(eventType.cast(event))));
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : List.copyOf(listeners)) {
            if (listener.eventType.isInstance(event) && (!event.isCanceled() || listener.receiveCanceled)) {
                listener.consumer.accept(event);
            }
        }
        return event.isCanceled();
    }

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> eventType,
                            Consumer<Event> consumer) {
    }
}
