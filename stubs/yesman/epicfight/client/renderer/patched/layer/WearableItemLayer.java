// Stand-in for Epic Fight's WearableItemLayer: armour meshes, baked once per armour item and kept.
package yesman.epicfight.client.renderer.patched.layer;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.ForgeHooksClient;

import yesman.epicfight.api.client.model.SkinnedMesh;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;

public class WearableItemLayer {
    private static final Map<ArmorItem, SkinnedMesh> ARMOR_MESHES = new WeakHashMap<>();

    private WearableItemLayer() {
    }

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
}
