// Stand-in for the game host (Minecraft 1.21.1, its authentication library): a profile's properties, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    /** The properties of that name (a live view: empty when there is none). */
    public Collection<Property> get(String name) { return map.computeIfAbsent(name, k -> new ArrayList<>()); }

    public boolean put(String name, Property property) { return get(name).add(property); }

    public Collection<Property> removeAll(String name) {
        List<Property> old = map.remove(name);
        return old == null ? List.of() : old;
    }

    public boolean containsKey(String name) { return !get(name).isEmpty(); }

    public Collection<Property> values() {
        List<Property> all = new ArrayList<>();
        map.values().forEach(all::addAll);
        return all;
    }
}
