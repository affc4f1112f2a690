// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** A fixed-width font: every character is {@link #CHAR_WIDTH} pixels wide, lines 9 high. */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;

    public int m_92852_(Component text) {
        return width(text.getString());
    }

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
