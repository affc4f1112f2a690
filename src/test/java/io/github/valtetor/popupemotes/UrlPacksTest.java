/*
 * Integration tests for URL emote packs, run against a game server with the Dev client and a
 * player named Alex. The first test serves a PNG from a local HTTP server and checks three things:
 * Dev's URL list reaches the server and is relayed to Alex; Alex's URL reaches the client but is
 * fetched only when the emote is used; the fetched image lands in the disk cache. The other tests
 * check the server's cap on how many URLs a player may send, and the string-length bounds enforced
 * when the URL packets are built, encoded and decoded.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.EmotePackUrlsToServerPacket;
import io.github.valtetor.popupemotes.network.cts.UseEmoteToServerPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackOverflowToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackUrlsToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;
import io.netty.buffer.Unpooled;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class UrlPacksTest extends GameTestBase {
    /**
     * Produces PNG bytes of a w×h ARGB image whose only opaque pixel is red at (0,0); the rest
     * stay fully transparent.
     */
    static byte[] png(int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, 0xFFFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static ServerPlayer alex() {
        return server.m_6846_().getPlayerByName("Alex");
    }

    /**
     * Delivers msg as if Alex had sent it, then runs one tick so the server's handling and any
     * replies exist before the caller asserts.
     */
    static void asAlex(Object msg) {
        NetworkHandler.INSTANCE.receiveOnServer(alex(), msg);
        run("tick");
    }

    @Test
    void urlPacksAreExchangedAndUsedEmoteIsDownloadedAndCached() throws Exception {
        List<String> hits = new CopyOnWriteArrayList<>();
        byte[] img = png(40, 30);
        // Port 0 lets the OS pick a free port, read back at the next step; every request path is
        // recorded and answered with the same PNG.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            hits.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(200, img.length);
            ex.getResponseBody().write(img);
            ex.close();
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort();
            String devUrl = base + "/dev.png", alexUrl = base + "/alex.png";
            // The saved URL list takes effect through the leave and rejoin that follow, which the
            // wait below observes as a packet relayed to Alex.
            ClientConfig.customEmoteUrls.set(List.of(devUrl));
            ClientConfig.SPEC.save();
            run("leave Dev");
            run("join Dev");
            UUID dev = Minecraft.m_91087_().f_91074_.m_20148_(), alexId = alex().m_20148_();
            tickUntil(() -> alex().outbox().stream().anyMatch(m -> m instanceof EmotePackUrlsToClientPacket p
                    && p.senderUUID.equals(dev) && p.urls.equals(List.of(devUrl))));
            assertEquals(List.of(devUrl), ServerEmotePacksManager.getPlayerEmoteUrls().get(dev));

            asAlex(new EmotePackUrlsToServerPacket(List.of(alexUrl)));
            tickUntil(() -> ClientEmotePacksManager.getPlayerEmoteUrls(alexId).contains(alexUrl));
            // Alex's URL is already known to the client here, yet nothing has fetched it, so
            // downloads happen lazily.
            assertTrue(!hits.contains("/alex.png"));
            // Using the emote triggers the fetch; the cached file is named by the SHA-1 of the URL
            // plus ".png".
            asAlex(new UseEmoteToServerPacket(alexUrl, alexId, "default", 0));
            tickUntil(() -> EmoteRenderer.isEmoteActive(alexUrl));
            assertTrue(hits.contains("/alex.png"));
            assertTrue(Files.isRegularFile(ClientEmotePacksManager.IMAGE_CACHE_DIR.resolve(Util.sha1(alexUrl) + ".png")));
        } finally {
            // Stopping in finally closes the HTTP server even when an assertion fails.
            http.stop(0);
        }
    }

    @Test
    void urlListOverServerLimitGetsOverflowNoticeAndMessage() {
        ServerConfig.maxEmoteAmount.set(8);
        ServerConfig.SPEC.save();
        // Eight copies of one URL sit exactly at the limit of 8, so no overflow packet is
        // expected; nine distinct URLs exceed it.
        List<String> eight = Collections.nCopies(8, "http://127.0.0.1/a.png");
        asAlex(new EmotePackUrlsToServerPacket(eight));
        assertTrue(alex().outbox().stream().noneMatch(m -> m instanceof EmotePackOverflowToClientPacket));
        List<String> nine = IntStream.range(0, 9).mapToObj(i -> "http://127.0.0.1/" + i + ".png").toList();
        asAlex(new EmotePackUrlsToServerPacket(nine));
        assertTrue(alex().outbox().stream().anyMatch(m -> m instanceof EmotePackOverflowToClientPacket p && p.maxEmotes == 8));
        // The server keeps the first eight in order, while the client side is compared as a set.
        assertEquals(nine.subList(0, 8), ServerEmotePacksManager.getPlayerEmoteUrls().get(alex().m_20148_()));
        tickUntil(() -> ClientEmotePacksManager.getPlayerEmoteUrls(alex().m_20148_()).equals(Set.copyOf(nine.subList(0, 8))));
        assertEquals(List.of("§cEmote pack URLs exceed server limits (8 max)."), alex().chat());
        // With system messages disabled, the overflow packet is still sent but no chat line is
        // added, so chat stays at one entry.
        ServerConfig.disableSystemMessages.set(true);
        ServerConfig.SPEC.save();
        // Clearing the outbox makes the next check see only the packet from the third send.
        alex().outbox().clear();
        asAlex(new EmotePackUrlsToServerPacket(Collections.nCopies(9, "http://127.0.0.1/a.png")));
        assertTrue(alex().outbox().stream().anyMatch(m -> m instanceof EmotePackOverflowToClientPacket));
        assertEquals(1, alex().chat().size());
    }

    @Test
    void urlPacketStringBounds() {
        String u = "http://127.0.0.1/" + "a".repeat(496);
        asAlex(new EmotePackUrlsToServerPacket(List.of(u, "", "http://127.0.0.1/b.png")));
        // Both the overlong and the empty URL are replaced by "invalid", and the valid one is kept
        // in place.
        assertEquals(List.of("invalid", "invalid", "http://127.0.0.1/b.png"),
                ServerEmotePacksManager.getPlayerEmoteUrls().get(alex().m_20148_()));
        FriendlyByteBuf raw = buf();
        raw.m_130130_(1);
        raw.m_130070_(u);
        // Decoding a buffer holding the 513-character u must throw rather than truncate.
        assertThrows(IllegalStateException.class, () -> new EmotePackUrlsToServerPacket(raw));
        // Construction rejects 257 entries, and also one more than the client's configured
        // maximum.
        assertThrows(IllegalArgumentException.class, () -> new EmotePackUrlsToServerPacket(Collections.nCopies(257, "x")));
        assertThrows(IllegalArgumentException.class,
                () -> new EmotePackUrlsToServerPacket(Collections.nCopies(ClientConfig.maxEmoteAmount.get() + 1, "x")));

        UUID id = UUID.randomUUID();
        // 512 is the longest accepted string: "" and 513 characters fail at encode, and 512
        // round-trips unchanged.
        String max = "h".repeat(512);
        for (String bad : List.of("", max + "h")) {
            assertThrows(IllegalArgumentException.class, () -> new EmotePackUrlsToClientPacket(id, List.of(bad)).encode(buf()));
        }
        FriendlyByteBuf b = buf();
        new EmotePackUrlsToClientPacket(id, List.of(max, "x")).encode(b);
        assertEquals(List.of(max, "x"), new EmotePackUrlsToClientPacket(b).urls);
        io.netty.buffer.ByteBuf nb = Unpooled.buffer();
        b = new FriendlyByteBuf(nb);
        b.m_130077_(id);
        b.m_130130_(3);
        b.m_130130_(0);
        b.m_130130_(1);
        b.m_130070_("y");
        b.m_130130_(600);
        nb.writeBytes(new byte[600]);
        EmotePackUrlsToClientPacket p = new EmotePackUrlsToClientPacket(b);
        assertEquals(List.of("invalid://len=0", "y", "invalid://len=600"), p.urls);
        assertEquals(id, p.senderUUID);
    }

    static FriendlyByteBuf buf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }
}
