// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector4f;

/**
 * Records each draw call as one line, positions taken through the pose matrix and rounded:
 * <pre>
 * text &lt;x&gt; &lt;y&gt; #RRGGBB &lt;string&gt;          (x is the left edge, also for centred text)
 * blit &lt;texture&gt; &lt;x&gt; &lt;y&gt; &lt;w&gt; &lt;h&gt;[ alpha=&lt;a&gt;]  (alpha from setColor, when not 1)
 * fill &lt;x1&gt; &lt;y1&gt; &lt;x2&gt; &lt;y2&gt; #AARRGGBB
 * </pre>
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> lines = new ArrayList<>();
    private float alpha = 1.0f;

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280246_(float r, float g, float b, float a) {
        alpha = a;
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
        int[] r = rect(x, y, x + width, y + height);
        lines.add("blit " + texture + " " + r[0] + " " + r[1] + " " + (r[2] - r[0]) + " " + (r[3] - r[1])
                + (alpha != 1.0f ? String.format(Locale.ROOT, " alpha=%.2f", alpha) : ""));
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        int[] r = rect(x1, y1, x2, y2);
        lines.add(String.format(Locale.ROOT, "fill %d %d %d %d #%08X", r[0], r[1], r[2], r[3], argb));
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        float[] p = point(x, y);
        lines.add(String.format(Locale.ROOT, "text %d %d #%06X %s", Math.round(p[0]), Math.round(p[1]), color & 0xFFFFFF, text));
        return x + font.width(text);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return m_280488_(font, text.getString(), x, y, color);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280488_(font, text.getString(), x, y, color);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280488_(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** The lines recorded so far. */
    public List<String> lines() {
        return lines;
    }

    private float[] point(float x, float y) {
        Vector4f p = pose.m_85850_().m_252922_().transform(new Vector4f(x, y, 0, 1));
        return new float[] {p.x, p.y};
    }

    private int[] rect(int x1, int y1, int x2, int y2) {
        float[] a = point(x1, y1);
        float[] b = point(x2, y2);
        return new int[] {Math.round(Math.min(a[0], b[0])), Math.round(Math.min(a[1], b[1])),
                Math.round(Math.max(a[0], b[0])), Math.round(Math.max(a[1], b[1]))};
    }
}
