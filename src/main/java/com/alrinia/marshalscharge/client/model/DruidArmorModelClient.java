/*
 * Supplies the Druid armor models the same way as the Chandra set: layers are registered on the
 * mod bus, the item extension maps slot to type, and one baked, adapted model is cached per type.
 * Unlike the Chandra adapter, arms and legs are placed at fixed shoulder and hip pivots inside
 * adapt itself. Leggings and boots share the same leg handling.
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
 * Registers and bakes the Druid armor models.
 *
 * <p>The Druid models omit the waist and are offset to the shoulders or hips. The
 * waist offset is restored on head and body parts, and limbs are wrapped in an
 * extra part placed at the humanoid shoulder or hip pivot.
 */
@Mod.EventBusSubscriber(
        modid = "marshals_charge",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class DruidArmorModelClient {
    /**
     * Shoulder pivots for the arm wrappers, at x -5 and x 5 with y 2.
     */
    private static final float RIGHT_SHOULDER_X = -5.0F;
    private static final float LEFT_SHOULDER_X = 5.0F;
    private static final float SHOULDER_Y = 2.0F;
    /**
     * Hip pivots for the leg wrappers of both leggings and boots, at x -1.9 and x 1.9 with y 12.
     */
    private static final float RIGHT_HIP_X = -1.9F;
    private static final float LEFT_HIP_X = 1.9F;
    private static final float HIP_Y = 12.0F;

    /**
     * Lazy per-type cache filled by the item extension; each entry is shared by all wearers of
     * that piece.
     */
    private static final Map<ArmorItem.Type, HumanoidModel<?>> MODELS = new EnumMap<>(ArmorItem.Type.class);

    private DruidArmorModelClient() {
    }

    /**
     * Ties each layer location to its mesh factory; bake can only fetch these four.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DruidHelmetModel.LAYER_LOCATION, DruidHelmetModel::createBodyLayer);
        event.registerLayerDefinition(DruidChestModel.LAYER_LOCATION, DruidChestModel::createBodyLayer);
        event.registerLayerDefinition(DruidLeggingsModel.LAYER_LOCATION, DruidLeggingsModel::createBodyLayer);
        event.registerLayerDefinition(DruidBootsModel.LAYER_LOCATION, DruidBootsModel::createBodyLayer);
    }

    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity entity,
                    ItemStack stack,
                    EquipmentSlot armorSlot,
                    HumanoidModel<?> original
            ) {
                ArmorItem.Type type = typeForSlot(armorSlot);
                // The first render of a piece bakes and adapts it, and later calls reuse the
                // cached model.
                return MODELS.computeIfAbsent(type, DruidArmorModelClient::bake);
            }
        };
    }

    static ArmorItem.Type typeForSlot(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> ArmorItem.Type.HELMET;
            case CHEST -> ArmorItem.Type.CHESTPLATE;
            case LEGS -> ArmorItem.Type.LEGGINGS;
            case FEET -> ArmorItem.Type.BOOTS;
            // Non-armor slots such as the hands throw instead of mapping to a type.
            default -> throw new IllegalArgumentException("Not an armor equipment slot: " + slot);
        };
    }

    /**
     * Looks up the baked root for the type's registered layer and hands it to adapt.
     */
    private static HumanoidModel<?> bake(ArmorItem.Type type) {
        ModelPart root = switch (type) {
            case HELMET -> Minecraft.m_91087_().m_167973_().m_171103_(DruidHelmetModel.LAYER_LOCATION);
            case CHESTPLATE -> Minecraft.m_91087_().m_167973_().m_171103_(DruidChestModel.LAYER_LOCATION);
            case LEGGINGS -> Minecraft.m_91087_().m_167973_().m_171103_(DruidLeggingsModel.LAYER_LOCATION);
            case BOOTS -> Minecraft.m_91087_().m_167973_().m_171103_(DruidBootsModel.LAYER_LOCATION);
        };

        return adapt(type, root);
    }

    static HumanoidModel<?> adapt(ArmorItem.Type type, ModelPart root) {
        // All seven humanoid part names are filled first because the humanoid model resolves each
        // by name; parts this piece does not cover stay empty.
        Map<String, ModelPart> parts = blankHumanoidParts();
        switch (type) {
            case HELMET -> {
                DruidHelmetModel<?> helmet = new DruidHelmetModel<>(root);
                parts.put("head", restoreRemovedWaist(helmet.headPart()));
            }
            case CHESTPLATE -> {
                DruidChestModel<?> chestplate = new DruidChestModel<>(root);
                parts.put("body", restoreRemovedWaist(chestplate.bodyPart()));
                // The right arm wrapper sits at (-5, 2, 0) with the inner arm at x 3, so the arm's
                // local origin lands at x -2; the left arm mirrors this to x 2.
                parts.put("right_arm", wrapAuthoredArm(chestplate.rightArmPart(), RIGHT_SHOULDER_X, 3.0F));
                parts.put("left_arm", wrapAuthoredArm(chestplate.leftArmPart(), LEFT_SHOULDER_X, -3.0F));
            }
            case LEGGINGS -> {
                DruidLeggingsModel<?> leggings = new DruidLeggingsModel<>(root);
                // Leggings and boots put each leg at its hip pivot with no extra sideways shift.
                parts.put("right_leg", wrapAuthoredLeg(leggings.rightLegPart(), RIGHT_HIP_X));
                parts.put("left_leg", wrapAuthoredLeg(leggings.leftLegPart(), LEFT_HIP_X));
            }
            case BOOTS -> {
                DruidBootsModel<?> boots = new DruidBootsModel<>(root);
                parts.put("right_leg", wrapAuthoredLeg(boots.rightLegPart(), RIGHT_HIP_X));
                parts.put("left_leg", wrapAuthoredLeg(boots.leftLegPart(), LEFT_HIP_X));
            }
        }

        return new HumanoidModel<>(new ModelPart(Collections.emptyList(), parts));
    }

    /**
     * Raises the second position value of the stored pose by 12, keeps the other five values, and
     * returns the same part, now changed in place.
     */
    private static ModelPart restoreRemovedWaist(ModelPart part) {
        PartPose pose = part.m_233566_();
        part.m_233560_(PartPose.m_171423_(
                pose.f_171405_, pose.f_171406_ + 12.0F, pose.f_171407_,
                pose.f_171408_, pose.f_171409_, pose.f_171410_));
        return part;
    }

    /**
     * Builds two levels. The authored arm moves to (correctionX, 0, 0) and is stored as its
     * initial pose, then it is nested as child "custom" in an empty wrapper at the shoulder pivot.
     * The wrapper's pose is stored too, so resets return it there.
     */
    private static ModelPart wrapAuthoredArm(ModelPart arm, float shoulderX, float correctionX) {
        arm.m_104227_(correctionX, 0.0F, 0.0F);
        arm.m_233560_(arm.m_171308_());

        ModelPart wrapper = new ModelPart(Collections.emptyList(), Map.of("custom", arm));
        wrapper.m_104227_(shoulderX, SHOULDER_Y, 0.0F);
        wrapper.m_233560_(wrapper.m_171308_());
        return wrapper;
    }

    /**
     * Works like wrapAuthoredArm, but zeroes the leg's own position so only the wrapper's hip
     * pivot places it; the right leg ends at (-1.9, 12, 0).
     */
    private static ModelPart wrapAuthoredLeg(ModelPart leg, float hipX) {
        leg.m_104227_(0.0F, 0.0F, 0.0F);
        leg.m_233560_(leg.m_171308_());

        ModelPart wrapper = new ModelPart(Collections.emptyList(), Map.of("custom", leg));
        wrapper.m_104227_(hipX, HIP_Y, 0.0F);
        wrapper.m_233560_(wrapper.m_171308_());
        return wrapper;
    }

    /**
     * Fresh empty placeholders are made on each call, so adapted models never share a blank part.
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
}
