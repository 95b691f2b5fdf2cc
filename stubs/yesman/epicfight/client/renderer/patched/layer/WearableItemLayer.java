// Stand-in for Epic Fight's WearableItemLayer: worn armour drawn as skinned meshes posed by the armature, each mesh baked once per armour item and kept.
package yesman.epicfight.client.renderer.patched.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.api.utils.math.OpenMatrix4f;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class WearableItemLayer<E extends LivingEntity, T extends LivingEntityPatch<E>, M extends HumanoidModel<E>>
        extends UniqueLayer<E, T, M> {
    private static final Map<ArmorItem, SkinnedMesh> ARMOR_MESHES = new WeakHashMap<>();
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET, EquipmentSlot.HEAD
    };

    /**
     * The armour's mesh: its client extensions' model (or the vanilla armour model) for its slot,
     * baked on first request.
     */
    public static synchronized SkinnedMesh getCachedModel(ArmorItem armor) {
        return ARMOR_MESHES.computeIfAbsent(armor, item -> {
            EquipmentSlot slot = item.m_40402_();
            HumanoidModel<?> vanilla = new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(
                    slot == EquipmentSlot.LEGS ? ModelLayers.f_171164_ : ModelLayers.f_171165_));
            HumanoidModel<?> model = ForgeHooksClient.getArmorModel(null, new ItemStack(item), slot, vanilla);
            SkinnedMesh mesh = HumanoidModelBaker.VANILLA_TRANSFORMER.transformArmorModel(model);
            mesh.initialize();
            return mesh;
        });
    }

    /** Each armour item worn in its own slot: its mesh, with the armour texture Forge's hooks name. */
    @Override
    protected void renderLayer(T patch, E entity, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            OpenMatrix4f[] poses, float bob, float netHeadYaw, float headPitch, float partialTicks) {
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            ItemStack stack = entity.m_6844_(slot);
            if (stack.m_41720_() instanceof ArmorItem armor && armor.m_40402_() == slot) {
                getCachedModel(armor).draw(poseStack, bufferSource,
                        RenderType.m_110431_(ForgeHooksClient.getArmorTexture(entity, stack, slot, null)), packedLight,
                        1.0F, 1.0F, 1.0F, 1.0F, OverlayTexture.f_118083_, patch.getArmature(), poses);
            }
        }
    }
}
