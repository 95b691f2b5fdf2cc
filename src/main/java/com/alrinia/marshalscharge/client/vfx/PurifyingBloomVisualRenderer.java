/*
 * Draws the purifying bloom effect for each bloom listed by ClientPurifyingBloomVisualState.
 * render draws ribbons around the target through VerdantPulseRibbonRenderer with three palettes
 * until the ribbon duration ends. tickParticles spawns one green and one blue ember per bloom on
 * each call, with no duration check of its own. Ember placement comes from the bloom's visualSeed
 * through a bit mixer, so each bloom gets its own start angle, spin direction and height sequence.
 */
package com.alrinia.marshalscharge.client.vfx;

import com.alrinia.marshalscharge.content.particle.ModParticles;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

final class PurifyingBloomVisualRenderer {
    /**
     * The three palettes, each a triple of packed RGB colours, are passed together to
     * renderRibbonSet.
     */
    private static final VerdantPulseRibbonRenderer.RibbonPalette[] PALETTES = {
            new VerdantPulseRibbonRenderer.RibbonPalette(0x123A9E, 0x318CFF, 0xB8F3FF),
            VerdantPulseRibbonRenderer.VERDANT_PALETTE,
            new VerdantPulseRibbonRenderer.RibbonPalette(0x087B78, 0x3CE6B0, 0xD3FFF0)
    };
    private static final double TAU = Math.PI * 2.0D;

    private PurifyingBloomVisualRenderer() {
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }

        ClientPurifyingBloomVisualState.VisualFrame frame =
                ClientPurifyingBloomVisualState.frame(event.getPartialTick());
        if (frame.blooms().isEmpty()) {
            return;
        }

        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers =
                minecraft.m_91269_().m_110104_();
        RenderType renderType = RenderType.m_110502_();
        VertexConsumer consumer = buffers.m_6299_(renderType);

        for (ClientPurifyingBloomVisualState.BloomVisual bloom : frame.blooms()) {
            double age = frame.time() - bloom.startTick();
            // Ribbons stop once age reaches ribbonDurationTicks, while tickParticles applies no
            // such limit.
            if (age >= bloom.ribbonDurationTicks()) {
                continue;
            }

            Entity target = minecraft.f_91073_.m_6815_(bloom.targetEntityId());
            if (target == null || target.m_213877_() || !target.m_6084_()) {
                continue;
            }

            renderRibbons(event, camera, poseStack, consumer, target, bloom, age);
        }

        buffers.m_109912_(renderType);
    }

    static void tickParticles() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Returns at once when there is no level or m_91104_ reports true; partial tick 0 keeps
        // age on whole frame time.
        if (level == null || minecraft.m_91104_()) {
            return;
        }

        ClientPurifyingBloomVisualState.VisualFrame frame =
                ClientPurifyingBloomVisualState.frame(0.0F);
        for (ClientPurifyingBloomVisualState.BloomVisual bloom : frame.blooms()) {
            double age = frame.time() - bloom.startTick();
            Entity target = level.m_6815_(bloom.targetEntityId());
            if (target == null || target.m_213877_() || !target.m_6084_()) {
                continue;
            }

            // Stream 0 is the green ember and stream 1 the blue one.
            spawnEmber(level, target, bloom.visualSeed(), age, false);
            spawnEmber(level, target, bloom.visualSeed(), age, true);
        }
    }

    private static void renderRibbons(
            RenderLevelStageEvent event,
            Camera camera,
            PoseStack poseStack,
            VertexConsumer consumer,
            Entity target,
            ClientPurifyingBloomVisualState.BloomVisual bloom,
            double age) {
        float alpha = VerdantPulseRibbonRenderer.alpha(age, bloom.ribbonDurationTicks());
        double reveal = VerdantPulseRibbonRenderer.revealProgress(
                age, bloom.ribbonDurationTicks());
        // Nothing is drawn while alpha or reveal is effectively zero.
        if (alpha <= 0.001F || reveal <= 0.001D) {
            return;
        }

        Vec3 position = target.m_20318_(event.getPartialTick());
        Vec3 cameraPosition = camera.m_90583_();
        poseStack.m_85836_();
        poseStack.m_85837_(
                position.f_82479_ - cameraPosition.f_82479_,
                position.f_82480_ - cameraPosition.f_82480_,
                position.f_82481_ - cameraPosition.f_82481_);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Ribbon height is at least 1.65 and otherwise 1.03 of m_20206_, so short targets still
        // get full-size ribbons.
        VerdantPulseRibbonRenderer.renderRibbonSet(
                consumer,
                matrix,
                reveal,
                target.m_20205_(),
                Math.max(1.65D, target.m_20206_() * 1.03D),
                bloom.visualSeed(),
                alpha,
                PALETTES);
        poseStack.m_85849_();
    }

    private static void spawnEmber(
            ClientLevel level,
            Entity target,
            long seed,
            double age,
            boolean blue) {
        int stream = blue ? 1 : 0;
        double angle = emberAngle(seed, age, stream);
        // The radius is at least 0.34; m_20205_ of 0.6 gives 0.372 for green and 0.432 for blue,
        // which orbits 0.06 further out.
        double radius = Math.max(0.34D, target.m_20205_() * 0.62D) + 0.06D * stream;
        double height = emberHeight(seed, age, stream, target.m_20206_());
        double outward = 0.008D;
        // The velocity points radially outward at 0.008, with a steady 0.012 upward drift.
        level.m_7106_(
                blue ? ModParticles.PURIFYING_BLUE_EMBER.get()
                        : ModParticles.PURIFYING_GREEN_EMBER.get(),
                target.m_20185_() + Math.cos(angle) * radius,
                target.m_20191_().f_82289_ + height,
                target.m_20189_() + Math.sin(angle) * radius,
                Math.cos(angle) * outward,
                0.012D,
                Math.sin(angle) * outward);
    }

    static double emberAngle(long seed, double age, int stream) {
        long mixed = mix(seed, stream);
        // Bits 12 to 27 give a start phase across the full circle and the lowest bit picks the
        // spin direction; stream 0 turns 0.19 rad per tick and stream 1 turns 0.215.
        double phase = ((mixed >>> 12) & 0xFFFF) / 65535.0D * TAU;
        int direction = (mixed & 1L) == 0L ? 1 : -1;
        return phase + direction * age * (0.19D + stream * 0.025D);
    }

    // Height is re-rolled every 3 ticks from the seed and the current 3-tick bucket
    static double emberHeight(long seed, double age, int stream, float targetHeight) {
        // stream + 7 keeps the height keys apart from emberAngle's; hashing the bit pattern of
        // floor(age / 3) makes ages 0, 1 and 2 share one height while 3 starts a new one.
        long mixed = mix(seed ^ Double.doubleToLongBits(Math.floor(age / 3.0D)), stream + 7);
        double fraction = ((mixed >>> 24) & 0xFFFF) / 65535.0D;
        // Bits 24 to 39 give a fraction in 0..1; for a target height of 1.8 the ember sits between
        // 0.08 and 1.628 above the base from m_20191_.
        return 0.08D + fraction * Math.max(0.3D, targetHeight * 0.86D);
    }

    // Deterministic 64-bit bit mixer for per-stream pseudo-random values
    private static long mix(long seed, int stream) {
        // Multiplying by an odd constant scatters the stream index before the xor-shift and
        // multiply rounds; Java long multiplication wraps, which these rounds rely on.
        long value = seed ^ ((long) stream * 0xD1B54A32D192ED03L);
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
