// Stand-in for Minecraft's Vex.
package net.minecraft.world.entity.monster;

public class Vex extends net.minecraft.world.entity.monster.Monster {
}
