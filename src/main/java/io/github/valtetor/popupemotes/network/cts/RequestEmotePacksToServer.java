/*
 * Lets a client ask the server for the other players' emote packs and say how many packets per
 * tick it wants to receive. Depending on the server's emote mode, the handler either passes every
 * stored image pack to ServerEmoteChunkScheduler at that rate, or sends each other player's URL
 * list as its own packet. It then sends a RequestEmotePackToClientPacket to the requester. A
 * negative mode sends nothing at all.
 */
package io.github.valtetor.popupemotes.network.cts;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackUrlsToClientPacket;
import io.github.valtetor.popupemotes.network.stc.RequestEmotePackToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmoteChunkScheduler;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class RequestEmotePacksToServer {

	/**
	 * Send rate handed to the chunk scheduler; it is used only in image mode.
	 */
	private final int maxPacketsPerTick;

	public RequestEmotePacksToServer(int maxPacketsPerTick) {
		this.maxPacketsPerTick = maxPacketsPerTick;
	}

	public RequestEmotePacksToServer(FriendlyByteBuf buf) {
		int requested = buf.readInt();
		// Clamps the client's value to between 128 and 16000. For example, 50 becomes 128, 20000
		// becomes 16000, and 500 stays 500.
		this.maxPacketsPerTick = Math.min(16000, Math.max(128, requested));
	}

	public void encode(FriendlyByteBuf buf) {
		buf.writeInt(maxPacketsPerTick);
	}

	public static void handle(
			RequestEmotePacksToServer packet,
			Supplier<NetworkEvent.Context> ctx
	) {
		NetworkEvent.Context context = ctx.get();
		// The sender is read before the work is queued and captured by the lambda.
		ServerPlayer player = ctx.get().getSender();
		context.enqueueWork(() -> {
			if (player == null) return;

			int emoteMode = ServerConfig.getEmoteMode();
			// A negative mode returns before anything is sent, including the final request packet.
			if (emoteMode < 0) return;

			// image packs, otherwise URL packs
			if (emoteMode == EmotePackModeToClientPacket.MODE_IMAGES_ONLY) {
				sendImageEmotePack(packet, player);
			} else {
				Map<UUID, List<String>> playerEmoteUrls = ServerEmotePacksManager.getPlayerEmoteUrls();
				// The requester's own URLs are skipped; each other owner gets a separate
				// EmotePackUrlsToClientPacket.
				for (UUID ownerUUID : playerEmoteUrls.keySet()) {
					if (ownerUUID.equals(player.m_20148_())) {
						continue;
					}

					List<String> urls = playerEmoteUrls.get(ownerUUID);
					// An owner with a null list throws inside the queued work in MODE_BOTH; in
					// other modes that owner is skipped.
					if (urls == null) {
						if (emoteMode == EmotePackModeToClientPacket.MODE_BOTH) {
							throw new IllegalStateException("MODE_BOTH not supported rn");
						} else {
							continue;
						}
					}

					DebugLogger.debug("Sending Url Emote Packs To Player");
					NetworkHandler.INSTANCE.send(
							PacketDistributor.PLAYER.with(() -> player),
							new EmotePackUrlsToClientPacket(ownerUUID, urls)
					);
				}
			}

			DebugLogger.debug("Sending RequestEmotePackToClientPacket");
			// Sent after the packs or URLs have been dispatched, in every mode that is not
			// negative.
			NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new RequestEmotePackToClientPacket());

		});
		context.setPacketHandled(true);
	}

	/**
	 * Passes the whole pack map and the clamped rate; the scheduler decides how the packs are
	 * chunked and paced.
	 */
	private static void sendImageEmotePack(RequestEmotePacksToServer packet, ServerPlayer player) {
		Map<UUID, Map<String, byte[]>> allEmotePacks = ServerEmotePacksManager.getAllPlayerEmotePacks();
		DebugLogger.debug("Sending Image Emote Packs To Player");
		ServerEmoteChunkScheduler.sendEmotePacksToPlayer(player, allEmotePacks, packet.maxPacketsPerTick);
	}
}
