/*
 * Validates a requested class against the definition registry and the player's state, then applies
 * it once. select runs its checks in a fixed order: the class exists, there is no legacy DAC class
 * conflict, and its resource, starting stats, abilities and starting items all resolve. The first
 * failure is returned as a SelectionResult naming the problem ID, before any player data is
 * touched. Only then is the player's RPG capability read and refused if a class or kit was already
 * taken. After that, the class fields are written in one synced mutation, gear is granted,
 * attribute modifiers are reapplied and RpgClassSelectedEvent is posted.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import com.alrinia.marshalscharge.compat.dac.LegacyDacCompatibility;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgResourceDefinition;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

public final class RpgClassSelectionService {
    private RpgClassSelectionService() {
    }

    /**
     * Every definition check comes before any mutation, so a broken definition never leaves a
     * half-selected character.
     */
    public static SelectionResult select(ServerPlayer player, ResourceLocation requestedClassId) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(requestedClassId, "requestedClassId");

        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        RpgClassDefinition definition = registry.findClass(requestedClassId).orElse(null);
        if (definition == null) {
            return SelectionResult.rejected(SelectionStatus.UNKNOWN_CLASS, requestedClassId, null, null);
        }
        // Because the existence check runs first, an unknown class reports UNKNOWN_CLASS even for
        // a player with a conflicting legacy class.
        if (LegacyDacCompatibility.hasConflictingClass(player)) {
            return SelectionResult.rejected(SelectionStatus.LEGACY_CLASS_CONFLICT, requestedClassId, null, null);
        }

        RpgResourceDefinition resourceDefinition = registry.findResource(definition.resourceId()).orElse(null);
        if (resourceDefinition == null) {
            return SelectionResult.rejected(
                    SelectionStatus.UNKNOWN_CLASS_RESOURCE, requestedClassId, null, definition.resourceId());
        }

        // Only the first missing stat is reported, and the key order of startingStats decides
        // which one that is.
        ResourceLocation invalidStartingStat = definition.startingStats().keySet().stream()
                .filter(statId -> registry.findStat(statId).isEmpty())
                .findFirst()
                .orElse(null);
        if (invalidStartingStat != null) {
            return SelectionResult.rejected(
                    SelectionStatus.UNKNOWN_STARTING_STAT, requestedClassId, null, invalidStartingStat);
        }

        // Validate every ability the class can ever unlock, not only the ones at the current level.
        ResourceLocation missingAbility = definition.abilitiesUnlockedAt(Integer.MAX_VALUE).stream()
                .filter(abilityId -> registry.findAbility(abilityId).isEmpty())
                .findFirst()
                .orElse(null);
        if (missingAbility != null) {
            return SelectionResult.rejected(
                    SelectionStatus.UNKNOWN_CLASS_ABILITY, requestedClassId, null, missingAbility);
        }

        // All items are resolved up front, so a single missing item rejects the whole kit before
        // anything is granted.
        List<ResolvedStartingGear> startingGear = new ArrayList<>();
        for (RpgClassDefinition.StartingGearEntry entry : definition.startingGear()) {
            Item item = ForgeRegistries.ITEMS.getValue(entry.itemId());
            // A null lookup and Items.f_41852_ are both treated as a missing item.
            if (item == null || item == Items.f_41852_) {
                return SelectionResult.rejected(
                        SelectionStatus.MISSING_STARTING_ITEM, requestedClassId, null, entry.itemId());
            }
            startingGear.add(new ResolvedStartingGear(entry, item));
        }

        // A player without the capability falls through to orElseGet and gets
        // CAPABILITY_UNAVAILABLE.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            // This check reads the stored data before prepareForSelection runs. The returned
            // selectedClassId lets callers name the class already chosen.
            SelectionStatus persistentStatus = evaluatePersistentState(data);
            if (persistentStatus != SelectionStatus.READY) {
                return SelectionResult.rejected(persistentStatus, requestedClassId, data.classId(), null);
            }

            MandatoryClassSelectionService.prepareForSelection(player);
            // The EnumSet lists every field the lambda writes. The kit flag is set in the same
            // mutation as the class, so a later attempt is refused by evaluatePersistentState.
            boolean changed = PlayerRpgSyncService.mutateAndSync(player, mutable -> {
                mutable.setClassId(requestedClassId);
                mutable.setStartingKitClaimed(true);
                mutable.setResourceAmount(definition.resourceId(), resourceDefinition.startingAmount());
                // The class value acts as a floor and never lowers an allocation. For example, a
                // class giving 3 leaves an existing 5 at 5 but raises an existing 1 to 3.
                definition.startingStats().forEach((statId, points) -> mutable.setAllocatedStat(
                        statId,
                        Math.max(
                                points,
                                mutable.allocatedStats().getOrDefault(statId, 0))));
                // Only abilities up to the current level are unlocked, unlike validation, which
                // checked all of them. autoEquip runs after unlocking so it sees the new
                // abilities.
                definition.abilitiesUnlockedAt(mutable.level()).forEach(mutable::unlockAbility);
                RpgAbilityLoadoutService.autoEquip(mutable);
            },
                    EnumSet.of(
                            PlayerRpgField.CLASS_ID,
                            PlayerRpgField.STARTING_KIT_CLAIMED,
                            PlayerRpgField.RESOURCE_AMOUNTS,
                            PlayerRpgField.ALLOCATED_STATS,
                            PlayerRpgField.UNLOCKED_ABILITIES,
                            PlayerRpgField.ABILITY_LOADOUT));

            // When the mutation reports no change, no gear is granted and no event is posted.
            if (!changed) {
                return SelectionResult.rejected(
                        SelectionStatus.CAPABILITY_UNAVAILABLE, requestedClassId, data.classId(), null);
            }

            startingGear.forEach(gear -> grant(player, gear));
            // Modifiers are reapplied after the stat allocations have been written, so they
            // reflect the new starting stats.
            PlayerRpgStatService.applyAttributeModifiers(player);
            MinecraftForge.EVENT_BUS.post(new RpgClassSelectedEvent(player, definition));
            // startingGearStacksGranted counts kit entries, including stacks that were dropped
            // because the inventory was full.
            return new SelectionResult(
                    SelectionStatus.SELECTED,
                    requestedClassId,
                    requestedClassId,
                    null,
                    startingGear.size());
        }).orElseGet(() -> SelectionResult.rejected(
                SelectionStatus.CAPABILITY_UNAVAILABLE, requestedClassId, null, null));
    }

    /**
     * A selected class takes precedence over a claimed kit, so a player with both is reported as
     * ALREADY_SELECTED.
     */
    static SelectionStatus evaluatePersistentState(PlayerRpgData data) {
        Objects.requireNonNull(data, "data");
        if (data.hasSelectedClass()) {
            return SelectionStatus.ALREADY_SELECTED;
        }
        if (data.startingKitClaimed()) {
            return SelectionStatus.STARTING_KIT_ALREADY_CLAIMED;
        }
        return SelectionStatus.READY;
    }

    private static void grant(ServerPlayer player, ResolvedStartingGear gear) {
        ItemStack stack = new ItemStack(gear.item(), gear.entry().count());
        // INVENTORY entries map to null and go straight to the inventory.
        EquipmentSlot equipmentSlot = equipmentSlot(gear.entry().slot());
        if (equipmentSlot == null) {
            giveOrDrop(player, stack);
            return;
        }

        // Whatever was already worn in the slot is moved to the inventory instead of being lost.
        ItemStack displaced = player.m_6844_(equipmentSlot).m_41777_();
        // The copy is taken before the slot is overwritten, so the previously worn stack survives
        // the replacement.
        player.m_8061_(equipmentSlot, stack);
        if (!displaced.m_41619_()) {
            giveOrDrop(player, displaced);
        }
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Whatever the inventory call leaves in the stack is dropped at the player, so no part of
        // a kit is lost.
        player.m_150109_().m_36054_(stack);
        if (!stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    private static EquipmentSlot equipmentSlot(RpgClassDefinition.StartingGearSlot slot) {
        return switch (slot) {
            case HEAD -> EquipmentSlot.HEAD;
            case CHEST -> EquipmentSlot.CHEST;
            case LEGS -> EquipmentSlot.LEGS;
            case FEET -> EquipmentSlot.FEET;
            case MAIN_HAND -> EquipmentSlot.MAINHAND;
            case OFF_HAND -> EquipmentSlot.OFFHAND;
            case INVENTORY -> null;
        };
    }

    public enum SelectionStatus {
        /**
         * READY is only an internal result of evaluatePersistentState and never appears in a
         * returned SelectionResult.
         */
        READY,
        SELECTED,
        ALREADY_SELECTED,
        STARTING_KIT_ALREADY_CLAIMED,
        UNKNOWN_CLASS,
        LEGACY_CLASS_CONFLICT,
        UNKNOWN_CLASS_RESOURCE,
        UNKNOWN_STARTING_STAT,
        UNKNOWN_CLASS_ABILITY,
        MISSING_STARTING_ITEM,
        CAPABILITY_UNAVAILABLE
    }

    public record SelectionResult(
            SelectionStatus status,
            ResourceLocation requestedClassId,
            ResourceLocation selectedClassId,
            ResourceLocation problemId,
            int startingGearStacksGranted) {
        /**
         * Only status and requestedClassId must be non-null. selectedClassId and problemId are
         * null whenever they do not apply.
         */
        public SelectionResult {
            Objects.requireNonNull(status, "status");
            Objects.requireNonNull(requestedClassId, "requestedClassId");
        }

        public boolean selected() {
            return status == SelectionStatus.SELECTED;
        }

        private static SelectionResult rejected(
                SelectionStatus status,
                ResourceLocation requestedClassId,
                ResourceLocation selectedClassId,
                ResourceLocation problemId) {
            // Rejections always report zero granted stacks.
            return new SelectionResult(status, requestedClassId, selectedClassId, problemId, 0);
        }
    }

    /**
     * Pairs each definition entry with its already resolved Item, so grant does no second registry
     * lookup.
     */
    private record ResolvedStartingGear(
            RpgClassDefinition.StartingGearEntry entry,
            Item item) {
    }
}
