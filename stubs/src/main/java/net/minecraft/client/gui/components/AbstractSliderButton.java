// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A slider over 0..1: a click sets the value from the mouse x across the track (4 px inset on
 * each side), calls m_5697_() when the value changed, then m_5695_().
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        double v = Math.max(0, Math.min(1, (mouseX - (m_252754_() + 4)) / (width - 8)));
        if (v != f_93577_) {
            f_93577_ = v;
            m_5697_();
        }
        m_5695_();
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280163_(WIDGETS, m_252754_(), m_252907_(), 0, 0, width, height, 256, 256);
        graphics.m_280163_(WIDGETS, m_252754_() + (int) (f_93577_ * (width - 8)), m_252907_(), 0, 0, 8, height, 256, 256);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, getMessage(), m_252754_() + width / 2,
                m_252907_() + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
