/*
 * Handles the client's reply carrying the per-tick packet rate it accepts. On the server thread,
 * if custom packs are allowed, every stored emote pack is chunked into this player's outgoing
 * queue in EmotePackPacketScheduler. A RequestEmotePackToClientPayload is then sent right away, so
 * it goes out before the queued chunks, which drain over later server ticks.
 */
package io.github.valtetor.popupemotes.network.cts;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.stc.RequestEmotePackToClientPayload;
import io.github.valtetor.popupemotes.server.EmotePackPacketScheduler;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;

import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record EnabledResponseToServerPayload(int maxPacketsPerTick) implements CustomPacketPayload {
    public static final Type<EnabledResponseToServerPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "enabled_response"));

    public static final StreamCodec<FriendlyByteBuf, EnabledResponseToServerPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.INT, EnabledResponseToServerPayload::maxPacketsPerTick,
            EnabledResponseToServerPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnNetwork(final EnabledResponseToServerPayload payload, final IPayloadContext context) {
        // enqueueWork defers the body to the server's main thread, so the shared pack map and
        // scheduler queues are touched there.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;

            // With custom packs disallowed the handler returns silently and sends nothing, not
            // even the request.
            if (!ServerConfig.allowCustomPacks.get()) return;

            Map<UUID, Map<Integer, byte[]>> allEmotePacks = ServerEmotePacksManager.getAllPlayerEmotePacks();
            DebugLogger.debug("Sending Emote Packs To Player");
            // The client's rate only takes effect if no queue exists yet for this player, and it
            // is clamped to 1..8, so 20 becomes 8 and 0 becomes 1.
            EmotePackPacketScheduler.sendEmotePacksToPlayer(player, allEmotePacks, payload.maxPacketsPerTick());

            DebugLogger.debug("Sending RequestEmotePackToClientPacket");
            PacketDistributor.sendToPlayer(player, new RequestEmotePackToClientPayload(), new CustomPacketPayload[0]);
        });
    }
}
