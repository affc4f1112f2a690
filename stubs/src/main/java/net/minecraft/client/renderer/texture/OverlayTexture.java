// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt or white flash overlay: u 0, v 10 packed as v << 16 | u. */
    public static final int f_118083_ = 10 << 16;
}
