// Stand-in for Minecraft's Block: a registered kind of block with its id, properties, default state and traits.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block implements ItemLike {
    private final ResourceLocation id;
    private BlockState defaultState;
    private boolean air;
    private boolean replaceable;
    private boolean requiresCorrectTool;
    private boolean blockEntity;
    /**
     * Collision here is one height per block, unlike Minecraft, where each block state has its own
     * shape that can change with its property values.
     */
    private double collisionHeight = 1.0D;
    private double outlineHeight = 1.0D;
    /**
     * The fluid here belongs to the whole block, unlike Minecraft, where each block state carries
     * its own fluid state, as a waterlogged block does.
     */
    private FluidState fluidState = FluidState.EMPTY;

    /** A block {@code minecraft:<path>}; each property starts at its first value. */
    protected Block(String path, Property<?>... properties) {
        this.id = new ResourceLocation("minecraft", path);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.m_6908_().iterator().next());
        }
        this.defaultState = new BlockState(this, values);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    @Override
    public Item m_5456_() {
        return Item.m_41439_(this);
    }

    /** The registry id, e.g. minecraft:stone. */
    public ResourceLocation id() {
        return id;
    }

    public boolean isAir() {
        return air;
    }

    public boolean isReplaceable() {
        return replaceable;
    }

    public boolean requiresCorrectTool() {
        return requiresCorrectTool;
    }

    public boolean hasBlockEntity() {
        return blockEntity;
    }

    /** Height of the collision box from the block's floor: 0 for none, 1 for a full cube. */
    public double collisionHeight() {
        return collisionHeight;
    }

    /** Height of the selection outline: 0 for blocks a player cannot point at. */
    public double outlineHeight() {
        return outlineHeight;
    }

    public FluidState fluidState() {
        return fluidState;
    }

    Block air() {
        this.air = true;
        return noOutline().noCollision().replaceable();
    }

    Block noCollision() {
        this.collisionHeight = 0.0D;
        return this;
    }

    Block noOutline() {
        this.outlineHeight = 0.0D;
        return this;
    }

    Block collisionHeight(double height) {
        this.collisionHeight = height;
        return this;
    }

    Block replaceable() {
        this.replaceable = true;
        return this;
    }

    Block requiresTool() {
        this.requiresCorrectTool = true;
        return this;
    }

    Block withBlockEntity() {
        this.blockEntity = true;
        return this;
    }

    Block fluid(String fluidId) {
        this.fluidState = new FluidState(fluidId);
        return noOutline().noCollision().replaceable();
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
