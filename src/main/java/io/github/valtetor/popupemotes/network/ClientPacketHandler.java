/*
 * Handles each server-to-client emote packet on the client's main thread by queuing the work with
 * enqueueWork, reading ClientConfig and updating static state here and in ClientEmotePacksManager.
 * The pack handshake runs in order: the mode packet stores serverEmoteMode and
 * customPacksDisallowed and asks for other players' packs. A later pack request uploads either the
 * configured URL list or, in images-only mode, the local emote bytes in chunks through
 * ClientEmoteChunkScheduler. Both emote packet types reach EmoteRenderer through showEmote, and
 * several handlers skip their work while the mod is disabled in ClientConfig.
 */
package io.github.valtetor.popupemotes.network;

import io.github.valtetor.popupemotes.ClientConfig;
import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.client.ClientEmoteChunkScheduler;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.Emote;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket;
import io.github.valtetor.popupemotes.network.cts.EmotePackUrlsToServerPacket;
import io.github.valtetor.popupemotes.network.cts.EnabledResponseToServerPacket;
import io.github.valtetor.popupemotes.network.cts.RequestEmotePacksToServer;
import io.github.valtetor.popupemotes.network.stc.CustomPacksDisabledToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackOverflowToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackUrlsToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmoteToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmoteUsedToClientPacket;
import io.github.valtetor.popupemotes.network.stc.IsModEnabledRequestToClientPacket;
import io.github.valtetor.popupemotes.network.stc.RequestEmotePackToClientPacket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.network.NetworkEvent;

public class ClientPacketHandler {

    /**
     * Set when the server's mode or its CustomPacksDisabled packet forbids custom packs; the pie
     * menu then shows the default emotes.
     */
    public static boolean customPacksDisallowed = false;

    /**
     * The number of emotes the server accepted before the pack overflowed, -1 while there is no
     * limit. The pie menu hides slots at or past it.
     */
    public static int emotePackOverflow = -1;

    public static void handle(EmotePackModeToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // A packet received on any side but the client is marked unhandled and ignored.
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(false);
            return;
        }

        context.enqueueWork(() -> {
            // This is checked inside the queued task, so while the mod is disabled,
            // serverEmoteMode and customPacksDisallowed keep their old values and no request is
            // sent.
            if (!ClientConfig.isEnabled.get()) return;

            ClientEmotePacksManager.serverEmoteMode = packet.getMode();
            customPacksDisallowed = !packet.isAllowed();

            // Asks for the other players' packs; the server answers with them and then requests
            // this client's own pack.
            NetworkHandler.INSTANCE.sendToServer(new RequestEmotePacksToServer(ClientConfig.maxPacketsPerTick.get()));
        });
        // The packet is marked handled right away; the queued task runs later on the main thread.
        context.setPacketHandled(true);
    }

    public static void handle(RequestEmotePackToClientPacket _packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(false);
            return;
        }

        context.enqueueWork(() -> {
            if (!ClientConfig.isEnabled.get()) return;

            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
            // With no local player, nothing is uploaded.
            if (localPlayer == null) return;

            // In any mode but MODE_IMAGES_ONLY, only the configured URL list goes to the server
            // and no image bytes are sent.
            if (ClientEmotePacksManager.serverEmoteMode != EmotePackModeToClientPacket.MODE_IMAGES_ONLY) {
                @SuppressWarnings("unchecked")
                List<String> urls = (List<String>) ClientConfig.customEmoteUrls.get();
                NetworkHandler.INSTANCE.sendToServer(new EmotePackUrlsToServerPacket(urls));
                return;
            }

            Map<String, Emote> emotes = ClientEmotePacksManager.getLocalEmotePack();
            // A missing local pack is treated as empty, so the loop below sends nothing.
            if (emotes == null) {
                emotes = new HashMap<>();
            }

            // Each chunk carries at most 32000 bytes of one emote's original file.
            final int CHUNK_SIZE = 32000;

            for (Map.Entry<String, Emote> entry : emotes.entrySet()) {
                String emoteId = entry.getKey();
                byte[] data = entry.getValue().getOriginalBytes();

                // Ceiling division: 70000 bytes gives (70000 + 31999) / 32000 = 3 chunks of 32000,
                // 32000 and 6000 bytes. An empty array gives 0 chunks, so nothing is sent for that
                // emote.
                int totalChunks = (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE;

                for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
                    int start = chunkIndex * CHUNK_SIZE;
                    // The last chunk is cut at the end of the array, so it may be shorter than
                    // CHUNK_SIZE.
                    int end = Math.min(data.length, start + CHUNK_SIZE);
                    byte[] chunk = Arrays.copyOfRange(data, start, end);

                    EmotePackChunkToServerPacket packet = new EmotePackChunkToServerPacket(emoteId, chunkIndex, totalChunks, chunk);
                    // Chunks are handed to ClientEmoteChunkScheduler instead of being sent
                    // directly from this loop.
                    ClientEmoteChunkScheduler.schedule(packet);
                }
            }
        });

        context.setPacketHandled(true);
    }

    public static void handle(EmotePackUrlsToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(false);
            return;
        }
        // Caches the sender's URL list under their UUID. Unlike the emote handlers, this runs even
        // while the mod is disabled in ClientConfig.
        context.enqueueWork(() -> ClientEmotePacksManager.cachePlayerEmoteUrls(packet.senderUUID, packet.urls));
        context.setPacketHandled(true);
    }

    public static void handle(EmotePackOverflowToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // No reception-side or enabled check is made before the limit is stored.
        context.enqueueWork(() -> emotePackOverflow = packet.maxEmotes);
        context.setPacketHandled(true);
    }

    public static void handle(EmoteUsedToClientPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // Both emote packet types go through showEmote, so the same side and enabled checks apply
        // to each.
        showEmote(ctx, msg.userUUID, msg.emoteId, msg.soundId, msg.heightOffset);
    }

    public static void handle(EmoteToClientPacket msg, Supplier<NetworkEvent.Context> ctx) {
        showEmote(ctx, msg.senderUUID, msg.emoteId, msg.soundId, msg.heightOffset);
    }

    /**
     * The current and the older emote packet carry the same fields and are shown alike.
     */
    private static void showEmote(Supplier<NetworkEvent.Context> ctx, UUID entityUUID, String emoteId, String soundId, float heightOffset) {
        NetworkEvent.Context context = ctx.get();
        // The side check runs before queuing, so a wrongly routed packet never reaches
        // EmoteRenderer.
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(false);
            return;
        }
        context.enqueueWork(() -> {
            if (!ClientConfig.isEnabled.get()) return;

            EmoteRenderer.showEmoteOnEntity(entityUUID, emoteId, soundId, heightOffset);
        });
        context.setPacketHandled(true);
    }

    public static void handle(IsModEnabledRequestToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        // Replies only while enabled, passing this client's maxPacketsPerTick setting, which the
        // server clamps when it decodes the reply. A disabled client sends nothing, so the server
        // never starts the pack exchange with it.
        context.enqueueWork(() -> {
            if (ClientConfig.isEnabled.get()) {
                DebugLogger.debug("Sending EnabledResponseToServerPacket");
                NetworkHandler.INSTANCE.sendToServer(new EnabledResponseToServerPacket(ClientConfig.maxPacketsPerTick.get()));
            }
        });
        context.setPacketHandled(true);
    }

    public static void handle(CustomPacksDisabledToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        context.enqueueWork(() -> {
            // The flag is set before the enabled check, so it is recorded even while the mod is
            // disabled.
            customPacksDisallowed = true;

            if (ClientConfig.isEnabled.get()) {
                if (Minecraft.m_91087_().f_91074_ == null) return;

                // The warning is shown only to a player in a world who has a non-empty local pack
                // that will not be used.
                Map<String, Emote> localEmotePack = ClientEmotePacksManager.getLocalEmotePack();
                if (localEmotePack == null) return;
                if (localEmotePack.isEmpty()) return;

                Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("\u00a7c[Pop-up Emotes] Custom packs are disallowed on this server!."));
            }
        });
    }
}
