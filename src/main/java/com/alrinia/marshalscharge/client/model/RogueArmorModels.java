/*
 * Supplies the layer definitions for the Rogue hood, tunic, leggings and boots as static builders
 * that share one texture size. Each builder starts a fresh mesh and adds the empty "Waist" group
 * through the waist helper. The hood and tunic then hang their parts under that group. The
 * leggings and boots hang theirs from the root. Cube offsets are chosen to match the shifts
 * RogueArmorModelClient.adapt applies later, so changing a box here means checking the matching
 * shift there.
 */
package com.alrinia.marshalscharge.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Layer definitions for the four Rogue armor pieces. Part names follow the generated models that
 * RogueArmorModelClient.adapt reads: head and tunic parts hang under a "Waist" group at y 12, legs
 * hang directly under the root.
 */
final class RogueArmorModels {
    /**
     * Every piece uses one 64×64 texture.
     */
    private static final int TEXTURE_SIZE = 64;

    /**
     * The class only holds static builders, so it is never instantiated.
     */
    private RogueArmorModels() {}

    /**
     * The hood is authored 12 higher than a humanoid head because of the waist; adapt takes it out
     * of the waist and restores the 12.
     */
    static LayerDefinition hoodLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The hood is added under Waist, so its pose is relative to y 12. The -12 puts its pivot
        // at the root's y 0.
        PartDefinition waist = waist(mesh);
        waist.m_171599_("Head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.6F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /**
     * adapt moves each arm by the opposite shoulder's x inside a wrapper at its own shoulder, so the
     * arm cubes are authored where the humanoid arms are: x -8..-4 and 4..8, y -2..10.
     */
    static LayerDefinition tunicLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition waist = waist(mesh);
        // Body also hangs under Waist. A pivot at -12 and a box at y 0..12 span 0..12 from the
        // root, the humanoid torso.
        waist.m_171599_("Body", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.4F)),
                PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        // In this layout alone, the right arm box spans x -13..-9, since its pivot at -5 adds to
        // the -8..-4 box. The 0.4 inflation draws it 4.8 wide.
        waist.m_171599_("Right Arm", CubeListBuilder.m_171558_()
                        .m_171514_(0, 16)
                        .m_171488_(-8.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.4F)),
                PartPose.m_171419_(-5.0F, -10.0F, 0.0F));
        // This mirrors Right Arm: a pivot at 5 and a box at 4..8 give 9..13 in this layout, with
        // the UV 16 pixels to the right.
        waist.m_171599_("Left Arm", CubeListBuilder.m_171558_()
                        .m_171514_(16, 16)
                        .m_171488_(4.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.4F)),
                PartPose.m_171419_(5.0F, -10.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /**
     * adapt shifts the legs by +3 and -3 from the hips, so the cubes sit 3 outward: x -5..-1 on the
     * right and 1..5 on the left.
     */
    static LayerDefinition leggingsLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // This call is made only to add the empty Waist group to the root. Its return value is
        // dropped because the legs hang from the root itself.
        waist(mesh);
        PartDefinition root = mesh.m_171576_();
        // A pivot at -1.9 plus a box at -5..-1 gives x -6.9..-2.9 here, and the 0.3 inflation
        // widens the box to 4.6.
        root.m_171599_("Right Leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-5.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("Left Leg", CubeListBuilder.m_171558_()
                        .m_171514_(16, 0)
                        .m_171488_(1.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /**
     * Boots reverse the leggings' sign: adapt shifts them by -1 and +1, so the cubes sit 1 inward.
     * They cover the bottom 4 of the leg, y 8..12.
     */
    static LayerDefinition bootsLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // As in leggingsLayer, this adds the Waist group, and the boots then hang from the root.
        waist(mesh);
        PartDefinition root = mesh.m_171576_();
        // A box at y 8..12 from a pivot at y 12 covers y 20..24, and the 0.5 inflation draws it 5
        // units across.
        root.m_171599_("Right Leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0)
                        .m_171488_(-1.0F, 8.0F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        // The UV (0,8) sits below the right boot, whose 4×4×4 box takes a 16×8 block from (0,0).
        root.m_171599_("Left Leg", CubeListBuilder.m_171558_()
                        .m_171514_(0, 8)
                        .m_171488_(-3.0F, 8.0F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.5F)),
                PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, TEXTURE_SIZE, TEXTURE_SIZE);
    }

    /**
     * The empty "Waist" group at y 12 that every generated layer starts from.
     */
    private static PartDefinition waist(MeshDefinition mesh) {
        // Each builder calls this once on its own fresh mesh, before adding its parts, so every
        // layer has exactly one Waist group.
        return mesh.m_171576_().m_171599_("Waist", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.0F, 12.0F, 0.0F));
    }
}
