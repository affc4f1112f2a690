// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A scrolling list spanning x 0..width and y top..bottom. Row i spans
 * [top + i * itemHeight - scroll, top + (i + 1) * itemHeight - scroll), m_5759_() wide and centred;
 * an entry is drawn with height itemHeight - 4. A click on a row (left of the scrollbar) selects
 * that entry and goes to it; release, keys and characters go to the selected entry.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements GuiEventListener, Renderable {
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;

    protected int f_93388_;
    protected final int y0;
    protected final int y1;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        this.f_93388_ = width;
        this.y0 = top;
        this.y1 = bottom;
        this.itemHeight = itemHeight;
    }

    public List<E> m_6702_() {
        return children;
    }

    public int m_7085_(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public boolean m_239045_(E entry) {
        boolean removed = children.remove(entry);
        if (selected == entry) selected = null;
        m_93410_(scrollAmount);
        return removed;
    }

    public E m_93511_() {
        return selected != null && children.contains(selected) ? selected : null;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public int m_5759_() {
        return 220;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    public int getRowLeft() {
        return f_93388_ / 2 - m_5759_() / 2;
    }

    public int getRowTop(int index) {
        return y0 + index * itemHeight - (int) scrollAmount;
    }

    public double getScrollAmount() {
        return scrollAmount;
    }

    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, m_93518_()));
    }

    public int m_93518_() {
        return Math.max(0, children.size() * itemHeight - (y1 - y0));
    }

    /** The entry whose row is under the point, or null. */
    public E entryAt(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseY < y0 || mouseY >= y1 || mouseX < left || mouseX >= left + m_5759_() || mouseX >= m_5756_()) return null;
        int index = (int) Math.floor((mouseY - y0 + scrollAmount) / itemHeight);
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        E entry = entryAt(mouseX, mouseY);
        if (entry == null) return false;
        // In Minecraft the entry's own mouseClicked decides and selection is up to the entry; this
        // stub selects for any button and ignores what the entry returns.
        setSelected(entry);
        entry.m_6375_(mouseX, mouseY, button);
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        E entry = m_93511_();
        return entry != null && entry.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        E entry = m_93511_();
        if ((keyCode == KEY_DOWN || keyCode == KEY_UP) && !children.isEmpty()) {
            int i = entry == null ? 0 : children.indexOf(entry) + (keyCode == KEY_DOWN ? 1 : -1);
            setSelected(children.get(Math.max(0, Math.min(children.size() - 1, i))));
            return true;
        }
        return entry != null && entry.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        E entry = m_93511_();
        return entry != null && entry.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = getRowLeft();
        int rowWidth = m_5759_();
        E hovered = entryAt(mouseX, mouseY);
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight <= y0 || top >= y1) continue;
            E entry = children.get(i);
            // Minecraft draws the selected row as an outlined box, lighter when the list is
            // focused; this stub fills it flat grey.
            if (entry == selected) graphics.fill(left, top, left + rowWidth, top + itemHeight - 2, 0xFF808080);
            entry.m_6311_(graphics, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
        }
        int maxScroll = m_93518_();
        if (maxScroll > 0) {
            int view = y1 - y0;
            int thumb = Math.max(32, Math.min(view, view * view / (children.size() * itemHeight)));
            int thumbTop = y0 + (int) (scrollAmount * (view - thumb) / maxScroll);
            graphics.fill(m_5756_(), thumbTop, m_5756_() + 6, thumbTop + thumb, 0xFF808080);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component m_142172_();
    }
}
