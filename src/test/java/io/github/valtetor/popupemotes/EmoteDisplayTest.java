/*
 * Checks, on the Dev client, how an emote used by a player is drawn, timed and sounded. Each test
 * injects a use packet on the server with use(), then ticks until the console frame dump contains
 * a vertices line. That dump is kept in the shared static frame field: shown() refreshes it, and
 * shownPixels() and watch() parse it. Drawn pixels are compared with the source image. watch()
 * records each frame's alpha so it can be compared with the fade curve that lifetime() builds.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.EmoteDecodingTest;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.UseEmoteToServerPacket;
import io.github.valtetor.popupemotes.network.stc.EmoteUsedToClientPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

class EmoteDisplayTest extends GameTestBase {
    /**
     * Opaque ARGB colours, used both as GIF frame colours and as the expected first pixel of each
     * sampled frame.
     */
    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;
    private static String frame;

    /**
     * Hands the packet straight to the server handler as if the named player had sent it, carrying
     * that player's own UUID; offset becomes the packet's height offset.
     */
    private static void use(String player, String emoteId, String sound, float offset) {
        ServerPlayer p = server.m_6846_().getPlayerByName(player);
        NetworkHandler.INSTANCE.receiveOnServer(p, new UseEmoteToServerPacket(emoteId, p.m_20148_(), sound, offset));
    }

    /**
     * Stores the dump in frame as a side effect, so shownPixels() and watch() only see a frame
     * after this has been called.
     */
    private static boolean shown() {
        frame = run("frame");
        return frame.contains("\nvertices ");
    }

    /** Puts a resource of the "forge" mod on the classpath (the test classes folder); returns its id. */
    private static ResourceLocation addonResource(String path, byte[] bytes) throws Exception {
        // Resolves against the code source location of the test classes, so the file lands under
        // assets/forge on the classpath and is found under the forge:path id returned below.
        Path file = Path.of(EmoteDisplayTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("assets/forge/" + path);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        return ResourceLocation.fromNamespaceAndPath("forge", path);
    }

    /** The ARGB pixels of the texture drawn in the last frame. */
    private static int[] shownPixels() {
        // The texture id is the text inside the first parentheses after the vertices line.
        int start = frame.indexOf('(', frame.indexOf("\nvertices ")) + 1;
        String texture = frame.substring(start, frame.indexOf(')', start));
        NativeImage img = Minecraft.m_91087_().m_91097_().registered().get(ResourceLocation.parse(texture)).getPixels();
        int[] px = new int[img.m_84982_() * img.m_85084_()];
        for (int i = 0; i < px.length; i++) {
            int p = img.getPixelRGBA(i % img.m_84982_(), i / img.m_84982_());
            // Swaps the bytes at bits 0-7 and 16-23 while keeping alpha and green, so the values
            // compare directly with BufferedImage.getRGB in pixels(); for example 0xFF0000FF
            // becomes 0xFFFF0000.
            px[i] = (p & 0xFF00FF00) | ((p >> 16) & 0xFF) | ((p & 0xFF) << 16);
        }
        return px;
    }

    private static int[] pixels(BufferedImage img) {
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    /** Ticks until Alex's emote has come and gone: its alpha and first pixel each frame; name tag hidden meanwhile. */
    private static List<String> watch(List<Integer> colours) {
        tickUntil(EmoteDisplayTest::shown);
        List<String> alphas = new ArrayList<>();
        do {
            assertFalse(frame.contains("nametag Alex"), frame);
            // (?s) lets .* span lines, so the whole dump is replaced by the alpha value captured
            // from the vertices line.
            alphas.add(frame.replaceAll("(?s).*\nvertices [^\n]* alpha=(\\S+) .*", "$1"));
            colours.add(shownPixels()[0]);
            // One tick per loop pass, before the condition dumps the next frame, gives exactly one
            // sample per tick.
            run("tick");
        } while (shown());
        // Once the emote has gone, the name tag is drawn again.
        assertTrue(frame.contains("nametag Alex"), frame);
        return alphas;
    }

    private static List<String> lifetime(int ticks) {
        // Four fade-in steps, ticks - 9 full-alpha frames and four fade-out steps give ticks - 1
        // entries; lifetime(50) has 49. A value of ticks below 9 makes nCopies throw.
        List<String> alphas = new ArrayList<>(List.of("0.20", "0.40", "0.60", "0.80"));
        alphas.addAll(Collections.nCopies(ticks - 9, "1.00"));
        alphas.addAll(List.of("0.80", "0.60", "0.40", "0.20"));
        return alphas;
    }

    @Test
    void alexsEmoteShowsAboveAlexOnDevsClient() {
        // Cleared so the check below sees only what this use forwards to Alex.
        List<Object> alexBox = server.m_6846_().getPlayerByName("Alex").outbox();
        alexBox.clear();
        use("Alex", DefaultEmoteIds.B_EMOTE_2, "sadness", 0.5f);
        tickUntil(EmoteDisplayTest::shown);
        assertTrue(alexBox.stream().anyMatch(m -> m instanceof EmoteUsedToClientPacket u
                && u.emoteId.equals(DefaultEmoteIds.B_EMOTE_2)), alexBox.toString());
        Player alex = Minecraft.m_91087_().f_91073_.m_46003_(server.m_6846_().getPlayerByName("Alex").m_20148_());
        // The expected height is the sum of the two Alex values plus 1.0, formatted to two
        // decimals and bounded by spaces so it matches a whole field of the dump.
        String y = String.format(Locale.ROOT, " %.2f ", alex.m_20186_() + alex.m_20206_() + 1.0);
        assertTrue(frame.contains("count=4") && frame.contains(y), frame);
        assertTrue(frame.matches("(?s).*\nsound pop_up_emotes:sadness .* at " + String.format(Locale.ROOT, "%.2f %.2f %.2f",
                alex.m_20185_(), alex.m_20186_(), alex.m_20189_()) + ".*"), frame);
        // Alex's name tag is not drawn while the emote is up, and returns once it has gone.
        assertFalse(frame.contains("nametag Alex"), frame);
        tickUntil(() -> !shown());
        assertTrue(frame.contains("nametag Alex"), frame);
    }

    @Test
    void defaultAndAddonEmotesShowFromTheirResources() throws Exception {
        // The configured default-emote count must match both the built-in pack list and the loaded
        // default emotes.
        assertEquals(ClientConfig.resourcePackEmoteAmount.get(), ClientEmotePacksManager.DEFAULT_EMOTE_PACK.length);
        assertEquals(ClientConfig.resourcePackEmoteAmount.get(), ClientEmotePacksManager.getDefaultEmotes().size());
        use("Alex", DefaultEmoteIds.D_EMOTE_6, "default", 0f);
        tickUntil(EmoteDisplayTest::shown);
        assertArrayEquals(pixels(ImageIO.read(getClass().getResource("/assets/pop_up_emotes/textures/emotes/d_emote6.png"))), shownPixels());
        tickUntil(() -> !shown());
        // A 6x3 image that is fully transparent except one opaque pixel at (1, 2), so a wrong size
        // or orientation changes the compared array.
        BufferedImage img = new BufferedImage(6, 3, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(1, 2, 0xFF2080C0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ClientEmotePacksManager.registerAddonEmote(addonResource("textures/emotes/addon.png", png.toByteArray()));
        use("Alex", "forge:textures/emotes/addon.png", "default", 0f);
        tickUntil(EmoteDisplayTest::shown);
        assertArrayEquals(pixels(img), shownPixels());
        // The addon is tracked as active under the same string as its resource id.
        assertTrue(EmoteRenderer.isEmoteActive("forge:textures/emotes/addon.png"));
        tickUntil(() -> !shown());
    }

    @Test
    void emotePopsInHoldsFadesOutAndGoesAfterItsLifetime() throws Exception {
        // Called only for its effect; the returned list is not used.
        ClientEmotePacksManager.getDefaultEmotes();
        use("Alex", DefaultEmoteIds.A_EMOTE_4, "default", 0f);
        // A default emote lasts 50 ticks, so 49 alpha samples are expected.
        assertEquals(lifetime(50), watch(new ArrayList<>()));
        ResourceLocation gif = addonResource("textures/emotes/anim.gif", EmoteDecodingTest.gif(0,
                new int[] {0, 0, 4, 4, RED, 10, 0}, new int[] {0, 0, 4, 4, GREEN, 10, 0}, new int[] {0, 0, 4, 4, BLUE, 280, 0}));
        ClientEmotePacksManager.registerAddonEmote(gif);
        use("Alex", gif.toString(), "default", 0f);
        List<Integer> colours = new ArrayList<>();
        // The animated addon lasts 60 ticks; among the first five samples the first colour appears
        // once and the next two twice each.
        assertEquals(lifetime(60), watch(colours));
        assertEquals(List.of(RED, GREEN, GREEN, BLUE, BLUE), colours.subList(0, 5));
    }

    @Test
    void ownEmoteIsHiddenInFirstPersonOnly() {
        // Dev is the local player, so the wait checks the renderer state instead of the frame,
        // which draws nothing in first person.
        use("Dev", DefaultEmoteIds.A_EMOTE_5, "default", 0f);
        tickUntil(() -> EmoteRenderer.isEmoteActive(DefaultEmoteIds.A_EMOTE_5));
        assertFalse(shown(), frame);
        // Switching the camera shows the emote in the very next frame, without a tick.
        Minecraft.m_91087_().f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertTrue(shown(), frame);
        // Set back to first person so later tests in this class start from it.
        Minecraft.m_91087_().f_91066_.setCameraType(CameraType.FIRST_PERSON);
        tickUntil(() -> !EmoteRenderer.isEmoteActive(DefaultEmoteIds.A_EMOTE_5));
    }
}
