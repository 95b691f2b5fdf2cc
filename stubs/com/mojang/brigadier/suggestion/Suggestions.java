// Stand-in for Brigadier's Suggestions.
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
