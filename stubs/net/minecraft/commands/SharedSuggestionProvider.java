// Stand-in for Minecraft's SharedSuggestionProvider: helpers that offer completions matching the typed text.
package net.minecraft.commands;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** suggest: every candidate whose text (or a word of it after '_' / ':') starts with what is typed. */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        candidates.filter(candidate -> m_82949_(typed, candidate.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** matchesSubStr: the input matches the start of the candidate or of one of its '_'/':'/'/' separated parts. */
    static boolean m_82949_(String input, String candidate) {
        for (int start = 0; !candidate.startsWith(input, start); start++) {
            int next = -1;
            for (char separator : new char[] {'_', ':', '/', '.'}) {
                int index = candidate.indexOf(separator, start);
                if (index >= 0 && (next < 0 || index < next)) next = index;
            }
            if (next < 0) return false;
            start = next;
        }
        return true;
    }
}
