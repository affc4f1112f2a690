/*
 * Queues outgoing emote pack chunk packets and sends them in FIFO order at the end of each client
 * tick, at most maxPacketsPerTick per tick, so a large pack is spread over several ticks.
 * isSending reports whether any chunks are still pending, and logging out discards whatever is
 * queued.
 */
package io.github.valtetor.popupemotes.client;

import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public class ClientEmoteChunkScheduler {

    public static int maxPacketsPerTick = 10;

    private static final ArrayDeque<EmotePackChunkToServerPacket> queue = new ArrayDeque<>();

    public static void schedule(EmotePackChunkToServerPacket packet) {
        queue.add(packet);
    }

    public static boolean isSending() {
        return !queue.isEmpty();
    }


    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Sending only in the END phase means the queue is drained once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        // While m_91403_ is null, nothing is sent and queued packets simply wait for a later tick.
        if (Minecraft.m_91087_().m_91403_() == null) return;

        if (queue.isEmpty()) return;

        // Example: 25 queued packets with the default limit of 10 are sent in ticks of 10, 10 and
        // 5.
        for (var i = 0; i < maxPacketsPerTick; i++) {
            if (queue.isEmpty()) {
                return; // nothing to send right now
            }
            EmotePackChunkToServerPacket packet = queue.poll();
            NetworkHandler.INSTANCE.sendToServer(packet);
        }

    }

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        //clear outbox
        queue.clear();

    }



}
