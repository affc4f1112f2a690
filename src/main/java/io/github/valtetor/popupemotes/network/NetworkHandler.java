/*
 * Sets up the mod's single Forge SimpleChannel and registers every packet type on it with its
 * encoder, decoding constructor, handler and allowed direction. Each packet's id comes from a
 * static counter that increments once per registration, so an id is simply the packet's position
 * in register(), and both sides must register in the same order for the ids to agree. The channel
 * accepts any remote protocol version. The counter is never reset, so a second call to register()
 * would continue numbering from where the first call stopped.
 */
package io.github.valtetor.popupemotes.network;

import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket;
import io.github.valtetor.popupemotes.network.cts.EmotePackUrlsToServerPacket;
import io.github.valtetor.popupemotes.network.cts.EmoteToServerPacket;
import io.github.valtetor.popupemotes.network.cts.EnabledResponseToServerPacket;
import io.github.valtetor.popupemotes.network.cts.RequestEmotePacksToServer;
import io.github.valtetor.popupemotes.network.cts.UseEmoteToServerPacket;
import io.github.valtetor.popupemotes.network.stc.CustomPacksDisabledToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackChunkToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackOverflowToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackUrlsToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmoteToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmoteUsedToClientPacket;
import io.github.valtetor.popupemotes.network.stc.IsModEnabledRequestToClientPacket;
import io.github.valtetor.popupemotes.network.stc.RequestEmotePackToClientPacket;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {

	/**
	 * Version string this side reports to peers; because both acceptance predicates below return
	 * true, a peer with a different string is still accepted.
	 */
	private static final String PROTOCOL_VERSION = "1";

	/**
	 * Channel id is pop_up_emotes:main; the two trailing lambdas accept any client and server
	 * version.
	 */
	public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
			ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "main"), () -> PROTOCOL_VERSION,
			v -> true, v -> true);

	/**
	 * Next id to hand out; it is shared static state and is changed only through nextPacketId().
	 */
	private static int packetId = 0;

	/**
	 * Post-increment returns the current value before bumping it, so the first registration gets
	 * 0, the second 1, and so on.
	 */
	private static int nextPacketId() {
		return packetId++;
	}

	/**
	 * Registers 15 messages, which receive ids 0 to 14 in source order. The six client-bound
	 * packets get 0 to 5, the four current server-bound packets get 6 to 9, and the older packets
	 * get 10 to 14.
	 */
	public static void register() {

		// The Optional direction limits each message to the way it is declared, here server to
		// client.
		INSTANCE.registerMessage(nextPacketId(), EmotePackUrlsToClientPacket.class,
				EmotePackUrlsToClientPacket::encode, EmotePackUrlsToClientPacket::new, EmotePackUrlsToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		INSTANCE.registerMessage(nextPacketId(), EmotePackOverflowToClientPacket.class, EmotePackOverflowToClientPacket::encode,
				EmotePackOverflowToClientPacket::new, EmotePackOverflowToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		INSTANCE.registerMessage(nextPacketId(), EmotePackModeToClientPacket.class, EmotePackModeToClientPacket::encode,
				EmotePackModeToClientPacket::new, EmotePackModeToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		INSTANCE.registerMessage(nextPacketId(), EmoteUsedToClientPacket.class, EmoteUsedToClientPacket::encode,
				EmoteUsedToClientPacket::new, EmoteUsedToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		INSTANCE.registerMessage(nextPacketId(), RequestEmotePackToClientPacket.class, RequestEmotePackToClientPacket::encode,
				RequestEmotePackToClientPacket::new, RequestEmotePackToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		INSTANCE.registerMessage(nextPacketId(), EmotePackChunkToClientPacket.class, EmotePackChunkToClientPacket::encode,
				EmotePackChunkToClientPacket::new, EmotePackChunkToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));

		// Server-bound packets from here on; these four receive ids 6 through 9.
		INSTANCE.registerMessage(nextPacketId(), EmotePackUrlsToServerPacket.class, EmotePackUrlsToServerPacket::encode,
				EmotePackUrlsToServerPacket::new, EmotePackUrlsToServerPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		INSTANCE.registerMessage(nextPacketId(), RequestEmotePacksToServer.class, RequestEmotePacksToServer::encode,
				RequestEmotePacksToServer::new, RequestEmotePacksToServer::handle,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		INSTANCE.registerMessage(nextPacketId(), UseEmoteToServerPacket.class, UseEmoteToServerPacket::encode,
				UseEmoteToServerPacket::new, UseEmoteToServerPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		INSTANCE.registerMessage(nextPacketId(), EmotePackChunkToServerPacket.class, EmotePackChunkToServerPacket::encode,
				EmotePackChunkToServerPacket::new, EmotePackChunkToServerPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));

		// Older packets, registered after the current ones so those keep their ids.
		INSTANCE.registerMessage(nextPacketId(), EmoteToServerPacket.class, EmoteToServerPacket::encode,
				EmoteToServerPacket::new, EmoteToServerPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		INSTANCE.registerMessage(nextPacketId(), EmoteToClientPacket.class, EmoteToClientPacket::encode,
				EmoteToClientPacket::new, EmoteToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		INSTANCE.registerMessage(nextPacketId(), EnabledResponseToServerPacket.class, EnabledResponseToServerPacket::encode,
				EnabledResponseToServerPacket::new, EnabledResponseToServerPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_SERVER));
		INSTANCE.registerMessage(nextPacketId(), IsModEnabledRequestToClientPacket.class, IsModEnabledRequestToClientPacket::encode,
				IsModEnabledRequestToClientPacket::new, IsModEnabledRequestToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		// Last registration, id 14. A new packet added after this line keeps every existing id
		// unchanged, while inserting one earlier shifts every id that follows it.
		INSTANCE.registerMessage(nextPacketId(), CustomPacksDisabledToClientPacket.class, CustomPacksDisabledToClientPacket::encode,
				CustomPacksDisabledToClientPacket::new, CustomPacksDisabledToClientPacket::handle,
				Optional.of(NetworkDirection.PLAY_TO_CLIENT));

	}

}
