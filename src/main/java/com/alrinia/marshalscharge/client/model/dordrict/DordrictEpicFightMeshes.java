/*
 * Rebuilds Dordrict's baked model tree into the flat head, body, arms and legs layout that
 * HumanoidModel expects. It then hands the result to Epic Fight's vanilla armor transformer to get
 * an initialized skinned mesh. asHumanoidModel lifts the upper-body parts out from under the waist
 * part and folds the waist offset into each one, so they keep their placement once attached
 * directly to the new root. The legs are taken from the root unchanged. transform is the entry
 * point that chains the two steps.
 */
package com.alrinia.marshalscharge.client.model.dordrict;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;

/** Adapts Dordrict's model into a humanoid layout so Epic Fight can skin and render it. */
public final class DordrictEpicFightMeshes {
    private DordrictEpicFightMeshes() {
    }

    /**
     * initialize() runs here, so callers receive a mesh that has already been through it.
     */
    public static SkinnedMesh transform(ModelPart legacyRoot) {
        SkinnedMesh mesh = HumanoidModelBaker.VANILLA_TRANSFORMER.transformArmorModel(asHumanoidModel(legacyRoot));
        mesh.initialize();
        return mesh;
    }

    public static HumanoidModel<?> asHumanoidModel(ModelPart legacyRoot) {
        // The waist part has no fallback, unlike the limbs, so a tree without one fails at this
        // lookup.
        ModelPart waist = legacyRoot.m_171324_("Waist");
        ModelPart head = childOrEmpty(waist, "Head");
        ModelPart body = childOrEmpty(waist, "Body");
        ModelPart rightArm = childOrEmpty(waist, "Right Arm");
        ModelPart leftArm = childOrEmpty(waist, "Left Arm");
        ModelPart rightLeg = childOrEmpty(legacyRoot, "Right Leg");
        ModelPart leftLeg = childOrEmpty(legacyRoot, "Left Leg");
        // Only the four parts that hung from the waist are shifted, because the legs already sit
        // under the root. For example, a head at y = -4 under a waist at y = 12 ends at y = 8
        // relative to the new root.
        promoteFromWaist(waist, head);
        promoteFromWaist(waist, body);
        promoteFromWaist(waist, rightArm);
        promoteFromWaist(waist, leftArm);

        // The hat slot gets an empty part because HumanoidModel looks up all seven of these child
        // names.
        ModelPart humanoidRoot = empty(Map.of(
                "head", head,
                "hat", empty(Map.of()),
                "body", body,
                "right_arm", rightArm,
                "left_arm", leftArm,
                "right_leg", rightLeg,
                "left_leg", leftLeg
        ));
        return new HumanoidModel<>(humanoidRoot);
    }

    private static void promoteFromWaist(ModelPart waist, ModelPart part) {
        part.f_104200_ += waist.f_104200_;
        part.f_104201_ += waist.f_104201_;
        part.f_104202_ += waist.f_104202_;
        // Stores the shifted pose as the part's initial pose, so a later pose reset returns it to
        // the promoted position rather than the one it had under the waist.
        part.m_233560_(part.m_171308_());
    }

    private static ModelPart childOrEmpty(ModelPart parent, String name) {
        return parent.m_233562_(name) ? parent.m_171324_(name) : empty(Map.of());
    }

    private static ModelPart empty(Map<String, ModelPart> children) {
        return new ModelPart(List.of(), children);
    }
}
