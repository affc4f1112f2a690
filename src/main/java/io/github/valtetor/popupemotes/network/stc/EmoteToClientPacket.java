/*
 * Carries an emote from the server to clients. EmoteToServerPacket.handle builds it with an offset
 * that is already clamped, and it uses the same wire layout as that packet. Handling on the client
 * is passed on to ClientPacketHandler.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EmoteToClientPacket {

    public final String emoteId;
    public final UUID senderUUID;
    public final String soundId;
    public final float heightOffset;

    /**
     * No checks are made here, so the caller must supply valid values.
     */
    public EmoteToClientPacket(String emoteId, UUID senderUUID, String soundId, float heightOffset) {
        this.senderUUID = senderUUID;
        this.emoteId = emoteId;
        this.soundId = soundId;
        this.heightOffset = heightOffset;
    }

    // Decode constructor:
    public EmoteToClientPacket(FriendlyByteBuf buf) {
        // The field order must stay in step with encode below.
        this.senderUUID = buf.m_130259_();
        this.emoteId = buf.m_130277_();
        this.soundId = buf.m_130277_();
        this.heightOffset = buf.readFloat();
    }

    // Encode the packet data:
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(senderUUID);
        buf.m_130070_(emoteId);
        buf.m_130070_(soundId);
        buf.writeFloat(heightOffset);
    }

    // Handle the packet on the client side.
    public static void handle(EmoteToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The packet and context pass through unchanged, so enqueueing work and marking the packet
        // handled are left to ClientPacketHandler.
        ClientPacketHandler.handle(packet, ctx);
    }
}
