/*
 * Tells the server that the client used an emote, along with a sound id and a height offset. The
 * server handler ignores the packet when it is received on the client side, refuses blacklisted
 * senders with a chat message, and otherwise passes the data to PopUpEmotes.broadcastEmote.
 */
package io.github.valtetor.popupemotes.network.cts;

import io.github.valtetor.popupemotes.PopUpEmotes;
import io.github.valtetor.popupemotes.server.ServerBlacklistConfig;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class UseEmoteToServerPacket {

	private final String emoteId;
	private final String soundId;
	private final float heightOffset;

	/**
	 * senderUUID is only asserted and is neither stored nor encoded; the server uses the
	 * connection's sender instead. The asserts run only when assertions are enabled.
	 */
	public UseEmoteToServerPacket(String emoteId, UUID senderUUID, String soundId, float heightOffset) {
		assert soundId != null;
		assert emoteId != null;
		assert senderUUID != null;
		assert heightOffset >= -1 && heightOffset <= 1;
		
		this.emoteId = emoteId;
		this.soundId = soundId;
		this.heightOffset = heightOffset;
	}

	/**
	 * Reads fields in the order encode() writes them: emote id, sound id, float offset.
	 */
	public UseEmoteToServerPacket(FriendlyByteBuf buf) {
		this.emoteId = buf.m_130277_();
		this.soundId = buf.m_130277_();
		this.heightOffset = buf.readFloat();
	}

	public void encode(FriendlyByteBuf buf) {
		buf.m_130070_(this.emoteId);
		buf.m_130070_(this.soundId);
		buf.writeFloat(this.heightOffset);
	}

	public String emoteId() {
		return emoteId;
	}

	public String soundId() {
		return soundId;
	}

	public float heightOffset() {
		return heightOffset;
	}

	public static void handle(UseEmoteToServerPacket msg, Supplier<NetworkEvent.Context> ctx) {
		NetworkEvent.Context context = ctx.get();
		// A packet received on the client side is marked unhandled and does no work.
		if (!context.getDirection().getReceptionSide().isServer()) {
			context.setPacketHandled(false);
			return;
		}
		context.enqueueWork(() -> {
			ServerPlayer sender = context.getSender();
			if (sender == null)
				return;

			// A sender is blocked if either the m_20149_ value or the m_6302_ value appears in the
			// blacklist, and receives a translatable message instead of broadcasting.
			if (ServerBlacklistConfig.blacklist.contains(sender.m_20149_()) ||
					ServerBlacklistConfig.blacklist.contains(sender.m_6302_())) {
				sender.m_213846_(Component.m_237115_("pop_up_emotes.systemmsg.blacklisted"));
				return;
			}

			PopUpEmotes.broadcastEmote(sender, msg.emoteId(), msg.soundId(), msg.heightOffset());
			
		});
		context.setPacketHandled(true);
	}
}
