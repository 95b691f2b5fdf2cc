/*
 * Immutable description of what an ability is aimed at: a kind, an entity list, a position and a
 * direction. Each factory fills only the part that matches its kind and sets the rest to an empty
 * list or the zero vector.
 */
package com.alrinia.marshalscharge.rpg.ability;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public record RpgAbilityTarget(
        Kind kind, List<LivingEntity> entities, Vec3 position, Vec3 direction) {
    private static final Vec3 ZERO = Vec3.f_82478_;

    /**
     * All parts are required. List.copyOf makes later changes to the caller's list invisible here
     * and rejects null elements.
     */
    public RpgAbilityTarget {
        kind = Objects.requireNonNull(kind, "kind");
        entities = List.copyOf(Objects.requireNonNull(entities, "entities"));
        position = Objects.requireNonNull(position, "position");
        direction = Objects.requireNonNull(direction, "direction");
    }

    public static RpgAbilityTarget none() {
        return new RpgAbilityTarget(Kind.NONE, List.of(), ZERO, ZERO);
    }

    /**
     * SELF holds exactly the given entity.
     */
    public static RpgAbilityTarget self(LivingEntity player) {
        return entities(Kind.SELF, List.of(player));
    }

    public static RpgAbilityTarget entity(LivingEntity entity) {
        return entities(Kind.ENTITIES, List.of(entity));
    }

    public static RpgAbilityTarget entities(List<? extends LivingEntity> entities) {
        return entities(Kind.ENTITIES, entities);
    }

    private static RpgAbilityTarget entities(
            Kind kind, List<? extends LivingEntity> entities) {
        return new RpgAbilityTarget(kind, List.copyOf(entities), ZERO, ZERO);
    }

    public static RpgAbilityTarget position(Vec3 position) {
        return new RpgAbilityTarget(Kind.POSITION, List.of(), position, ZERO);
    }

    /**
     * The vector is passed through m_82541_, and a result whose m_82556_ is below 0.999 throws, so
     * a zero vector can never produce a DIRECTION target.
     */
    public static RpgAbilityTarget direction(Vec3 direction) {
        Vec3 normalized = Objects.requireNonNull(direction, "direction").m_82541_();
        if (normalized.m_82556_() < 0.999) {
            throw new IllegalArgumentException("Ability direction must be non-zero");
        }
        return new RpgAbilityTarget(Kind.DIRECTION, List.of(), ZERO, normalized);
    }

    /**
     * Returns the first entity, and is empty for NONE, POSITION and DIRECTION targets.
     */
    public Optional<LivingEntity> primaryEntity() {
        return entities.stream().findFirst();
    }

    public enum Kind {
        NONE,
        SELF,
        ENTITIES,
        POSITION,
        DIRECTION
    }
}
