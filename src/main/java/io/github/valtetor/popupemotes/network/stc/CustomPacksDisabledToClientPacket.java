/*
 * Server-to-client message with no payload: encode writes nothing and the buffer constructor reads
 * nothing, so the packet's type alone carries the signal, which handle passes on to
 * ClientPacketHandler.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class CustomPacksDisabledToClientPacket {

    // Default constructor
    public CustomPacksDisabledToClientPacket() {}

    // Packet deserialization constructor
    public CustomPacksDisabledToClientPacket(FriendlyByteBuf buf) {
    }

    // Packet serialization
    public void encode(FriendlyByteBuf buf) {
    }


    // Packet handler
    public static void handle(CustomPacksDisabledToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Java picks the ClientPacketHandler.handle overload from this packet's static type at
        // compile time, and ctx is passed along as given.
        ClientPacketHandler.handle(packet, ctx);
    }
}
