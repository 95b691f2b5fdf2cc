/*
 * Supplies the armor models for the four equipment slots. The layer definitions are registered on
 * the mod bus at client start. The extension returned by extensions maps a slot to an armor type,
 * bakes that type's layer on first use and caches the result. bake passes the baked root to adapt,
 * which takes the wearable parts out of the type's own model and puts them into the matching
 * children of a plain HumanoidModel, whose other children stay empty. Registration must come
 * before any bake, because bake reads the layers at the same locations.
 */
package com.alrinia.marshalscharge.client.model;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 원수 갑주 4부위의 직접 모델(EntityModel) 레이어를 등록하고, 장비 슬롯 → 모델은
 * 아이템별 {@link net.minecraftforge.client.extensions.common.IClientItemExtensions} 로
 * 제공된다. 모델은 {@link HumanoidModel} 포맷으로 어댑트되며, 수면 중엔
 * {@link MarshalArmorSleepRenderBridge} 가 EpicFight 렌더를 끄고 vanilla bed 렌더러로
 * fallback 한다.
 *
 * <p>모드 로드 버스 리스너 — Forge 가 자동 등록 (Dist.CLIENT 한정).
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MarshalArmorModelClient {

    /**
     * Holds one model per armor type, filled lazily and kept for the life of the client, so every
     * entity wearing a piece of that type gets the same instance.
     */
    private static final Map<ArmorItem.Type, HumanoidModel<?>> MODELS = new EnumMap<>(ArmorItem.Type.class);

    private MarshalArmorModelClient() {}

    /**
     * Each location registered here is the one bake later asks the client's model set for.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(MarshalHelmetModel.LAYER_LOCATION, MarshalHelmetModel::createBodyLayer);
        event.registerLayerDefinition(MarshalChestplateModel.LAYER_LOCATION, MarshalChestplateModel::createBodyLayer);
        event.registerLayerDefinition(MarshalLeggingsModel.LAYER_LOCATION, MarshalLeggingsModel::createBodyLayer);
        event.registerLayerDefinition(MarshalBootsModel.LAYER_LOCATION, MarshalBootsModel::createBodyLayer);
    }

    /** IClientItemExtensions 구현을 반환 — 슬롯별 모델을 처음 요청될 때 bake 해 캐시한다. */
    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // Only the slot decides the model; the entity, the stack and the original model
                // play no part. A hand slot makes typeForSlot throw.
                ArmorItem.Type type = typeForSlot(slot);
                // The first request for a type bakes and stores the model, and later requests for
                // that type return the stored one.
                return MODELS.computeIfAbsent(type, MarshalArmorModelClient::bake);
            }
        };
    }

    /**
     * Maps HEAD, CHEST, LEGS and FEET to their armor type and throws IllegalArgumentException for
     * any other slot.
     */
    static ArmorItem.Type typeForSlot(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> ArmorItem.Type.HELMET;
            case CHEST -> ArmorItem.Type.CHESTPLATE;
            case LEGS -> ArmorItem.Type.LEGGINGS;
            case FEET -> ArmorItem.Type.BOOTS;
            default -> throw new IllegalArgumentException("Not an armor equipment slot: " + slot);
        };
    }

    private static HumanoidModel<?> bake(ArmorItem.Type type) {
        // Each case reads the baked root for the matching model's layer location from the client's
        // model set.
        ModelPart root = switch (type) {
            case HELMET -> Minecraft.m_91087_().m_167973_().m_171103_(MarshalHelmetModel.LAYER_LOCATION);
            case CHESTPLATE -> Minecraft.m_91087_().m_167973_().m_171103_(MarshalChestplateModel.LAYER_LOCATION);
            case LEGGINGS -> Minecraft.m_91087_().m_167973_().m_171103_(MarshalLeggingsModel.LAYER_LOCATION);
            case BOOTS -> Minecraft.m_91087_().m_167973_().m_171103_(MarshalBootsModel.LAYER_LOCATION);
        };
        return adapt(type, root);
    }

    /**
     * 모델 트리를 Vanilla HumanoidModel 자식 구조로 재배선한다.
     *
     * <p>투구/흉갑 파츠는 humanoid waist(y=+12) 피벗이 빠진 형태이므로 파츠 위치를 12만큼
     * 내려서 humanoid armor 레이어에 넣는다. 수면 중 custom model armor 는 별도
     * {@link MarshalArmorSleepRenderBridge} 에서 vanilla 렌더러로 fallback 된다.
     */
    public static HumanoidModel<?> adapt(ArmorItem.Type type, ModelPart root) {
        // Starts with all seven humanoid children as empty parts; the cases below replace only the
        // ones this piece covers, and the rest draw nothing.
        Map<String, ModelPart> parts = blankHumanoidParts();
        switch (type) {
            case HELMET -> {
                MarshalHelmetModel<?> helmet = new MarshalHelmetModel<>(root);
                // Adds 12 to the head part's y offset before it stands in for the humanoid head.
                parts.put("head", restoreRemovedWaist(helmet.headPart()));
            }
            case CHESTPLATE -> {
                MarshalChestplateModel<?> chest = new MarshalChestplateModel<>(root);
                // The body and both arm parts get the same 12-unit y shift.
                parts.put("body", restoreRemovedWaist(chest.bodyPart()));
                parts.put("right_arm", restoreRemovedWaist(chest.leftArmPart()));
                parts.put("left_arm",  restoreRemovedWaist(chest.rightArmPart()));
            }
            case LEGGINGS -> {
                MarshalLeggingsModel<?> legs = new MarshalLeggingsModel<>(root);
                // Leg parts go in unchanged and keep the pose their own model gave them.
                parts.put("right_leg", legs.rightLegPart());
                parts.put("left_leg",  legs.leftLegPart());
            }
            case BOOTS -> {
                MarshalBootsModel<?> boots = new MarshalBootsModel<>(root);
                parts.put("right_leg", boots.rightLegPart());
                parts.put("left_leg",  boots.leftLegPart());
            }
        }
        // The new root has no cubes of its own, and HumanoidModel looks up its seven named
        // children in it, so all the blank entries must be present.
        return new HumanoidModel<>(new ModelPart(Collections.emptyList(), parts));
    }

    /**
     * Changes the part itself: it reads the pose, adds 12 to y, writes the pose back and keeps x,
     * z and the three rotations. A pivot at (0, -12, 0) becomes (0, 0, 0), and a part that goes
     * through twice ends up 24 lower.
     */
    private static ModelPart restoreRemovedWaist(ModelPart part) {
        PartPose pose = part.m_233566_();
        part.m_233560_(PartPose.m_171423_(
                pose.f_171405_,
                pose.f_171406_ + 12.0F,
                pose.f_171407_,
                pose.f_171408_,
                pose.f_171409_,
                pose.f_171410_));
        return part;
    }

    /**
     * The keys are the child names HumanoidModel asks for. LinkedHashMap keeps their order, and a
     * later put on the same key replaces the blank in place.
     */
    private static Map<String, ModelPart> blankHumanoidParts() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", blank());
        parts.put("hat", blank());
        parts.put("body", blank());
        parts.put("right_arm", blank());
        parts.put("left_arm", blank());
        parts.put("right_leg", blank());
        parts.put("left_leg", blank());
        return parts;
    }

    /**
     * Has no cubes and no children, so it renders nothing.
     */
    private static ModelPart blank() {
        return new ModelPart(Collections.emptyList(), Collections.emptyMap());
    }
}
