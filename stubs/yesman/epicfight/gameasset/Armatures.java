// Stand-in for Epic Fight's Armatures: the biped skeleton and which armature each entity type uses.
package yesman.epicfight.gameasset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

import yesman.epicfight.api.model.Armature;

public class Armatures {
    /** 20 joints; the torso is joint 7 and the chest joint 8. */
    public static final Armature BIPED = new Armature("epicfight:entity/biped", List.of(
            "Root",
            "Thigh_R", "Leg_R", "Knee_R",
            "Thigh_L", "Leg_L", "Knee_L",
            "Torso", "Chest", "Head",
            "Shoulder_R", "Arm_R", "Hand_R", "Elbow_R", "Tool_R",
            "Shoulder_L", "Arm_L", "Hand_L", "Elbow_L", "Tool_L"));

    private static final Map<EntityType<?>, Armature> ENTITY_TYPE_ARMATURES = new HashMap<>();

    static {
        ENTITY_TYPE_ARMATURES.put(EntityType.f_20532_, BIPED);
    }

    private Armatures() {
    }

    public static synchronized void registerEntityTypeArmature(EntityType<?> entityType, Armature armature) {
        ENTITY_TYPE_ARMATURES.put(entityType, armature);
    }

    /** Null for an entity type nobody registered an armature for. */
    public static synchronized Armature getArmatureFor(EntityType<?> entityType) {
        return ENTITY_TYPE_ARMATURES.get(entityType);
    }
}
