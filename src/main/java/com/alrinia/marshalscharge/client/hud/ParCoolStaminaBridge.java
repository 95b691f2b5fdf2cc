/*
 * Connects the HUD to ParCool's stamina without a compile-time dependency. On client setup it
 * looks up the stamina API and the HUD render event by reflection, and it marks itself ready only
 * when both are found. snapshot then reads stamina through the looked-up methods, while a listener
 * hides ParCool's own HUD whenever this mod's HUD draws stamina. Any reflective failure, at setup
 * or later, sets ready to false for good and logs a single error.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.MarshalsCharge;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Optional client-side bridge to ParCool's stamina API.
 *
 * <p>The API methods and HUD render event are resolved reflectively during client setup and are
 * only invoked after they were found.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
final class ParCoolStaminaBridge {
    static final String MOD_ID = "parcool";
    static final String STAMINA_API_CLASS = "com.alrex.parcool.api.Stamina";
    static final String HUD_RENDER_EVENT_CLASS = "com.alrex.parcool.api.client.gui.ParCoolHUDEvent$RenderEvent";

    /**
     * INITIALIZED makes register run its body at most once. FAILURE_LOGGED limits repeated
     * failures to a single logged error.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    private static final AtomicBoolean FAILURE_LOGGED = new AtomicBoolean();
    /**
     * Volatile because it is set during setup work and read from render code. The Method fields
     * are written before it is set to true.
     */
    private static volatile boolean ready;
    private static Method staminaForPlayer;
    private static Method staminaValue;
    private static Method staminaMaximum;

    private ParCoolStaminaBridge() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Deferred through enqueueWork so the lookup runs on the main thread instead of during
        // parallel mod setup.
        event.enqueueWork(ParCoolStaminaBridge::register);
    }

    static Optional<Snapshot> snapshot(Player player) {
        if (!ready || player == null) {
            return Optional.empty();
        }
        try {
            Object stamina = staminaForPlayer.invoke(null, player);
            if (stamina == null) {
                return Optional.empty();
            }
            Object value = staminaValue.invoke(stamina);
            Object maximum = staminaMaximum.invoke(stamina);
            // A non-numeric result is treated like a reflection failure, so it disables the bridge
            // rather than skipping a single frame.
            if (!(value instanceof Number current) || !(maximum instanceof Number max)) {
                throw new ReflectiveOperationException("ParCool stamina accessors returned non-numeric values");
            }
            // Both values are truncated to int before clamping.
            return normalize(current.intValue(), max.intValue());
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
            return Optional.empty();
        }
    }

    /**
     * A maximum of zero or less yields nothing. Otherwise current is clamped into 0..maximum, so
     * -3 of 20 becomes 0 and 25 of 20 becomes 20.
     */
    static Optional<Snapshot> normalize(int current, int maximum) {
        if (maximum <= 0) {
            return Optional.empty();
        }
        return Optional.of(new Snapshot(Math.max(0, Math.min(current, maximum)), maximum));
    }

    private static void register() {
        // Returns at once when ParCool is not loaded, so its classes are never touched in that
        // case.
        if (!INITIALIZED.compareAndSet(false, true) || !ModList.get().isLoaded(MOD_ID)) {
            return;
        }
        try {
            Class<?> staminaClass = Class.forName(STAMINA_API_CLASS);
            staminaForPlayer = staminaClass.getMethod("get", Player.class);
            staminaValue = staminaClass.getMethod("getValue");
            staminaMaximum = staminaClass.getMethod("getMaxValue");
            Class<? extends Event> renderEventClass =
                    Class.forName(HUD_RENDER_EVENT_CLASS).asSubclass(Event.class);
            // Set before the listener is registered. The listener checks it too, so a later
            // disable also stops the cancellation.
            ready = true;
            registerHudCancellation(renderEventClass);
            MarshalsCharge.LOGGER.info("Enabled optional ParCool stamina HUD adapter");
        } catch (ReflectiveOperationException | LinkageError exception) {
            disable(exception);
        }
    }

    private static <T extends Event> void registerHudCancellation(Class<T> eventClass) {
        // Registered at highest priority and skips events that are already canceled. It cancels
        // ParCool's render event only while ready is true and this mod's HUD claims the stamina
        // display.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, eventClass, event -> {
            if (ready && CharacterHudOverlay.ownsStaminaPresentation()) {
                event.setCanceled(true);
            }
        });
    }

    /**
     * Leaves the Method fields in place, but every use is gated on ready. After this runs,
     * snapshot returns empty and ParCool's HUD is no longer canceled.
     */
    private static void disable(Throwable exception) {
        ready = false;
        if (FAILURE_LOGGED.compareAndSet(false, true)) {
            MarshalsCharge.LOGGER.error("ParCool stamina HUD adapter disabled; ParCool's original HUD will remain available",
                    exception);
        }
    }

    record Snapshot(int current, int maximum) {
    }
}
