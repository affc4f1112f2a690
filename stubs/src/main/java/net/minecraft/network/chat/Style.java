// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

/** Formats and click event of a component; immutable. */
public final class Style {
    public static final Style f_131099_ = new Style(EnumSet.noneOf(ChatFormatting.class), null);

    /**
     * Only formats and a click event are kept; Minecraft's Style also carries colour, hover event,
     * insertion text and font.
     */
    private final Set<ChatFormatting> formats;
    private final ClickEvent clickEvent;

    private Style(Set<ChatFormatting> formats, ClickEvent clickEvent) {
        this.formats = formats;
        this.clickEvent = clickEvent;
    }

    public Style m_131142_(ClickEvent event) {
        return new Style(formats, event);
    }

    Style withFormat(ChatFormatting format) {
        EnumSet<ChatFormatting> set = formats.isEmpty() ? EnumSet.noneOf(ChatFormatting.class) : EnumSet.copyOf(formats);
        set.add(format);
        return new Style(set, clickEvent);
    }

    Style merge(Style other) {
        Style s = new Style(formats, other.clickEvent != null ? other.clickEvent : clickEvent);
        for (ChatFormatting f : other.formats) s = s.withFormat(f);
        return s;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
