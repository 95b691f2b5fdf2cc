/*
 * Marks an item as part of a Rogue armor set by exposing the RogueArmorSetProfile it belongs to.
 */
package com.alrinia.marshalscharge.content.item;

public interface RogueArmorPiece {
    RogueArmorSetProfile rogueArmorProfile();
}
