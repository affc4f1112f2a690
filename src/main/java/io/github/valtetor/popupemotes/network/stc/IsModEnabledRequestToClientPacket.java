/*
 * Server-to-client request with an empty body: encode writes nothing and the buffer constructor
 * reads nothing, so receiving this type is the whole message, which handle forwards to
 * ClientPacketHandler.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class IsModEnabledRequestToClientPacket {

    // Default constructor
    public IsModEnabledRequestToClientPacket() {}

    // Packet deserialization constructor
    public IsModEnabledRequestToClientPacket(FriendlyByteBuf buf) {
    }

    // Packet serialization
    public void encode(FriendlyByteBuf buf) {
    }


    // Packet handler
    public static void handle(IsModEnabledRequestToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // The ClientPacketHandler.handle overload is chosen at compile time from this packet's
        // declared type, and the context supplier is passed through unchanged.
        ClientPacketHandler.handle(packet, ctx);
    }
}
