package io.github.valtetor.popupemotes;

import io.github.valtetor.popupemotes.client.ClientBlacklistConfig;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.stc.EmoteUsedToClientPacket;
import io.github.valtetor.popupemotes.server.ServerBlacklistConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;

/**
 * Constructed by Forge. Registers the four config files and the network channel; the client side
 * is set going by PopUpEmotesClient.
 */
@Mod("pop_up_emotes")
public class PopUpEmotes {

    public PopUpEmotes() {
        // Two specs of one type need their own file names, or both would claim the default file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientBlacklistConfig.SPEC, "pop_up_emotes-client-blacklist.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerBlacklistConfig.SPEC, "pop_up_emotes-server-blacklist.toml");

        NetworkHandler.register();

        if (FMLEnvironment.dist == Dist.CLIENT) {
            PopUpEmotesClient.init();
        }
    }

    /**
     * Sends the emote to the sender and every player tracking him, as EmoteToServerPacket does
     * for its own packet.
     */
    public static void broadcastEmote(ServerPlayer sender, String emoteId, String soundId, float heightOffset) {
        // Math.min and Math.max pass NaN through, so it is zeroed before clamping.
        if (Float.isNaN(heightOffset)) {
            heightOffset = 0f;
        }
        heightOffset = Math.max(-1f, Math.min(1f, heightOffset));

        NetworkHandler.INSTANCE.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sender),
                new EmoteUsedToClientPacket(emoteId, sender.m_20148_(), soundId, heightOffset)
        );
    }
}
