// Stand-in for Minecraft's MobEffects: the vanilla status effects, by registry id.
package net.minecraft.world.effect;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Only these effects exist here; ids such as conduit_power, dolphins_grace, bad_omen,
 * hero_of_the_village and darkness, which the game registers, give null from byId.
 */
public class MobEffects {
    public static final MobEffect MOVEMENT_SPEED = register("speed", MobEffectCategory.BENEFICIAL, 0x7CAFC6)
            .addAttributeModifier(Attributes.f_22279_, uuid("speed"), 0.2D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /** MOVEMENT_SLOWDOWN (slowness) */
    public static final MobEffect f_19597_ = register("slowness", MobEffectCategory.HARMFUL, 0x5A6C81)
            .addAttributeModifier(Attributes.f_22279_, uuid("slowness"), -0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    /** DIG_SPEED (haste) */
    public static final MobEffect f_19598_ = register("haste", MobEffectCategory.BENEFICIAL, 0xD9C043)
            .addAttributeModifier(Attributes.f_22283_, uuid("haste"), 0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect DIG_SLOWDOWN = register("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217)
            .addAttributeModifier(Attributes.f_22283_, uuid("mining_fatigue"), -0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect DAMAGE_BOOST = register("strength", MobEffectCategory.BENEFICIAL, 0x932423)
            .addAttributeModifier(Attributes.f_22281_, uuid("strength"), 3.0D, AttributeModifier.Operation.ADDITION);
    public static final MobEffect HEAL = register("instant_health", MobEffectCategory.BENEFICIAL, 0xF82423);
    public static final MobEffect HARM = register("instant_damage", MobEffectCategory.HARMFUL, 0x430A09);
    public static final MobEffect JUMP = register("jump_boost", MobEffectCategory.BENEFICIAL, 0x22FF4C);
    public static final MobEffect CONFUSION = register("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect DAMAGE_RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, 0xE49A3A);
    public static final MobEffect WATER_BREATHING = register("water_breathing", MobEffectCategory.BENEFICIAL, 0x2E5299);
    public static final MobEffect INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, 0x7F8392);
    public static final MobEffect BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL, 0x1F1FA1);
    public static final MobEffect HUNGER = register("hunger", MobEffectCategory.HARMFUL, 0x587653);
    /** WEAKNESS */
    public static final MobEffect f_19613_ = register("weakness", MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.f_22281_, uuid("weakness"), -4.0D, AttributeModifier.Operation.ADDITION);
    /** POISON */
    public static final MobEffect f_19614_ = register("poison", MobEffectCategory.HARMFUL, 0x4E9331);
    public static final MobEffect WITHER = register("wither", MobEffectCategory.HARMFUL, 0x352A27);
    public static final MobEffect HEALTH_BOOST = register("health_boost", MobEffectCategory.BENEFICIAL, 0xF87D23)
            .addAttributeModifier(Attributes.f_22276_, uuid("health_boost"), 4.0D, AttributeModifier.Operation.ADDITION);
    public static final MobEffect ABSORPTION = register("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect SATURATION = register("saturation", MobEffectCategory.BENEFICIAL, 0xF82423);
    public static final MobEffect GLOWING = register("glowing", MobEffectCategory.NEUTRAL, 0x94A061);
    public static final MobEffect LEVITATION = register("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    /**
     * The game's luck and unluck also add or subtract one point of the luck attribute; these two
     * carry no modifier here.
     */
    public static final MobEffect LUCK = register("luck", MobEffectCategory.BENEFICIAL, 0x339900);
    public static final MobEffect UNLUCK = register("unluck", MobEffectCategory.HARMFUL, 0xC0A44D);
    public static final MobEffect SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, 0xFFEFD1);

    private static MobEffect register(String name, MobEffectCategory category, int color) {
        MobEffect effect = new MobEffect(category, color);
        effect.id = new ResourceLocation("minecraft", name);
        return ((ForgeRegistry<MobEffect>) ForgeRegistries.MOB_EFFECTS).add(name, effect);
    }

    /**
     * Modifier UUIDs are derived from the effect name here, whereas the game gives each effect a
     * fixed literal UUID.
     */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("minecraft:effect/" + name).getBytes(StandardCharsets.UTF_8))
                .toString();
    }

    /** The registered effect saved under this id, or null. */
    public static MobEffect byId(String id) {
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(location);
    }
}
