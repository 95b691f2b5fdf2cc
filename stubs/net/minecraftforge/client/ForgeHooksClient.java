// Stand-in for Forge's ForgeHooksClient: the client hooks the renderers call into mods through.
package net.minecraftforge.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public final class ForgeHooksClient {
    private static final Map<Item, IClientItemExtensions> CLIENT_EXTENSIONS = new WeakHashMap<>();

    private ForgeHooksClient() {
    }

    /** Asks the item once for its client extensions and keeps the answer. */
    public static synchronized IClientItemExtensions clientItemExtensions(Item item) {
        return CLIENT_EXTENSIONS.computeIfAbsent(item, key -> {
            IClientItemExtensions[] supplied = {IClientItemExtensions.DEFAULT};
            key.initializeClient(extensions -> supplied[0] = extensions);
            return supplied[0];
        });
    }

    /** Applies the model's display transform for this context and returns the model to draw. */
    public static BakedModel handleCameraTransforms(PoseStack poseStack, BakedModel model,
            ItemDisplayContext displayContext, boolean leftHand) {
        return model.applyTransform(displayContext, poseStack, leftHand);
    }

    public static HumanoidModel<?> getArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> original) {
        return IClientItemExtensions.of(stack).getHumanoidArmorModel(entity, stack, slot, original);
    }

    /**
     * The item's own armour texture; an item that names none gets
     * "ns:textures/models/armor/<item path>.png" from its id.
     */
    public static ResourceLocation getArmorTexture(Entity entity, ItemStack stack, EquipmentSlot slot, String type) {
        Item item = stack.m_41720_();
        String texture = item.getArmorTexture(stack, entity, slot, type);
        if (texture != null) {
            return new ResourceLocation(texture);
        }
        // The game's default names the armour material and layer, such as
        // textures/models/armor/iron_layer_1.png, with an _overlay suffix for that type; this
        // fallback uses the item path and ignores slot and type.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return new ResourceLocation(id.m_135827_(), "textures/models/armor/" + id.m_135815_() + ".png");
    }
}
