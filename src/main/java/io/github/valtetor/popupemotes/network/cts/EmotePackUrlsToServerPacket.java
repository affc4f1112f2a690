/*
 * Sends a client's list of emote URLs to the server, which stores the list for the sender and
 * broadcasts it to the other players. Size is limited at three points. The client constructor
 * refuses lists over 256 entries or over the client's configured maximum. Encoding and decoding
 * cap each URL at 512 characters and swap bad entries for the literal "invalid". The server
 * handler cuts the list down to MAX_PACK_EMOTE_AMOUNT and tells the sender when it does.
 */
package io.github.valtetor.popupemotes.network.cts;

import io.github.valtetor.popupemotes.ClientConfig;
import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.EmotePackOverflowToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class EmotePackUrlsToServerPacket {

	private static final int MAX_URLS_PER_PACKET = 256;
	private static final int MAX_URL_LENGTH = 512;

	private final List<String> urls;

	/**
	 * Both limits throw before anything is stored. List.copyOf keeps an unmodifiable copy and
	 * throws on null elements.
	 */
	public EmotePackUrlsToServerPacket(List<String> urls) {
		if (urls.size() > MAX_URLS_PER_PACKET) {
			throw new IllegalArgumentException("MAX_URLS_PER_PACKET ulrs > " + MAX_URLS_PER_PACKET);
		}
		if (urls.size() > ClientConfig.maxEmoteAmount.get()) {
			throw new IllegalArgumentException("maxEmoteAmount ulrs > " + ClientConfig.maxEmoteAmount.get());
		}

		this.urls = List.copyOf(urls);
	}

	public EmotePackUrlsToServerPacket(FriendlyByteBuf buf) {
		// Each string is read with the 512-character cap, and an empty URL is kept as the
		// placeholder "invalid", so the list length is preserved.
		this.urls = buf.m_236845_(b -> {
			String url = b.m_130136_(MAX_URL_LENGTH);
			if (url.isEmpty()) {
				DebugLogger.warn("[Pop-up Emotes] Client sent empty URL.");
				return "invalid";
			}
			return url;
		});
	}

	/**
	 * An over-long URL is written as "invalid" so that every string fits the same 512 cap the
	 * decoder reads with.
	 */
	public void encode(FriendlyByteBuf buf) {
		buf.m_236828_(this.urls, (b, url) -> {
			if (url.length() > MAX_URL_LENGTH) {
				DebugLogger.warn("URL too long: " + url);
				b.m_130072_("invalid", MAX_URL_LENGTH);
			} else {
				b.m_130072_(url, MAX_URL_LENGTH);
			}
		});
	}

	public static void handle(EmotePackUrlsToServerPacket packet, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			// URLs are ignored while custom packs are disabled.
			if (!ServerConfig.allowCustomPacks.get()) return;

			ServerPlayer player = context.getSender();
			if (player == null) return;

			UUID sender = context.getSender().m_20148_();

			if (!sender.equals(player.m_20148_())) {
				DebugLogger.warn("UUID mismatch in EmotePackUrlsToServerPacket");
				return;
			}

			List<String> urls = packet.urls;

			DebugLogger.debug("Received " + urls.size() + " emote URLs from " + sender);

			// Example: if the limit were 200 and 300 URLs arrived, the sender gets an overflow
			// packet carrying 200, and only the first 200 URLs are kept.
			if (urls.size() > ServerEmotePacksManager.MAX_PACK_EMOTE_AMOUNT) {
				DebugLogger.error("Emote URLs from " + sender + " exceed limits");
				NetworkHandler.INSTANCE.send(
						PacketDistributor.PLAYER.with(() -> player),
						new EmotePackOverflowToClientPacket(ServerEmotePacksManager.MAX_PACK_EMOTE_AMOUNT)
				);
				if (!ServerConfig.disableSystemMessages.get()) {
					player.m_213846_(Component.m_237113_("§cEmote pack URLs exceed server limits (" +
							ServerEmotePacksManager.MAX_PACK_EMOTE_AMOUNT + " max)."));
				}
				// Only the URLs within the limit are kept and passed on.
				urls = urls.subList(0, ServerEmotePacksManager.MAX_PACK_EMOTE_AMOUNT);
			}
			// Stores the list first and then broadcasts it, both using the possibly truncated
			// list.
			ServerEmotePacksManager.setPlayerEmoteUrls(sender, urls);
			ServerEmotePacksManager.broadcastUrlsToPlayers(player, urls);
		});
		context.setPacketHandled(true);
	}
}
