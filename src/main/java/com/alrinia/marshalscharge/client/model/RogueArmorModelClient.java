/*
 * Supplies a custom armor model per armor slot: the client extension maps the slot to an armor
 * type, bakes that type's registered layer on first request and caches it. Baking moves the
 * authored groups into a seven-part humanoid skeleton whose other parts stay empty, so only that
 * slot's geometry renders. Limb groups are wrapped in a pivot part at the humanoid shoulder or
 * hip, and head and body groups get their Y offset restored. Layers must be registered on the mod
 * bus before any model is baked.
 */
package com.alrinia.marshalscharge.client.model;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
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
 * Loads humanoid armor models from slot-specific model layers and fits their
 * parts into Minecraft's humanoid part layout.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class RogueArmorModelClient {

    /**
     * Shoulder and hip pivots in model pixels; each limb wrapper is placed at one of these.
     */
    private static final float RIGHT_SHOULDER_X = -5.0F;
    private static final float LEFT_SHOULDER_X = 5.0F;
    private static final float SHOULDER_Y = 2.0F;
    private static final float RIGHT_HIP_X = -1.9F;
    private static final float LEFT_HIP_X = 1.9F;
    private static final float HIP_Y = 12.0F;

    static final ModelLayerLocation HOOD = layer("rogue_recruit_hood");
    static final ModelLayerLocation TUNIC = layer("rogue_recruit_tunic");
    static final ModelLayerLocation LEGGINGS = layer("rogue_recruit_leggings");
    static final ModelLayerLocation BOOTS = layer("rogue_recruit_boots");

    /**
     * One baked model per armor type, filled lazily and reused for every entity and stack in that
     * slot.
     */
    private static final Map<ArmorItem.Type, HumanoidModel<?>> MODELS =
            new EnumMap<>(ArmorItem.Type.class);

    private RogueArmorModelClient() {}

    /**
     * bake looks layers up by these same locations, so one not registered here cannot be baked.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HOOD, RogueArmorModels::hoodLayer);
        event.registerLayerDefinition(TUNIC, RogueArmorModels::tunicLayer);
        event.registerLayerDefinition(LEGGINGS, RogueArmorModels::leggingsLayer);
        event.registerLayerDefinition(BOOTS, RogueArmorModels::bootsLayer);
    }

    /**
     * Each call returns a new extension, but all of them share the MODELS cache; the original
     * model is ignored.
     */
    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                    EquipmentSlot slot, HumanoidModel<?> original) {
                ArmorItem.Type type = typeForSlot(slot);
                return MODELS.computeIfAbsent(type, RogueArmorModelClient::bake);
            }
        };
    }

    /**
     * Hands and any other non-armor slot throw.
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

    /**
     * Called at most once per type, through the cache in the extension.
     */
    private static HumanoidModel<?> bake(ArmorItem.Type type) {
        ModelLayerLocation layer = switch (type) {
            case HELMET -> HOOD;
            case CHESTPLATE -> TUNIC;
            case LEGGINGS -> LEGGINGS;
            case BOOTS -> BOOTS;
        };
        return adapt(type, Minecraft.m_91087_().m_167973_().m_171103_(layer));
    }

    /**
     * Only the parts this type supplies are replaced, so a helmet leaves the hat blank. Head and
     * body groups sit under a Waist child, and legs sit directly under the root.
     */
    static HumanoidModel<?> adapt(ArmorItem.Type type, ModelPart root) {
        Map<String, ModelPart> parts = blankHumanoidParts();
        switch (type) {
            case HELMET -> {
                ModelPart waist = root.m_171324_("Waist");
                parts.put("head", restoreRemovedWaist(waist.m_171324_("Head")));
            }
            case CHESTPLATE -> {
                ModelPart waist = root.m_171324_("Waist");
                parts.put("body", restoreRemovedWaist(waist.m_171324_("Body")));
                // The correction is the opposite shoulder's X: the right arm child sits at +5
                // inside a wrapper at -5, so its origin lands at X 0 while the arm pivots at the
                // shoulder.
                parts.put("right_arm", wrapAuthoredArm(waist.m_171324_("Right Arm"),
                        RIGHT_SHOULDER_X, LEFT_SHOULDER_X));
                parts.put("left_arm", wrapAuthoredArm(waist.m_171324_("Left Arm"),
                        LEFT_SHOULDER_X, RIGHT_SHOULDER_X));
            }
            case LEGGINGS -> {
                // The right leg child at +3 inside a wrapper at -1.9 ends at X 1.1, and the left
                // mirrors it at -1.1.
                parts.put("right_leg", wrapAuthoredLeg(root.m_171324_("Right Leg"),
                        RIGHT_HIP_X, 3.0F));
                parts.put("left_leg", wrapAuthoredLeg(root.m_171324_("Left Leg"),
                        LEFT_HIP_X, -3.0F));
            }
            case BOOTS -> {
                // Boots shift outward instead: -1.9 - 1 puts the right child at X -2.9, and the
                // left at 2.9.
                parts.put("right_leg", wrapAuthoredLeg(root.m_171324_("Right Leg"),
                        RIGHT_HIP_X, -1.0F));
                parts.put("left_leg", wrapAuthoredLeg(root.m_171324_("Left Leg"),
                        LEFT_HIP_X, 1.0F));
            }
        }
        return new HumanoidModel<>(
                new ModelPart(Collections.emptyList(), parts),
                RenderType::m_110473_);
    }

    /** Restore the +12 Y offset removed by the generated model's Waist group. */
    private static ModelPart restoreRemovedWaist(ModelPart part) {
        // Adds 12 to the stored pose's Y and keeps the other five values, so a Y of -12 becomes 0.
        PartPose pose = part.m_233566_();
        part.m_233560_(PartPose.m_171423_(pose.f_171405_, pose.f_171406_ + 12.0F,
                pose.f_171407_, pose.f_171408_, pose.f_171409_, pose.f_171410_));
        return part;
    }

    private static ModelPart wrapAuthoredArm(ModelPart arm, float shoulderX,
            float correctionX) {
        // The child's offset is stored as its pose, and the wrapper, which HumanoidModel animates
        // as the arm, carries the pivot.
        arm.m_104227_(correctionX, 0.0F, 0.0F);
        arm.m_233560_(arm.m_171308_());
        ModelPart wrapper = new ModelPart(Collections.emptyList(), Map.of("custom", arm));
        wrapper.m_104227_(shoulderX, SHOULDER_Y, 0.0F);
        wrapper.m_233560_(wrapper.m_171308_());
        return wrapper;
    }

    /** Centre the authored leg in X and attach it at the humanoid hip pivot. */
    private static ModelPart wrapAuthoredLeg(ModelPart leg, float hipX,
            float correctionX) {
        leg.m_104227_(correctionX, 0.0F, 0.0F);
        leg.m_233560_(leg.m_171308_());
        ModelPart wrapper = new ModelPart(Collections.emptyList(), Map.of("custom", leg));
        wrapper.m_104227_(hipX, HIP_Y, 0.0F);
        wrapper.m_233560_(wrapper.m_171308_());
        return wrapper;
    }

    /**
     * HumanoidModel's constructor looks up all seven names, so each must exist even when empty.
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

    private static ModelPart blank() {
        return new ModelPart(Collections.emptyList(), Collections.emptyMap());
    }

    /**
     * Every layer uses the mod namespace and the layer name main.
     */
    private static ModelLayerLocation layer(String path) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("marshals_charge", path), "main");
    }
}
