// Stand-in for the game host (Minecraft 1.21.1, its brigadier command library): a list of completions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) { this.list = Collections.unmodifiableList(new ArrayList<>(list)); }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    /** Already-completed empty result, ready to be returned from a SuggestionProvider. */
    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /** Concatenates both lists, dropping repeated texts. */
    public static Suggestions merge(Suggestions a, Suggestions b) {
        List<Suggestion> all = new ArrayList<>(a.list);
        Set<String> seen = new LinkedHashSet<>();
        for (Suggestion s : a.list) seen.add(s.getText());
        for (Suggestion s : b.list) if (seen.add(s.getText())) all.add(s);
        return new Suggestions(all);
    }

    @Override public String toString() { return "Suggestions" + list; }
}
