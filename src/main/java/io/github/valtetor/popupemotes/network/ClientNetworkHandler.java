/*
 * Wires up the client side of the emote networking. For each of six server-to-client payload
 * kinds, it registers the payload's codec with the play-phase S2C registry. It then registers a
 * global receiver that forwards each decoded payload and its context to that payload class's
 * static handleClient method. Nothing is registered until registerClient is called. Each codec
 * registration comes before its receiver, because Fabric refuses a receiver for a payload type
 * that has no registered codec.
 */
package io.github.valtetor.popupemotes.network;

import io.github.valtetor.popupemotes.network.stc.EmotePackChunkToClientPayload;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPayload;
import io.github.valtetor.popupemotes.network.stc.EmotePackOverflowToClientPayload;
import io.github.valtetor.popupemotes.network.stc.EmotePackUrlsToClientPayload;
import io.github.valtetor.popupemotes.network.stc.EmoteToClientPayload;
import io.github.valtetor.popupemotes.network.stc.RequestEmotePackToClientPayload;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Marks the class as client-only, so Fabric Loader keeps it out of a dedicated server environment,
 * where the client networking API it calls does not exist.
 */
@Environment(EnvType.CLIENT)
public class ClientNetworkHandler {

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Must run once during client initialization. The registry rejects a second registration of
     * the same payload type, so a repeated call would fail at its first line.
     */
    public static void registerClient() {
        PayloadTypeRegistry.playS2C().register(EmotePackUrlsToClientPayload.TYPE, EmotePackUrlsToClientPayload.STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(EmotePackUrlsToClientPayload.TYPE, (data, ctx) -> EmotePackUrlsToClientPayload.handleClient(data, ctx));

        PayloadTypeRegistry.playS2C().register(EmotePackOverflowToClientPayload.TYPE, EmotePackOverflowToClientPayload.STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(EmotePackOverflowToClientPayload.TYPE, (data, ctx) -> EmotePackOverflowToClientPayload.handleClient(data, ctx));

        PayloadTypeRegistry.playS2C().register(EmotePackModeToClientPayload.TYPE, EmotePackModeToClientPayload.STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(EmotePackModeToClientPayload.TYPE, (data, ctx) -> EmotePackModeToClientPayload.handleClient(data, ctx));

        PayloadTypeRegistry.playS2C().register(EmoteToClientPayload.TYPE, EmoteToClientPayload.STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(EmoteToClientPayload.TYPE, (data, ctx) -> EmoteToClientPayload.handleClient(data, ctx));

        PayloadTypeRegistry.playS2C().register(RequestEmotePackToClientPayload.TYPE, RequestEmotePackToClientPayload.STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(RequestEmotePackToClientPayload.TYPE, (data, ctx) -> RequestEmotePackToClientPayload.handleClient(data, ctx));

        PayloadTypeRegistry.playS2C().register(EmotePackChunkToClientPayload.TYPE, EmotePackChunkToClientPayload.STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(EmotePackChunkToClientPayload.TYPE, (data, ctx) -> EmotePackChunkToClientPayload.handleClient(data, ctx));
    }
}
