// Stand-in for Minecraft's HumanoidMobRenderer: a mob renderer over a humanoid model, with its held items.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.Mob;

public abstract class HumanoidMobRenderer<T extends Mob, M extends HumanoidModel<T>> extends MobRenderer<T, M> {

    public HumanoidMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
        // Unlike the game, adds no head or elytra layer.
        m_115326_(new ItemInHandLayer<>(this));
    }
}
