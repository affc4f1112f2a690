/*
 * Starts a game in a temporary folder whose client, server and blacklist files are written
 * beforehand with out-of-range and malformed entries. It then checks how the files are rewritten
 * on disk and which values the renderer, pack managers and chunk schedulers end up with. It also
 * checks how edits made to the files while the game runs are picked up on the next tick, and how
 * emote sounds are stored under the SHA-1 of each URL. The test marked Order(1) runs before the
 * unmarked ones, so it sees the startup state before later tests edit the files.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.valtetor.popupemotes.client.ClientEmoteChunkScheduler;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.UseEmoteToServerPacket;
import io.github.valtetor.popupemotes.server.ServerEmoteChunkScheduler;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Console;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConfigTest {
    /**
     * JUnit fills this once for the class before startGame runs, so the config and saves folders
     * live under a fresh directory.
     */
    @TempDir
    static Path gameDir;

    static MinecraftServer server;

    static String run(String line) {
        return Console.execute(line);
    }

    static final String CLIENT = "config/pop_up_emotes-client.toml", CLIENT_BL = "config/pop_up_emotes-client-blacklist.toml",
            SERVER = "saves/world/serverconfig/pop_up_emotes-server.toml",
            SERVER_BL = "saves/world/serverconfig/pop_up_emotes-server-blacklist.toml";

    static String read(String file) {
        try {
            return Files.readString(gameDir.resolve(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(String file, String text) {
        try {
            // Creates the parent folders first, since config and serverconfig do not exist before
            // the game first starts.
            Path path = Files.createDirectories(gameDir.resolve(file).getParent()).resolve(Path.of(file).getFileName());
            Files.writeString(path, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Computed with HexFormat rather than Util.sha1, so a matching key shows that both produce the
     * same lowercase hex.
     */
    static String sha1(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    /** Started as GameTestBase does, but with the owner's edits on disk first. */
    @BeforeAll
    static void startGame() {
        // emoteScale 9.0 and maxEmoteAmount 1000 are outside their ranges, and the url list holds
        // an empty entry. The file is expected back with 1.0, 64 and an empty list, while
        // brightEmotes and maxPackSizeMB 2 survive.
        write(CLIENT, "[visual]\nbrightEmotes = true\nemoteScale = 9.0\n[data]\nmaxEmoteAmount = 1000\nmaxPackSizeMB = 2\n"
                + "[custom_emote_urls]\ncustomEmoteUrls = [\"\", \"http://127.0.0.1/a.png\"]\n");
        // moderatorPermissionLevel 9 and maxPacketsPerTick 99 are expected back as 3 and 4.
        // allowImagePacks, maxPackSizeMB 2 and the per-player value 5 are kept.
        write(SERVER, "[misc]\nmoderatorPermissionLevel = 9\n[data]\nallowUrlPacks = false\nallowImagePacks = true\n"
                + "maxPacketsPerTick = 99\nmaxPacketsPerTickPerPlayer = 5\nmaxPackSizeMB = 2\n");
        // A list holding Bob and a blank entry is expected back as an empty list.
        write(SERVER_BL, "[blacklist]\nblacklist = [\"Bob\", \" \"]\n");
        server = Main.start(gameDir);
    }

    @Test
    @Order(1)
    void configsWrittenReadAndApplied() {
        String c = read(CLIENT), s = read(SERVER);
        assertTrue(c.startsWith("#Pop-up Emotes Client Config\n[mod]\n\tisEnabled = true") && c.contains("brightEmotes = true")
                && c.contains("#Range: 0.5 ~ 1.5\n\temoteScale = 1.0\n") && c.contains("maxEmoteAmount = 64\n")
                && c.contains("maxPackSizeMB = 2\n") && c.contains("customEmoteUrls = []"));
        assertTrue(s.startsWith("#Pop-up Emotes Server Config\n[misc]") && s.contains("moderatorPermissionLevel = 3\n")
                && s.contains("allowImagePacks = true\n") && s.contains("maxPacketsPerTick = 4\n") && s.contains("maxEmoteAmount = 64\n"));
        assertTrue(read(CLIENT_BL).startsWith("#Pop-up Emotes Blacklist\n") && read(CLIENT_BL).contains("blacklist = []"));
        assertTrue(read(SERVER_BL).startsWith("#Pop-up Emotes Server-side Blacklist\n") && read(SERVER_BL).contains("blacklist = []"));

        assertTrue(EmoteRenderer.brightEmotes);
        assertEquals(1f, EmoteRenderer.emoteScale);
        assertEquals(64, ClientEmotePacksManager.MAX_PACK_EMOTE_AMOUNT);
        // 2 << 20 is 2097152, the 2 MB from both files in bytes.
        assertEquals(2 << 20, ClientEmotePacksManager.MAX_PACK_SIZE_BYTES);
        assertEquals(2 << 20, ServerEmotePacksManager.MAX_PACK_SIZE_BYTES);
        assertEquals(5, ServerEmoteChunkScheduler.maxPacketsPerTickPerPlayer);
        // The URL-off, image-on setting shows up as mode 2 in what Alex was sent.
        assertTrue(run("outbox Alex").contains("EmotePackModeToClientPacket mode=2"));
    }

    @Test
    void handEditedFilesFollowedOnReload() {
        // Edited while the game runs: emoteScale 1.25 is taken as is, and lowNetworkUsage true
        // brings the client scheduler down to one packet per tick. maxEmoteAmount 7 is below the
        // range, so the file is rewritten with 64.
        write(CLIENT, read(CLIENT).replace("emoteScale = 1.0", "emoteScale = 1.25")
                .replace("lowNetworkUsage = false", "lowNetworkUsage = true").replace("maxEmoteAmount = 64", "maxEmoteAmount = 7"));
        // maxPackSizeMB 300 is capped, becoming 128 both in memory and on disk.
        write(SERVER, read(SERVER).replace("maxPackSizeMB = 2", "maxPackSizeMB = 300").replace("PerPlayer = 5", "PerPlayer = 3"));
        write(SERVER_BL, "[blacklist]\nblacklist = [\"Alex\"]\n");
        run("tick");
        assertEquals(1.25f, EmoteRenderer.emoteScale);
        assertEquals(1, ClientEmoteChunkScheduler.maxPacketsPerTick);
        assertTrue(read(CLIENT).contains("maxEmoteAmount = 64\n"));
        assertEquals(128 << 20, ServerEmotePacksManager.MAX_PACK_SIZE_BYTES);
        assertTrue(read(SERVER).contains("maxPackSizeMB = 128\n"));
        assertEquals(3, ServerEmoteChunkScheduler.maxPacketsPerTickPerPlayer);

        ServerPlayer alex = server.m_6846_().getPlayerByName("Alex");
        NetworkHandler.INSTANCE.receiveOnServer(alex, new UseEmoteToServerPacket("pop_up_emotes:textures/emotes/a_emote1.png", alex.m_20148_(), "default", 0f));
        run("tick");
        // Blacklisting Alex through the file alone makes the server answer Alex's next emote with
        // a blocked message.
        assertTrue(alex.chat().get(alex.chat().size() - 1).contains("blocked"));
    }

    @Test
    void soundsMap() throws Exception {
        String a = "http://127.0.0.1/a.png", b = "http://127.0.0.1/b.png", other = "http://127.0.0.1/c.png";
        ClientConfig.customEmoteUrls.set(List.of(a, b));
        // saveSounds writes a "sha1:sound" entry for each URL in its map, including one missing
        // from customEmoteUrls. Yet lookups give null for that unlisted URL and for b, which has
        // no entry.
        ClientConfig.saveSounds(Map.of(a, "cheerful", other, "shock"));
        assertTrue(read(CLIENT).contains(sha1(a) + ":cheerful") && read(CLIENT).contains(sha1(other) + ":shock"));
        assertEquals("cheerful", ClientConfig.getEmoteSound(a));
        assertNull(ClientConfig.getEmoteSound(b));
        assertNull(ClientConfig.getEmoteSound(other));

        // An entry with an extra field (sad:x) and a bare hash with no sound are both ignored,
        // while the well-formed sleepy entry for b is used.
        write(CLIENT, read(CLIENT).replaceAll("emoteSounds = \\[.*]", "emoteSounds = [\"" + sha1(a) + ":sad:x\", \""
                + sha1(b) + "\", \"" + sha1(b) + ":sleepy\"]"));
        run("tick");
        assertNull(ClientConfig.getEmoteSound(a));
        assertEquals("sleepy", ClientConfig.getEmoteSound(b));
    }
}
