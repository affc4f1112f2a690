/*
 * Carries one slice of an emote's bytes from a client to the server and rebuilds the whole emote
 * once every slice has arrived. The handler runs on the server thread and keeps one ChunkBuffer
 * per sender and emote id in playerBuffers. Each accepted slice fills one slot, and when all slots
 * are filled the bytes are joined in index order and stored through ServerEmotePacksManager. They
 * are then queued for every other player through ServerEmoteChunkScheduler. If the pack would grow
 * past its limit, the sender gets an overflow packet and an optional chat warning instead. A
 * finished emote's buffer is always dropped, along with the player's map once it is empty.
 */
package io.github.valtetor.popupemotes.network.cts;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.EmotePackOverflowToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmoteChunkScheduler;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class EmotePackChunkToServerPacket {

	/**
	 * Used here only to bound how many chunks one emote may claim; see maxTotalChunks().
	 */
	private static final int CHUNK_SIZE = 32000;

	private final String emoteId;
	private final int chunkIndex;
	private final int totalChunks;
	private final byte[] chunkData;

	public EmotePackChunkToServerPacket(String emoteId, int chunkIndex, int totalChunks, byte[] chunkData) {
		this.emoteId = emoteId;
		this.chunkIndex = chunkIndex;
		this.totalChunks = totalChunks;
		this.chunkData = chunkData;
	}

	/**
	 * Fields are read in exactly the order encode() writes them: string, int, int, byte array.
	 */
	public EmotePackChunkToServerPacket(FriendlyByteBuf buf) {
		this.emoteId = buf.m_130277_();
		this.chunkIndex = buf.readInt();
		this.totalChunks = buf.readInt();
		this.chunkData = buf.m_130052_();
	}

	public void encode(FriendlyByteBuf buf) {
		buf.m_130070_(emoteId);
		buf.writeInt(chunkIndex);
		buf.writeInt(totalChunks);
		buf.m_130087_(chunkData);
	}

	/**
	 * Fixed-size slot array for one emote; the first data written to a slot wins, and later data
	 * for the same slot is refused.
	 */
	public static class ChunkBuffer {
		private final int totalChunks;
		private final byte[][] chunks;
		private int receivedChunks = 0;

		public ChunkBuffer(int totalChunks) {
			this.totalChunks = totalChunks;
			this.chunks = new byte[totalChunks][];
		}

		/**
		 * Returns false for an index outside 0 to totalChunks-1 or for a slot that is already
		 * filled, so duplicates never raise the count. For example, with 3 chunks, index 3 is
		 * rejected, and a second index 1 is rejected as well.
		 */
		public boolean addChunk(int index, byte[] data) {
			if (index < 0 || index >= totalChunks) {
				return false;
			}
			if (chunks[index] == null) {
				chunks[index] = data;
				receivedChunks++;
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Only distinct, in-range slots raise receivedChunks, so equality means every slot holds
		 * data.
		 */
		public boolean isComplete() {
			return receivedChunks == totalChunks;
		}

		/**
		 * Concatenates the slots in index order, whatever order they arrived in. Call it only
		 * after isComplete(), because every slot must be non-null.
		 */
		public byte[] assemble() {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				for (int i = 0; i < totalChunks; i++) {
					baos.write(chunks[i]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return baos.toByteArray();
		}
	}

	/**
	 * Partial uploads keyed by sender UUID and then by emote id; both levels are
	 * ConcurrentHashMaps.
	 */
	public static final Map<UUID, Map<String, ChunkBuffer>> playerBuffers = new ConcurrentHashMap<>();

	/**
	 * UUID string of the last player warned in chat. It is one slot shared by all players, so
	 * repeated overflows by the same player warn once, but the warning comes back after a
	 * different player overflows.
	 */
	private static String playerWarnedId;

	public static void handle(EmotePackChunkToServerPacket packet,
							  Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		context.enqueueWork(() -> {
			// Chunks are dropped entirely while custom packs are disabled in the server config.
			if (!ServerConfig.allowCustomPacks.get()) return;

			ServerPlayer player = context.getSender();
			if (player == null) return;
			UUID sender = player.m_20148_();

			String emoteId = packet.emoteId;

			// Rejects counts that are zero, negative or larger than a full-size pack could need,
			// before any buffer is allocated.
			if (packet.totalChunks <= 0 || packet.totalChunks > maxTotalChunks()) {
				DebugLogger.debug("[EmotePackChunkToServerPacket.handle] Invalid total chunk count " + packet.totalChunks);
				return;
			}

			playerBuffers.putIfAbsent(sender, new ConcurrentHashMap<>());
			Map<String, ChunkBuffer> emoteMap = playerBuffers.get(sender);

			// Caps how many emotes a player may have in progress at MAX_PACK_EMOTE_AMOUNT. Chunks
			// for an emote that already has a buffer still pass.
			if (!emoteMap.containsKey(emoteId) && emoteMap.size() >= ServerEmotePacksManager.MAX_PACK_EMOTE_AMOUNT) {
				DebugLogger.debug("[EmotePackChunkToServerPacket.handle] Too many pending emotes from player " + sender);
				return;
			}

			// The first chunk to arrive fixes the buffer size; totalChunks on later packets for
			// the same emote is ignored.
			emoteMap.putIfAbsent(emoteId, new ChunkBuffer(packet.totalChunks));
			ChunkBuffer buffer = emoteMap.get(emoteId);

			boolean added = buffer.addChunk(packet.chunkIndex, packet.chunkData);

			if (!added) {
				DebugLogger.debug("[EmotePackChunkToServerPacket.handle] !added == true Duplicate or out of bound chunk");
				return;
			}

			if (buffer.isComplete()) {
				byte[] fullEmoteData = buffer.assemble();
				DebugLogger.debug("Emote data " + emoteId + " from player " + sender + " received.");
				try {
					// Throws OverflowException when storing would push the pack past its limit; in
					// that case nothing is sent to the other players.
					ServerEmotePacksManager.setPlayerEmote(sender, emoteId, fullEmoteData);
					// Only a stored emote is passed on to the other players.
					if (player != null) {
						scheduleSendEmoteToPlayers(player, Map.of(emoteId, fullEmoteData));
					}
				} catch (ServerEmotePacksManager.OverflowException exception) {
					DebugLogger.error("Cannot set emote " + emoteId + " from player " + sender + " as the pack will exceed the size limit.");
					NetworkHandler.INSTANCE.send(
							PacketDistributor.PLAYER.with(() -> player),
							new EmotePackOverflowToClientPacket(exception.emoteAmount)
					);
					// Chat warning is skipped when the previous warning went to this same player,
					// or when system messages are disabled.
					if (!Objects.equals(playerWarnedId, player.m_20149_())) {
						if (!ServerConfig.disableSystemMessages.get()) {
							player.m_213846_(Component.m_237113_("§c" + Component.m_237115_("pop_up_emotes.sysmsg.player_pack_too_large").getString() + ServerEmotePacksManager.MAX_PACK_SIZE_BYTES / 1024 / 1024 + "Mb. " +
									Component.m_237115_("pop_up_emotes.sysmsg.server_emote_amount_limit").getString() +
									ServerEmotePacksManager.MAX_PACK_EMOTE_AMOUNT + "."));
						}
						playerWarnedId = player.m_20149_();
					}
				}

				// The buffer is removed whether the emote was stored or refused, so a resend
				// starts with empty slots.
				emoteMap.remove(emoteId);
				if (emoteMap.isEmpty()) playerBuffers.remove(sender);
			}
		});
		// Marked handled at once, while the queued work runs later on the server thread.
		context.setPacketHandled(true);
	}

	/**
	 * Division happens in long. With a 10,000,000-byte limit, for example, this gives 10,000,000 /
	 * 32000 = 312, plus 1 for a partial last chunk, so 313.
	 */
	private static long maxTotalChunks() {
		return (long) ServerEmotePacksManager.MAX_PACK_SIZE_BYTES / CHUNK_SIZE + 1;
	}

	/**
	 * Queues the given emotes for each player in the list except the owner, matched by UUID; the
	 * scheduler sends them later rather than right away.
	 */
	public static void scheduleSendEmoteToPlayers(ServerPlayer emotesOwnerPlayer, Map<String, byte[]> emotes) {
		UUID ownerUUID = emotesOwnerPlayer.m_20148_();
		List<ServerPlayer> players = emotesOwnerPlayer.f_8924_.m_6846_().m_11314_();
		for (ServerPlayer targetPlayer : players) {

			if (targetPlayer.m_20148_().equals(ownerUUID))
				continue;

			ServerEmoteChunkScheduler.enqueueEmoteChunkPacket(targetPlayer, ownerUUID, emotes);
		}
	}
}
