/*
 * At the end of each client tick, plays a SimplySneak pose on every player that
 * ClientRogueConcealmentState reports as concealed, and takes that pose off every other player.
 * SimplySneakAnimationPolicy chooses the pose from the horizontal distance moved since the last
 * tick. The animation library is reached only through reflection, resolved once into an Adapter.
 * Any reflective failure disables the feature for good and logs one warning. APPLIED_POSES holds
 * the layer instance added to each player so it can be swapped or removed. LAST_POSITIONS supplies
 * the movement delta, and both maps are pruned to the players seen this tick.
 */
package com.alrinia.marshalscharge.compat.simplysneak;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.client.status.ClientRogueConcealmentState;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SimplySneakStealthAnimationClient {
   private static final String SIMPLY_SNEAK_MOD_ID = "simplysneak";
   /**
    * Layer priority passed to addAnimLayer for every pose this class adds.
    */
   static final int STEALTH_LAYER_PRIORITY = 900;
   private static final Map<UUID, AppliedPose> APPLIED_POSES = new HashMap<>();
   private static final Map<UUID, Position> LAST_POSITIONS = new HashMap<>();
   private static final AtomicBoolean WARNING_LOGGED = new AtomicBoolean();

   private static Adapter adapter;
   private static boolean adapterResolved;

   private SimplySneakStealthAnimationClient() {
   }

   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      // Runs once per tick, after the other tick work, so each pose is judged on positions that
      // are settled for that tick.
      if (event.phase != TickEvent.Phase.END) return;

      Minecraft minecraft = Minecraft.m_91087_();
      // With no player source to iterate, all tracking is dropped so a later world starts with
      // empty maps.
      if (minecraft.f_91073_ == null) {
         APPLIED_POSES.clear();
         LAST_POSITIONS.clear();
         return;
      }

      Set<UUID> visiblePlayers = new HashSet<>();
      for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
         UUID playerId = player.m_20148_();
         visiblePlayers.add(playerId);
         Position current = new Position(player.m_20185_(), player.m_20189_());
         // The position is recorded every tick, even for players who are not concealed. This way
         // the first concealed tick already has a real delta. A player seen for the first time has
         // no previous position, gets a zero delta and so gets HIDING.
         Position previous = LAST_POSITIONS.put(playerId, current);
         // A player who is not concealed has any pose this class added taken off.
         if (!ClientRogueConcealmentState.isConcealed(player.m_19879_())) {
            stop(player);
            continue;
         }

         // The delta is the distance moved per tick on X and Z. Y is ignored, so falling or
         // jumping in place still counts as hiding.
         double relativeX = previous == null ? 0.0D : current.x() - previous.x();
         double relativeZ = previous == null ? 0.0D : current.z() - previous.z();
         Vec3 look = player.m_20154_();
         apply(player, SimplySneakAnimationPolicy.select(relativeX, relativeZ, look.f_82479_, look.f_82481_));
      }
      // Entries for players who were not listed this tick are forgotten. Only the map entries go;
      // no layer removal is attempted for them.
      APPLIED_POSES.keySet().removeIf(trackedId -> !visiblePlayers.contains(trackedId));
      LAST_POSITIONS.keySet().removeIf(trackedId -> !visiblePlayers.contains(trackedId));
   }

   private static void apply(AbstractClientPlayer player, SimplySneakAnimationPolicy.Pose pose) {
      Adapter resolved = resolveAdapter();
      if (resolved == null) return;
      AppliedPose current = APPLIED_POSES.get(player.m_20148_());
      // Skips the call when the same pose is already applied, so the animation is not restarted
      // every tick.
      if (current != null && current.pose() == pose) return;

      try {
         Object stack = resolved.playerAnimationLayer().invoke(null, player);
         ResourceLocation animationId = Objects.requireNonNull(ResourceLocation.m_214293_(SIMPLY_SNEAK_MOD_ID, pose.animationPath()));
         Object animation = resolved.registeredAnimation().invoke(null, animationId);
         // A missing stack or animation is turned into an exception so it takes the same disable
         // path as any reflective failure.
         if (stack == null || animation == null) throw new ReflectiveOperationException("SimplySneak animation was not registered: " + animationId);
         // The old layer is removed by the exact instance stored earlier, before the new one is
         // added, so a player never carries two stealth layers.
         if (current != null) resolved.removeLayer().invoke(stack, current.animationPlayer());

         Object animationPlayer = resolved.animationPlayer().newInstance(animation);
         resolved.addLayer().invoke(stack, STEALTH_LAYER_PRIORITY, animationPlayer);
         // The new instance is stored with its pose so the next pose change, or stop, can remove
         // this very layer.
         APPLIED_POSES.put(player.m_20148_(), new AppliedPose(pose, animationPlayer));
      } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
         disableAdapter(exception);
      }
   }

   private static void stop(AbstractClientPlayer player) {
      // The entry is removed first, so a failed removal below is not retried. An untracked player
      // returns early, before any reflection.
      AppliedPose current = APPLIED_POSES.remove(player.m_20148_());
      if (current == null) return;
      Adapter resolved = resolveAdapter();
      if (resolved == null) return;
      try {
         Object stack = resolved.playerAnimationLayer().invoke(null, player);
         if (stack != null) resolved.removeLayer().invoke(stack, current.animationPlayer());
      } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
         disableAdapter(exception);
      }
   }

   private static synchronized Adapter resolveAdapter() {
      if (adapterResolved) return adapter;
      // The flag is set before any check, so a missing mod or a failed lookup is decided once and
      // never retried.
      adapterResolved = true;
      // Without SimplySneak loaded, adapter stays null and every apply or stop call does nothing.
      if (!ModList.get().isLoaded(SIMPLY_SNEAK_MOD_ID)) return null;

      try {
         // Classes are looked up by name, so the animation library is only touched after the mod
         // check passes.
         Class<?> animationAccess = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess");
         Class<?> animationRegistry = Class.forName("dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry");
         Class<?> animationStack = Class.forName("dev.kosmx.playerAnim.api.layered.AnimationStack");
         Class<?> animation = Class.forName("dev.kosmx.playerAnim.core.data.KeyframeAnimation");
         Class<?> animationInterface = Class.forName("dev.kosmx.playerAnim.api.layered.IAnimation");
         Class<?> animationPlayer = Class.forName("dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer");

         // Each method and the constructor are bound by exact parameter types. Any signature
         // mismatch throws here and lands in disableAdapter.
         adapter = new Adapter(
            animationAccess.getMethod("getPlayerAnimLayer", AbstractClientPlayer.class),
            animationRegistry.getMethod("getAnimation", ResourceLocation.class),
            animationStack.getMethod("removeLayer", animationInterface),
            animationStack.getMethod("addAnimLayer", int.class, animationInterface),
            animationPlayer.getConstructor(animation));
         return adapter;
      } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
         disableAdapter(exception);
         return null;
      }
   }

   /**
    * Marks resolution as finished with a null adapter, so later ticks skip all reflection. The
    * tracked poses are cleared because they can no longer be removed through the adapter.
    */
   private static synchronized void disableAdapter(Throwable exception) {
      adapter = null;
      adapterResolved = true;
      APPLIED_POSES.clear();
      // compareAndSet lets only the first failure log, however many times this runs.
      if (WARNING_LOGGED.compareAndSet(false, true)) {
         MarshalsCharge.LOGGER.warn(
            "SimplySneak is installed but its public Player Animator surface is incompatible; Rogue Stealth gameplay remains active without the custom pose",
            exception);
      }
   }

   private record Adapter(Method playerAnimationLayer, Method registeredAnimation, Method removeLayer, Method addLayer, Constructor<?> animationPlayer) {
   }

   /**
    * animationPlayer is the layer object handed to addAnimLayer, kept so removeLayer can be called
    * with that same object.
    */
   private record AppliedPose(SimplySneakAnimationPolicy.Pose pose, Object animationPlayer) {
   }

   private record Position(double x, double z) {
   }
}
