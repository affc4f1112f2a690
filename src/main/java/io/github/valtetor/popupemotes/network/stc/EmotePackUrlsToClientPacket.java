package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EmotePackUrlsToClientPacket {
    private static final int MAX_URL_LENGTH = 512;
    private static final int MAX_URLS_PER_PACKET = 500;

    public final UUID senderUUID;
    public final List<String> urls;

    public EmotePackUrlsToClientPacket(UUID senderUUID, List<String> urls) {
        this.senderUUID = senderUUID;
        // List.copyOf gives an unmodifiable copy and rejects null elements.
        this.urls = List.copyOf(urls);
    }

    public EmotePackUrlsToClientPacket(FriendlyByteBuf buf) {
        // The sender is read before the URL list so that the warning in the element reader can
        // name the sender.
        this.senderUUID = buf.m_130259_();
        this.urls = buf.m_236845_(b -> {
            int len = b.m_130242_();
            if (len == 0 || len > MAX_URL_LENGTH) {
                DebugLogger.warn("Invalid URL length " + len + " from " + senderUUID);
                b.skipBytes(len);
                return "invalid://len=" + len;
            }
            return b.m_130136_(len);
        });
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(senderUUID);
        buf.m_236828_(urls, (b, url) -> {
            int len = url.length();
            // The length is String.length(), in UTF-16 units. The same 1..512 bound is enforced
            // here by throwing, so a valid sender never produces placeholders.
            if (len == 0 || len > MAX_URL_LENGTH) {
                throw new IllegalArgumentException("Invalid URL length: " + len);
            }
            b.m_130130_(len);
            b.m_130072_(url, len); // safe: we just checked length
        });
    }

    public static void handle(EmotePackUrlsToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ClientPacketHandler.handle(packet, ctx);
    }
}
