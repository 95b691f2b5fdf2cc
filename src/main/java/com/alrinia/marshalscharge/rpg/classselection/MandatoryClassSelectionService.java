/*
 * Holds each player without a selected class in place until they choose one. On a player's first
 * locked call, tick captures a LockState. Each call then pulls the player back to the anchor,
 * makes nearby mobs drop them as a target, and rewrites inventory and vitals to the captured
 * values. Every 40 ticks, while no session token is live, it asks RpgClassSelectionUiService to
 * open the menu. prepareForSelection restores one last time and drops the lock, release drops it
 * without restoring, and isAllowedCommand decides which typed commands a locked player may still
 * run.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.command.RpgCommandRoots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Freezes an unclassed player at one anchor while preserving their vanilla
 * vitals and inventory. The server repeats open attempts every two seconds
 * until the player has selected a class.
 */
public final class MandatoryClassSelectionService {
    /**
     * This is the two-second retry gap: nextOfferTick moves forward by it after every open
     * attempt, whatever the attempt's status.
     */
    private static final int OFFER_RETRY_TICKS = 40;
    /**
     * Lock snapshots keyed by player UUID. tick creates an entry for a live, locked player; death,
     * unlocking, prepareForSelection, release and resetAll remove it.
     */
    private static final Map<UUID, LockState> LOCKS = new HashMap<>();
    private static final Set<String> COMMUNICATION_COMMANDS = Set.of(
            "msg", "tell", "w", "teammsg", "tm", "me", "say", "help", "list");

    private MandatoryClassSelectionService() {
    }

    public static boolean isLocked(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        // A missing capability counts as locked, so a player whose data cannot be read is held
        // rather than let through.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .map(data -> !data.hasSelectedClass())
                .orElse(true);
    }

    public static void tick(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        if (shouldSkipAutomaticPoll(player.m_21224_(), player.m_213877_())) {
            // Dead or removed players hold no lock and spend no open attempt;
            // a later live tick captures a fresh lock and presents the GUI.
            LOCKS.remove(player.m_20148_());
            return;
        }
        if (!isLocked(player)) {
            LOCKS.remove(player.m_20148_());
            return;
        }

        // The snapshot is taken only on the first locked call and reused afterwards, so vitals and
        // items stay at their values from that moment.
        LockState state = LOCKS.computeIfAbsent(player.m_20148_(), ignored -> LockState.capture(player));
        state.enforce(player);
        // Mobs within 64 of the player's bounding box that currently target this player have their
        // target cleared.
        player.m_284548_()
                .m_6443_(Mob.class, player.m_20191_().m_82400_(64.0), mob -> mob.m_5448_() == player)
                .forEach(mob -> mob.m_6710_(null));

        int now = player.f_8924_.m_129921_();
        // No new open is attempted while a token is live; once that token expires, is claimed or
        // is cancelled, the next due call opens again. nextOfferTick starts at the capture tick,
        // so the first attempt comes on the first locked call.
        if (now >= state.nextOfferTick && !ClassSelectionSessionService.hasActive(player)) {
            RpgClassSelectionUiService.OpenStatus status = RpgClassSelectionUiService.openIfEligible(player);
            state.nextOfferTick = now + OFFER_RETRY_TICKS;
            // A status is reported only when it differs from the last reported one, and silent
            // statuses do not reset that memory, so a reportable status S seen as S, S, OPENED, S
            // sends one message. The message key is the fixed prefix plus the lower-cased enum
            // name.
            if (isReportableAutomaticOpenStatus(status) && status != state.lastReportedOpenStatus) {
                player.m_213846_(Component.m_237115_(
                        "message.marshals_charge.class_selection.open."
                                + status.name().toLowerCase(Locale.ROOT)));
                state.lastReportedOpenStatus = status;
            }
        }
    }

    static boolean isReportableAutomaticOpenStatus(RpgClassSelectionUiService.OpenStatus status) {
        // OPENED, PRESENTATION_UNAVAILABLE and CAPABILITY_UNAVAILABLE stay
        // silent: the lock remains active and the next 2-second poll repeats
        // the GUI request. Every other status is reported once per distinct value.
        return status != RpgClassSelectionUiService.OpenStatus.OPENED
                && status != RpgClassSelectionUiService.OpenStatus.PRESENTATION_UNAVAILABLE
                && status != RpgClassSelectionUiService.OpenStatus.CAPABILITY_UNAVAILABLE;
    }

    static boolean shouldSkipAutomaticPoll(boolean deadOrDying, boolean removed) {
        return deadOrDying || removed;
    }

    /**
     * Restores the captured inventory and vitals one last time and releases
     * the lock.
     */
    public static void prepareForSelection(ServerPlayer player) {
        // Restoring from the removed state undoes any change made since the last tick; a player
        // with no lock gets nothing restored.
        LockState state = LOCKS.remove(Objects.requireNonNull(player, "player").m_20148_());
        if (state != null) {
            state.restoreInventory(player);
            state.restoreVitals(player);
        }
    }

    public static void release(ServerPlayer player) {
        LOCKS.remove(Objects.requireNonNull(player, "player").m_20148_());
    }

    public static void resetAll() {
        LOCKS.clear();
    }

    /**
     * Allows the class command under every RPG command root, plus a fixed set
     * of communication commands.
     */
    static boolean isAllowedCommand(String rawCommand) {
        if (rawCommand == null) {
            return false;
        }
        // For example, " /MSG Bob hi" becomes "msg bob hi", whose first word "msg" is allowed.
        // Only one leading slash is removed.
        String normalized = rawCommand.strip().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1).stripLeading();
        }
        for (String commandRoot : RpgCommandRoots.all()) {
            String classCommand = commandRoot + " class";
            // Matches "<root> class" alone or followed by a space, so "<root> class pick" passes
            // but "<root> classes" does not.
            if (normalized.equals(classCommand) || normalized.startsWith(classCommand + " ")) {
                return true;
            }
        }
        int separator = normalized.indexOf(' ');
        String root = separator < 0 ? normalized : normalized.substring(0, separator);
        return COMMUNICATION_COMMANDS.contains(root);
    }

    /**
     * Per-player snapshot taken at lock time. Dimension, anchor, yaw and pitch are replaced when
     * the player changes dimension. Vitals, inventory, selected slot and carried stack stay as
     * captured, and nextOfferTick and lastReportedOpenStatus drive tick's retries and reporting.
     */
    private static final class LockState {
        private ResourceKey<Level> dimension;
        private Vec3 anchor;
        private float yaw;
        private float pitch;
        private final int foodLevel;
        private final float saturation;
        private final float exhaustion;
        private final int air;
        private final float health;
        private final float absorption;
        private final List<ItemStack> inventory;
        private final int selectedSlot;
        private final ItemStack carried;
        private int nextOfferTick;
        private RpgClassSelectionUiService.OpenStatus lastReportedOpenStatus;

        private LockState(ServerPlayer player) {
            this.dimension = player.m_9236_().m_46472_();
            this.anchor = player.m_20182_();
            this.yaw = player.m_146908_();
            this.pitch = player.m_146909_();
            FoodData food = player.m_36324_();
            this.foodLevel = food.m_38702_();
            this.saturation = food.m_38722_();
            this.exhaustion = food.m_150380_();
            this.air = player.m_20146_();
            this.health = player.m_21223_();
            this.absorption = player.m_6103_();
            // Stacks enter the snapshot through m_41777_ and pass through it again in
            // restoreInventory, so the stored stacks are never put into the inventory themselves.
            this.inventory = new ArrayList<>(player.m_150109_().m_6643_());
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                inventory.add(player.m_150109_().m_8020_(slot).m_41777_());
            }
            this.selectedSlot = player.m_150109_().f_35977_;
            this.carried = player.f_36096_.m_142621_().m_41777_();
            this.nextOfferTick = player.f_8924_.m_129921_();
        }

        static LockState capture(ServerPlayer player) {
            return new LockState(player);
        }

        void enforce(ServerPlayer player) {
            // After a dimension change, the player is re-anchored at the new position rather than
            // pulled back. Within one dimension, an m_82557_ distance above 1.0E-6 or any change
            // of rotation snaps the player back to the anchor.
            if (!dimension.equals(player.m_9236_().m_46472_())) {
                dimension = player.m_9236_().m_46472_();
                anchor = player.m_20182_();
                yaw = player.m_146908_();
                pitch = player.m_146909_();
            } else if (player.m_20182_().m_82557_(anchor) > 1.0E-6
                    || player.m_146908_() != yaw
                    || player.m_146909_() != pitch) {
                player.m_7678_(anchor.m_7096_(), anchor.m_7098_(), anchor.m_7094_(), yaw, pitch);
                if (player.f_8906_ != null) {
                    player.f_8906_.m_9774_(anchor.m_7096_(), anchor.m_7098_(), anchor.m_7094_(), yaw, pitch);
                }
            }
            // Velocity is zeroed and f_19789_ is reset on every call. Any menu other than f_36095_
            // is closed through m_6915_ before items are restored.
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0f;
            player.m_5810_();
            if (player.f_36096_ != player.f_36095_) {
                player.m_6915_();
            }
            restoreInventory(player);
            restoreVitals(player);
        }

        void restoreInventory(ServerPlayer player) {
            // Only slots present in both the snapshot and the current inventory are compared; any
            // extra slots are left alone.
            int slots = Math.min(inventory.size(), player.m_150109_().m_6643_());
            boolean changed = false;
            for (int slot = 0; slot < slots; slot++) {
                ItemStack expected = inventory.get(slot);
                if (!ItemStack.m_41728_(expected, player.m_150109_().m_8020_(slot))) {
                    player.m_150109_().m_6836_(slot, expected.m_41777_());
                    changed = true;
                }
            }
            if (player.m_150109_().f_35977_ != selectedSlot) {
                player.m_150109_().f_35977_ = selectedSlot;
                changed = true;
            }
            if (!ItemStack.m_41728_(carried, player.f_36096_.m_142621_())) {
                player.f_36096_.m_142503_(carried.m_41777_());
                changed = true;
            }
            // m_6596_ and m_38946_ run only when something was rewritten, so that work is skipped
            // on ticks where nothing differs.
            if (changed) {
                player.m_150109_().m_6596_();
                player.f_36095_.m_38946_();
            }
        }

        void restoreVitals(ServerPlayer player) {
            FoodData food = player.m_36324_();
            food.m_38705_(foodLevel);
            food.m_38717_(saturation);
            food.m_150378_(exhaustion);
            player.m_20301_(air);
            // Health is capped at the current m_21233_ value; for example, a captured 20 with a
            // current maximum of 16 restores 16.
            player.m_21153_(Math.min(health, player.m_21233_()));
            player.m_7911_(absorption);
        }
    }
}
