// Stand-in for Minecraft's GameTest.
package net.minecraft.gametest.framework;

public @interface GameTest {
}
