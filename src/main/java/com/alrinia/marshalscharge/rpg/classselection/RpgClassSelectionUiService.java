/*
 * Runs the server side of the class-selection menu: it checks whether a player may pick a class,
 * builds a snapshot of the selectable classes, starts a numbered session through
 * ClassSelectionSessionService and sends the snapshot to the client. When the client answers,
 * confirm first claims that session token for the chosen class, then passes the choice to
 * RpgClassSelectionService and sends the outcome back in a result packet. A confirm can only
 * succeed after openIfEligible has begun a session. After a rejected selection the menu is opened
 * again from current server state, except when the token itself was not claimed.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundClassSelectionResult;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenClassSelection;
import com.alrinia.marshalscharge.network.packet.ServerboundConfirmClassSelection;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgResourceDefinition;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Server-authoritative service backing the player-facing class-selection UI.
 */
public final class RpgClassSelectionUiService {

    /**
     * Only static methods are used, so no instance is ever created.
     */
    private RpgClassSelectionUiService() {
    }

    /**
     * Evaluates eligibility, starts a selection session, and sends the class snapshot to the
     * player's client.
     */
    public static OpenStatus openIfEligible(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        // When the player has no PLAYER_RPG_DATA capability, nothing is sent, no session is
        // touched and CAPABILITY_UNAVAILABLE is returned.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .map(data -> open(player, data))
                .orElse(OpenStatus.CAPABILITY_UNAVAILABLE);
    }

    private static OpenStatus open(ServerPlayer player, PlayerRpgData data) {
        // The legacy conflict is checked against the live player, while the other eligibility
        // checks read only the stored RPG data.
        var eligibility = eligibility(data, LegacyDacCompatibility.hasConflictingClass(player));
        if (eligibility != OpenStatus.OPENED) {
            // Any earlier session for the player is cleared on the ineligible path as well as on
            // the eligible one.
            ClassSelectionSessionService.clear(player);
            return eligibility;
        }
        ClassSelectionSessionService.clear(player);

        var registry = RpgDefinitionRegistry.instance();
        // MAX_OPTIONS is applied before classes with a missing resource are dropped as null, so
        // such a class still uses up one capped place. For example, with a cap of 4, if the second
        // of five sorted classes lacks its resource, only three options are offered.
        var options = playerSelectableClasses(registry).stream()
                .limit(ClassSelectionSnapshot.MAX_OPTIONS)
                .map(definition -> option(registry, definition))
                .filter(Objects::nonNull)
                .toList();
        // No session has been begun at this point, so there is no token to cancel.
        if (options.isEmpty()) {
            return OpenStatus.NO_AVAILABLE_CLASSES;
        }

        // A LinkedHashSet keeps the ids in menu order, so the ids given to the session are exactly
        // the ones shown in the snapshot.
        Set<ResourceLocation> offeredIds = new LinkedHashSet<>();
        options.forEach(option -> offeredIds.add(option.classId()));
        // The token returned by begin goes into the snapshot so the client can send it back in
        // ServerboundConfirmClassSelection.
        int token = ClassSelectionSessionService.begin(player, offeredIds);
        boolean sent = ModNetwork.sendToPlayer(player,
                new ClientboundOpenClassSelection(new ClassSelectionSnapshot(token, options)));
        if (!sent) {
            // Do not leave an open token that no client can consume.
            ClassSelectionSessionService.cancel(player, token);
            return OpenStatus.PRESENTATION_UNAVAILABLE;
        }
        return OpenStatus.OPENED;
    }

    /**
     * Sorting on the id's string form gives a fixed order that does not depend on how the registry
     * map iterates.
     */
    static List<RpgClassDefinition> playerSelectableClasses(RpgDefinitionRegistry registry) {
        Objects.requireNonNull(registry, "registry");
        return registry.classes().values().stream()
                .filter(RpgClassDefinition::playerSelectable)
                .sorted(Comparator.comparing(definition -> definition.id().toString()))
                .toList();
    }

    /**
     * The checks run in a fixed order and the first failing one wins. For example, a player who
     * has both a selected class and a claimed starting kit gets ALREADY_SELECTED.
     */
    static OpenStatus eligibility(PlayerRpgData data, boolean legacyConflict) {
        Objects.requireNonNull(data, "data");
        if (data.hasSelectedClass()) {
            return OpenStatus.ALREADY_SELECTED;
        }
        if (data.startingKitClaimed()) {
            return OpenStatus.STARTING_KIT_ALREADY_CLAIMED;
        }
        if (legacyConflict) {
            return OpenStatus.LEGACY_CLASS_CONFLICT;
        }
        return OpenStatus.OPENED;
    }

    /** Claims the client-submitted session token before running the class selection. */
    public static SubmissionStatus confirm(ServerPlayer player, ServerboundConfirmClassSelection message) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(message, "message");
        // An unclaimed token ends the submission without calling the selection service and without
        // reopening the menu. The result packet then carries a null problem id.
        if (!ClassSelectionSessionService.claim(player, message.token(), message.classId())) {
            SubmissionStatus status = SubmissionStatus.UNAUTHORIZED_SESSION;
            sendResult(player, message.token(), status, message.classId(), null);
            return status;
        }

        var result = RpgClassSelectionService.select(player, message.classId());
        // Each selection status maps to the SubmissionStatus of the same name, except READY, which
        // is reported as CAPABILITY_UNAVAILABLE.
        var status = SubmissionStatus.from(result.status());
        // The result for the submitted token is sent before the chat message or any reopened menu.
        sendResult(player, message.token(), status, message.classId(), result.problemId());
        if (result.selected()) {
            // If the registry no longer finds the class, the name falls back to the raw id string,
            // so the message is still sent.
            Component className = RpgDefinitionRegistry.instance().findClass(message.classId())
                    .map(definition -> Component.m_237115_(definition.display().nameKey()))
                    .orElseGet(() -> Component.m_237113_(message.classId().toString()));
            player.m_213846_(Component.m_237110_(
                    "message.marshals_charge.class_selection.selected",
                    new Object[]{className}));
        } else {
            // After a rejection, reopen the menu from the current server-side state.
            openIfEligible(player);
        }
        return status;
    }

    private static ClassSelectionSnapshot.Option option(
            RpgDefinitionRegistry registry,
            RpgClassDefinition definition) {
        RpgResourceDefinition resource = registry.findResource(definition.resourceId()).orElse(null);
        if (resource == null) {
            // Classes whose resource definition is missing are left out of the menu.
            return null;
        }
        // Starting gear keeps its definition order and is cut at MAX_STARTING_GEAR. Weapon
        // families are sorted by id string before being cut at MAX_WEAPON_FAMILIES. The signature
        // preview is empty when no signature id is set or the registry has no such ability;
        // otherwise it is placed at SIGNATURE_SLOT.
        return new ClassSelectionSnapshot.Option(
                definition.id(),
                definition.display().nameKey(),
                definition.display().descriptionKey(),
                definition.display().icon(),
                new ClassSelectionSnapshot.Resource(
                        resource.id(),
                        resource.display().nameKey(),
                        resource.display().descriptionKey(),
                        resource.startingAmount(),
                        resource.maximumAmount()),
                definition.startingGear().stream()
                        .limit(ClassSelectionSnapshot.MAX_STARTING_GEAR)
                        .map(gear -> new ClassSelectionSnapshot.StartingGear(
                                gear.slot(),
                                gear.itemId(),
                                gear.count()))
                        .toList(),
                definition.weaponFamilies().stream()
                        .sorted(Comparator.comparing(ResourceLocation::toString))
                        .limit(ClassSelectionSnapshot.MAX_WEAPON_FAMILIES)
                        .toList(),
                definition.selectionSignatureAbilityId()
                        .flatMap(registry::findAbility)
                        .map(ability -> abilityPreview(
                                ability, ClassSelectionSnapshot.AbilityPreview.SIGNATURE_SLOT)),
                selectionAbilityPreviews(registry, definition));
    }

    static List<ClassSelectionSnapshot.AbilityPreview> selectionAbilityPreviews(
            RpgDefinitionRegistry registry,
            RpgClassDefinition definition) {
        Objects.requireNonNull(registry, "registry");
        Objects.requireNonNull(definition, "definition");
        // Hand-authored previews replace the derived ones entirely. When present, they are sorted
        // by slot and copied as given, with no cap and no registry lookup.
        if (definition.selectionAbilityPreviews().isEmpty()) {
            return activeAbilityPreviews(registry, definition);
        }
        return definition.selectionAbilityPreviews().stream()
                .sorted(Comparator.comparingInt(
                        RpgClassDefinition.SelectionAbilityPreview::slot))
                .map(preview -> new ClassSelectionSnapshot.AbilityPreview(
                        preview.abilityId(),
                        preview.nameKey(),
                        preview.descriptionKey(),
                        preview.previewDescriptionKey(),
                        preview.icon(),
                        preview.slot()))
                .toList();
    }

    static List<ClassSelectionSnapshot.AbilityPreview> activeAbilityPreviews(
            RpgDefinitionRegistry registry,
            RpgClassDefinition definition) {
        Objects.requireNonNull(registry, "registry");
        Objects.requireNonNull(definition, "definition");
        // Keyed by loadout slot; the entries are sorted by key below, so insertion order does not
        // affect the output.
        Map<Integer, RpgAbilityDefinition> slots = new LinkedHashMap<>();
        for (ResourceLocation abilityId : definition.abilityIds()) {
            RpgAbilityDefinition ability = registry.findAbility(abilityId).orElse(null);
            if (ability == null) {
                continue;
            }
            var activationMode = ability.activation().mode();
            // Only ACTIVE and TOGGLE abilities are previewed. AUTOMATIC and PASSIVE ones are
            // skipped, as are ids the registry does not know.
            if (activationMode != RpgAbilityDefinition.ActivationMode.ACTIVE
                    && activationMode != RpgAbilityDefinition.ActivationMode.TOGGLE) {
                continue;
            }
            // A missing or already taken preferred slot falls back to the lowest free slot from 0
            // to 3. For example, if A and B both prefer slot 2 and C has no preference, A lands at
            // 2, B at 0 and C at 1, and the preview lists B, C, A. A preferred slot of 4 or more
            // is kept as it is when free.
            int slot = ability.preferredLoadoutSlot().orElse(-1);
            if (slot < 0 || slots.containsKey(slot)) {
                slot = firstEmptySlot(slots);
            }
            // When slots 0 to 3 are all taken, firstEmptySlot returns -1 and the ability is left
            // out.
            if (slot >= 0) {
                slots.put(slot, ability);
            }
        }
        // MAX_ABILITY_PREVIEWS is applied after sorting, so the highest slots are the ones cut.
        return slots.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .limit(ClassSelectionSnapshot.MAX_ABILITY_PREVIEWS)
                .map(entry -> abilityPreview(entry.getValue(), entry.getKey()))
                .toList();
    }

    /**
     * Scans only slots 0 to 3 and returns -1 when all four are taken.
     */
    private static int firstEmptySlot(Map<Integer, RpgAbilityDefinition> slots) {
        for (int slot = 0; slot < 4; slot++) {
            if (!slots.containsKey(slot)) {
                return slot;
            }
        }
        return -1;
    }

    private static ClassSelectionSnapshot.AbilityPreview abilityPreview(
            RpgAbilityDefinition ability,
            int slot) {
        // The preview description key is derived from the ability id by
        // ClassSelectionPresentationKeys, not read from the ability definition.
        return new ClassSelectionSnapshot.AbilityPreview(
                ability.id(), ability.display().nameKey(), ability.display().descriptionKey(),
                ClassSelectionPresentationKeys.abilityPreviewDescriptionKey(ability.id()),
                ability.display().icon(), slot);
    }

    private static void sendResult(
            ServerPlayer player,
            int token,
            SubmissionStatus status,
            ResourceLocation classId,
            ResourceLocation problemId) {
        // Whether this send succeeded is not checked, unlike the send in open.
        ModNetwork.sendToPlayer(player, new ClientboundClassSelectionResult(
                token, status, classId, problemId));
    }

    /** Outcomes of opening the class-selection menu. */
    public enum OpenStatus {
        OPENED,
        ALREADY_SELECTED,
        STARTING_KIT_ALREADY_CLAIMED,
        LEGACY_CLASS_CONFLICT,
        NO_AVAILABLE_CLASSES,
        CAPABILITY_UNAVAILABLE,
        /**
         * Returned after the snapshot send failed; the session begun for it has already been
         * cancelled.
         */
        PRESENTATION_UNAVAILABLE
    }

    /** Outcomes of a class-selection submission. */
    public enum SubmissionStatus {
        SELECTED,
        UNAUTHORIZED_SESSION,
        ALREADY_SELECTED,
        STARTING_KIT_ALREADY_CLAIMED,
        UNKNOWN_CLASS,
        LEGACY_CLASS_CONFLICT,
        UNKNOWN_CLASS_RESOURCE,
        UNKNOWN_STARTING_STAT,
        UNKNOWN_CLASS_ABILITY,
        MISSING_STARTING_ITEM,
        CAPABILITY_UNAVAILABLE;

        /**
         * The switch expression has no default, so every SelectionStatus constant needs a case
         * here.
         */
        private static SubmissionStatus from(RpgClassSelectionService.SelectionStatus status) {
            return switch (status) {
                case SELECTED -> SELECTED;
                case ALREADY_SELECTED -> ALREADY_SELECTED;
                case STARTING_KIT_ALREADY_CLAIMED -> STARTING_KIT_ALREADY_CLAIMED;
                case UNKNOWN_CLASS -> UNKNOWN_CLASS;
                case LEGACY_CLASS_CONFLICT -> LEGACY_CLASS_CONFLICT;
                case UNKNOWN_CLASS_RESOURCE -> UNKNOWN_CLASS_RESOURCE;
                case UNKNOWN_STARTING_STAT -> UNKNOWN_STARTING_STAT;
                case UNKNOWN_CLASS_ABILITY -> UNKNOWN_CLASS_ABILITY;
                case MISSING_STARTING_ITEM -> MISSING_STARTING_ITEM;
                // SubmissionStatus has no READY, so READY is reported together with
                // CAPABILITY_UNAVAILABLE.
                case CAPABILITY_UNAVAILABLE, READY -> CAPABILITY_UNAVAILABLE;
            };
        }
    }
}
