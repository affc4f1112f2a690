// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** GL state switches: nothing to do without a GPU. */
public class RenderSystem {
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }
}
