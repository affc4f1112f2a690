package io.github.valtetor.popupemotes.network.stc;

import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class EmotePackModeToClientPacket {
    public static final int MODE_DISABLED = -1; // Don't upload anything
    public static final int MODE_BOTH = 0;      // Allow both URLs and images
    public static final int MODE_URLS_ONLY = 1; // Allow only URLs
    public static final int MODE_IMAGES_ONLY = 2; // Allow only images

    private final int mode;

    public EmotePackModeToClientPacket(int mode) {
        // Only -1 to 2 are accepted here. The decoding constructor below reads the int without
        // this check.
        if (mode < -1 || mode > 2) {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }
        this.mode = mode;
    }

    // Decode constructor - called when receiving the packet on client
    public EmotePackModeToClientPacket(FriendlyByteBuf buf) {
        this.mode = buf.readInt();
    }

    // Encode method - called when sending the packet
    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(mode);
    }

    public int getMode() {
        return mode;
    }

    public boolean isAllowed() {
        // Any non-negative mode counts as allowed, including values above MODE_IMAGES_ONLY.
        return mode >= 0; // Allowed if mode is not -1 (disabled)
    }

    public boolean allowsUrls() {
        return mode == MODE_BOTH || mode == MODE_URLS_ONLY;
    }

    public boolean allowsImages() {
        return mode == MODE_BOTH || mode == MODE_IMAGES_ONLY;
    }

    /**
     * The packet is only carried here; the mode is applied in ClientPacketHandler.
     */
    public static void handle(EmotePackModeToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ClientPacketHandler.handle(packet, ctx);
    }
}
