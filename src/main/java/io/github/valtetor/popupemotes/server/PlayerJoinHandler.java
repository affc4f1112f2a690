/*
 * Reacts to players logging in and out on the server. On login it sends the player the configured
 * emote pack mode, but only when custom packs are enabled in the server config. On logout it drops
 * everything kept for that player: the stored emote pack, any partly received upload buffer and
 * any queued outgoing chunk packets.
 */
package io.github.valtetor.popupemotes.server;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ServerConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.EmotePackChunkToServerPacket;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber()
public class PlayerJoinHandler {

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            if (ServerConfig.allowCustomPacks.get()) {
                DebugLogger.debug("Sending EmotePackModeToClientPacket");
                NetworkHandler.INSTANCE.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        new EmotePackModeToClientPacket(ServerConfig.getEmoteMode())
                );
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerExit(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID playerUUID = player.m_20148_();

            ServerEmotePacksManager.removePlayerEmotePack(playerUUID);

            EmotePackChunkToServerPacket.playerBuffers.remove(playerUUID);

            // The scheduler is keyed by the player object rather than the UUID, so it takes the
            // player itself.
            ServerEmoteChunkScheduler.removePlayer(player);
        }
    }
}
