/*
 * Lays out four toggle buttons and three sliders, each bound to one ClientConfig value, above a
 * bottom row with reset and done buttons. Each click or slider move writes straight into its
 * config value. Only closing the screen saves the spec and switches to the parent. Reset restores
 * the defaults and replaces this screen with a new one on the same parent.
 */
package io.github.valtetor.popupemotes.client.gui;

import io.github.valtetor.popupemotes.ClientConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Edits the settings that ClientConfig.resetToDefault resets. Values are set on the config as they
 * change; saving posts the config's reload, whose handler hands them to the renderer and the
 * chunk schedulers.
 */
@OnlyIn(Dist.CLIENT)
public class ClientConfigScreen extends Screen {

    /**
     * Passed on to the screen that reset builds, so closing that screen still leads back to where
     * this one was opened from.
     */
    private final Screen parent;

    public ClientConfigScreen(Screen parent) {
        super(Component.m_237115_("pop_up_emotes.config_screen.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Two columns of 200-wide controls, 24 pixels apart.
        int left = this.f_96543_ / 2 - 205;
        // With a width of 480, left is 35 and right is 245, so the columns span 35–235 and 245–445
        // with a 10-pixel gap centred on 240.
        int right = this.f_96543_ / 2 + 5;

        this.m_142416_(toggleButton(left, 32, "pop_up_emotes.config.isEnabled", ClientConfig.isEnabled));
        this.m_142416_(toggleButton(right, 32, "pop_up_emotes.config.lowNetworkUsage", ClientConfig.lowNetworkUsage));
        this.m_142416_(toggleButton(left, 56, "pop_up_emotes.config.brightEmotes", ClientConfig.brightEmotes));
        this.m_142416_(toggleButton(right, 56, "pop_up_emotes.config.ignoreSun", ClientConfig.ignoreSun));

        // The slider ranges are those of the spec in ClientConfig.
        this.m_142416_(new ConfigSlider(left, 80, "pop_up_emotes.config.emoteScale", ClientConfig.emoteScale, 0.5, 1.5));
        this.m_142416_(new ConfigSlider(right, 80, "pop_up_emotes.config.emoteVerticalOffset", ClientConfig.emoteVerticalOffset, -1.0, 1.0));
        this.m_142416_(new ConfigSlider(left, 104, "pop_up_emotes.config.myEmoteVerticalOffset", ClientConfig.myEmoteVerticalOffset, -1.0, 1.0));

        // The bottom row sits 28 pixels above the lower edge, with two 100-wide buttons at width/2
        // - 155 and width/2 + 55.
        int btnY = this.f_96544_ - 28;

        this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.reset"), b -> {
            ClientConfig.resetToDefault();
            // A fresh screen shows the restored values.
            this.f_96541_.m_91152_(new ClientConfigScreen(parent));
        }).m_252987_(this.f_96543_ / 2 - 155, btnY, 100, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.done"), b -> this.m_7379_())
                .m_252987_(this.f_96543_ / 2 + 55, btnY, 100, 20).m_253136_());
    }

    /**
     * The label is built from the value at creation. Each click inverts the value and then
     * rebuilds the label from what was stored, so the text and the config agree.
     */
    private static Button toggleButton(int x, int y, String key, ForgeConfigSpec.BooleanValue value) {
        return Button.m_253074_(toggleText(key, value.get()), b -> {
            value.set(!value.get());
            b.m_93666_(toggleText(key, value.get()));
        }).m_252987_(x, y, 200, 20).m_253136_();
    }

    private static Component toggleText(String key, boolean on) {
        return Component.m_237115_(key).m_130946_(": ").m_7220_(Component.m_237115_(on ? "pop_up_emotes.ui.on" : "pop_up_emotes.ui.off"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Saves, which reloads the config and applies its values, then returns to the parent, or
     * closes the screen where there is none.
     */
    @Override
    public void m_7379_() {
        // Saving comes before the screen switch, so values set by the controls reach the file
        // whichever screen is shown next.
        ClientConfig.SPEC.save();
        this.f_96541_.m_91152_(parent);
    }

    /**
     * Keeps the slider position in 0..1 and maps it linearly onto min..max. One override rebuilds
     * the label from current() and the other stores current(), so the shown and stored numbers are
     * the same.
     */
    private static class ConfigSlider extends AbstractSliderButton {
        private final String key;
        private final ForgeConfigSpec.DoubleValue configValue;
        private final double min;
        private final double max;

        ConfigSlider(int x, int y, String key, ForgeConfigSpec.DoubleValue configValue, double min, double max) {
            // The starting position is the value's share of the range: emoteScale 1.0 on 0.5..1.5
            // gives (1.0 - 0.5) / 1.0 = 0.5, the middle.
            super(x, y, 200, 20, Component.m_237119_(), (configValue.get() - min) / (max - min));
            this.key = key;
            this.configValue = configValue;
            this.min = min;
            this.max = max;
            // The label is set here because key, min and max are still unset while the superclass
            // constructor runs.
            m_5695_();
        }

        /** The slider position mapped onto the range, rounded to hundredths. */
        private double current() {
            // With range -1..1 and position 0.6234: -1 + 0.6234 × 2 = 0.2468, which times 100
            // rounds to 25, giving 0.25.
            return Math.round((min + f_93577_ * (max - min)) * 100) / 100.0;
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237115_(key).m_130946_(": " + current()));
        }

        @Override
        protected void m_5697_() {
            configValue.set(current());
        }
    }
}
