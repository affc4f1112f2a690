// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
