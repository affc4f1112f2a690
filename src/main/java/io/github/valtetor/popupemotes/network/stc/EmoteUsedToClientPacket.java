/*
 * Tells a client that a player used an emote, carrying the emote id, a sound id and a vertical
 * offset, and hands handling to the shared client packet handler.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EmoteUsedToClientPacket {
    public final String emoteId;
    public final UUID userUUID;
    public final String soundId;
    public final float heightOffset;

    public EmoteUsedToClientPacket(String emoteId, UUID userUUID, String soundId, float heightOffset) {
        this.userUUID = userUUID;
        this.emoteId = emoteId;
        this.soundId = soundId;
        this.heightOffset = heightOffset;
    }

    public EmoteUsedToClientPacket(FriendlyByteBuf buf) {
        // The wire order is user UUID, emote id, sound id, then the float. This differs from the
        // constructor's argument order, and encode must keep this same order.
        this.userUUID = buf.m_130259_();
        this.emoteId = buf.m_130277_();
        this.soundId = buf.m_130277_();
        this.heightOffset = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(userUUID);
        buf.m_130070_(emoteId);
        buf.m_130070_(soundId);
        buf.writeFloat(heightOffset);
    }

    public static void handle(EmoteUsedToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ClientPacketHandler.handle(packet, ctx);
    }
}
