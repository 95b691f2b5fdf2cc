// Stand-in for Forge's GameTestHolder.
package net.minecraftforge.gametest;

public @interface GameTestHolder {
}
