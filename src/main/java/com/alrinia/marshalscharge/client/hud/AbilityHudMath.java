package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.network.sync.PlayerRpgClientView;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityCosts;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;

import net.minecraft.resources.ResourceLocation;

/**
 * Pure HUD math for ability slots: cooldowns, costs and layout.
 */
public final class AbilityHudMath {
    public static final int SLOT_COUNT = 4;
    public static final int SLOT_SIZE = 20;
    public static final int SLOT_GAP = 2;
    public static final int KEY_HINT_HEIGHT = 10;
    public static final int VANILLA_HOTBAR_WIDTH = 182;
    public static final int HOTBAR_GAP = 4;

    private AbilityHudMath() {
    }

    /** Returns the longer of the cooldown stored under the cooldown key and the one stored under the ability id. */
    public static int remainingTicks(PlayerRpgData data, RpgAbilityDefinition definition) {
        ResourceLocation abilityId = definition.id();
        ResourceLocation key = definition.activation().cooldownKey(abilityId);
        return Math.max(data.cooldowns().getOrDefault(key, 0), data.cooldowns().getOrDefault(abilityId, 0));
    }

    /**
     * Same rule as the server-side overload, but it reads the synced client view.
     */
    public static int remainingTicks(PlayerRpgClientView data, RpgAbilityDefinition definition) {
        ResourceLocation abilityId = definition.id();
        ResourceLocation key = definition.activation().cooldownKey(abilityId);
        return Math.max(data.cooldowns().getOrDefault(key, 0), data.cooldowns().getOrDefault(abilityId, 0));
    }

    public static int effectiveDurationTicks(PlayerRpgData data, RpgAbilityDefinition definition) {
        // A base of 0 or less means the ability has no cooldown and no overlay.
        int base = definition.activation().cooldownTicks();
        if (base <= 0) {
            return 0;
        }
        // Rounding up, with a floor of 1, keeps a real cooldown from scaling to 0. For example,
        // base 100 at multiplier 0.85 gives 85, and base 3 at 0.1 gives ceil(0.3) = 1.
        return Math.max(1, (int) Math.ceil(base * PlayerRpgStatService.cooldownMultiplier(data)));
    }

    public static int effectiveDurationTicks(PlayerRpgClientView data, RpgAbilityDefinition definition) {
        int base = definition.activation().cooldownTicks();
        // This is the client-view twin of the method above. It uses the synced multiplier and
        // follows the same zero and minimum rules.
        return base <= 0 ? 0 : Math.max(1, (int) Math.ceil(base * data.cooldownMultiplier()));
    }

    public static int overlayPixels(int remainingTicks, int effectiveDurationTicks, int slotSize) {
        if (remainingTicks <= 0 || effectiveDurationTicks <= 0 || slotSize <= 0) {
            return 0;
        }
        // The fraction is capped at 1, so a remaining time longer than the current duration fills
        // the slot instead of overflowing it.
        double fraction = Math.min(1.0D, remainingTicks / (double) effectiveDurationTicks);
        // Any positive remaining time shades at least 1 pixel. For example, 30 of 100 ticks on an
        // 18 px slot gives ceil(5.4) = 6.
        return Math.min(slotSize, Math.max(1, (int) Math.ceil(slotSize * fraction)));
    }

    public static int displaySeconds(int remainingTicks) {
        // This rounds up to whole seconds. 1 tick and 20 ticks both show 1, and 21 shows 2.
        return remainingTicks <= 0 ? 0 : (remainingTicks + 19) / 20;
    }

    public static boolean canAfford(PlayerRpgData data, RpgAbilityDefinition definition) {
        // This checks the raw amount of every cost, whatever its timing. A resource the player
        // lacks counts as 0, and an ability with no costs is always affordable.
        return definition.costs().stream()
                .allMatch(cost -> data.resourceAmounts().getOrDefault(cost.resourceId(), 0) >= cost.amount());
    }

    public static boolean canAfford(PlayerRpgClientView data, RpgAbilityDefinition definition) {
        // Unlike the overload above, this compares against the class-adjusted cost from
        // effectiveCost.
        return definition.costs().stream()
                .allMatch(cost -> data.resourceAmounts().getOrDefault(cost.resourceId(), 0) >= effectiveCost(data, cost));
    }

    public static int activationCost(PlayerRpgClientView data, RpgAbilityDefinition definition) {
        // Only ON_ACTIVATE costs are summed, so an ability with none returns 0.
        return definition.costs().stream()
                .filter(c -> c.timing() == RpgAbilityDefinition.CostTiming.ON_ACTIVATE)
                .mapToInt(c -> effectiveCost(data, c))
                .sum();
    }

    /**
     * Any ability other than Desperate Fury counts as ready. Desperate Fury is ready only when health is
     * below its configured fraction of maximum health, it is off cooldown and its costs are affordable.
     */
    public static boolean isDesperateFuryReady(
            PlayerRpgClientView data,
            RpgAbilityDefinition definition,
            float health,
            float maximumHealth
    ) {
        // Every other ability reports ready, so callers can ask this about any slot.
        if (!RpgAbilityBuiltins.DESPERATE_FURY.equals(definition.id())) {
            return true;
        }
        // A missing rule means never ready. A health fraction exactly at the threshold is not
        // below it, so it is not ready either.
        RpgAbilityDefinition.DesperateFury rule = definition.desperateFury().orElse(null);
        return rule != null
                && maximumHealth > 0.0F
                && health / maximumHealth < rule.healthThresholdFraction()
                && remainingTicks(data, definition) <= 0
                && canAfford(data, definition);
    }

    private static int effectiveCost(PlayerRpgClientView data, RpgAbilityDefinition.ResourceCost cost) {
        // The class multiplier applies only to the selected class's own resource. An unknown class
        // leaves every cost at 1.0.
        boolean activeClassResource = RpgDefinitionRegistry.instance().findClass(data.classId())
                .map(definition -> definition.resourceId().equals(cost.resourceId()))
                .orElse(false);
        double multiplier = activeClassResource ? data.classResourceCostMultiplier() : 1.0D;
        return RpgAbilityCosts.effectiveCost(cost.amount(), multiplier);
    }

    /**
     * Returns the uniform factor needed to make a label of {@code textWidth} no wider than
     * {@code maximumWidth}. It never enlarges the label, and non-positive inputs give 1.
     */
    public static float fittedTextScale(int textWidth, int maximumWidth) {
        if (textWidth <= 0 || maximumWidth <= 0) {
            return 1.0F;
        }
        // For example, a 30 px label in an 18 px space is drawn at 0.6.
        return Math.min(1.0F, maximumWidth / (float) textWidth);
    }

    /**
     * Places the slot row and its optional key-hint row right of the vanilla hotbar. The scale is clamped
     * to 0.25-3.5 and shrunk uniformly if the block would not fit the GUI, then the position is clamped
     * on screen.
     */
    public static Layout layout(
            int guiWidth,
            int guiHeight,
            int horizontalOffset,
            int bottomOffset,
            float scale,
            boolean showKeyHints
    ) {
        float requestedScale = Math.max(0.25F, Math.min(3.5F, scale));
        // The base block is 4 * 20 + 3 * 2 = 86 units wide. It is 20 units high, or 30 with key
        // hints.
        int baseWidth = SLOT_COUNT * SLOT_SIZE + (SLOT_COUNT - 1) * SLOT_GAP;
        int baseHeight = SLOT_SIZE + (showKeyHints ? KEY_HINT_HEIGHT : 0);
        // The fit scale is the largest that fits both axes. For example, a 60-wide GUI gives about
        // 0.70, which overrides a larger request. A non-positive GUI size skips fitting.
        float fitScale = guiWidth > 0 && guiHeight > 0
                ? Math.min(guiWidth / (float) baseWidth, guiHeight / (float) baseHeight)
                : requestedScale;
        float safeScale = Math.min(requestedScale, fitScale);
        int width = Math.round(baseWidth * safeScale);
        int height = Math.round(baseHeight * safeScale);
        // The hotbar is assumed centered. For example, a 427-wide GUI puts it at 122 to 304.
        int hotbarLeft = (guiWidth - VANILLA_HOTBAR_WIDTH) / 2;
        int hotbarRight = hotbarLeft + VANILLA_HOTBAR_WIDTH;
        // The gap never collapses below 1 px, even at the smallest scale.
        int scaledHotbarGap = Math.max(1, Math.round(HOTBAR_GAP * safeScale));
        int preferredX = hotbarRight + scaledHotbarGap + horizontalOffset;
        // A negative bottom offset is treated as 0, so the block cannot be pushed below the GUI.
        int preferredY = guiHeight - Math.max(0, bottomOffset) - height;
        // The upper bound is kept at 0 or more, so a block wider than the GUI is pinned to x = 0.
        int x = clamp(preferredX, 0, Math.max(0, guiWidth - width));
        int y = clamp(preferredY, 0, Math.max(0, guiHeight - height));
        return new Layout(x, y, safeScale, width, height);
    }

    /** Vertical slot origin inside the computed block; the optional key-hint row sits above it. */
    public static int slotY(boolean showKeyHints) {
        // This value is in unscaled units, because it is applied after the layout scale.
        return showKeyHints ? KEY_HINT_HEIGHT : 0;
    }

    private static int clamp(int value, int minimum, int maximum) {
        // If the minimum exceeds the maximum, the minimum wins.
        return Math.max(minimum, Math.min(maximum, value));
    }

    /** Screen position, scale and scaled size of the ability block. */
    public record Layout(int x, int y, float scale, int width, int height) {
    }
}
