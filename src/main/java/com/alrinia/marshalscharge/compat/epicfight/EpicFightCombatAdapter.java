/*
 * Decides which held weapons qualify for the mod's abilities by matching the mod's item tags
 * against the weapon category Epic Fight assigns. It also builds the damage source and capability
 * snapshot the abilities use. declaredCategory turns a stack's tags into an expected category,
 * category reads the actual one from the stack's Epic Fight capability, and the support checks
 * require the two to agree.
 */
package com.alrinia.marshalscharge.compat.epicfight;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.item.Style;
import yesman.epicfight.world.capabilities.item.WeaponCategory;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.EpicFightDamageSources;

public final class EpicFightCombatAdapter {
    /**
     * These are item tags in the marshals_charge namespace, and which items belong to them comes
     * from tag data.
     */
    public static final TagKey<Item> MARSHAL_WEAPONS = itemTag("marshal_weapons");
    public static final TagKey<Item> SPEAR_STYLE_WEAPONS = itemTag("spear_style_weapons");
    public static final TagKey<Item> LONGSWORD_STYLE_WEAPONS = itemTag("longsword_style_weapons");
    public static final TagKey<Item> TRIP_WEAPONS = itemTag("trip_weapons");
    public static final TagKey<Item> ROGUE_WEAPONS = itemTag("rogue_weapons");
    public static final TagKey<Item> ROGUE_DAGGERS = itemTag("rogue_daggers");
    public static final TagKey<Item> ROGUE_SWORDS = itemTag("rogue_swords");

    private EpicFightCombatAdapter() {
    }

    public static boolean supportsTrip(ItemStack stack) {
        // True only if the stack is in trip_weapons and Epic Fight classes it as a spear, so a
        // tagged sword fails.
        return stack.m_204117_(TRIP_WEAPONS)
                && category(stack).filter(CapabilityItem.WeaponCategories.SPEAR::equals).isPresent();
    }

    public static boolean matchesDeclaredFamily(ItemStack stack) {
        // For example, an item tagged longsword_style_weapons whose capability reports LONGSWORD
        // passes. It fails if the capability reports SWORD or the item carries none of the four
        // style tags.
        Optional<CapabilityItem.WeaponCategories> expected = declaredCategory(stack);
        return expected.isPresent()
                && category(stack).filter(expected.get()::equals).isPresent();
    }

    public static boolean supportsRogueAbility(ItemStack stack) {
        // A rogue ability needs the rogue_weapons tag plus a family match, such as a rogue_daggers
        // item that Epic Fight treats as a dagger.
        return stack.m_204117_(ROGUE_WEAPONS) && matchesDeclaredFamily(stack);
    }

    public static EpicFightDamageSource playerAbilityAttackSource(ServerPlayer player, ItemStack weapon) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(weapon, "weapon");
        // Marks the source as a non-basic attack that used the given weapon, starting at the
        // position m_20182_ returns.
        EpicFightDamageSource source = EpicFightDamageSources.playerAttack(player)
                .setUsedItem(weapon)
                .setInitialPosition(player.m_20182_())
                .setBasicAttack(false);
        // Armor negation and impact come from the main hand whichever stack was passed. With no
        // patch, the source keeps its defaults.
        ServerPlayerPatch playerPatch = EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class);
        if (playerPatch != null) {
            source.setBaseArmorNegation(playerPatch.getArmorNegation(InteractionHand.MAIN_HAND));
            source.setBaseImpact(playerPatch.getImpact(InteractionHand.MAIN_HAND));
        }
        return source;
    }

    public static Optional<CapabilityItem.WeaponCategories> declaredCategory(ItemStack stack) {
        // The tags are checked in this order, so a stack in several style tags takes the first
        // match. For example, spear_style_weapons plus rogue_daggers yields SPEAR.
        if (stack.m_204117_(SPEAR_STYLE_WEAPONS)) {
            return Optional.of(CapabilityItem.WeaponCategories.SPEAR);
        }
        if (stack.m_204117_(LONGSWORD_STYLE_WEAPONS)) {
            return Optional.of(CapabilityItem.WeaponCategories.LONGSWORD);
        }
        if (stack.m_204117_(ROGUE_DAGGERS)) {
            return Optional.of(CapabilityItem.WeaponCategories.DAGGER);
        }
        if (stack.m_204117_(ROGUE_SWORDS)) {
            return Optional.of(CapabilityItem.WeaponCategories.SWORD);
        }
        return Optional.empty();
    }

    public static Optional<WeaponCategory> category(ItemStack stack) {
        // An empty stack, a missing or empty capability, or a null category all give an empty
        // Optional.
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(stack);
        if (capability == null || capability.isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(capability.getWeaponCategory());
    }

    public static Optional<RuntimeContract> runtimeContract(ItemStack stack, PlayerPatch<?> playerPatch) {
        Objects.requireNonNull(playerPatch, "playerPatch");
        // Takes a snapshot of how the stack behaves for this patch: its style, the number of
        // auto-attack motions, and whether an innate skill exists. The result is empty when there
        // is no usable capability.
        CapabilityItem capability = EpicFightCapabilities.getItemStackCapability(stack);
        if (capability == null || capability.isEmpty()) {
            return Optional.empty();
        }
        Style style = capability.getStyle(playerPatch);
        int autoAttackCount = capability.getAutoAttackMotion(playerPatch).size();
        boolean innateSkillAvailable = capability.getInnateSkill(playerPatch, stack) != null;
        return Optional.of(new RuntimeContract(
                capability.getWeaponCategory(),
                style,
                autoAttackCount,
                innateSkillAvailable
        ));
    }

    private static TagKey<Item> itemTag(String path) {
        // Builds the item tag key from the marshals_charge id and the given path.
        return TagKey.m_203882_(Registries.f_256913_, Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path)));
    }

    /**
     * The constructor rejects a null category, a null style and a negative attack count.
     */
    public record RuntimeContract(WeaponCategory category, Style style, int autoAttackCount, boolean innateSkillAvailable) {
        public RuntimeContract {
            Objects.requireNonNull(category, "category");
            Objects.requireNonNull(style, "style");
            if (autoAttackCount < 0) {
                throw new IllegalArgumentException("autoAttackCount cannot be negative");
            }
        }

        public boolean combatReady() {
            // Needs at least one auto attack and an innate skill. For example, 3 attacks with no
            // innate skill gives false.
            return autoAttackCount > 0 && innateSkillAvailable;
        }
    }
}
