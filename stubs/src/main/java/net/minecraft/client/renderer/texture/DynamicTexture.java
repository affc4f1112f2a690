// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture whose pixels live in a NativeImage; upload counts the pushes to the (absent) GPU. */
public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;
    private int uploads;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        m_117985_();
    }

    public void m_117985_() {
        if (pixels.isClosed()) throw new IllegalStateException("Uploading a closed texture");
        uploads++;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
