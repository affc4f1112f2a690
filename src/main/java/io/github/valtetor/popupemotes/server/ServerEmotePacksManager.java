package io.github.valtetor.popupemotes.server;

import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.EmotePackUrlsToClientPacket;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * Keeps every player's emote pack on the server: images in image mode, URLs in URL mode.
 */
public class ServerEmotePacksManager {

    /** Max emotes per player pack. Config value: maxEmoteAmount. */
    public static int MAX_PACK_EMOTE_AMOUNT = ServerConfig.maxEmoteAmount.get();

    /** Max total bytes of a player pack. Config value: maxPackSizeMB. */
    public static int MAX_PACK_SIZE_BYTES = ServerConfig.maxPackSizeMB.get() * 1024 * 1024;

    /** Player UUID to that player's emotes, in arrival order. */
    private static final Map<UUID, Map<String, byte[]>> playerEmotePacks = new ConcurrentHashMap<>();

    private static final Map<UUID, List<String>> playerEmoteUrls = new ConcurrentHashMap<>();

    /**
     * Thrown instead of storing an emote that would push a pack past either limit.
     */
    public static class OverflowException extends Exception {
        /** The number of emotes the pack holds. */
        public final int emoteAmount;

        public OverflowException(int emoteAmount) {
            super("Emote pack overflow at " + emoteAmount + " emotes");
            this.emoteAmount = emoteAmount;
        }
    }

    public static void setPlayerEmote(UUID playerUUID, String emoteId, byte[] data) throws OverflowException {
        Map<String, byte[]> pack = playerEmotePacks.computeIfAbsent(playerUUID, k -> Collections.synchronizedMap(new LinkedHashMap<>()));

        synchronized (pack) {
            // A resent emote replaces its old bytes, so those don't count twice.
            long totalBytes = data.length;
            for (Map.Entry<String, byte[]> entry : pack.entrySet()) {
                if (!entry.getKey().equals(emoteId)) totalBytes += entry.getValue().length;
            }
            int emoteAmount = pack.containsKey(emoteId) ? pack.size() : pack.size() + 1;

            if (emoteAmount > MAX_PACK_EMOTE_AMOUNT || totalBytes > MAX_PACK_SIZE_BYTES) {
                throw new OverflowException(pack.size());
            }

            pack.put(emoteId, data);
        }
    }

    public static Map<UUID, Map<String, byte[]>> getAllPlayerEmotePacks() {
        return playerEmotePacks;
    }

    public static Map<UUID, List<String>> getPlayerEmoteUrls() {
        return playerEmoteUrls;
    }

    public static void setPlayerEmoteUrls(UUID playerUUID, List<String> urls) {
        playerEmoteUrls.put(playerUUID, List.copyOf(urls));
    }

    /**
     * Sends the owner's URLs to every other player online.
     */
    public static void broadcastUrlsToPlayers(ServerPlayer owner, List<String> urls) {
        for (ServerPlayer target : owner.f_8924_.m_6846_().m_11314_()) {
            if (target.m_20148_().equals(owner.m_20148_())) continue;

            NetworkHandler.INSTANCE.send(
                    PacketDistributor.PLAYER.with(() -> target),
                    new EmotePackUrlsToClientPacket(owner.m_20148_(), urls)
            );
        }
    }

    public static void removePlayerEmotePack(UUID playerUUID) {
        playerEmotePacks.remove(playerUUID);
        playerEmoteUrls.remove(playerUUID);
    }
}
