/*
 * Listens on the client's Forge event bus so that each logout from a server calls
 * ClientEmotePacksManager.clearAllChunkBuffers.
 */
package io.github.valtetor.popupemotes.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered only on the client distribution, so dedicated servers never load this handler.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientDisconnectHandler {

    @SubscribeEvent
    public static void onClientDisconnected(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientEmotePacksManager.clearAllChunkBuffers();
    }
}
