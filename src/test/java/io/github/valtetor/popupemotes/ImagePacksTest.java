/*
 * Exercises image-pack mode. After the server config is switched, Dev rejoins and its client
 * uploads two images from its custom folder in 32000-byte chunks, which the server reassembles and
 * forwards to Alex. Each tick the main test decodes every forwarded chunk from Alex's outbox and
 * rebuilds the files. It then compares those files with the server's stored copies and checks the
 * per-tick limits on both sides. Next it sends an image as Alex to Dev's client. Finally it leaves
 * Dev with a half-finished upload at logout and checks that all of Dev's server state is dropped.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.valtetor.popupemotes.client.ClientEmoteChunkScheduler;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackChunkToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;
import io.netty.buffer.Unpooled;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ImagePacksTest extends GameTestBase {
    static void imageMode() throws Exception {
        // Edits the world's server config text in place; the tick lets the change be picked up
        // before the mode is checked.
        Path f = gameDir.resolve("saves/world/serverconfig/pop_up_emotes-server.toml");
        Files.writeString(f, Files.readString(f).replace("allowUrlPacks = true", "allowUrlPacks = false")
                .replace("allowImagePacks = false", "allowImagePacks = true"));
        run("tick");
        assertEquals(2, ServerConfig.getEmoteMode());
    }

    static byte[] png(int w, int h, int seed) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(seed);
        // With seed 0 the loop never runs and the image stays black, which compresses to a small
        // file; a positive seed fills every pixel with random colours, so the PNG stays large.
        for (int i = 0; seed > 0 && i < w * h; i++) img.setRGB(i % w, i / w, r.nextInt());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static void upload(ServerPlayer p, String id, byte[] data) {
        // Ceiling division: 70000 bytes give (70000 + 31999) / 32000 = 3 chunks of 32000, 32000
        // and 6000 bytes; empty data sends nothing.
        int n = (data.length + 31999) / 32000;
        for (int i = 0; i < n; i++) {
            NetworkHandler.INSTANCE.receiveOnServer(p, new EmotePackChunkToServerPacket(id, i, n,
                    Arrays.copyOfRange(data, i * 32000, Math.min(data.length, i * 32000 + 32000))));
        }
    }

    @Test
    void imagePacksAreChunkedReassembledForwardedAndClearedOnLogout() throws Exception {
        Path custom = ClientEmotePacksManager.getCustomEmotesFolderPath();
        Files.write(custom.resolve("wide.png"), png(1024, 200, 0));
        Files.write(custom.resolve("noise.png"), png(300, 300, 1));
        imageMode();
        run("leave Dev");
        run("join Dev");
        UUID dev = Minecraft.m_91087_().f_91074_.m_20148_();
        ServerPlayer alex = server.m_6846_().getPlayerByName("Alex"), devSp = server.m_6846_().getPlayer(dev);
        Map<String, ByteArrayOutputStream> got = new HashMap<>();
        // s[0] holds the most chunks forwarded in one tick, s[1] the total forwarded, and s[2] the
        // ticks in which the client scheduler was still sending.
        int[] s = {0, 0, 0, 0};
        tickUntil(() -> {
            if (ClientEmoteChunkScheduler.isSending()) s[2]++;
            int n = 0;
            for (Object m : alex.outbox()) {
                if (m instanceof EmotePackChunkToClientPacket p) {
                    FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
                    p.encode(b);
                    assertEquals(dev, b.m_130259_());
                    String id = b.m_130277_();
                    // Each chunk index must equal the number of 32000-byte chunks already
                    // collected for that id, so chunks arrive in order and all but the last are
                    // full.
                    assertEquals(got.containsKey(id) ? got.get(id).size() / 32000 : 0, b.readInt());
                    b.readInt();
                    got.computeIfAbsent(id, k -> new ByteArrayOutputStream()).writeBytes(b.m_130052_());
                    n++;
                }
            }
            // Cleared every pass so the next one counts only newly forwarded chunks.
            alex.outbox().clear();
            s[0] = Math.max(s[0], n);
            s[1] += n;
            Map<String, byte[]> pack = ServerEmotePacksManager.getAllPlayerEmotePacks().get(dev);
            // Done once the server holds both images and every chunk of each has been forwarded.
            return pack != null && pack.size() == 2
                    && s[1] == pack.values().stream().mapToInt(d -> (d.length + 31999) / 32000).sum();
        });
        Map<String, byte[]> pack = ServerEmotePacksManager.getAllPlayerEmotePacks().get(dev);
        assertEquals(Set.of("./custom/wide.png", "./custom/noise.png"), pack.keySet());
        // The image written 1024 pixels wide is stored 512 wide.
        assertEquals(512, ImageIO.read(new ByteArrayInputStream(pack.get("./custom/wide.png"))).getWidth());
        // The noise image spans at least five chunks, so the per-tick limits below come into play.
        assertTrue(pack.get("./custom/noise.png").length > 4 * 32000);
        pack.forEach((id, d) -> assertArrayEquals(d, got.get(id).toByteArray()));
        // For example, with a limit of 2 per tick and 7 chunks, the client is seen sending in (7 -
        // 1) / 2 = 3 ticks.
        assertEquals((s[1] - 1) / ClientEmoteChunkScheduler.maxPacketsPerTick, s[2]);
        assertEquals((int) ServerConfig.maxPacketsPerTickPerPlayer.get(), s[0]);

        byte[] img = png(300, 300, 2);
        upload(alex, "./custom/alex.png", img);
        tickUntil(() -> ClientEmotePacksManager.getCachedEmoteImages().containsKey("./custom/alex.png"));
        // Once the image is assembled, the client holds no partial chunk buffer.
        assertTrue(ClientEmotePacksManager.chunkBuffers.isEmpty());

        upload(alex, "./custom/alex2.png", img);
        // Only the first of two chunks is sent, so the server keeps a partial buffer for Dev.
        NetworkHandler.INSTANCE.receiveOnServer(devSp, new EmotePackChunkToServerPacket("./custom/x.png", 0, 2, img));
        run("tick");
        assertTrue(EmotePackChunkToServerPacket.playerBuffers.containsKey(dev));
        run("leave Dev");
        // After Dev leaves and ten ticks pass, nothing is queued to Dev, and both Dev's partial
        // buffer and stored pack are gone.
        run("tick 10");
        assertTrue(devSp.outbox().isEmpty());
        assertTrue(!EmotePackChunkToServerPacket.playerBuffers.containsKey(dev));
        assertTrue(!ServerEmotePacksManager.getAllPlayerEmotePacks().containsKey(dev));
    }
}
