/*
 * Throttles client-to-server emote pack chunk uploads. schedule appends payloads to a shared
 * static queue, and after each client tick up to maxPacketsPerTick of them are polled in order and
 * sent, so 25 queued chunks go out as 10, 10 and 5 over three ticks. Sending pauses while there is
 * no server connection, and logging out drops whatever is still queued.
 */
package io.github.valtetor.popupemotes.client;

import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPayload;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(value = Dist.CLIENT)
public class EmotePackChunkScheduler {
    /**
     * Per-tick send limit; a value of zero or less stops all sending.
     */
    public static int maxPacketsPerTick = 10;

    public static final ArrayDeque<EmotePackChunkToServerPayload> queue = new ArrayDeque<>();

    public static void schedule(EmotePackChunkToServerPayload packet) {
        queue.add(packet);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (queue.isEmpty()) return;

        if (Minecraft.getInstance().getConnection() == null) return;

        for (int i = 0; i < maxPacketsPerTick; i++) {
            if (queue.isEmpty()) break;

            EmotePackChunkToServerPayload payload = queue.poll();
            ClientPacketDistributor.sendToServer(payload, new CustomPacketPayload[0]);
        }
    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        queue.clear();
    }
}
