// Stand-in for Fabric API's EventFactory.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

/** Creates events. */
public final class EventFactory {

    private EventFactory() {
    }

    /** An event whose invoker is built from the array of current listeners. */
    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> combine) {
        return new Event<>(type, combine);
    }
}
