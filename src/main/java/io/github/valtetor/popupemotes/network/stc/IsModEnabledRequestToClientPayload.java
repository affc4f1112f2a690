/*
 * Field-less server-to-client query, identified as pop_up_emotes:is_mod_enabled_request, whose
 * handling is passed to ClientPayloadHandler.
 */
package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPayloadHandler;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record IsModEnabledRequestToClientPayload() implements CustomPacketPayload {
    public static final Type<IsModEnabledRequestToClientPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "is_mod_enabled_request"));

    /**
     * No bytes go on the wire; decoding yields the single shared empty instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, IsModEnabledRequestToClientPayload> STREAM_CODEC = StreamCodec.unit(new IsModEnabledRequestToClientPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Passes the payload and context straight through without calling enqueueWork here, so any
     * main-thread work is up to ClientPayloadHandler.
     */
    public static void handleOnNetwork(final IsModEnabledRequestToClientPayload payload, final IPayloadContext context) {
        ClientPayloadHandler.handle(payload, context);
    }

}
