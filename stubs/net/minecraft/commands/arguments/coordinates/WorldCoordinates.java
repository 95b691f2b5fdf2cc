// Stand-in for Minecraft's WorldCoordinates: three coordinates, each absolute or '~' relative to the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(double x, boolean relativeX, double y, boolean relativeY, double z, boolean relativeZ) {
    /** getBlockPos */
    public BlockPos m_119568_(CommandSourceStack source) {
        Vec3 origin = source.m_81371_();
        return BlockPos.m_274561_(
                relativeX ? origin.f_82479_ + x : x,
                relativeY ? origin.f_82480_ + y : y,
                relativeZ ? origin.f_82481_ + z : z);
    }
}
