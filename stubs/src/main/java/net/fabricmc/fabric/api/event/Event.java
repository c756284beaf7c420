// Stand-in for Fabric API's Event: listeners in ordered phases, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.Identifier;

/** A callback event. The invoker calls every listener, default phase first unless ordered otherwise. */
public class Event<T> {
    public static final Identifier DEFAULT_PHASE = Identifier.fromNamespaceAndPath("fabric", "default");

    private final Class<T> type;
    private final Function<T[], T> combine;
    private final Map<Identifier, List<T>> phases = new LinkedHashMap<>();
    private final List<Identifier[]> orderings = new ArrayList<>();
    private T invoker;

    Event(Class<T> type, Function<T[], T> combine) {
        this.type = type;
        this.combine = combine;
        phases.put(DEFAULT_PHASE, new ArrayList<>());
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    public void register(T listener) {
        register(DEFAULT_PHASE, listener);
    }

    public synchronized void register(Identifier phase, T listener) {
        phases.computeIfAbsent(phase, p -> new ArrayList<>()).add(listener);
        rebuild();
    }

    /** Listeners of {@code first} run before those of {@code second}. */
    public synchronized void addPhaseOrdering(Identifier first, Identifier second) {
        phases.computeIfAbsent(first, p -> new ArrayList<>());
        phases.computeIfAbsent(second, p -> new ArrayList<>());
        orderings.add(new Identifier[]{first, second});
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        List<Identifier> order = new ArrayList<>(phases.keySet());
        // A few passes of swaps settle the small orderings the callers declare.
        for (int pass = 0; pass < order.size(); pass++) {
            for (Identifier[] o : orderings) {
                int a = order.indexOf(o[0]), b = order.indexOf(o[1]);
                if (a > b) {
                    order.remove(a);
                    order.add(b, o[0]);
                }
            }
        }
        List<T> all = new ArrayList<>();
        for (Identifier phase : order) all.addAll(phases.get(phase));
        invoker = combine.apply(all.toArray((T[]) Array.newInstance(type, 0)));
    }
}
