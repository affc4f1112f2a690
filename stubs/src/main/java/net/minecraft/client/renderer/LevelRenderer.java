// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.renderer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

public class LevelRenderer {
    /**
     * Packed light (sky level << 20 | block level << 4). The stand-in world is open sky in
     * daylight without light sources: sky 15, block 0, which is 15728640 (full bright is 15728880).
     */
    public static int m_109541_(ClientLevel level, BlockPos pos) {
        int sky = 15;
        int block = 0;
        return sky << 20 | block << 4;
    }
}
