/*
 * Connects Forge's client-only game-bus events to the ability visuals. At the end of each client
 * tick it advances every visual state and particle system in a fixed order. Each level-stage event
 * goes to every renderer, and the GUI pre-render event goes only to the challenge distortion pass.
 */
package com.alrinia.marshalscharge.client.vfx;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientAbilityVisualEvents {
    private ClientAbilityVisualEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs only at the END phase, so each state and particle system advances exactly once per
        // client tick.
        if (event.phase == TickEvent.Phase.END) {
            DesperateFuryPlayerGlowRenderer.ensureEpicFightArmorGlowLayer();
            ClientAbilityVisualState.tick();
            ClientTripVisualState.tick();
            ClientChallengeVisualState.tick();
            ClientDesperateFuryVisualState.tick();
            ClientVerdantPulseVisualState.tick();
            ClientPurifyingBloomVisualState.tick();
            ClientWellspringVisualState.tick();
            ClientRogueEvasionState.tick();
            DesperateFuryVisualRenderer.tickParticles();
            PurifyingBloomVisualRenderer.tickParticles();
            WellspringVisualRenderer.tickParticles();
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Every level stage is forwarded to each renderer; ChallengeVisualRenderer filters stages
        // itself.
        AuraOfOrderBandRenderer.render(event);
        TripRuneRenderer.render(event);
        ChallengeVisualRenderer.renderLevel(event);
        DesperateFuryVisualRenderer.render(event);
        VerdantPulseRibbonRenderer.render(event);
        PurifyingBloomVisualRenderer.render(event);
        RogueEvasionRenderer.render(event);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Pre event) {
        // Drawn here rather than in the level pass, so the distortion covers the composed scene
        // before the GUI is drawn.
        ChallengeVisualRenderer.renderPostComposite(event);
    }
}
