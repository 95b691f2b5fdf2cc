// Stand-in for Minecraft's ProjectileUtil: the nearest entity a ray hits.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private static final double PICK_MARGIN = 0.3D;

    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult: among the entities in {@code area} (other than {@code shooter}) passing
     * {@code filter}, the one whose box (grown by 0.3) the ray from {@code start} to {@code end}
     * meets first, within {@code maxDistanceSqr}; null if none.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB area,
            Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity hitEntity = null;
        Vec3 hitPosition = null;
        for (Entity candidate : shooter.m_9236_().m_6249_(shooter, area, filter)) {
            // Every box grows by a fixed 0.3 here, while Minecraft grows each by that entity's own
            // pick radius.
            AABB box = candidate.m_20191_().m_82400_(PICK_MARGIN);
            Optional<Vec3> clip = box.m_82371_(start, end);
            if (box.m_82390_(start)) {
                if (best >= 0.0D) {
                    hitEntity = candidate;
                    hitPosition = clip.orElse(start);
                    best = 0.0D;
                }
            } else if (clip.isPresent()) {
                double distance = start.m_82557_(clip.get());
                if (distance < best || best == 0.0D && hitEntity == null) {
                    hitEntity = candidate;
                    hitPosition = clip.get();
                    best = distance;
                }
            }
        }
        return hitEntity == null ? null : new EntityHitResult(hitEntity, hitPosition);
    }
}
