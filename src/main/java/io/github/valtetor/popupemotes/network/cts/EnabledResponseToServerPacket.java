/*
 * Carries a client's enabled reply and its preferred packet rate to the server, which clamps the
 * rate to 128 to 16000 when decoding. When custom packs are allowed, the server-thread handler
 * passes all stored player packs to ServerEmoteChunkScheduler for the replying player at that
 * rate. It then asks that client for its own pack with RequestEmotePackToClientPacket.
 */
package io.github.valtetor.popupemotes.network.cts;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.RequestEmotePackToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmoteChunkScheduler;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class EnabledResponseToServerPacket {

    private final int maxPacketsPerTick;

    public EnabledResponseToServerPacket(int maxPacketsPerTick) {
        this.maxPacketsPerTick = maxPacketsPerTick;
    }

    public EnabledResponseToServerPacket(FriendlyByteBuf buf) {
        int requested = buf.readInt();
        // Clamps the client's value: 50 becomes 128, 20000 becomes 16000, and 500 stays 500.
        this.maxPacketsPerTick = Math.min(16000, Math.max(128, requested));
    }

    /**
     * Writes the value as given; the range is enforced only by the decoding constructor.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(maxPacketsPerTick);
    }

    public static void handle(EnabledResponseToServerPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = ctx.get().getSender();

        context.enqueueWork(() -> {
            // With custom packs disallowed, the server neither sends packs nor asks this client
            // for its own.
            if (!ServerConfig.allowCustomPacks.get()) {
                return;
            }

            Map<UUID, Map<String, byte[]>> allEmotePacks = ServerEmotePacksManager.getAllPlayerEmotePacks();

            DebugLogger.debug("Sending Emote Packs To Player");
            ServerEmoteChunkScheduler.sendEmotePacksToPlayer(player, allEmotePacks, packet.maxPacketsPerTick);

            DebugLogger.debug("Sending RequestEmotePackToClientPacket");
            // Sent after the packs are handed to the scheduler, so the request to upload comes
            // after them.
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new RequestEmotePackToClientPacket());
        });

        context.setPacketHandled(true);
    }
}
