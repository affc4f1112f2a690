package io.github.valtetor.popupemotes.network;

import io.github.valtetor.popupemotes.ClientConfig;
import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.EmotePackChunkScheduler;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.client.ModSounds;
import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket;
import io.github.valtetor.popupemotes.network.cts.EnabledResponseToServerPacket;
import io.github.valtetor.popupemotes.network.stc.CustomPacksDisabledToClientPacket;
import io.github.valtetor.popupemotes.network.stc.EmoteToClientPacket;
import io.github.valtetor.popupemotes.network.stc.IsModEnabledRequestToClientPacket;
import io.github.valtetor.popupemotes.network.stc.RequestEmotePackToClientPacket;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class ClientPacketHandler {

    public static void handle(RequestEmotePackToClientPacket _packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(false);
            return;
        }

        context.enqueueWork(() -> {
            if (!ClientConfig.isEnabled.get()) return;

            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
            if (localPlayer == null) return;
            UUID playerUUID = ((Player) localPlayer).m_20148_();

            Map<Integer, byte[]> emotes = ClientEmotePacksManager.getLocalEmotePack();
            if (emotes == null) {
                emotes = new HashMap<>();
            }

            final int CHUNK_SIZE = 32000;

            for (Map.Entry<Integer, byte[]> entry : emotes.entrySet()) {
                int emoteId = entry.getKey();
                byte[] data = entry.getValue();

                int totalChunks = (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE;

                for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
                    int start = chunkIndex * CHUNK_SIZE;
                    int end = Math.min(data.length, start + CHUNK_SIZE);
                    byte[] chunk = Arrays.copyOfRange(data, start, end);

                    EmotePackChunkToServerPacket packet = new EmotePackChunkToServerPacket(playerUUID, emoteId, chunkIndex, totalChunks, chunk);
                    EmotePackChunkScheduler.schedule(packet);
                }
            }
        });

        context.setPacketHandled(true);
    }

    public static void handle(EmoteToClientPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        if (!context.getDirection().getReceptionSide().isClient()) {
            context.setPacketHandled(false);
            return;
        }
        context.enqueueWork(() -> {
            if (!ClientConfig.isEnabled.get()) return;

            Minecraft mc = Minecraft.m_91087_();

            if (mc.f_91073_ == null) return;

            Player player = mc.f_91073_.m_46003_(msg.senderUUID);
            if (player != null) {
                EmoteRenderer.showEmoteOnPlayer(player.m_20148_(), msg.emoteId);
                mc.f_91073_.m_7785_(player.m_20185_(), player.m_20186_() + player.m_20192_(), player.m_20189_(), (SoundEvent) ModSounds.EMOTE_SOUND.get(), SoundSource.PLAYERS, 1.0F, 1.0F, false);
            }
        });
        context.setPacketHandled(true);
    }

    public static void handle(IsModEnabledRequestToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        context.enqueueWork(() -> {
            if (ClientConfig.isEnabled.get()) {
                DebugLogger.debug("Sending EnabledResponseToServerPacket");
                NetworkHandler.INSTANCE.sendToServer(new EnabledResponseToServerPacket(ClientConfig.maxPacketsPerTick.get()));
            }
        });
        context.setPacketHandled(true);
    }

    public static void handle(CustomPacksDisabledToClientPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        context.enqueueWork(() -> {
            if (ClientConfig.isEnabled.get()) {
                if (Minecraft.m_91087_().f_91074_ == null) return;

                Map<Integer, byte[]> localEmotePack = ClientEmotePacksManager.getLocalEmotePack();
                if (localEmotePack == null) return;
                if (localEmotePack.isEmpty()) return;

                Minecraft.m_91087_().f_91074_.m_213846_(Component.m_237113_("\u00a7c[Pop-up Emotes] Custom packs are disallowed on this server!."));
            }
        });
    }
}
