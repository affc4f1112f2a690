/*
 * Server-to-client request that carries no data, since encode and the buffer constructor both
 * leave the buffer untouched; its arrival alone is the request, and handle hands it to
 * ClientPacketHandler.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class RequestEmotePackToClientPacket {

    // Default constructor
    public RequestEmotePackToClientPacket() {}

    // Packet deserialization constructor
    public RequestEmotePackToClientPacket(FriendlyByteBuf buf) {
    }

    // Packet serialization
    public void encode(FriendlyByteBuf buf) {
    }


    // Packet handler
    public static void handle(RequestEmotePackToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Overload resolution on the packet's static type selects the matching
        // ClientPacketHandler.handle, with ctx forwarded as given.
        ClientPacketHandler.handle(packet, ctx);
    }

}
