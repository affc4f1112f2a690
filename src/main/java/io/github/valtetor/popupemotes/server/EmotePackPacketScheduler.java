package io.github.valtetor.popupemotes.server;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.network.stc.EmotePackChunkToClientPayload;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber
public class EmotePackPacketScheduler {

    /**
     * This caps each recipient's queue rate and is also the rate used by the overload without a
     * rate.
     */
    public static int maxPacketsPerTickPerPlayer = 8;
    /**
     * This is a global cap across all players per server tick.
     */
    public static int maxPacketsPerTick = 10;

    public static class PlayerPacketQueue {
        public final ArrayDeque<EmotePackChunkToClientPayload> queue = new ArrayDeque<>();
        public int packetsPerTick;

        public PlayerPacketQueue(int packetsPerTick) {
            // The requested rate is clamped to 1..maxPacketsPerTickPerPlayer, so 50 becomes 8 and
            // 0 or a negative value becomes 1. A queue therefore always drains.
            this.packetsPerTick = Math.max(Math.min(packetsPerTick, maxPacketsPerTickPerPlayer), 1);
        }
    }

    /**
     * Queue of outgoing packets mapped by player.
     */
    private static final Map<ServerPlayer, PlayerPacketQueue> playerQueues = new ConcurrentHashMap<>();

    /**
     * Maximum number of emote data bytes per packet.
     */
    private static final int CHUNK_SIZE = 32_000;

    /**
     * Sends all emote packs from all creators to a single recipient.
     * Splits each emote pack into chunks and enqueues them per receiver to avoid flooding the client socket.
     *
     * @param recipient  the player who will receive all creators' emote packs
     * @param emotePacks all registered creators and their emote packs
     * @param maxPacketsPerTick maximum number of packets per tick
     */
    public static void sendEmotePacksToPlayer(ServerPlayer recipient, Map<UUID, Map<Integer, byte[]>> emotePacks, int maxPacketsPerTick) {
        // For each creator
        for (var entry : emotePacks.entrySet()) {
            UUID ownerUUID = entry.getKey();
            Map<Integer, byte[]> emotes = entry.getValue();
            enqueueEmoteChunkPacket(recipient, ownerUUID, emotes, maxPacketsPerTick);
        }
    }

    /**
     * Splits a single player's emote pack into chunks and enqueues them for the receiver to avoid flooding the client socket.
     */
    public static void enqueueEmoteChunkPacket(ServerPlayer recipient, UUID emoteOwnerUUID, Map<Integer, byte[]> emotes, int maxPacketsPerTick) {
        // An existing queue is kept with its rate, so maxPacketsPerTick is ignored until
        // removePlayer drops the entry.
        playerQueues.putIfAbsent(recipient, new PlayerPacketQueue(maxPacketsPerTick));
        PlayerPacketQueue playerQueue = playerQueues.get(recipient);

        for (var entry : emotes.entrySet()) {
            int emoteId = entry.getKey();
            byte[] fullData = entry.getValue();
            // This is ceiling division: 70,000 bytes gives 3 chunks of 32,000, 32,000 and 6,000
            // bytes. An empty array gives 0 chunks, so nothing is sent for that emote.
            int totalChunks = (fullData.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
            for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
                int start = chunkIndex * CHUNK_SIZE;
                int end = Math.min(fullData.length, start + CHUNK_SIZE);
                byte[] chunk = Arrays.copyOfRange(fullData, start, end);
                EmotePackChunkToClientPayload packet = new EmotePackChunkToClientPayload(
                        emoteOwnerUUID,      // who owns this emote pack
                        emoteId,
                        chunkIndex,     // current index
                        totalChunks,    // total chunks
                        chunk
                );
                playerQueue.queue.add(packet);
            }
        }
    }

    public static void enqueueEmoteChunkPacket(ServerPlayer recipient, UUID emoteOwnerUUID, Map<Integer, byte[]> emotes) {
        enqueueEmoteChunkPacket(recipient, emoteOwnerUUID, emotes, maxPacketsPerTickPerPlayer);
    }

    public static void removePlayer(ServerPlayer player) {
        // Emptied queues are never removed elsewhere, so this must run when the player leaves.
        playerQueues.remove(player);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        int packetsSent = 0;
        // Each tick restarts from the start of the map. Once the global cap is hit, players later
        // in iteration order send nothing that tick.
        for (var entry : playerQueues.entrySet()) {
            ServerPlayer player = entry.getKey();
            PlayerPacketQueue value = entry.getValue();
            int packetPerTick = value.packetsPerTick;
            ArrayDeque<EmotePackChunkToClientPayload> packetQueue = value.queue;
            if (packetQueue.isEmpty()) continue;

            for (int i = 0; i < packetPerTick; i++) {
                if (packetQueue.isEmpty()) break;

                EmotePackChunkToClientPayload packet = packetQueue.peek(); // don't remove yet

                DebugLogger.debug("Sending EmotePackChunkToClientPacket");
                PacketDistributor.sendToPlayer(player, packet, new CustomPacketPayload[0]);

                // A packet is removed only after sendToPlayer returns. If the send throws, the
                // packet stays at the head and is retried next tick.
                packetQueue.poll(); // remove only after sending
                packetsSent++;

                // This uses return rather than break, so reaching the cap ends sending for every
                // player this tick.
                if (packetsSent >= maxPacketsPerTick) return; // throttle globally
            }
        }
    }
}
