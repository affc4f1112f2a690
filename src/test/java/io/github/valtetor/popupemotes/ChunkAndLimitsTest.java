/*
 * Checks how emote images split into chunks are rebuilt on the server and on the client, and the
 * limits on emote count and pack size. setUp switches to image mode and lowers both sides to 8
 * emotes and 1 MB. The tests then feed chunks straight into the server handler or the client
 * manager and inspect buffers, stored packs, overflow packets, chat and the local image cache.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket;
import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket.ChunkBuffer;
import io.github.valtetor.popupemotes.network.stc.EmotePackOverflowToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager.OverflowException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChunkAndLimitsTest extends GameTestBase {
    /**
     * A 100×100 PNG that the overflow test sends as a single chunk per emote.
     */
    static byte[] img;
    /**
     * The handler's own map of partial emotes per player and emote id. A player's entry is gone
     * once their emote has been assembled.
     */
    static Map<UUID, Map<String, ChunkBuffer>> buffers = EmotePackChunkToServerPacket.playerBuffers;

    @BeforeAll
    static void setUp() throws Exception {
        ImagePacksTest.imageMode();
        img = ImagePacksTest.png(100, 100, 1);
        ServerConfig.maxEmoteAmount.set(8);
        ServerConfig.maxPackSizeMB.set(1);
        // Both specs are saved after setting, so the lowered limits are applied the way a file
        // edit would be.
        ServerConfig.SPEC.save();
        ClientConfig.maxPackSizeMB.set(1);
        ClientConfig.SPEC.save();
    }

    static ServerPlayer join(String name) {
        run("join " + name);
        return server.m_6846_().getPlayerByName(name);
    }

    static void send(ServerPlayer p, String id, int index, int total, byte[] data) {
        NetworkHandler.INSTANCE.receiveOnServer(p, new EmotePackChunkToServerPacket(id, index, total, data));
        // Ticks once after each packet so its handling has run before the next assertion.
        run("tick");
    }

    /**
     * Collects the emote limit from each overflow packet sent to the player, in order; an empty
     * list means none was sent.
     */
    static List<Integer> overflows(ServerPlayer p) {
        return p.outbox().stream().filter(m -> m instanceof EmotePackOverflowToClientPacket)
                .map(m -> ((EmotePackOverflowToClientPacket) m).maxEmotes).toList();
    }

    @Test
    void serverChunkAssemblyAndBounds() {
        ChunkBuffer b = new ChunkBuffer(2);
        // A two-chunk buffer rejects indexes -1 and 2 and a second copy of index 1 while keeping
        // the first copy.
        assertTrue(!b.addChunk(-1, new byte[1]) && !b.addChunk(2, new byte[1]));
        assertTrue(b.addChunk(1, new byte[] {3}));
        assertTrue(!b.addChunk(1, new byte[] {4}) && !b.isComplete());
        // Chunks are joined by index, not by arrival: {3} at 1 and then {1,2} at 0 give {1,2,3}.
        assertTrue(b.addChunk(0, new byte[] {1, 2}) && b.isComplete());
        assertArrayEquals(new byte[] {1, 2, 3}, b.assemble());

        ServerPlayer bob = join("Bob");
        UUID id = bob.m_20148_();
        // One more than the chunks a full pack needs at 32000 bytes each: 1048576 / 32000 = 32, so
        // max is 33.
        int max = ServerEmotePacksManager.MAX_PACK_SIZE_BYTES / 32000 + 1;
        send(bob, "a", 0, 0, img);
        send(bob, "a", 0, max + 1, img);
        // Counts of 0 and 34 are both refused before any buffer is made for Bob.
        assertNull(buffers.get(id));
        byte[] half = Arrays.copyOf(img, img.length / 2);
        send(bob, "a", 0, 2, half);
        send(bob, "a", 0, 2, new byte[9]);
        send(bob, "a", 2, 2, new byte[9]);
        send(bob, "a", 1, 2, Arrays.copyOfRange(img, half.length, img.length));
        // Index 0 came twice and index 2 was out of range, yet the exact image assembled, so the
        // duplicate and the stray chunk were ignored.
        assertArrayEquals(img, ServerEmotePacksManager.getAllPlayerEmotePacks().get(id).get("a"));
        assertNull(buffers.get(id));
        // Nine emotes are opened but none finished. Only the first eight get a buffer, and p8 gets
        // none.
        for (int i = 0; i <= 8; i++) send(bob, "p" + i, 0, max, img);
        assertEquals(8, buffers.get(id).size());
        assertTrue(!buffers.get(id).containsKey("p8"));
    }

    @Test
    void clientChunkAssemblyAndBounds() {
        UUID u = UUID.randomUUID();
        ClientEmotePacksManager.addChunk(u, "c", 0, 0, img);
        ClientEmotePacksManager.addChunk(u, "c", 0, ClientEmotePacksManager.MAX_PACK_SIZE_BYTES / 32000 + 2, img);
        // The client refuses 0 chunks and 34 (1048576 / 32000 + 2) without opening any buffer for
        // that sender.
        assertTrue(!ClientEmotePacksManager.chunkBuffers.containsKey(u));
        byte[] half = Arrays.copyOf(img, img.length / 2);
        ClientEmotePacksManager.addChunk(u, "c", 0, 2, half);
        ClientEmotePacksManager.addChunk(u, "c", 0, 2, new byte[9]);
        ClientEmotePacksManager.addChunk(u, "c", 2, 2, new byte[9]);
        assertTrue(!ClientEmotePacksManager.isEmoteComplete(u, "c"));
        // An incomplete emote gives null rather than a partial image.
        assertNull(ClientEmotePacksManager.assembleEmote(u, "c"));
        ClientEmotePacksManager.addChunk(u, "c", 1, 2, Arrays.copyOfRange(img, half.length, img.length));
        assertTrue(ClientEmotePacksManager.isEmoteComplete(u, "c"));
        // Assembly returns an emote with the given id, caches its image under that id and drops
        // the sender's buffers.
        assertEquals("c", ClientEmotePacksManager.assembleEmote(u, "c").getId());
        assertTrue(ClientEmotePacksManager.getCachedEmoteImages().containsKey("c"));
        assertTrue(!ClientEmotePacksManager.chunkBuffers.containsKey(u));
        // A first chunk as large as the whole 1 MB limit plus one more byte exceeds the pack size,
        // so d never completes.
        ClientEmotePacksManager.addChunk(u, "d", 0, 2, new byte[ClientEmotePacksManager.MAX_PACK_SIZE_BYTES]);
        ClientEmotePacksManager.addChunk(u, "d", 1, 2, new byte[1]);
        assertTrue(!ClientEmotePacksManager.isEmoteComplete(u, "d"));
    }

    @Test
    void packLimitsRaiseOverflowNoticeAndMessage() throws Exception {
        UUID u = UUID.randomUUID();
        // Eight 10-byte emotes fill the count. Resending e0 at 20 bytes replaces it without
        // counting a ninth, so e8 then throws with emoteAmount 8, the pack's size.
        for (int i = 0; i < 8; i++) ServerEmotePacksManager.setPlayerEmote(u, "e" + i, new byte[10]);
        ServerEmotePacksManager.setPlayerEmote(u, "e0", new byte[20]);
        assertEquals(8, assertThrows(OverflowException.class,
                () -> ServerEmotePacksManager.setPlayerEmote(u, "e8", new byte[1])).emoteAmount);
        UUID v = UUID.randomUUID();
        // Replacing a with 1 << 20 bytes passes because only its new length counts (1048576 is not
        // above 1048576). Adding one byte for b makes 1048577 and throws with emoteAmount 1.
        ServerEmotePacksManager.setPlayerEmote(v, "a", new byte[600_000]);
        ServerEmotePacksManager.setPlayerEmote(v, "a", new byte[1 << 20]);
        assertEquals(1, assertThrows(OverflowException.class,
                () -> ServerEmotePacksManager.setPlayerEmote(v, "b", new byte[1])).emoteAmount);

        for (String name : List.of("Cy", "Di")) {
            ServerPlayer p = join(name);
            // Eight one-chunk emotes stay within the limit. Only the ninth produces an overflow
            // packet, which carries the limit 8.
            for (int i = 0; i < 8; i++) send(p, "e" + i, 0, 1, img);
            assertEquals(List.of(), overflows(p));
            send(p, "e8", 0, 1, img);
            assertEquals(List.of(8), overflows(p));
            // Cy gets one chat message. Disabling system messages after Cy's pass means Di gets
            // none.
            assertEquals(name.equals("Cy") ? 1 : 0, p.chat().size());
            ServerConfig.disableSystemMessages.set(true);
            ServerConfig.SPEC.save();
        }
        // Cy's message states the size limit as "1Mb.".
        assertTrue(server.m_6846_().getPlayerByName("Cy").chat().get(0).contains("1Mb."), "chat: " + server.m_6846_().getPlayerByName("Cy").chat());
        // The first eight emotes reach the local cache, and twenty more ticks still leave the
        // rejected e8 out of it.
        tickUntil(() -> ClientEmotePacksManager.getCachedEmoteImages().containsKey("e7"));
        run("tick 20");
        assertTrue(!ClientEmotePacksManager.getCachedEmoteImages().containsKey("e8"));
    }
}
