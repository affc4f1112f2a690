/*
 * Screen listing the players from this.f_96541_.m_91403_().m_105142_(), sorted by lower-cased name
 * and skipping the name that matches f_91074_. Each row has a button that adds or removes that
 * name in ClientBlacklistConfig.blacklist and saves the config at once. Two fixed buttons sit
 * below the list: one saves an empty blacklist, the other passes parent to f_96541_.m_91152_. Rows
 * own their toggle button, so they forward clicks to it and reposition it on each draw.
 */
package io.github.valtetor.popupemotes.client.gui;

import io.github.valtetor.popupemotes.client.ClientBlacklistConfig;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class BlacklistScreen extends Screen {

    private final Screen parent;
    private PlayerList playerList;

    public BlacklistScreen(Screen parent) {
        super(Component.m_237115_("pop_up_emotes.ui.blacklist_screen"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Per the top, bottom and itemHeight parameters, the list spans y 40 to height - 40 with
        // 24-pixel rows. refreshPlayers fills it before it is passed to m_142416_.
        playerList = new PlayerList(this.f_96541_, this.f_96543_, this.f_96544_, 40, this.f_96544_ - 40, 24);
        refreshPlayers();
        this.m_142416_(playerList);

        // Both bottom buttons are 100 wide at height - 28. With width 400, unblock-all spans x 45
        // to 145 and done spans 255 to 355.
        this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.done"), button ->
            this.f_96541_.m_91152_(parent))
            .m_252987_(this.f_96543_ / 2 + 55, this.f_96544_ - 28, 100, 20)
            .m_253136_());

        // Add Reset Button to clear blocked players
        this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.unblock_all"), button -> {
            ClientBlacklistConfig.setBlacklist(List.of());
            ClientBlacklistConfig.SPEC.save();
            this.m_7379_();
        }).m_252987_(this.f_96543_ / 2 - 155, this.f_96544_ - 28, 100, 20).m_253136_());
    }

    private void refreshPlayers() {
        // Cleared first so that repeated calls don't duplicate rows.
        playerList.m_6702_().clear();

        // The list stays empty when f_96541_ or its m_91403_() is null.
        if (this.f_96541_ != null && this.f_96541_.m_91403_() != null) {
            this.f_96541_.m_91403_().m_105142_().stream()
                    .sorted(Comparator.comparing(player -> player.m_105312_().getName().toLowerCase()))
                    .forEach(player -> {
                        // Names are sorted case-insensitively, but this skip test is
                        // case-sensitive.
                        if (!player.m_105312_().getName().equals(this.f_96541_.f_91074_.m_36316_().getName())) {
                            playerList.m_6702_().add(new PlayerEntry(player));
                        }
                    });
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The calls run in this order: m_280273_, then super, then f_96539_ is drawn at x = width
        // / 2, y = 8. The title is therefore painted after everything else.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
    }

    class PlayerList extends ObjectSelectionList<PlayerEntry> {
        public PlayerList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
            super(minecraft, width, height, top, bottom, itemHeight);
        }

        @Override
        public int m_5759_() { // Get row width
            // 260 fits the name at left + 4 and the 90-wide toggle at left + 160, which ends at
            // left + 250.
            return 260;
        }

        @Override
        protected int m_5756_() {
            return this.f_93388_ - 6;
        }
    }

    class PlayerEntry extends ObjectSelectionList.Entry<PlayerEntry> {
        private final PlayerInfo playerInfo;
        private final String playerName;
        private boolean blacklisted;
        /**
         * Not added to the screen; the entry forwards mouse events to it and sets its position in
         * m_6311_.
         */
        private final Button toggleButton;

        public PlayerEntry(PlayerInfo playerInfo) {
            this.playerInfo = playerInfo;
            this.playerName = playerInfo.m_105312_().getName();
            // Read once from the shared list. The label key follows it: unblock for a listed name,
            // block otherwise.
            this.blacklisted = ClientBlacklistConfig.blacklist.contains(this.playerName);

            this.toggleButton = Button.m_253074_(Component.m_237115_(this.blacklisted ? "pop_up_emotes.ui.unblock" : "pop_up_emotes.ui.block"), button ->
                    toggleBlacklist())
                    .m_252987_(0, 0, 90, 20)
                    .m_253136_();
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // The row does nothing itself on a click; its result is whatever toggleButton returns
            // for these coordinates.
            return toggleButton.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            return toggleButton.m_6348_(mouseX, mouseY, button);
        }

        private void toggleBlacklist() {
            // Edits ClientBlacklistConfig.blacklist in place, then flips the flag and relabels, so
            // the text colour and the button match the list.
            if (blacklisted) {
                ClientBlacklistConfig.blacklist.remove(playerName);
            } else {
                ClientBlacklistConfig.blacklist.add(playerName);
            }
            blacklisted = !blacklisted;
            toggleButton.m_93666_(Component.m_237115_(blacklisted ? "pop_up_emotes.ui.unblock" : "pop_up_emotes.ui.block"));
            saveBlacklist();
        }

        private void saveBlacklist() {
            // Passes setBlacklist a new list in natural String order, where uppercase letters sort
            // before lowercase, then saves SPEC.
            ClientBlacklistConfig.setBlacklist(ClientBlacklistConfig.blacklist.stream().sorted().toList());
            ClientBlacklistConfig.SPEC.save();
        }

        @Override
        public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean hovered, float partialTick) {
            Font font = BlacklistScreen.this.f_96541_.f_91062_;
            guiGraphics.m_280488_(font, playerName, left + 4, top + 6, blacklisted ? 0xFF5555 : 0xFFFFFF);

            // Set on every draw because left and top are supplied per call; the button is then
            // drawn at that spot.
            toggleButton.m_252865_(left + 160);
            toggleButton.m_253211_(top);
            toggleButton.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(playerName);
        }
    }
}
