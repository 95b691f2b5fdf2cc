/*
 * Makes recolored copies of HUD textures in three ways: fixed-hue tints, grayscale, and shadows
 * with their faint pixels cut. Each builder loads the source image, transforms its pixels,
 * registers the result as a dynamic texture under a generated marshals_charge:dynamic/hud/ id, and
 * caches that id per source. If any step throws, the error is logged and the source itself is
 * cached, so callers draw the untouched original and the failing source is not retried. The caches
 * are plain HashMaps with no locking, and nothing in this class ever clears them.
 */
package com.alrinia.marshalscharge.client.hud;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Package-private. Pixels are handled as ints with alpha in the top byte, then blue and green, and
 * red in the low byte, as the shifts below show.
 */
final class CharacterHudTintedTextures {
    /** Visible shadow pixels at or below this alpha are cut, together with their horizontal neighbours. */
    private static final int SHADOW_CUT_ALPHA = 127;
    /**
     * A radius of 1 cuts the faint pixel plus one pixel on each side, three pixels in all when not
     * at an edge.
     */
    private static final int SHADOW_CUT_HORIZONTAL_RADIUS = 1;

    /**
     * Keyed by source and tint together, so one source can hold up to three tinted variants at
     * once.
     */
    private static final Map<Key, ResourceLocation> CACHE = new HashMap<>();
    private static final Map<ResourceLocation, ResourceLocation> SHADOW_CACHE =
            new HashMap<>();
    private static final Map<ResourceLocation, ResourceLocation> GRAYSCALE_CACHE =
            new HashMap<>();

    private CharacterHudTintedTextures() {
    }

    /**
     * damage, overflow and resolveGold only pick a Tint; all loading and caching happens in
     * tinted.
     */
    static ResourceLocation damage(ResourceLocation source) {
        return tinted(source, Tint.DAMAGE);
    }

    static ResourceLocation overflow(ResourceLocation source) {
        return tinted(source, Tint.OVERFLOW);
    }

    static ResourceLocation resolveGold(ResourceLocation source) {
        return tinted(source, Tint.RESOLVE_GOLD);
    }

    static ResourceLocation grayscale(ResourceLocation source) {
        // A hit also covers earlier failures, since those cache the source as its own result.
        ResourceLocation cached = GRAYSCALE_CACHE.get(source);
        if (cached != null) {
            return cached;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The source namespace is dropped and '/' and '.' become '_'; for example, a path
        // textures/gui/bar.png becomes dynamic/hud/textures_gui_bar_png_grayscale.
        ResourceLocation generatedId = ResourceLocation.fromNamespaceAndPath(
                "marshals_charge",
                "dynamic/hud/"
                        + source.m_135815_().replace('/', '_').replace('.', '_')
                        + "_grayscale"
        );
        try {
            // A missing resource becomes an IOException, so it goes through the same
            // log-and-fallback path as a decode failure.
            Resource resource = minecraft.m_91098_()
                    .m_213713_(source)
                    .orElseThrow(() -> new IOException("Missing HUD texture " + source));
            NativeImage image;
            // The stream is closed as soon as decoding finishes, while the image itself is kept
            // and handed to the dynamic texture.
            try (InputStream stream = resource.m_215507_()) {
                image = NativeImage.m_85058_(stream);
            }
            image.m_284481_(CharacterHudTintedTextures::grayscalePixel);
            minecraft.m_91097_().m_118495_(
                    generatedId,
                    new DynamicTexture(image)
            );
            // The generated id is cached only after registration succeeds, so a failed attempt
            // cannot leave an id pointing at nothing.
            GRAYSCALE_CACHE.put(source, generatedId);
            return generatedId;
        } catch (IOException | RuntimeException exception) {
            MarshalsCharge.LOGGER.error(
                    "Could not create grayscale HUD texture for {}",
                    source,
                    exception
            );
            // Caching the source as the result means a broken texture is logged once rather than
            // on every frame.
            GRAYSCALE_CACHE.put(source, source);
            return source;
        }
    }

    static ResourceLocation shadow(ResourceLocation source) {
        ResourceLocation cached = SHADOW_CACHE.get(source);
        if (cached != null) {
            return cached;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ResourceLocation generatedId = ResourceLocation.fromNamespaceAndPath(
                "marshals_charge",
                "dynamic/hud/"
                        + source.m_135815_().replace('/', '_').replace('.', '_')
                        + "_crisp"
        );
        try {
            Resource resource = minecraft.m_91098_()
                    .m_213713_(source)
                    .orElseThrow(() -> new IOException("Missing HUD shadow texture " + source));
            NativeImage image;
            try (InputStream stream = resource.m_215507_()) {
                image = NativeImage.m_85058_(stream);
            }

            int width = image.m_84982_();
            int height = image.m_85084_();
            // Pixels are copied into a row-major array (index y * width + x) so the pure
            // crispShadowPixels can read neighbours, then written back at the same indices.
            int[] sourcePixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    sourcePixels[y * width + x] = image.m_84985_(x, y);
                }
            }

            int[] crispPixels = crispShadowPixels(sourcePixels, width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.m_84988_(x, y, crispPixels[y * width + x]);
                }
            }

            minecraft.m_91097_().m_118495_(
                    generatedId,
                    new DynamicTexture(image)
            );
            SHADOW_CACHE.put(source, generatedId);
            return generatedId;
        } catch (IOException | RuntimeException exception) {
            MarshalsCharge.LOGGER.error(
                    "Could not create crisp HUD shadow for {}",
                    source,
                    exception
            );
            SHADOW_CACHE.put(source, source);
            return source;
        }
    }

    private static ResourceLocation tinted(ResourceLocation source, Tint tint) {
        Key key = new Key(source, tint);
        ResourceLocation cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ResourceLocation generatedId = ResourceLocation.fromNamespaceAndPath(
                "marshals_charge",
                "dynamic/hud/"
                        + source.m_135815_().replace('/', '_').replace('.', '_')
                        + "_"
                        + tint.name().toLowerCase()
        );
        try {
            Resource resource = minecraft.m_91098_()
                    .m_213713_(source)
                    .orElseThrow(() -> new IOException("Missing HUD texture " + source));
            NativeImage image;
            try (InputStream stream = resource.m_215507_()) {
                image = NativeImage.m_85058_(stream);
            }
            // The lambda captures this tint's channels, so each Tint yields its own separate
            // texture.
            image.m_284481_(pixel -> recolor(pixel, tint.red, tint.green, tint.blue));
            minecraft.m_91097_().m_118495_(generatedId, new DynamicTexture(image));
            CACHE.put(key, generatedId);
            return generatedId;
        } catch (IOException | RuntimeException exception) {
            MarshalsCharge.LOGGER.error("Could not create {} HUD tint for {}", tint, source, exception);
            CACHE.put(key, source);
            return source;
        }
    }

    /**
     * Recolors a pixel to the requested hue, using its brightest channel as the
     * shade so black stays black. Fully transparent pixels are left unchanged.
     */
    static int recolor(int abgr, int targetRed, int targetGreen, int targetBlue) {
        // The alpha byte is unchanged by recoloring; fully transparent pixels are returned as they
        // are.
        int alpha = abgr >>> 24 & 0xFF;
        if (alpha == 0) {
            return abgr;
        }

        int sourceBlue = abgr >>> 16 & 0xFF;
        int sourceGreen = abgr >>> 8 & 0xFF;
        int sourceRed = abgr & 0xFF;
        // The brightest channel sets the shade, and integer division floors. For example, DAMAGE
        // (255, 92, 92) on a pixel with red 200, green 100 and blue 50 gives shade 200, so red
        // 255*200/255 = 200, green 92*200/255 = 72 and blue 72.
        int shade = Math.max(sourceRed, Math.max(sourceGreen, sourceBlue));
        int red = targetRed * shade / 255;
        int green = targetGreen * shade / 255;
        int blue = targetBlue * shade / 255;
        return alpha << 24 | blue << 16 | green << 8 | red;
    }

    /**
     * Uses Rec. 709 luma so the gray matches perceived brightness
     * instead of treating saturated reds and blues as equally dark.
     */
    static int grayscalePixel(int abgr) {
        int alpha = abgr >>> 24 & 0xFF;
        int blue = abgr >>> 16 & 0xFF;
        int green = abgr >>> 8 & 0xFF;
        int red = abgr & 0xFF;
        // The weights add up to 1, so white stays at 255, and the min guards against float
        // rounding going past it. Pure red 255 gives 255 * 0.2126 = 54.2, which rounds to 54.
        int luminance = Math.min(255, Math.round(red * 0.2126F + green * 0.7152F + blue * 0.0722F));
        // All three color channels take the same luminance and the source alpha is kept.
        return alpha << 24 | luminance << 16 | luminance << 8 | luminance;
    }

    /**
     * Makes every faint shadow pixel, and its left and right neighbour, fully
     * transparent while keeping their color channels.
     */
    static int[] crispShadowPixels(int[] source, int width, int height) {
        Objects.requireNonNull(source, "source");
        if (width <= 0 || height <= 0 || source.length != width * height) {
            throw new IllegalArgumentException(
                    "Shadow pixel dimensions do not match the source array"
            );
        }

        // Cuts are read from the unmodified source and written to a clone, so a pixel cleared only
        // because of its neighbour does not spread the cut further.
        int[] result = source.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = source[y * width + x];
                int alpha = pixel >>> 24 & 0xFF;
                // Already-transparent pixels are skipped, and pixels above 127 are kept; alpha 127
                // is cut and alpha 128 is not.
                if (alpha <= 0 || alpha > SHADOW_CUT_ALPHA) {
                    continue;
                }

                // The range is clamped to the row, so cuts never wrap onto the neighbouring row.
                int minimumX = Math.max(0, x - SHADOW_CUT_HORIZONTAL_RADIUS);
                int maximumX = Math.min(
                        width - 1,
                        x + SHADOW_CUT_HORIZONTAL_RADIUS
                );
                for (int clearX = minimumX; clearX <= maximumX; clearX++) {
                    int index = y * width + clearX;
                    // The mask clears only the alpha byte, so the red, green and blue values
                    // survive.
                    result[index] &= 0x00FFFFFF;
                }
            }
        }
        return result;
    }

    /**
     * Target channels from 0 to 255 that recolor scales by each pixel's shade.
     */
    private enum Tint {
        DAMAGE(255, 92, 92),
        OVERFLOW(255, 209, 58),
        RESOLVE_GOLD(230, 179, 27);

        private final int red;
        private final int green;
        private final int blue;

        Tint(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    /**
     * Record equality makes two keys with the same source and tint hit the same cache entry; null
     * parts are rejected when a key is built.
     */
    private record Key(ResourceLocation source, Tint tint) {
        private Key {
            Objects.requireNonNull(source, "source");
            Objects.requireNonNull(tint, "tint");
        }
    }
}
