// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/** An RGBA image held as ABGR ints (alpha high, red low). Using it after close throws. */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * calloc is ignored: the Java array always starts zeroed, whereas the real class leaves memory
     * uninitialised when calloc is false.
     */
    public NativeImage(int width, int height, boolean calloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Decodes a PNG (or any ImageIO format); IOException when the data is not an image. */
    public static NativeImage m_85058_(InputStream in) throws IOException {
        BufferedImage img;
        try {
            img = ImageIO.read(in);
        } catch (RuntimeException e) {
            throw new IOException("Could not load image: " + e, e);
        }
        if (img == null) throw new IOException("Could not load image: unknown or broken format");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight(), false);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int argb = img.getRGB(x, y);
                out.m_84988_(x, y, (argb & 0xFF00FF00) | ((argb >> 16) & 0xFF) | ((argb & 0xFF) << 16));
            }
        }
        return out;
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    public void m_84988_(int x, int y, int abgr) {
        pixels()[index(x, y)] = abgr;
    }

    public int getPixelRGBA(int x, int y) {
        return pixels()[index(x, y)];
    }

    public boolean isClosed() {
        return pixels == null;
    }

    private int[] pixels() {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    @Override
    public void close() {
        // Only drops the array here; the real class frees native memory.
        pixels = null;
    }
}
