/*
 * Builds a fixed, server-side table of dialogue choice menus once, when the class initializes, and
 * hands it out read-only through find and menus. Each menu pairs a speaker and a title key with an
 * ordered list of choices. Each choice pairs a label key with a condition and an action enum that
 * DialogueChoiceService later switches on. Menu ids start with "menu/" and choice ids with
 * "choice/", and both are built by id under the marshals_charge namespace. Chandra has two root
 * menus that differ only in whether the respec choice is listed.
 */
package com.alrinia.marshalscharge.dialogue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Code-defined dialogue choice menus, keyed by menu id. */
public final class DialogueChoiceCatalog {
    /**
     * These constants must stay declared above MENUS because static fields initialize in source
     * order; otherwise buildMenus would see null ids and the record constructors would throw
     * NullPointerException during class initialization.
     */
    public static final ResourceLocation CHANDRA_ROOT = id("menu/chandra/root");
    public static final ResourceLocation CHANDRA_ROOT_WITH_RESPEC = id("menu/chandra/root_with_respec");
    public static final ResourceLocation CHANDRA_RESPEC_CONFIRMATION = id("menu/chandra/respec_confirmation");
    public static final ResourceLocation CHANDRA_TRADES = id("choice/chandra/trades");
    public static final ResourceLocation CHANDRA_RESPEC = id("choice/chandra/respec");
    public static final ResourceLocation CHANDRA_RESPEC_CONFIRM = id("choice/chandra/respec_confirm");
    public static final ResourceLocation CHANDRA_RESPEC_CANCEL = id("choice/chandra/respec_cancel");
    public static final ResourceLocation CHANDRA_COMMISSION = id("choice/chandra/commission");
    public static final ResourceLocation DORDRICT_ROOT = id("menu/dordrict/root");
    public static final ResourceLocation DORDRICT_TRADES = id("choice/dordrict/trades");
    public static final ResourceLocation DORDRICT_COMMISSION = id("choice/dordrict/commission");

    private static final Map<ResourceLocation, DialogueChoiceMenuDefinition> MENUS = buildMenus();

    private DialogueChoiceCatalog() {}

    /**
     * Any id not put by buildMenus yields empty, but a null menuId makes the unmodifiable map from
     * Map.copyOf throw NullPointerException rather than return empty.
     */
    public static Optional<DialogueChoiceMenuDefinition> find(ResourceLocation menuId) {
        return Optional.ofNullable(MENUS.get(menuId));
    }

    /**
     * The returned map is unmodifiable, so no menu can be added at runtime. Map.copyOf does not
     * define its iteration order, so iteration need not follow the insertion order in buildMenus.
     */
    public static Map<ResourceLocation, DialogueChoiceMenuDefinition> menus() {
        return MENUS;
    }

    private static Map<ResourceLocation, DialogueChoiceMenuDefinition> buildMenus() {
        Map<ResourceLocation, DialogueChoiceMenuDefinition> menus = new LinkedHashMap<>();
        // trades, respec and commission are single instances shared by both Chandra root menus,
        // which works because Choice is a record of immutable values.
        var trades = new DialogueChoiceMenuDefinition.Choice(
                CHANDRA_TRADES,
                "screen.marshals_charge.chandra_choice.trades",
                DialogueChoiceMenuDefinition.Condition.ALWAYS,
                DialogueChoiceMenuDefinition.Action.OPEN_CHANDRA_TRADES);
        var respec = new DialogueChoiceMenuDefinition.Choice(
                CHANDRA_RESPEC,
                "screen.marshals_charge.chandra_choice.respec",
                DialogueChoiceMenuDefinition.Condition.ALWAYS,
                DialogueChoiceMenuDefinition.Action.OPEN_CHANDRA_RESPEC_CONFIRMATION);
        var commission = new DialogueChoiceMenuDefinition.Choice(
                CHANDRA_COMMISSION,
                "screen.marshals_charge.chandra_choice.commission",
                DialogueChoiceMenuDefinition.Condition.ALWAYS,
                DialogueChoiceMenuDefinition.Action.OPEN_CHANDRA_COMMISSION);

        // Nothing in this catalog decides which Chandra root is shown; whoever calls
        // DialogueChoiceService.open passes either CHANDRA_ROOT or CHANDRA_ROOT_WITH_RESPEC.
        var chandra = new DialogueChoiceMenuDefinition(
                CHANDRA_ROOT,
                DialogueSceneDefinition.Speaker.CHANDRA,
                "screen.marshals_charge.chandra_choice.title",
                List.of(trades, commission));
        menus.put(chandra.id(), chandra);

        var chandraWithRespec = new DialogueChoiceMenuDefinition(
                CHANDRA_ROOT_WITH_RESPEC,
                DialogueSceneDefinition.Speaker.CHANDRA,
                "screen.marshals_charge.chandra_choice.title",
                List.of(trades, respec, commission));
        menus.put(chandraWithRespec.id(), chandraWithRespec);

        // Reached from the respec choice, whose OPEN_CHANDRA_RESPEC_CONFIRMATION action opens this
        // menu for the same NPC; confirm runs the respec and cancel only closes.
        var respecConfirmation = new DialogueChoiceMenuDefinition(
                CHANDRA_RESPEC_CONFIRMATION,
                DialogueSceneDefinition.Speaker.CHANDRA,
                "screen.marshals_charge.chandra_choice.respec_confirmation",
                List.of(
                        new DialogueChoiceMenuDefinition.Choice(
                                CHANDRA_RESPEC_CONFIRM,
                                "screen.marshals_charge.chandra_choice.respec_confirm",
                                DialogueChoiceMenuDefinition.Condition.ALWAYS,
                                DialogueChoiceMenuDefinition.Action.CONFIRM_CHANDRA_RESPEC),
                        new DialogueChoiceMenuDefinition.Choice(
                                CHANDRA_RESPEC_CANCEL,
                                "screen.marshals_charge.chandra_choice.respec_cancel",
                                DialogueChoiceMenuDefinition.Condition.ALWAYS,
                                DialogueChoiceMenuDefinition.Action.CLOSE_MENU)));
        menus.put(respecConfirmation.id(), respecConfirmation);

        var dordrict = new DialogueChoiceMenuDefinition(
                DORDRICT_ROOT,
                DialogueSceneDefinition.Speaker.DORDRICT,
                "screen.marshals_charge.dordrict_choice.title",
                List.of(
                        new DialogueChoiceMenuDefinition.Choice(
                                DORDRICT_TRADES,
                                "screen.marshals_charge.dordrict_choice.trades",
                                DialogueChoiceMenuDefinition.Condition.ALWAYS,
                                DialogueChoiceMenuDefinition.Action.OPEN_DORDRICT_TRADES),
                        new DialogueChoiceMenuDefinition.Choice(
                                DORDRICT_COMMISSION,
                                "screen.marshals_charge.dordrict_choice.commission",
                                DialogueChoiceMenuDefinition.Condition.ALWAYS,
                                DialogueChoiceMenuDefinition.Action.OPEN_DORDRICT_COMMISSION)));
        menus.put(dordrict.id(), dordrict);
        // Keys come from each menu's own id, so a repeated id would silently replace the earlier
        // menu in put before Map.copyOf freezes the result.
        return Map.copyOf(menus);
    }

    private static ResourceLocation id(String path) {
        // The factory result is null-checked so that a null fails during class initialization
        // instead of leaving a null constant behind.
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }
}
