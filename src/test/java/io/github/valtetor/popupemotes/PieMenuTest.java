/*
 * Drives the emote pie overlay through console key, mouse and click commands, with the screen
 * centre at (213.5, 120). open() holds the emote key, and close() releases it over the centre so
 * nothing is sent. The selected slot is read from the overlay and the drawn emotes from blit lines
 * of a frame dump, so every mouse move is followed by a frame before anything is read. Tests cover
 * sending on release, slot angle and radius, the server disabling custom packs, and paging with
 * clicks that never reach the game.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.client.gui.EmotePieOverlay;
import io.github.valtetor.popupemotes.network.ClientPacketHandler;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.CustomPacksDisabledToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmoteUsedToClientPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class PieMenuTest extends GameTestBase {
    private static final String EMOTES = "pop_up_emotes:textures/emotes/";

    private static void open() {
        run("key key.pop_up_emotes.emote down");
        run("tick");
    }

    /** Cursor to the centre (no slot), then the key released: nothing is sent. */
    private static void close() {
        run("mouse 213.5 120");
        run("frame");
        run("key key.pop_up_emotes.emote up");
        run("tick");
    }

    private static String slotAt(double x, double y) {
        run("mouse " + x + " " + y);
        run("frame");
        String id = EmotePieOverlay.selectedEmoteId();
        // Strips the shared texture prefix, leaving names such as a_emote3.png; null when no slot
        // is selected.
        return id == null ? null : id.substring(EMOTES.length());
    }

    /** The emote textures a frame drew in the pie, in slot order. */
    private static List<String> emotesDrawn(String frame) {
        return frame.lines().filter(l -> l.startsWith("blit " + EMOTES))
                .map(l -> l.substring(5 + EMOTES.length(), l.indexOf(".png"))).toList();
    }

    @Test
    void releasingTheKeyOverASlotSendsItsEmote() {
        // This offset must arrive as the packet's height offset; it is set back to 0.0 at the end.
        ClientConfig.myEmoteVerticalOffset.set(0.25);
        List<Object> alexBox = server.m_6846_().getPlayerByName("Alex").outbox();
        alexBox.clear();
        open();
        assertTrue(run("frame").contains("blit " + EMOTES + "a_emote3.png"));
        // Fifty pixels straight below the centre selects the third slot.
        run("mouse 213.5 170");
        run("frame");
        run("key key.pop_up_emotes.emote up");
        // Releasing the key sends the emote, which the server forwards to Alex.
        tickUntil(() -> alexBox.stream().anyMatch(m -> m instanceof EmoteUsedToClientPacket));
        EmoteUsedToClientPacket used = (EmoteUsedToClientPacket) alexBox.stream()
                .filter(m -> m instanceof EmoteUsedToClientPacket).findFirst().get();
        assertEquals(EMOTES + "a_emote3.png", used.emoteId);
        assertEquals("default", used.soundId);
        assertEquals(0.25f, used.heightOffset);
        assertEquals(server.m_6846_().getPlayerByName("Dev").m_20148_(), used.userUUID);
        tickUntil(() -> EmoteRenderer.isEmoteActive(EMOTES + "a_emote3.png"));
        // The overlay closes on release.
        assertFalse(EmotePieOverlay.isActive());
        ClientConfig.myEmoteVerticalOffset.set(0.0);
    }

    @Test
    void cursorAngleSelectsTheSlotOutsideTheDeadZone() {
        open();
        // Slots run clockwise from the right in 45-degree sectors, slot k centred at (k - 1) × 45
        // degrees with y growing downwards. Right is slot 1, down slot 3, left slot 5 and up slot
        // 7, while (43.3, -25), at -30 degrees, is slot 8.
        assertEquals("a_emote1.png", slotAt(213.5 + 50, 120));
        assertEquals("a_emote3.png", slotAt(213.5, 170));
        assertEquals("a_emote5.png", slotAt(163.5, 120));
        assertEquals("a_emote7.png", slotAt(213.5, 70));
        assertEquals("a_emote8.png", slotAt(213.5 + 43.3, 95));
        // Both points lie about 50 pixels out. (47, 17.1) is at about 20 degrees and stays in slot
        // 1, while (45.3, 21.1) is at about 25 degrees and crosses the 22.5-degree border into
        // slot 2.
        assertEquals("a_emote1.png", slotAt(213.5 + 47, 120 + 17.1));
        assertEquals("a_emote2.png", slotAt(213.5 + 45.3, 120 + 21.1));
        assertTrue(run("frame").contains("pie_slice.png 221 128 55 55"));
        // The selectable ring starts between 19 and 21 pixels from the centre and ends between 99
        // and 101; outside it no slot is selected.
        assertEquals("a_emote1.png", slotAt(213.5 + 21, 120));
        assertNull(slotAt(213.5 + 19, 120));
        assertEquals("a_emote1.png", slotAt(213.5 + 99, 120));
        assertNull(slotAt(213.5 + 101, 120));
        close();
    }

    @Test
    void customPacksDisabledByTheServerSelectDefaultEmotes() {
        // An unusable URL serves as the custom pack; after the server's disable packet, the pie
        // must still offer the default emotes.
        ClientConfig.customEmoteUrls.set(List.of("invalid"));
        ServerPlayer dev = server.m_6846_().getPlayerByName("Dev");
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> dev), new CustomPacksDisabledToClientPacket());
        open();
        tickUntil(() -> !ClientEmotePacksManager.downloadingLocalPlayerUrls);
        assertEquals("a_emote3.png", slotAt(213.5, 170));
        close();
        // Resets the static client state touched here so other tests in this class start from
        // defaults.
        ClientConfig.customEmoteUrls.set(List.of());
        ClientPacketHandler.customPacksDisallowed = false;
        ClientEmotePacksManager.lastDownloadFailLocalUrls.clear();
    }

    @Test
    void clicksTurnPagesWithWrapAndNeverAttackOrUse() {
        open();
        assertEquals(List.of("a_emote1", "a_emote2", "a_emote3", "a_emote4", "a_emote5", "a_emote6", "a_emote7", "a_emote8"),
                emotesDrawn(run("frame")));
        // A click at x 300 turns to the next page, and the click is not passed to the game as
        // input.
        run("click 300 120");
        String frame = run("frame");
        assertEquals("b_emote1", emotesDrawn(frame).get(0));
        assertFalse(frame.contains("input"), frame);
        // Two clicks with the extra argument 1 go back two pages, from the second page to the
        // first and then wrapping to the last, whose eighth slot is e_emote8.
        run("click 100 120 1");
        run("click 100 120 1");
        frame = run("frame");
        assertEquals("e_emote8", emotesDrawn(frame).get(7));
        assertFalse(frame.contains("input"), frame);
        // Going forward from the last page wraps to the first.
        run("click 300 120");
        assertEquals("a_emote1", emotesDrawn(run("frame")).get(0));
        // With the overflow set to 3, only three emotes are drawn on the first page.
        ClientPacketHandler.emotePackOverflow = 3;
        assertEquals(List.of("a_emote1", "a_emote2", "a_emote3"), emotesDrawn(run("frame")));
        GuiGraphics graphics = new GuiGraphics();
        // Fires the overlay post event on a fresh graphics object; the call on it afterwards is
        // expected to throw IllegalStateException.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(Minecraft.m_91087_().m_91268_(), graphics, 1f));
        assertThrows(IllegalStateException.class, graphics.m_280168_()::m_85849_);
        run("click 300 120");
        frame = run("frame");
        // The next page draws no emotes but still draws all eight slices.
        assertEquals(List.of(), emotesDrawn(frame));
        assertEquals(8, frame.lines().filter(l -> l.contains("pie_slice.png")).count());
        // -1 restores normal paging, and the click returns to the first page before the pie is
        // closed.
        ClientPacketHandler.emotePackOverflow = -1;
        run("click 100 120");
        close();
        // With the pie closed, both clicks reach the game as attack and use input.
        run("click 300 120");
        run("click 300 120 1");
        frame = run("frame");
        assertTrue(frame.contains("input attack") && frame.contains("input use"), frame);
    }
}
