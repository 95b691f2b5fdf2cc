// Stand-in for Brigadier's LongArgumentType.
package com.mojang.brigadier.arguments;

public class LongArgumentType {
}
