/*
 * Resolves a ServerPlayer's ability target from the definition's targeting shape, and revalidates
 * a given RpgAbilityTarget against that same definition. resolve and revalidate both switch on the
 * same shape. Each entity-based path goes through legalEntity for the filter check and through
 * inRange, which compares against range squared, so changing either helper affects both resolving
 * and revalidating. Every rejection carries a TargetStatus with a null target, and every valid
 * result carries a non-null target. The class holds no state; the FORWARD_SWEEP constants size the
 * sweep search box and set the tolerances used by insideForwardSweep.
 */
package com.alrinia.marshalscharge.rpg.ability;

import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Resolves and revalidates RPG ability targets on the server.
 *
 * <p>Entity targets are filtered against the ability's target filter, range and line-of-sight rules both when
 * they are resolved and when they are revalidated.
 */
public final class RpgAbilityTargetingService {
    /**
     * Sideways half-width of the sweep. It widens the search box on X and Z, and it is the lateral
     * limit in insideForwardSweep before each entity's half-width is added.
     */
    static final double FORWARD_SWEEP_HALF_WIDTH = 2.25D;
    /**
     * How far behind the player's position, measured along forward, an entity centre may sit (plus
     * its half-width) and still count as inside the sweep.
     */
    static final double FORWARD_SWEEP_REAR_TOLERANCE = 0.75D;
    /**
     * Grows only the search box in Y. insideForwardSweep ignores Y, so this padding and inRange
     * are the only vertical limits on sweep targets.
     */
    private static final double FORWARD_SWEEP_VERTICAL_PADDING = 2.0D;

    private RpgAbilityTargetingService() {
    }

    /** Resolves an activation request to a server-owned target. */
    public static TargetResult resolve(ServerPlayer player, RpgAbilityDefinition definition) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(definition, "definition");
        RpgAbilityDefinition.TargetingData targeting = definition.targeting();
        // NONE, SELF and DIRECTION are always valid here. SELF_AURA is also always valid, even
        // with an empty list. LOOK_TARGET, FORWARD_SWEEP and LOOK_POSITION can reject.
        return switch (targeting.shape()) {
            case NONE -> TargetResult.valid(RpgAbilityTarget.none());
            case SELF -> TargetResult.valid(RpgAbilityTarget.self(player));
            case LOOK_TARGET -> resolveLookTarget(player, targeting);
            case FORWARD_SWEEP -> resolveForwardSweep(player, targeting);
            case SELF_AURA -> resolveSelfAura(player, definition);
            case DIRECTION -> TargetResult.valid(
                    RpgAbilityTarget.direction(player.m_20154_()));
            case LOOK_POSITION -> resolveLookPosition(player, targeting);
        };
    }

    /** Re-checks a target against the definition; self auras are resolved again rather than trusted. */
    public static TargetResult revalidate(
            ServerPlayer player,
            RpgAbilityDefinition definition,
            RpgAbilityTarget target) {
        Objects.requireNonNull(target, "target");
        RpgAbilityDefinition.TargetingData metadata = definition.targeting();
        // Except for SELF_AURA, these cases inspect the supplied target instead of searching
        // again. SELF_AURA discards the supplied target and returns a freshly resolved one.
        return switch (metadata.shape()) {
            case NONE -> target.kind() == RpgAbilityTarget.Kind.NONE
                    ? TargetResult.valid(target)
                    : TargetResult.rejected(TargetStatus.INVALID_TARGET);
            // The entity must be this exact player object, so a self target built for another
            // player is rejected.
            case SELF -> (target.kind() == RpgAbilityTarget.Kind.SELF
                    && target.primaryEntity().orElse(null) == player)
                    ? TargetResult.valid(target)
                    : TargetResult.rejected(TargetStatus.INVALID_TARGET);
            // LOOK_TARGET accepts exactly one entity, even when maxTargets would allow more.
            case LOOK_TARGET -> validateEntities(player, metadata, target, true);
            case FORWARD_SWEEP -> validateForwardSweep(player, metadata, target);
            case SELF_AURA -> resolveSelfAura(player, definition);
            // Only the kind is checked; the stored direction is not compared with the player's
            // current m_20154_.
            case DIRECTION -> target.kind() == RpgAbilityTarget.Kind.DIRECTION
                    ? TargetResult.valid(target)
                    : TargetResult.rejected(TargetStatus.INVALID_TARGET);
            case LOOK_POSITION -> validatePosition(player, metadata, target);
        };
    }

    private static TargetResult resolveLookTarget(
            ServerPlayer player,
            RpgAbilityDefinition.TargetingData targeting) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // end lies range units from eye along look, and the block clip and entity search below
        // both use it.
        Vec3 end = eye.m_82549_(look.m_82490_(targeting.range()));
        // The clip uses COLLIDER shapes and ignores fluids. A block hit then shortens the entity
        // search limit below.
        BlockHitResult blockHit = player.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player));
        // The limit is kept squared to match m_82557_. For example, with range 10 and a block hit
        // 4 units away, it drops from 100 to 16, so entities beyond that block are not picked.
        double maximumDistance = targeting.range() * targeting.range();
        if (blockHit.m_6662_() != HitResult.Type.MISS) {
            maximumDistance = eye.m_82557_(blockHit.m_82450_());
        }

        // The player's box is stretched along the whole ray and grown by 1.0 on every side, so
        // entities beside the ray still fall inside the search box.
        AABB search = player.m_20191_()
                .m_82369_(look.m_82490_(targeting.range()))
                .m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37287_(
                player,
                eye,
                end,
                search,
                entity -> entity instanceof LivingEntity living
                        && legalEntity(player, living, targeting.filter()),
                maximumDistance);
        if (hit == null || !(hit.m_82443_() instanceof LivingEntity living)) {
            return TargetResult.rejected(TargetStatus.NO_TARGET);
        }
        // The hit still goes through validateEntities, so it can come back as OUT_OF_RANGE or
        // BLOCKED_LINE_OF_SIGHT instead of valid.
        return validateEntities(
                player,
                targeting,
                RpgAbilityTarget.entity(living),
                true);
    }

    private static TargetResult resolveSelfAura(
            ServerPlayer player,
            RpgAbilityDefinition definition) {
        RpgAbilityDefinition.TargetingData targeting = definition.targeting();
        // The aura radius comes from MarshalAuraRangeService rather than targeting.range(), and
        // the same value is used for the box and for inRange.
        double range = MarshalAuraRangeService.effectiveRange(player, definition);
        AABB area = player.m_20191_().m_82400_(range);
        // Insertion order puts the player first when it passes the filter. If the area query
        // returns the player again, the set drops the duplicate.
        LinkedHashSet<LivingEntity> candidates = new LinkedHashSet<>();
        // The player is checked only against the filter, not against range or line of sight.
        if (legalEntity(player, player, targeting.filter())) {
            candidates.add(player);
        }
        candidates.addAll(player.m_284548_().m_6443_(
                LivingEntity.class,
                area,
                living -> legalEntity(player, living, targeting.filter())
                        && inRange(player, living, range)
                        && (!targeting.requiresLineOfSight() || player.m_142582_(living))));
        // Candidates are sorted nearest first by m_20280_, the same measure inRange uses. A
        // maxTargets of 0 means no cap; for example, maxTargets 3 with five candidates keeps the
        // three nearest.
        List<LivingEntity> targets = candidates.stream()
                .sorted(Comparator.comparingDouble(player::m_20280_))
                .limit(targeting.maxTargets() == 0 ? Long.MAX_VALUE : targeting.maxTargets())
                .toList();
        return TargetResult.valid(RpgAbilityTarget.entities(targets));
    }

    private static TargetResult resolveForwardSweep(
            ServerPlayer player,
            RpgAbilityDefinition.TargetingData targeting) {
        // The forward direction is flattened to the horizontal plane, so pitch does not tilt the
        // sweep.
        Vec3 forward = horizontalLook(player);
        // The box is stretched range units along forward, then grown by the half-width sideways
        // and by the vertical padding in Y.
        AABB area = player.m_20191_()
                .m_82369_(forward.m_82490_(targeting.range()))
                .m_82377_(
                        FORWARD_SWEEP_HALF_WIDTH,
                        FORWARD_SWEEP_VERTICAL_PADDING,
                        FORWARD_SWEEP_HALF_WIDTH);
        List<LivingEntity> targets = player.m_284548_().m_6443_(
                LivingEntity.class,
                area,
                living -> legalEntity(player, living, targeting.filter())
                        && inRange(player, living, targeting.range())
                        && insideForwardSweep(player, living, forward, targeting.range())
                        && (!targeting.requiresLineOfSight() || player.m_142582_(living))).stream()
                .sorted(Comparator.comparingDouble(player::m_20280_)
                        .thenComparingInt(Entity::m_19879_))
                .limit(targeting.maxTargets())
                .toList();
        return targets.isEmpty()
                ? TargetResult.rejected(TargetStatus.NO_TARGET)
                : TargetResult.valid(RpgAbilityTarget.entities(targets));
    }

    private static TargetResult resolveLookPosition(
            ServerPlayer player,
            RpgAbilityDefinition.TargetingData targeting) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(targeting.range()));
        // This clip uses OUTLINE shapes, whereas resolveLookTarget uses COLLIDER, and it also
        // ignores fluids.
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
                eye,
                end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player));
        // The block hit's location becomes the target; missing every block within range gives
        // NO_TARGET.
        return hit.m_6662_() == HitResult.Type.MISS
                ? TargetResult.rejected(TargetStatus.NO_TARGET)
                : TargetResult.valid(RpgAbilityTarget.position(hit.m_82450_()));
    }

    private static TargetResult validateEntities(
            ServerPlayer player,
            RpgAbilityDefinition.TargetingData metadata,
            RpgAbilityTarget target,
            boolean requireSingle) {
        // The kind, the count and the maxTargets cap are checked before any entity; maxTargets 0
        // disables the cap. With requireSingle, an empty ENTITIES list is rejected too.
        if (target.kind() != RpgAbilityTarget.Kind.ENTITIES
                || (requireSingle && target.entities().size() != 1)
                || (metadata.maxTargets() > 0
                        && target.entities().size() > metadata.maxTargets())) {
            return TargetResult.rejected(TargetStatus.INVALID_TARGET);
        }
        // The checks run in the order filter, range, line of sight, and the first failure decides
        // the status. An entity that fails the filter and is also out of range reports
        // INVALID_TARGET.
        for (LivingEntity entity : target.entities()) {
            if (!legalEntity(player, entity, metadata.filter())) {
                return TargetResult.rejected(TargetStatus.INVALID_TARGET);
            }
            if (!inRange(player, entity, metadata.range())) {
                return TargetResult.rejected(TargetStatus.OUT_OF_RANGE);
            }
            if (metadata.requiresLineOfSight() && !player.m_142582_(entity)) {
                return TargetResult.rejected(TargetStatus.BLOCKED_LINE_OF_SIGHT);
            }
        }
        return TargetResult.valid(target);
    }

    private static TargetResult validatePosition(
            ServerPlayer player,
            RpgAbilityDefinition.TargetingData metadata,
            RpgAbilityTarget target) {
        if (target.kind() != RpgAbilityTarget.Kind.POSITION) {
            return TargetResult.rejected(TargetStatus.INVALID_TARGET);
        }
        // The distance is measured from the eye and compared with range squared. Neither the block
        // clip nor line of sight is repeated.
        return player.m_146892_().m_82557_(target.position())
                <= metadata.range() * metadata.range()
                ? TargetResult.valid(target)
                : TargetResult.rejected(TargetStatus.OUT_OF_RANGE);
    }

    private static TargetResult validateForwardSweep(
            ServerPlayer player,
            RpgAbilityDefinition.TargetingData metadata,
            RpgAbilityTarget target) {
        // The exactly-one size check inside validateEntities is what lets get(0) below assume a
        // single entity.
        TargetResult identity = validateEntities(player, metadata, target, true);
        if (!identity.valid()) {
            return identity;
        }
        // forward is recomputed from the player's current facing. If the player turns between
        // resolve and revalidate, a target can fail here as OUT_OF_RANGE.
        Vec3 forward = horizontalLook(player);
        return insideForwardSweep(
                player,
                target.entities().get(0),
                forward,
                metadata.range())
                ? identity
                : TargetResult.rejected(TargetStatus.OUT_OF_RANGE);
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        // Y is dropped. If the flattened vector's m_82556_ is not above 1.0E-6, forward is instead
        // rebuilt with Vec3.m_82498_ from m_146908_.
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        return horizontal.m_82556_() > 1.0E-6D
                ? horizontal.m_82541_()
                : Vec3.m_82498_(0.0F, player.m_146908_());
    }

    private static boolean insideForwardSweep(
            ServerPlayer player,
            LivingEntity entity,
            Vec3 forward,
            double range) {
        Vec3 origin = player.m_20182_();
        Vec3 center = entity.m_20191_().m_82399_();
        // The offset runs from the player's m_20182_ to the centre of the entity's box, and only
        // its X and Z parts are used below.
        Vec3 offset = center.m_82546_(origin);
        // longitudinal is the offset's horizontal dot product with forward, i.e. how far ahead the
        // centre sits. It is widened by half of m_20205_ so large entities overlapping the edge
        // still count.
        double longitudinal = offset.f_82479_ * forward.f_82479_
                + offset.f_82481_ * forward.f_82481_;
        double entityRadius = entity.m_20205_() * 0.5D;
        // For example, with forward (0,0,1), offset (1.5, y, 5), range 6 and width 0.6 (radius
        // 0.3), the allowed band is -1.05 to 6.3, so 5 passes.
        if (longitudinal < -FORWARD_SWEEP_REAR_TOLERANCE - entityRadius
                || longitudinal > range + entityRadius) {
            return false;
        }
        // lateral is the horizontal cross-product magnitude, i.e. sideways distance. Continuing
        // the example, |1.5*1 - 5*0| = 1.5, which is at most 2.25 + 0.3, so the entity is inside.
        double lateral = Math.abs(offset.f_82479_ * forward.f_82481_
                - offset.f_82481_ * forward.f_82479_);
        return lateral <= FORWARD_SWEEP_HALF_WIDTH + entityRadius;
    }

    private static boolean legalEntity(
            ServerPlayer player,
            LivingEntity entity,
            RpgAbilityDefinition.TargetFilter filter) {
        // Failing m_6084_, passing m_5833_, or having a different m_9236_ from the player rejects
        // an entity whatever the filter.
        if (!entity.m_6084_()
                || entity.m_5833_()
                || entity.m_9236_() != player.m_9236_()) {
            return false;
        }
        // NONE accepts nothing, so a NONE filter makes every entity-based shape fail; ALLIES
        // always includes the player itself.
        return switch (filter) {
            case NONE -> false;
            case SELF -> entity == player;
            case ALLIES -> entity == player || player.m_7307_(entity);
            case HOSTILE_CREATURES -> isHostileCreature(player, entity);
        };
    }

    /** Classifies whether an entity counts as a hostile creature towards the player. */
    public static boolean isHostileCreature(ServerPlayer player, LivingEntity entity) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(entity, "entity");
        // Players and animals that pass m_21824_ are excluded before the Enemy check, so such an
        // animal is never hostile even if it is also an Enemy.
        if (entity instanceof ServerPlayer
                || entity instanceof TamableAnimal tameAnimal && tameAnimal.m_21824_()) {
            return false;
        }
        if (entity instanceof Enemy) {
            return true;
        }
        if (entity instanceof NeutralMob neutral && neutral.m_21674_(player)) {
            return true;
        }
        // Any other Mob counts only while its m_5448_ is this player and m_6779_ accepts the
        // player.
        return entity instanceof Mob mob
                && mob.m_5448_() == player
                && mob.m_6779_(player);
    }

    private static boolean inRange(
            ServerPlayer player,
            Entity entity,
            double range) {
        // The squared distance is compared with range squared; for example, range 8 allows up to
        // 64.
        return player.m_20280_(entity) <= range * range;
    }

    public enum TargetStatus {
        VALID,
        NO_TARGET,
        INVALID_TARGET,
        OUT_OF_RANGE,
        BLOCKED_LINE_OF_SIGHT
    }

    /** Result is valid iff {@link #status()} is {@link TargetStatus#VALID}; rejected targets are absent. */
    public record TargetResult(TargetStatus status, RpgAbilityTarget target) {
        /**
         * Only status is required; target may be null.
         */
        public TargetResult {
            status = Objects.requireNonNull(status, "status");
        }

        public boolean valid() {
            // Both conditions are needed, so a result built directly with VALID and a null target
            // still reads as invalid.
            return status == TargetStatus.VALID && target != null;
        }

        private static TargetResult valid(RpgAbilityTarget target) {
            return new TargetResult(
                    TargetStatus.VALID,
                    Objects.requireNonNull(target, "target"));
        }

        private static TargetResult rejected(TargetStatus status) {
            // This guard keeps VALID paired only with a non-null target, which the valid factory
            // enforces.
            if (status == TargetStatus.VALID) {
                throw new IllegalArgumentException("A rejected target result cannot be valid");
            }
            return new TargetResult(status, null);
        }
    }
}
