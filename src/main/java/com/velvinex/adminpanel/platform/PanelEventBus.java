package com.velvinex.adminpanel.platform;

import com.velvinex.adminpanel.platform.event.CancellableEvent;
import com.velvinex.adminpanel.platform.event.EventPriority;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * Typed, priority-ordered event bus.
 *
 * <p>Listeners are keyed by the exact event class and run in priority
 * order, then registration order. A canceled {@link CancellableEvent}
 * stops further delivery, and every listener call is wrapped in a
 * try/catch so one broken listener can't stop the others.
 */
public final class PanelEventBus {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final PanelEventBus BUS = new PanelEventBus();

    /** One subscription. Registration order breaks priority ties. */
    private record Listener(EventPriority priority, long order, Consumer<Object> body) {
    }

    private final Map<Class<?>, List<Listener>> listeners = new ConcurrentHashMap<>();

    /**
     * This counter is only changed inside the synchronized addListener.
     */
    private long registered;

    private PanelEventBus() {
    }

    /** Register a {@link EventPriority#NORMAL} listener. */
    public <T> void addListener(Class<T> type, Consumer<? super T> listener) {
        addListener(EventPriority.NORMAL, type, listener);
    }

    /** Register a listener at the given priority. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized <T> void addListener(EventPriority priority, Class<T> type, Consumer<? super T> listener) {
        // A sorted copy is built and swapped in, so post iterates a stable list without locking. A
        // listener added during a post is not seen by that post.
        List<Listener> list = new ArrayList<>(listeners.getOrDefault(type, List.of()));
        list.add(new Listener(priority, registered++, (Consumer) listener));
        // The enum order of EventPriority decides which priority runs first. Within one priority,
        // earlier registration runs first.
        list.sort(Comparator.comparing(Listener::priority).thenComparingLong(Listener::order));
        listeners.put(type, new CopyOnWriteArrayList<>(list));
    }

    /**
     * Whether anything listens for {@code type}. Lets hot tick loops skip
     * building (and posting) events nobody watches.
     */
    public boolean has(Class<?> type) {
        return listeners.containsKey(type);
    }

    /** Broadcast to every consumer. Returns the event for cancellation reads. */
    public <T> T post(T event) {
        // The lookup uses the exact class, so a subclass event does not reach listeners registered
        // for its supertype.
        List<Listener> list = listeners.get(event.getClass());
        if (list == null) {
            return event;
        }
        CancellableEvent cancellable = event instanceof CancellableEvent c ? c : null;
        for (Listener l : list) {
            // The check runs before each listener. The listener that cancels finishes its own
            // call, and only the later ones are skipped.
            if (cancellable != null && cancellable.isCanceled()) {
                break;
            }
            try {
                l.body().accept(event);
            } catch (RuntimeException e) {
                // A failing listener is logged and must not stop the others.
                LOGGER.error("[AdminPanel] {} listener failed", event.getClass().getSimpleName(), e);
            }
        }
        return event;
    }

    /** Post a cancellable event; true when no consumer canceled it. */
    public boolean allowed(CancellableEvent event) {
        // This returns false if any listener canceled the event before delivery ended.
        return !post(event).isCanceled();
    }
}
