/*
 * Holds the two RPG command root names, PRIMARY first, and checks names against that fixed list.
 */
package com.alrinia.marshalscharge.rpg.command;

import java.util.List;

/**
 * Central registry of player-facing RPG command roots.
 */
public final class RpgCommandRoots {
    public static final String PRIMARY = "waybound";
    public static final String LEGACY = "marshalscharge";

    private static final List<String> ALL = List.of(PRIMARY, LEGACY);

    private RpgCommandRoots() {
    }

    public static List<String> all() {
        return ALL;
    }

    /**
     * An exact, case-sensitive match; a null root makes List.of's contains throw.
     */
    public static boolean isKnown(String root) {
        return ALL.contains(root);
    }
}
