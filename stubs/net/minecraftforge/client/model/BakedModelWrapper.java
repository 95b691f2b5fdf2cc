// Stand-in for Forge's BakedModelWrapper.
package net.minecraftforge.client.model;

public class BakedModelWrapper<T extends net.minecraft.client.resources.model.BakedModel> implements net.minecraft.client.resources.model.BakedModel {
}
