/*
 * Sends queued emote image data to players a limited number of packets per server tick. Enqueue
 * splits each emote's bytes into fixed-size chunk packets and appends them to a per-recipient
 * queue. At the end of each server tick the queues are drained: each player gets up to its own
 * per-tick rate, and all players together get up to a global cap. Queues live in a shared map
 * keyed by the player object and are removed only through removePlayer, which the logout handler
 * calls.
 */
package io.github.valtetor.popupemotes.server;

import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.EmotePackChunkToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber
public class ServerEmoteChunkScheduler {

    public static int maxPacketsPerTickPerPlayer = 8;
    public static int maxPacketsPerTick = 10;

    private static final Map<ServerPlayer, PlayerPacketQueue> playerQueues = new ConcurrentHashMap<>();

    public static final int CHUNK_SIZE = 32000; // ~32KB per chunk packet

    public static class PlayerPacketQueue {
        public final ArrayDeque<EmotePackChunkToClientPacket> queue = new ArrayDeque<>();
        public int packetsPerTick;

        public PlayerPacketQueue(int packetsPerTick) {
            // Clamps the requested rate into 1..maxPacketsPerTickPerPlayer at construction time.
            // With the default of 8, a request of 20 gives 8 and a request of 0 gives 1.
            this.packetsPerTick = Math.max(Math.min(packetsPerTick, maxPacketsPerTickPerPlayer), 1);
        }
    }

    // Send to a player the emotes data of sender players
    public static void sendEmotePacksToPlayer(ServerPlayer recipient, Map<UUID, Map<String, byte[]>> emotePacks, int maxPacketsPerTick) {
        for (Map.Entry<UUID, Map<String, byte[]>> entry : emotePacks.entrySet()) {
            UUID ownerUUID = entry.getKey();
            Map<String, byte[]> emotes = entry.getValue();
            enqueueEmoteChunkPacket(recipient, ownerUUID, emotes, maxPacketsPerTick);
        }
    }

    // Enqueue a chunked packet for an EmotePack of a player
    public static void enqueueEmoteChunkPacket(ServerPlayer recipient, UUID emoteOwnerUUID, Map<String, byte[]> emotes, int maxPacketsPerTick) {
        // This is checked only when the JVM runs with assertions enabled.
        assert ServerConfig.getEmoteMode() == EmotePackModeToClientPacket.MODE_IMAGES_ONLY;

        // For a recipient that already has a queue, the existing queue and its rate are kept, and
        // the newly built one is discarded.
        playerQueues.putIfAbsent(recipient, new PlayerPacketQueue(maxPacketsPerTick));

        PlayerPacketQueue playerQueue = playerQueues.get(recipient);

        for (Map.Entry<String, byte[]> entry : emotes.entrySet()) {
            String emoteId = entry.getKey();
            byte[] fullData = entry.getValue();

            // This is ceiling division. For example, 70000 bytes gives (70000 + 31999) / 32000 = 3
            // chunks of 32000, 32000 and 6000 bytes, while an empty array gives 0 and queues
            // nothing.
            int totalChunks = (fullData.length + CHUNK_SIZE - 1) / CHUNK_SIZE;

            for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
                int start = chunkIndex * CHUNK_SIZE;
                int end = Math.min(fullData.length, start + CHUNK_SIZE);

                byte[] chunk = Arrays.copyOfRange(fullData, start, end);

                EmotePackChunkToClientPacket packet = new EmotePackChunkToClientPacket(
                        emoteOwnerUUID,
                        emoteId,
                        chunkIndex,
                        totalChunks,
                        chunk
                );

                playerQueue.queue.add(packet);
            }
        }

    }

    public static void enqueueEmoteChunkPacket(ServerPlayer recipient, UUID emoteOwnerUUID, Map<String, byte[]> emotes) {
        enqueueEmoteChunkPacket(recipient, emoteOwnerUUID, emotes, maxPacketsPerTickPerPlayer);
    }

    public static void removePlayer(ServerPlayer player) {
        playerQueues.remove(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {

            // Here maxPacketsPerTick is the static global cap, not the same-named parameter of the
            // enqueue and send methods.
            int packetsSent = 0;

            for (Map.Entry<ServerPlayer, PlayerPacketQueue> entry : playerQueues.entrySet()) {
                ServerPlayer player = entry.getKey();

                PlayerPacketQueue value = entry.getValue();
                int packetPerTick = value.packetsPerTick;
                ArrayDeque<EmotePackChunkToClientPacket> packetQueue = value.queue;

                if (!packetQueue.isEmpty()) {
                    for (int i = 0; i < packetPerTick; i++) {
                        if (packetQueue.isEmpty()) break;
                        EmotePackChunkToClientPacket packet = packetQueue.peek();
                        NetworkHandler.INSTANCE.send(
                                PacketDistributor.PLAYER.with(() -> player),
                                packet
                        );
                        // The packet leaves the queue only after send returns without throwing.
                        packetQueue.poll();
                        packetsSent++;

                        // Global cap across all players per tick
                        if (packetsSent >= maxPacketsPerTick) {
                            // Hitting the cap ends the whole tick, so players later in map
                            // iteration order wait. For example, with two queues at rate 8 and the
                            // cap of 10, the first sends 8 and the second sends 2.
                            return;
                        }
                    }
                }
            }
        }
    }
}
