/*
 * Carries an emote request from a client to the server and turns it into a broadcast. The client
 * builds the packet, encode writes it, and the server rebuilds it with the buffer constructor.
 * handle then checks the offset and resends the data as an EmoteToClientPacket to the sender and
 * to every client tracking that player.
 */
package io.github.valtetor.popupemotes.network.cts;

import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.EmoteToClientPacket;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class EmoteToServerPacket {

    private final String emoteId;
    private final UUID senderUUID;
    private final String soundId;
    private final float heightOffset;

    /**
     * The asserts require non-null ids and UUID and an offset from -1 to 1, but they run only when
     * Java assertions are enabled; handle clamps the offset regardless.
     */
    public EmoteToServerPacket(String emoteId, UUID senderUUID, String soundId, float heightOffset) {
        assert soundId != null;
        assert emoteId != null;
        assert senderUUID != null;
        assert heightOffset >= -1f;
        assert heightOffset <= 1f;
        this.senderUUID = senderUUID;
        this.emoteId = emoteId;
        this.soundId = soundId;
        this.heightOffset = heightOffset;
    }

    /**
     * Reads the fields in the same order encode writes them (UUID, emote id, sound id, float), so
     * changing one side alone misaligns every later field.
     */
    public EmoteToServerPacket(FriendlyByteBuf buf) {
        this.senderUUID = buf.m_130259_();
        this.emoteId = buf.m_130277_();
        this.soundId = buf.m_130277_();
        this.heightOffset = buf.readFloat();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(senderUUID);
        buf.m_130070_(emoteId);
        buf.m_130070_(soundId);
        buf.writeFloat(heightOffset);
    }

    public String emoteId() {
        return emoteId;
    }

    public UUID senderUUID() {
        return senderUUID;
    }

    public String soundId() {
        return soundId;
    }

    public float heightOffset() {
        return heightOffset;
    }

    public static void handle(EmoteToServerPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        // Receive Direction checks
        if (!context.getDirection().getReceptionSide().isServer()) {
            // A packet that arrives on the client is marked unhandled and dropped without queuing
            // any work.
            context.setPacketHandled(false);
            return;
        }

        // Forge runs the queued work on the main server thread rather than on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;

            float heightOffset = msg.heightOffset();
            // NaN would survive the clamp below, because Math.min and Math.max return NaN, so it
            // becomes 0 first; after that, 2.5 clamps to 1 and -3 clamps to -1.
            if (Float.isNaN(heightOffset)) {
                heightOffset = 0f;
            }
            heightOffset = Math.max(-1f, Math.min(1f, heightOffset));

            // Forward to the sender and every client tracking them
            EmoteToClientPacket broadcastPacket =
                    new EmoteToClientPacket(msg.emoteId(), sender.m_20148_(), msg.soundId(), heightOffset);
            // The outgoing UUID comes from the sender entity via m_20148_, not from
            // msg.senderUUID, so the UUID the client supplied is never forwarded.
            NetworkHandler.INSTANCE.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                    broadcastPacket
            );
        });
        // This is set outside the lambda, so the packet counts as handled before the queued work
        // runs, even when the sender turns out to be null.
        context.setPacketHandled(true);
    }
}
