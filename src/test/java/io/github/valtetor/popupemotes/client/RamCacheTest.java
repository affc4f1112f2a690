/*
 * Exercises cleanupRamCacheIfNeeded on the client's shared emote map, filled with static 1×1
 * emotes that carry byte arrays of chosen sizes. Three rounds check that an older entry is dropped
 * before newer ones, a larger before smaller ones, and that an entry in the local URL list or an
 * active emote survives even against a newer one.
 */
package io.github.valtetor.popupemotes.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.valtetor.popupemotes.GameTestBase;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.UseEmoteToServerPacket;

import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class RamCacheTest extends GameTestBase {
    private static final int MB = 1 << 20;
    /**
     * Allocated once and shared by entries; only their lengths vary between entries.
     */
    private static final byte[] MB10 = new byte[10 * MB], MB30 = new byte[30 * MB], MB50 = new byte[50 * MB], MB100 = new byte[100 * MB];
    private static final Map<String, Emote> CACHE = ClientEmotePacksManager.getCachedEmoteImages();

    private static void cache(String id, byte[] bytes) {
        CACHE.put(id, Emote.staticEmote(id, bytes, new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)));
    }

    private static Set<String> cleanup() {
        ClientEmotePacksManager.cleanupRamCacheIfNeeded();
        return CACHE.keySet();
    }

    @Test
    void overTheLimitOlderAndLargerGoFirstButLocalAndActiveStay() throws Exception {
        cache("old", MB50);
        // The pause gives "old" an earlier insertion time than the two entries that follow.
        Thread.sleep(200);
        cache("new1", MB50);
        cache("new2", MB50);
        // 150 MB is cached and exactly one 50 MB entry, the oldest, is removed.
        assertEquals(Set.of("new1", "new2"), cleanup());

        CACHE.clear();
        cache("small", MB10);
        cache("big", MB100);
        cache("mid", MB30);
        Thread.sleep(200);
        // With equal ages, the 100 MB entry is the one evicted.
        assertEquals(Set.of("small", "mid"), cleanup());

        CACHE.clear();
        cache("http://127.0.0.1/local.png", MB100);
        ClientEmotePacksManager.getLocalEmoteUrls().add("http://127.0.0.1/local.png");
        cache("active", MB50);
        ServerPlayer alex = server.m_6846_().getPlayerByName("Alex");
        NetworkHandler.INSTANCE.receiveOnServer(alex, new UseEmoteToServerPacket("active", alex.m_20148_(), "default", 0f));
        tickUntil(() -> EmoteRenderer.isEmoteActive("active"));
        Thread.sleep(200);
        cache("fresh", MB100);
        // The newest entry, "fresh", is the one dropped, because the local and active entries are
        // protected.
        assertEquals(Set.of("http://127.0.0.1/local.png", "active"), cleanup());
    }
}
