/*
 * Tells a client the server's emote limit. The single int is written by encode and read back by
 * the byte-buffer constructor, and handling is passed to the shared client packet handler.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EmotePackOverflowToClientPacket {
    public final int maxEmotes;

    public EmotePackOverflowToClientPacket(int maxEmotes) {
        this.maxEmotes = maxEmotes;
    }

    public EmotePackOverflowToClientPacket(FriendlyByteBuf buf) {
        this.maxEmotes = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(maxEmotes);
    }

    public static void handle(EmotePackOverflowToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ClientPacketHandler.handle(packet, ctx);
    }
}
