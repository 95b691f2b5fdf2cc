// Stand-in for Epic Fight's CapabilityItem: a weapon's category, style (and the one its tooltip names), auto-attack combo and innate skill.
package yesman.epicfight.world.capabilities.item;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.gameasset.Armatures;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem(WeaponCategories.NOT_WEAPON, List.of(), null, 0.0F, 0.5F);

    private static final Map<WeaponCategories, CapabilityItem> WEAPONS = new EnumMap<>(WeaponCategories.class);

    static {
        // Epic Fight's weapon presets: combo length, innate skill, armour negation (%), impact.
        WEAPONS.put(WeaponCategories.SWORD, preset(WeaponCategories.SWORD, 3, "sweeping_edge", 0.0F, 0.5F));
        WEAPONS.put(WeaponCategories.SPEAR, preset(WeaponCategories.SPEAR, 3, "heartpiercer", 10.0F, 0.6F));
        WEAPONS.put(WeaponCategories.LONGSWORD, preset(WeaponCategories.LONGSWORD, 4, "liechtenauer", 0.0F, 1.0F));
        WEAPONS.put(WeaponCategories.DAGGER, preset(WeaponCategories.DAGGER, 3, "eviscerate", 0.0F, 0.2F));
    }

    private final WeaponCategories category;
    private final List<AnimationManager.AnimationAccessor<StaticAnimation>> autoAttackMotions;
    private final Skill innateSkill;
    private final float armorNegation;
    private final float impact;

    private CapabilityItem(WeaponCategories category, List<AnimationManager.AnimationAccessor<StaticAnimation>> autoAttackMotions,
            Skill innateSkill, float armorNegation, float impact) {
        this.category = category;
        this.autoAttackMotions = autoAttackMotions;
        this.innateSkill = innateSkill;
        this.armorNegation = armorNegation;
        this.impact = impact;
    }

    private static CapabilityItem preset(WeaponCategories category, int comboLength, String innateSkill,
            float armorNegation, float impact) {
        String name = category.name().toLowerCase();
        AnimationManager.AnimationBuilder builder = new AnimationManager.AnimationBuilder("epicfight");
        List<AnimationManager.AnimationAccessor<StaticAnimation>> combo = new ArrayList<>();
        for (int step = 1; step <= comboLength; step++) {
            combo.add(builder.nextAccessor("biped/combat/" + name + "_auto" + step,
                    accessor -> new StaticAnimation(0.1F, accessor, Armatures.BIPED)));
        }
        return new CapabilityItem(category, List.copyOf(combo), new Skill(new ResourceLocation("epicfight", innateSkill)),
                armorNegation, impact);
    }

    /** The shared capability of a weapon category. */
    public static CapabilityItem of(WeaponCategories category) {
        return category == WeaponCategories.NOT_WEAPON ? EMPTY : WEAPONS.get(category);
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public WeaponCategory getWeaponCategory() {
        return category;
    }

    /**
     * Spears and longswords take both hands. Swords and daggers are held in one, unless the off
     * hand holds a weapon of the same category: then the pair is wielded two-handed.
     */
    public Style getStyle(PlayerPatch<?> playerPatch) {
        if (category == WeaponCategories.SPEAR || category == WeaponCategories.LONGSWORD) {
            return Styles.TWO_HAND;
        }
        ItemStack offHand = playerPatch.getOriginal().m_21206_();
        if (category != WeaponCategories.NOT_WEAPON
                && EpicFightCapabilities.getItemStackCapability(offHand).getWeaponCategory() == category) {
            return Styles.TWO_HAND;
        }
        return Styles.ONE_HAND;
    }

    /**
     * The style the weapon's tooltip names, whatever the hands hold: swords are one-handed; spears
     * and longswords take both hands, and daggers are wielded two-handed as a pair (dual wield).
     */
    public Styles tooltipStyle() {
        return category == WeaponCategories.SWORD ? Styles.ONE_HAND : Styles.TWO_HAND;
    }

    public List<AnimationManager.AnimationAccessor<StaticAnimation>> getAutoAttackMotion(PlayerPatch<?> playerPatch) {
        // Hands back the same combo whatever the player holds, ignoring the player patch, unlike
        // Epic Fight's weapon capabilities, which choose the auto-attack combo by the style the
        // player currently wields.
        return autoAttackMotions;
    }

    /** Null for a stack with no innate skill. */
    public Skill getInnateSkill(PlayerPatch<?> playerPatch, ItemStack stack) {
        return innateSkill;
    }

    public float armorNegation() {
        return armorNegation;
    }

    public float impact() {
        return impact;
    }

    public static enum WeaponCategories implements WeaponCategory {
        NOT_WEAPON,
        SWORD,
        SPEAR,
        LONGSWORD,
        DAGGER
    }

    public static enum Styles implements Style {
        ONE_HAND,
        TWO_HAND
    }
}
