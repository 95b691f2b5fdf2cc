// Stand-in for Minecraft's EntityType.
package net.minecraft.world.entity;

public class EntityType<T extends net.minecraft.world.entity.Entity> {

    public static class Builder<T extends net.minecraft.world.entity.Entity> {
    }
}
