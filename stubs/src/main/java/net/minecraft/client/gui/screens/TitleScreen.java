// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** The title screen; the stand-in draws no vanilla buttons on it. */
public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.m_237113_("Minecraft"));
    }
}
