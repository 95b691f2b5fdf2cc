// Stand-in for Minecraft's HumanoidArmorLayer: draws worn armour with the model Forge's item extensions supply.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

public class HumanoidArmorLayer<T extends LivingEntity, M extends HumanoidModel<T>, A extends HumanoidModel<T>>
        extends RenderLayer<T, M> {
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD
    };

    private final A innerModel;
    private final A outerModel;

    public HumanoidArmorLayer(RenderLayerParent<T, M> renderer, A innerModel, A outerModel,
            ModelManager modelManager) {
        super(renderer);
        this.innerModel = innerModel;
        // The model manager is not kept; the game takes the armour trim atlas from it.
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
            float headPitch) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            renderArmorPiece(poseStack, bufferSource, entity, slot, packedLight);
        }
    }

    /**
     * Only an ArmorItem worn in its own slot is drawn. The parent's pose is copied onto the vanilla
     * model, which shows only the slot's parts; a model from the item's client extensions then takes
     * that pose in its place.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderArmorPiece(PoseStack poseStack, MultiBufferSource bufferSource, T entity, EquipmentSlot slot,
            int packedLight) {
        ItemStack stack = entity.m_6844_(slot);
        if (!(stack.m_41720_() instanceof ArmorItem armor) || armor.m_40402_() != slot) {
            return;
        }
        A base = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
        m_117386_().m_102872_(base);
        setPartVisibility(base, slot);
        HumanoidModel model = ForgeHooksClient.getArmorModel(entity, stack, slot, base);
        if (model != base) {
            base.m_102872_(model);
        }
        // Only the base texture: no dyed colour, overlay, trim or glint as the game draws.
        ResourceLocation texture = ForgeHooksClient.getArmorTexture(entity, stack, slot, null);
        model.m_7695_(poseStack, bufferSource.m_6299_(RenderType.m_110431_(texture)), packedLight,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void setPartVisibility(HumanoidModel<?> model, EquipmentSlot slot) {
        model.m_8009_(false);
        switch (slot) {
            case HEAD -> {
                model.f_102808_.f_104207_ = true;
                model.f_102809_.f_104207_ = true;
            }
            case CHEST -> {
                model.f_102810_.f_104207_ = true;
                model.f_102811_.f_104207_ = true;
                model.f_102812_.f_104207_ = true;
            }
            case LEGS -> {
                model.f_102810_.f_104207_ = true;
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            case FEET -> {
                model.f_102813_.f_104207_ = true;
                model.f_102814_.f_104207_ = true;
            }
            default -> {
            }
        }
    }
}
