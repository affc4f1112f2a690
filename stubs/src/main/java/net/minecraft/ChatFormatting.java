// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft;

/** Text formats; only those the mod uses. */
public enum ChatFormatting {
    AQUA, UNDERLINE
}
