/*
 * Signal-only payload with no fields, handed to ClientPayloadHandler when it reaches the client.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPayloadHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tells the client that the server does not allow custom emote packs.
 */
public record CustomPacksDisabledToClientPayload() implements CustomPacketPayload {

    /**
     * The id pop_up_emotes:custom_packs_disabled identifies this payload on the wire, so sender
     * and receiver must register the same one.
     */
    public static final Type<CustomPacksDisabledToClientPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "custom_packs_disabled"));

    /**
     * The unit codec writes no bytes and always decodes to this same empty instance, which works
     * because the record holds no state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CustomPacksDisabledToClientPayload> STREAM_CODEC = StreamCodec.unit(new CustomPacksDisabledToClientPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Delegates at once without enqueueWork, leaving any switch to the main thread to
     * ClientPayloadHandler.
     */
    public static void handleOnNetwork(final CustomPacksDisabledToClientPayload payload, final IPayloadContext context) {
        ClientPayloadHandler.handle(payload, context);
    }
}
