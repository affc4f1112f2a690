/*
 * Wires up the server side of the emote networking. For each of four client-to-server payload
 * kinds, it registers the codec with the play-phase C2S registry. It then registers a global
 * receiver that passes each decoded payload and its context to that payload class's static
 * handleOnNetwork method. The class carries no environment marker, so it can load on either side.
 */
package io.github.valtetor.popupemotes.network;

import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPayload;
import io.github.valtetor.popupemotes.network.cts.EmotePackUrlsToServerPayload;
import io.github.valtetor.popupemotes.network.cts.EmoteToServerPayload;
import io.github.valtetor.popupemotes.network.cts.RequestEmotePacksToServerPayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

public class ServerNetworkHandler {

    /**
     * Each codec is registered before its receiver, because Fabric refuses a receiver for an
     * unregistered type. Calling this a second time would register the same types again, which the
     * registry rejects.
     */
    public static void registerServer() {
        PayloadTypeRegistry.playC2S().register(RequestEmotePacksToServerPayload.TYPE, RequestEmotePacksToServerPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(RequestEmotePacksToServerPayload.TYPE, (data, ctx) -> RequestEmotePacksToServerPayload.handleOnNetwork(data, ctx));

        PayloadTypeRegistry.playC2S().register(EmotePackUrlsToServerPayload.TYPE, EmotePackUrlsToServerPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(EmotePackUrlsToServerPayload.TYPE, (data, ctx) -> EmotePackUrlsToServerPayload.handleOnNetwork(data, ctx));

        PayloadTypeRegistry.playC2S().register(EmoteToServerPayload.TYPE, EmoteToServerPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(EmoteToServerPayload.TYPE, (data, ctx) -> EmoteToServerPayload.handleOnNetwork(data, ctx));

        PayloadTypeRegistry.playC2S().register(EmotePackChunkToServerPayload.TYPE, EmotePackChunkToServerPayload.STREAM_CODEC);
        ServerPlayNetworking.registerGlobalReceiver(EmotePackChunkToServerPayload.TYPE, (data, ctx) -> EmotePackChunkToServerPayload.handleOnNetwork(data, ctx));
    }
}
