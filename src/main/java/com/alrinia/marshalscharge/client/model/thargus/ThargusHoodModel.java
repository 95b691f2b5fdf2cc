/*
 * Builds Thargus's hood layer and turns a baked copy of it into a HumanoidModel for Epic Fight.
 * createBodyLayer authors the hood as a "Head" under a "Waist" offset by 12. asHumanoidModel takes
 * that baked tree, lifts the head out of the waist with the waist's offsets folded in, and wraps
 * it with six empty parts. This matches the seven part names HumanoidModel expects.
 * asHumanoidModel changes the baked head it is given, so each baked root should be adapted only
 * once.
 */
package com.alrinia.marshalscharge.client.model.thargus;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/** Thargus's hood layer and its adaptation into a humanoid layout for Epic Fight. */
public final class ThargusHoodModel {
    /**
     * Registered by ModEntityRenderers and baked by ThargusEpicFightRenderer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("marshals_charge", "thargus_hood"), "main");

    /**
     * Static helpers only; not instantiable.
     */
    private ThargusHoodModel() {
    }

    /**
     * The hood hangs under "Waist" at y 12, so its "Head" is authored at y -12; asHumanoidModel adds
     * the waist back.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition waist = mesh.m_171576_().m_171599_("Waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));
        // Inflated by 0.75, more than the torso's 0.3 or the leggings' 0.25, so the hood sits
        // outside anything worn under it. The 8×8×8 box spans y -8..0 above its pivot.
        waist.m_171599_("Head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.75F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        // An 8×8×8 box takes a 32×16 UV block, the top half of the 32×32 texture.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * "Waist" is looked up without a fallback. The hood becomes the humanoid head, moved out of the
     * waist; every other humanoid part is empty.
     */
    public static HumanoidModel<?> asHumanoidModel(ModelPart legacyRoot) {
        ModelPart waist = legacyRoot.m_171324_("Waist");
        // A layer without Head still gets a head entry, an empty part, so the HumanoidModel below
        // always finds all seven names.
        ModelPart head = waist.m_233562_("Head") ? waist.m_171324_("Head") : empty();
        // The head leaves the waist for the new root, so the waist's offsets are added into it. The
        // part is changed in place, so a second call adds them again.
        head.f_104200_ += waist.f_104200_;
        // Worked example: Head at y -12 plus Waist at y 12 gives 0. That is where the head pivot
        // sits once it hangs directly off the new root.
        head.f_104201_ += waist.f_104201_;
        head.f_104202_ += waist.f_104202_;
        // Runs after all three offsets are updated, so the value read from the head already
        // includes the waist's offsets.
        head.m_233560_(head.m_171308_());

        // HumanoidModel looks up all seven parts, so the ones the hood lacks are supplied empty.
        ModelPart humanoidRoot = new ModelPart(List.of(), Map.of(
                "head", head,
                "hat", empty(),
                "body", empty(),
                "right_arm", empty(),
                "left_arm", empty(),
                "right_leg", empty(),
                "left_leg", empty()
        ));
        return new HumanoidModel<>(humanoidRoot);
    }

    /**
     * Returns a new part on every call, so the six empty slots never share an instance.
     */
    private static ModelPart empty() {
        return new ModelPart(List.of(), Map.of());
    }
}
