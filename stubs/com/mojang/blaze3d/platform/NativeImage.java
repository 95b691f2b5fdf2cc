// Stand-in for blaze3d's NativeImage: a decoded image as ABGR pixels (alpha in the top byte, red in the lowest).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;
    private boolean closed;

    private NativeImage(int width, int height, int[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    /** read: decodes PNG (or any format ImageIO knows) bytes. */
    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not a readable image");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = image.getRGB(x, y);
                // ARGB to ABGR: swap the red and blue bytes.
                pixels[y * width + x] = argb & 0xFF00FF00 | (argb >>> 16 & 0xFF) | (argb & 0xFF) << 16;
            }
        }
        return new NativeImage(width, height, pixels);
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** getPixelRGBA: the ABGR pixel. */
    public int m_84985_(int x, int y) {
        return pixels[index(x, y)];
    }

    /** setPixelRGBA: an ABGR pixel. */
    public void m_84988_(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** applyToAllPixels */
    public void m_284481_(IntUnaryOperator function) {
        checkOpen();
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = function.applyAsInt(pixels[i]);
        }
    }

    @Override
    public void close() {
        // Only marks the image closed; the real image frees its native pixel memory.
        closed = true;
    }

    private int index(int x, int y) {
        checkOpen();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height + " image");
        }
        return y * width + x;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Image is closed");
        }
    }
}
