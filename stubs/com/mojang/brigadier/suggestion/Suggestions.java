// Stand-in for Brigadier's Suggestions: the completions offered for a position of the input.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;

import com.mojang.brigadier.context.StringRange;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = List.copyOf(suggestions);
    }

    /** Distinct texts sorted case-insensitively over the span all of them cover. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) return EMPTY;
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion suggestion : suggestions) {
            start = Math.min(suggestion.getRange().getStart(), start);
            end = Math.max(suggestion.getRange().getEnd(), end);
        }
        StringRange range = new StringRange(start, end);
        LinkedHashSet<String> texts = new LinkedHashSet<>();
        List<Suggestion> expanded = new ArrayList<>();
        for (Suggestion suggestion : suggestions) {
            // The text is kept unchanged under the widened range, unlike Brigadier, whose expand
            // also adds the input lying between the shared span and each suggestion's own span.
            if (texts.add(suggestion.getText())) expanded.add(new Suggestion(range, suggestion.getText()));
        }
        expanded.sort(Comparator.comparing(suggestion -> suggestion.getText().toLowerCase()));
        return new Suggestions(range, expanded);
    }

    @Override
    public String toString() {
        return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}";
    }
}
