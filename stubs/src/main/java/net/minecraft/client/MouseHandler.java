// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client;

/** Cursor position in screen pixels, and whether the game holds (grabs) the cursor. */
public class MouseHandler {
    private double xpos;
    private double ypos;
    private boolean grabbed;

    public double m_91589_() {
        return xpos;
    }

    public double m_91594_() {
        return ypos;
    }

    public void m_91601_() {
        grabMouse();
    }

    /** Grabs the cursor for playing (mixin target). */
    public void grabMouse() {
        grabbed = true;
    }

    public void m_91602_() {
        grabbed = false;
    }

    public boolean isMouseGrabbed() {
        return grabbed;
    }

    void setPos(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
