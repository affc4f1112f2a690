/*
 * Copies an AWT image's pixels into a NativeImage, one pixel at a time, reordering each packed
 * pixel from ARGB to ABGR.
 */
package io.github.valtetor.popupemotes.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

public class ImgUtil {
    /**
     * Copies the image into a new NativeImage of the same size. The caller owns the result and
     * must close it.
     */
    public static NativeImage bufferedImageToNative(BufferedImage src) {
        NativeImage dst = new NativeImage(src.getWidth(), src.getHeight(), false);
        copyToNative(src, dst);
        return dst;
    }

    static void copyToNative(BufferedImage src, NativeImage dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        // getRGB fills a row-major array with row stride w, so pixel (x, y) sits at index y * w +
        // x.
        int[] pixels = src.getRGB(0, 0, w, h, null, 0, w);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = pixels[y * w + x];
                int a = (argb >> 24) & 0xFF;
                int r = (argb >> 16) & 0xFF;
                int g = (argb >> 8) & 0xFF;
                int b = argb & 0xFF;
                // Alpha and green keep their places while red and blue swap, so 0xFF112233 becomes
                // 0xFF332211.
                int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                dst.m_84988_(x, y, abgr);
            }
        }
    }
}
