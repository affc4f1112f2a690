// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.gui.components.events;

/** Something that takes mouse and keyboard input; every handler returns whether it used the input. */
public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    default void m_93692_(boolean focused) {
    }
}
