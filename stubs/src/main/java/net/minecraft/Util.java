// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft;

import java.net.URI;

import net.minecraft.client.Minecraft;

public class Util {
    public static OS m_137581_() {
        return OS.PLATFORM;
    }

    public enum OS {
        PLATFORM;

        /** Opens nothing: the URI is recorded as an event line {@code open <uri>} of the next frame. */
        public void m_137648_(URI uri) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) mc.recordEvent("open " + uri);
        }
    }
}
