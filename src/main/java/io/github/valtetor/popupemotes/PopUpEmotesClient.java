package io.github.valtetor.popupemotes;

import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.IRelayClient;
import io.github.valtetor.popupemotes.client.NoRelay;
import io.github.valtetor.popupemotes.client.gui.EmotePieOverlay;
import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.UseEmoteToServerPacket;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.lwjgl.glfw.GLFW;

/**
 * Client side of the mod, set going by PopUpEmotes on the client: the emote key, the pie menu it
 * opens, and the local emote folders.
 */
public class PopUpEmotesClient {

    public static IRelayClient relay = new NoRelay();

    /** Ids of the loaded mods; EmoteRenderer takes "modid:path" emote ids of these as addon emotes. */
    public static final Set<String> modIds = ConcurrentHashMap.newKeySet();

    public static final KeyMapping EMOTE_KEY = new KeyMapping("key.pop_up_emotes.emote", GLFW.GLFW_KEY_G, "key.categories.pop_up_emotes");

    static void init() {
        FMLJavaModLoadingContext.get().getModEventBus().register(PopUpEmotesClient.class);
        MinecraftForge.EVENT_BUS.register(EmoteKeyHandler.class);
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(EMOTE_KEY);
    }

    /**
     * Runs after the configs are loaded, which ClientEmotePacksManager reads when it is first used.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        ModList.get().getMods().forEach(mod -> modIds.add(mod.getModId()));

        try {
            Files.createDirectories(ClientEmotePacksManager.getCustomEmotesFolderPath());
            Files.createDirectories(ClientEmotePacksManager.IMAGE_CACHE_DIR);
        } catch (IOException e) {
            DebugLogger.error("Can't create the emote folders", e);
        }
    }

    public static class EmoteKeyHandler {

        /**
         * The pie menu is open while the key is held; releasing it over a slot uses that emote.
         */
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();
            boolean canUse = ClientConfig.isEnabled.get() && mc.f_91074_ != null && mc.f_91080_ == null;

            if (canUse && EMOTE_KEY.m_90857_()) {
                if (!EmotePieOverlay.isActive()) EmotePieOverlay.activate();
                return;
            }

            if (!EmotePieOverlay.isActive()) return;

            String emoteId = canUse ? EmotePieOverlay.selectedEmoteId() : null;
            if (emoteId != null) {
                NetworkHandler.INSTANCE.sendToServer(new UseEmoteToServerPacket(emoteId, mc.f_91074_.m_20148_(),
                        ClientEmotePacksManager.getEmoteSound(emoteId), ClientConfig.myEmoteVerticalOffset.get().floatValue()));
            }
            EmotePieOverlay.deactivate();
        }
    }
}
