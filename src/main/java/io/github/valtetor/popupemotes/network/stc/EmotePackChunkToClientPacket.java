/*
 * Carries one slice of an emote's image bytes from the server to a client, tagged with the owner's
 * UUID, the emote id, the slice index and the slice count. The byte-buffer constructor reads the
 * fields in exactly the order encode writes them, so the two must change together. On the client,
 * handle queues its work onto the main thread. That work stores the slice, and once every slice
 * for that owner and emote is present, it assembles the emote and caches its image bytes under the
 * emote id.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.Emote;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EmotePackChunkToClientPacket {
    private final UUID senderUUID;
    private final String emoteId;
    private final int chunkIndex;
    private final int totalChunks;
    private final byte[] chunkData;

    public EmotePackChunkToClientPacket(UUID senderUUID, String emoteId, int chunkIndex, int totalChunks, byte[] chunkData) {
        this.senderUUID = senderUUID;
        this.emoteId = emoteId;
        this.chunkIndex = chunkIndex;
        this.totalChunks = totalChunks;
        this.chunkData = chunkData;
    }

    public EmotePackChunkToClientPacket(FriendlyByteBuf buf) {
        this.senderUUID = buf.m_130259_();
        this.emoteId = buf.m_130277_();
        this.chunkIndex = buf.readInt();
        this.totalChunks = buf.readInt();
        this.chunkData = buf.m_130052_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(senderUUID);
        buf.m_130070_(emoteId);
        buf.writeInt(chunkIndex);
        buf.writeInt(totalChunks);
        buf.m_130087_(chunkData);
    }

    public static void handle(EmotePackChunkToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // If the packet arrives anywhere but the client, it is marked unhandled and dropped
        // without touching client state.
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(false);
            return;
        }

        context.enqueueWork(() -> {
            UUID senderUUID = packet.senderUUID;
            String emoteId = packet.emoteId;
            int chunkIndex = packet.chunkIndex;
            int totalChunks = packet.totalChunks;
            byte[] chunkData = packet.chunkData;

            ClientEmotePacksManager.addChunk(senderUUID, emoteId,chunkIndex, totalChunks, chunkData);

            // The completeness check runs after every stored slice, so whichever slice completes
            // the set triggers assembly.
            if (ClientEmotePacksManager.isEmoteComplete(senderUUID, emoteId)) {
                Emote fullEmote = ClientEmotePacksManager.assembleEmote(senderUUID, emoteId);
                ClientEmotePacksManager.cacheEmoteImage(emoteId, fullEmote.getOriginalBytes());
                DebugLogger.debug("Emote data " + emoteId + " from player " + senderUUID + " received.");
            }
        });
        context.setPacketHandled(true);
    }
}
