/*
 * Supplies client armor models for the Chandra set. registerLayers registers one layer per piece
 * on the mod bus. The item extension maps the worn slot to an armor type, then bakes and adapts
 * that type's layer once and caches the result in MODELS. adapt moves the authored parts into a
 * standard humanoid hierarchy and fills every other humanoid part with an empty one.
 * adaptForEpicFight also pins the leg wrappers to hip pivots. Layers must be registered before any
 * model is baked, since bake looks them up by location.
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

@Mod.EventBusSubscriber(
        modid = "marshals_charge",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public final class ChandraArmorModelClient {

    /**
     * Hip pivots used only by adaptForEpicFight for the leg wrappers: right at x -1.9, left at x
     * 1.9, both at y 12.
     */
    private static final float RIGHT_HIP_X = -1.9F;
    private static final float LEFT_HIP_X = 1.9F;
    private static final float HIP_Y = 12.0F;

    /**
     * One adapted model per armor type, built on first request and then shared by every wearer of
     * that piece.
     */
    private static final Map<ArmorItem.Type, HumanoidModel<?>> MODELS = new EnumMap<>(ArmorItem.Type.class);

    private ChandraArmorModelClient() {
    }

    /**
     * Pairs each layer location with its mesh factory, so bake can later fetch these four baked
     * layers.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ChandraHeadModel.LAYER_LOCATION, ChandraHeadModel::createBodyLayer);
        event.registerLayerDefinition(ChandraChestModel.LAYER_LOCATION, ChandraChestModel::createBodyLayer);
        event.registerLayerDefinition(ChandraLeggingsModel.LAYER_LOCATION, ChandraLeggingsModel::createBodyLayer);
        event.registerLayerDefinition(ChandraBootsModel.LAYER_LOCATION, ChandraBootsModel::createBodyLayer);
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
                // Baking happens lazily on the first render of each piece, and later calls return
                // the cached instance.
                return MODELS.computeIfAbsent(type, ChandraArmorModelClient::bake);
            }
        };
    }

    static ArmorItem.Type typeForSlot(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> ArmorItem.Type.HELMET;
            case CHEST -> ArmorItem.Type.CHESTPLATE;
            case LEGS -> ArmorItem.Type.LEGGINGS;
            case FEET -> ArmorItem.Type.BOOTS;
            // Hands and any other non-armor slot have no armor type and throw immediately.
            default -> throw new IllegalArgumentException("Not an armor equipment slot: " + slot);
        };
    }

    /**
     * Fetches the baked root for the type's layer location, which works only for the four
     * locations registered in registerLayers.
     */
    private static HumanoidModel<?> bake(ArmorItem.Type type) {
        ModelPart root = switch (type) {
            case HELMET -> Minecraft.m_91087_().m_167973_().m_171103_(ChandraHeadModel.LAYER_LOCATION);
            case CHESTPLATE -> Minecraft.m_91087_().m_167973_().m_171103_(ChandraChestModel.LAYER_LOCATION);
            case LEGGINGS -> Minecraft.m_91087_().m_167973_().m_171103_(ChandraLeggingsModel.LAYER_LOCATION);
            case BOOTS -> Minecraft.m_91087_().m_167973_().m_171103_(ChandraBootsModel.LAYER_LOCATION);
        };

        return adapt(type, root);
    }

    /**
     * Converts one authored Chandra layer model into vanilla armor render hierarchy.
     *
     * <p>The authored tree omits its waist, so the waist offset is restored during this
     * conversion. Leg parts are shifted sideways and wrapped in an extra part.
     */
    public static HumanoidModel<?> adapt(ArmorItem.Type type, ModelPart root) {
        // All seven humanoid part names are present from the start because the humanoid model
        // looks each one up by name; parts a piece does not cover stay empty.
        Map<String, ModelPart> parts = blankHumanoidParts();
        switch (type) {
            case HELMET -> {
                ChandraHeadModel<?> helmet = new ChandraHeadModel<>(root);
                parts.put("head", restoreRemovedWaist(helmet.headPart()));
            }
            case CHESTPLATE -> {
                ChandraChestModel<?> chestplate = new ChandraChestModel<>(root);
                parts.put("body", restoreRemovedWaist(chestplate.bodyPart()));
                parts.put("right_arm", restoreRemovedWaist(chestplate.rightArmPart()));
                parts.put("left_arm", restoreRemovedWaist(chestplate.leftArmPart()));
            }
            case LEGGINGS -> {
                ChandraLeggingsModel<?> leggings = new ChandraLeggingsModel<>(root);
                // Leggings shift the right leg by +4 and the left leg by -4 on x inside their
                // wrappers.
                parts.put("right_leg", wrappedLimb(leggings.rightLegPart(), 4.0F));
                parts.put("left_leg", wrappedLimb(leggings.leftLegPart(), -4.0F));
            }
            case BOOTS -> {
                ChandraBootsModel<?> boots = new ChandraBootsModel<>(root);
                // Boots use smaller shifts, right leg to x 1 and left leg to x 0; the authored
                // right boot at (-0.9, 12, 0) ends at (1, 0, 0) inside its wrapper, losing its
                // authored y of 12.
                parts.put("right_leg", wrappedLimb(boots.rightLegPart(), 1.0F));
                parts.put("left_leg", wrappedLimb(boots.leftLegPart(), 0.0F));
            }
        }

        return new HumanoidModel<>(new ModelPart(Collections.emptyList(), parts));
    }

    /**
     * Same result as adapt, except that for leggings and boots the leg wrappers, which adapt
     * leaves at the origin, move to the hip pivots so the limbs hang from hip height.
     */
    public static HumanoidModel<?> adaptForEpicFight(ArmorItem.Type type, ModelPart root) {
        HumanoidModel<?> model = adapt(type, root);
        if (type == ArmorItem.Type.LEGGINGS || type == ArmorItem.Type.BOOTS) {
            setInitialPivot(model.f_102813_, RIGHT_HIP_X, HIP_Y, 0.0F);
            setInitialPivot(model.f_102814_, LEFT_HIP_X, HIP_Y, 0.0F);
        }
        return model;
    }

    /**
     * Overwrites the leg's position with (correctionX, 0, 0) and stores that as its initial pose,
     * then nests the leg as child "custom" under an empty wrapper that fills the humanoid leg
     * slot.
     */
    private static ModelPart wrappedLimb(ModelPart leg, float correctionX) {
        leg.m_104227_(correctionX, 0.0F, 0.0F);
        leg.m_233560_(leg.m_171308_());
        return new ModelPart(Collections.emptyList(), Map.of("custom", leg));
    }

    /**
     * Sets the position and records it as the initial pose, so resetting the part returns it to
     * this pivot.
     */
    private static void setInitialPivot(ModelPart part, float x, float y, float z) {
        part.m_104227_(x, y, z);
        part.m_233560_(part.m_171308_());
    }

    /**
     * Adds 12 to the second position value of the stored pose, keeps the other five values, and
     * returns the same part object, now changed in place.
     */
    private static ModelPart restoreRemovedWaist(ModelPart part) {
        PartPose pose = part.m_233566_();
        part.m_233560_(PartPose.m_171423_(
                pose.f_171405_, pose.f_171406_ + 12.0F, pose.f_171407_,
                pose.f_171408_, pose.f_171409_, pose.f_171410_));
        return part;
    }

    /**
     * Each call builds fresh empty parts, so no two adapted models share a placeholder.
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
