// Stand-in for Minecraft's AABB: an immutable axis-aligned box with the queries the game runs on it.
package net.minecraft.world.phys;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;

public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    /** The unit box filling one block. */
    public AABB(BlockPos position) {
        this(position.m_123341_(), position.m_123342_(), position.m_123343_(),
                position.m_123341_() + 1, position.m_123342_() + 1, position.m_123343_() + 1);
    }

    /** The box between two block corners, taken as points (not grown to whole blocks). */
    public AABB(BlockPos first, BlockPos second) {
        this(first.m_123341_(), first.m_123342_(), first.m_123343_(),
                second.m_123341_(), second.m_123342_(), second.m_123343_());
    }

    public AABB m_82400_(double amount) {
        return m_82377_(amount, amount, amount);
    }

    public AABB m_82377_(double dx, double dy, double dz) {
        return new AABB(f_82288_ - dx, f_82289_ - dy, f_82290_ - dz, f_82291_ + dx, f_82292_ + dy, f_82293_ + dz);
    }

    /** Grows the box toward the vector's direction only. */
    public AABB m_82369_(Vec3 delta) {
        double minX = f_82288_ + Math.min(0.0D, delta.f_82479_);
        double minY = f_82289_ + Math.min(0.0D, delta.f_82480_);
        double minZ = f_82290_ + Math.min(0.0D, delta.f_82481_);
        double maxX = f_82291_ + Math.max(0.0D, delta.f_82479_);
        double maxY = f_82292_ + Math.max(0.0D, delta.f_82480_);
        double maxZ = f_82293_ + Math.max(0.0D, delta.f_82481_);
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public boolean m_82381_(AABB other) {
        return f_82288_ < other.f_82291_ && f_82291_ > other.f_82288_
                && f_82289_ < other.f_82292_ && f_82292_ > other.f_82289_
                && f_82290_ < other.f_82293_ && f_82293_ > other.f_82290_;
    }

    public boolean m_82390_(Vec3 point) {
        return point.f_82479_ >= f_82288_ && point.f_82479_ < f_82291_
                && point.f_82480_ >= f_82289_ && point.f_82480_ < f_82292_
                && point.f_82481_ >= f_82290_ && point.f_82481_ < f_82293_;
    }

    public Vec3 m_82399_() {
        return new Vec3((f_82288_ + f_82291_) / 2.0D, (f_82289_ + f_82292_) / 2.0D, (f_82290_ + f_82293_) / 2.0D);
    }

    /** The first point where the segment from {@code from} to {@code to} enters this box. */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        // Because enter starts at 0, a segment that starts inside or on the box returns its start;
        // the game's clip counts only faces crossed after the start and gives empty there.
        double enter = 0.0D;
        double exit = 1.0D;
        double[] starts = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] deltas = {dx, dy, dz};
        double[] mins = {f_82288_, f_82289_, f_82290_};
        double[] maxs = {f_82291_, f_82292_, f_82293_};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(deltas[axis]) < 1.0E-12D) {
                if (starts[axis] < mins[axis] || starts[axis] > maxs[axis]) {
                    return Optional.empty();
                }
                continue;
            }
            double t1 = (mins[axis] - starts[axis]) / deltas[axis];
            double t2 = (maxs[axis] - starts[axis]) / deltas[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return Optional.empty();
            }
        }
        return Optional.of(new Vec3(from.f_82479_ + dx * enter, from.f_82480_ + dy * enter, from.f_82481_ + dz * enter));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof AABB that
                && Double.compare(that.f_82288_, f_82288_) == 0 && Double.compare(that.f_82289_, f_82289_) == 0
                && Double.compare(that.f_82290_, f_82290_) == 0 && Double.compare(that.f_82291_, f_82291_) == 0
                && Double.compare(that.f_82292_, f_82292_) == 0 && Double.compare(that.f_82293_, f_82293_) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(f_82288_, f_82289_, f_82290_, f_82291_, f_82292_, f_82293_);
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
