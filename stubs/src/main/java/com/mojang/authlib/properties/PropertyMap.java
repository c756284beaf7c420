// Stand-in for authlib's PropertyMap: a profile's properties, several values a name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Properties by name. */
public final class PropertyMap {
    private final Map<String, List<Property>> byName = new LinkedHashMap<>();

    /** The values under {@code name}; empty when there are none. */
    public Collection<Property> get(String name) {
        return List.copyOf(byName.getOrDefault(name, List.of()));
    }

    public boolean put(String name, Property property) {
        return byName.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropertyMap m && m.byName.equals(byName);
    }

    @Override
    public int hashCode() {
        return byName.hashCode();
    }
}
