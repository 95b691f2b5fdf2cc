package com.alrinia.marshalscharge.client.model;

import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Slim-armed player model for Chandra, baked from the vanilla slim player layer.
 */
public final class ChandraModel extends PlayerModel<ChandraEntity> {

    public ChandraModel(ModelPart root) {
        super(root, true);
    }
}
