/*
 * Clicks through the mod's screens at fixed screen coordinates, then checks the frame dump, the
 * open screen and the saved config. restore() runs after each test: it resets the enable,
 * placement and offset settings of the mod button and closes any open screen, so tests in this
 * class do not see each other's settings. The My Emotes test serves one PNG from a local HTTP
 * server, so one URL row can load a preview while another fails.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.github.valtetor.popupemotes.client.ClientEmoteChunkScheduler;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.client.gui.ClientConfigScreen;
import io.github.valtetor.popupemotes.client.gui.MyEmotesScreen;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScreensTest extends GameTestBase {

    static Screen screen() {
        return Minecraft.m_91087_().f_91080_;
    }

    static String frame() {
        return run("frame");
    }

    static void click(int x, int y) {
        run("click " + x + " " + y);
    }

    @AfterEach
    void restore() {
        ClientConfig.isEnabled.set(true);
        ClientConfig.moveModButtonToSettings.set(false);
        ClientConfig.modButtonOffsetX.set(0);
        ClientConfig.modButtonOffsetY.set(0);
        run("screen close");
    }

    @Test
    void modButton() {
        String icon = "blit pop_up_emotes:textures/gui/mod_button.png ";
        // With offsets 3 and 2, the title-screen icon is drawn at 117, 217.
        ClientConfig.modButtonOffsetX.set(3);
        ClientConfig.modButtonOffsetY.set(2);
        run("screen title");
        assertTrue(frame().contains(icon + "117 217 20 20"));
        click(120, 220); // the mod button
        assertTrue(screen() instanceof MyEmotesScreen);
        click(287, 226); // Done
        assertTrue(screen() instanceof TitleScreen);

        // With the button moved to the options screen, it is no longer drawn on the title screen,
        // and Done in My Emotes returns to the options screen.
        ClientConfig.moveModButtonToSettings.set(true);
        run("screen title");
        assertFalse(frame().contains(icon));
        run("screen options");
        assertTrue(frame().contains(icon + "94 209 20 20"));
        click(100, 215);
        click(287, 226);
        assertTrue(screen() instanceof OptionsScreen);

        // With the mod disabled, the options screen draws no button.
        ClientConfig.isEnabled.set(false);
        run("screen options");
        assertFalse(frame().contains(icon));
    }

    @Test
    void myEmotes() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
        // Port 0 lets the system pick a free port. Only /a.png answers 200 with the 32x32
        // transparent PNG; every other path gets 404 with no body.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            boolean ok = ex.getRequestURI().getPath().equals("/a.png");
            ex.sendResponseHeaders(ok ? 200 : 404, ok ? png.size() : -1);
            if (ok) ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/", good = base + "a.png", bad = base + "b.png";
        // The preview texture name contains the good URL's hash, so its appearance in a blit line
        // shows that this URL has loaded.
        String preview = "blit minecraft:dynamic/emote_config_scr" + good.hashCode() + "_";
        try {
            ClientConfig.customEmoteUrls.set(List.of(good));
            run("/popupemotes myemotes");
            tickUntil(() -> frame().contains(preview));

            Minecraft.m_91087_().f_91068_.m_90911_(" " + good + " ");
            click(95, 226); // Paste
            click(40, 226); // Add URL, then edit the new row
            // A frame is drawn between the clicks so the next click lands on the newly added row.
            frame();
            click(100, 94);
            for (int i = 0; i < 37; i++) run("press 259");
            run("type " + bad);
            click(40, 226); // Add URL, then delete the new row
            frame();
            click(260, 120);
            String f = frame();
            // Three rows remain, the bad URL ends a line, and no row shows "example".
            assertTrue(f.contains(" " + bad + "\n") && !f.contains("example") && f.contains("3/64 Emotes"));

            click(300, 42); // sound of row 1
            List<String> sounds = ModSounds.EMOTE_SOUNDS.keySet().stream().toList();
            // The expected sound is the one after default in key order, wrapping to the first when
            // default is last.
            String sound = sounds.get((sounds.indexOf("default") + 1) % sounds.size());
            var played = Minecraft.m_91087_().m_91106_().played();
            // The last played sound must be that one, under the mod's namespace.
            assertEquals("pop_up_emotes:" + sound, played.get(played.size() - 1).getLocation().toString());

            click(200, 226); // Reload & Save
            // Saving keeps exactly the two URLs, in row order and without padding, and stores the
            // chosen sound for the good URL.
            assertEquals(List.of(good, bad), ClientConfig.customEmoteUrls.get());
            assertEquals(sound, ClientConfig.getEmoteSound(good));
            tickUntil(() -> {
                String fr = frame();
                // After the reload, the bad URL's row shows the invalid marker and the counters
                // read 2 emotes and 0 MB.
                return fr.contains(preview) && fr.contains("blit pop_up_emotes:textures/gui/invalid.png 335 59 22 22")
                        && fr.contains("2/64 Emotes") && fr.contains("0/128 MB");
            });
            // Done on the config screen returns to My Emotes, which shows the preview again; Done
            // there closes to no screen.
            click(377, 226); // Config, then Done back to My Emotes
            click(318, 222);
            tickUntil(() -> frame().contains(preview));
            click(287, 226);
            assertNull(screen());
        } finally {
            // Stops the local server even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    void clientConfigScreen() throws Exception {
        run("/popupemotes config");
        click(108, 66); // Bright Emotes
        click(156, 90); // Emote Scale at 3/4
        click(318, 42); // Low Network Usage
        assertTrue(frame().contains("Bright Emotes: ON"));
        // Done closes the screen and applies the values: bright emotes on, scale 1.25, and 1 chunk
        // per tick under low network usage. The same three values are written to the client config
        // file.
        click(318, 222);
        assertNull(screen());
        assertTrue(EmoteRenderer.brightEmotes);
        assertEquals(1.25f, EmoteRenderer.emoteScale);
        assertEquals(1, ClientEmoteChunkScheduler.maxPacketsPerTick);
        String file = Files.readString(gameDir.resolve("config/pop_up_emotes-client.toml"));
        assertTrue(file.contains("brightEmotes = true") && file.contains("emoteScale = 1.25") && file.contains("lowNetworkUsage = true"));

        run("/popupemotes myemotes");
        click(377, 226); // Config
        assertTrue(screen() instanceof ClientConfigScreen);
        // Reset applies the defaults at once: bright emotes off, scale 1 and 2 chunks per tick.
        // Because the screen was opened from My Emotes, Done returns there.
        click(108, 222); // Reset
        assertTrue(frame().contains("Bright Emotes: OFF"));
        assertFalse(EmoteRenderer.brightEmotes);
        assertEquals(1f, EmoteRenderer.emoteScale);
        assertEquals(2, ClientEmoteChunkScheduler.maxPacketsPerTick);
        click(318, 222);
        assertTrue(screen() instanceof MyEmotesScreen);
    }
}
