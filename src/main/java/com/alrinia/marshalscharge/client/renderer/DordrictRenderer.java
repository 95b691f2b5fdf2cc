/*
 * Draws the Dordrict on the plain Minecraft path: the base model with a single base texture,
 * scaled by MODEL_SCALE, plus a DordrictArmorLayer for torso, leggings and boots. The texture
 * paths and the scale are shared with the layer classes and the Epic Fight renderer in this
 * package.
 */
package com.alrinia.marshalscharge.client.renderer;

import com.alrinia.marshalscharge.client.model.dordrict.DordrictBaseModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictBootsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictLeggingsModel;
import com.alrinia.marshalscharge.client.model.dordrict.DordrictTorsoModel;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class DordrictRenderer extends MobRenderer<DordrictEntity, DordrictBaseModel> {
    /**
     * Public because DordrictEpicFightRenderer applies the same factor, keeping both render paths
     * at one size.
     */
    public static final float MODEL_SCALE = 1.15F;
    static final ResourceLocation BASE_TEXTURE = texture("dordrict_base");
    /**
     * Package-visible so DordrictSkinnedArmorLayer reuses the same armor texture paths.
     */
    static final ResourceLocation TORSO_TEXTURE = texture("dordrict_torso");
    static final ResourceLocation LEGGINGS_TEXTURE = texture("dordrict_leggings");
    static final ResourceLocation BOOTS_TEXTURE = texture("dordrict_boots");

    public DordrictRenderer(EntityRendererProvider.Context context) {
        // 0.65F is the shadow radius passed to MobRenderer.
        super(context, new DordrictBaseModel(context.m_174023_(DordrictBaseModel.LAYER_LOCATION)), 0.65F);
        // Each armor model is baked from its own layer location and paired with its texture by
        // argument position.
        this.m_115326_(new DordrictArmorLayer(
                this,
                new DordrictTorsoModel(context.m_174023_(DordrictTorsoModel.LAYER_LOCATION)),
                new DordrictLeggingsModel(context.m_174023_(DordrictLeggingsModel.LAYER_LOCATION)),
                new DordrictBootsModel(context.m_174023_(DordrictBootsModel.LAYER_LOCATION)),
                TORSO_TEXTURE,
                LEGGINGS_TEXTURE,
                BOOTS_TEXTURE
        ));
    }

    @Override
    protected void m_7546_(DordrictEntity entity, PoseStack poseStack, float partialTick) {
        // Scales uniformly by 1.15 before the model is drawn.
        poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
    }

    @Override
    public ResourceLocation m_5478_(DordrictEntity entity) {
        // Every Dordrict uses the same base texture; the armor textures are supplied by the layer
        // instead.
        return BASE_TEXTURE;
    }

    /**
     * Builds a path under textures/entity; for example, "dordrict_torso" gives
     * marshals_charge:textures/entity/dordrict_torso.png.
     */
    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("marshals_charge", "textures/entity/" + name + ".png");
    }
}
