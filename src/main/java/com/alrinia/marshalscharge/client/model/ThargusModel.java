package com.alrinia.marshalscharge.client.model;

import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Player model whose overlay parts follow their base parts, with the jacket hidden.
 */
public final class ThargusModel extends PlayerModel<ThargusEntity> {

    public ThargusModel(ModelPart root) {
        super(root, false);
    }

    @Override
    public void m_6973_(ThargusEntity entity, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // The parent's setup must run first, so the copies below see this frame's base poses.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Copy each base part's pose onto its overlay part.
        f_102809_.m_104315_(f_102808_);
        f_103375_.m_104315_(f_102811_);
        f_103374_.m_104315_(f_102812_);
        f_103377_.m_104315_(f_102813_);
        f_103376_.m_104315_(f_102814_);
        // Set after the parent's setup on every call, so the jacket stays hidden whatever the
        // parent left.
        f_103378_.f_104207_ = false;
    }
}
