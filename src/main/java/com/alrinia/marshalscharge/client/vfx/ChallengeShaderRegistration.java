/*
 * Hooks into Forge's shader registration on the client mod bus and loads the Challenge distortion
 * shader. The loaded instance is passed to ChallengeVisualRenderer.setDistortionShader.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.Objects;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Loads the Challenge wave's distortion shader when the client loads its shaders. */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ChallengeShaderRegistration {
    /**
     * No instances; Forge calls only the static handler.
     */
    private ChallengeShaderRegistration() {}

    /**
     * The renderer's full-screen quad carries a position and a texture coordinate per vertex, so the
     * shader is loaded with that format; without it the wave is never drawn.
     */
    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) throws IOException {
        // The ShaderInstance is built while the event runs, so an unreadable or missing shader
        // resource throws IOException out of this handler. On success, registerShader hands the
        // finished instance to ChallengeVisualRenderer.setDistortionShader.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "challenge_distortion")),
                        DefaultVertexFormat.f_85817_),
                ChallengeVisualRenderer::setDistortionShader);
    }
}
