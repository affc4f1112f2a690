/*
 * Handles client events for the relay connection and the mod's menu button. On login it records
 * the time and the connection's address, and onClientTick waits until more than 5000 ms have
 * passed before connecting the relay and setting the client emote mode to MODE_URLS_ONLY. Logout
 * disconnects the relay and clears that state, and both relay handlers return early when the relay
 * is a NoRelay. The first title screen starts downloading the local player's URL emotes. Screen
 * init adds an icon button that opens MyEmotesScreen, on either the options screen or the title
 * screen depending on ClientConfig.
 */
package io.github.valtetor.popupemotes.client;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.valtetor.popupemotes.ClientConfig;
import io.github.valtetor.popupemotes.PopUpEmotesClient;
import io.github.valtetor.popupemotes.client.gui.MyEmotesScreen;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ClientEvents {

    /**
     * This is cleared once the first download starts, so later title screens do not start it
     * again.
     */
    private static boolean firstTimeTitleScreen = true;

    public static boolean startTimerBeforeConnectingToRelay = false;
    public static boolean connectToRelay = false;

    public static long loggedInTime = 0;

    public static String serverAddress;

    @SubscribeEvent
    public static void clientConnectedToServerEvent(ClientPlayerNetworkEvent event) {
        if (PopUpEmotesClient.relay instanceof NoRelay) return;

        if (event instanceof ClientPlayerNetworkEvent.LoggingIn logInEvent) {

            // connect to relay server after a delay (see onClientTick)
            startTimerBeforeConnectingToRelay = true;
            loggedInTime = System.currentTimeMillis();
            // The address is kept as text and passed to connectToRelay once the delay has passed.
            serverAddress = logInEvent.getConnection().m_129523_().toString();

        } else if (event instanceof ClientPlayerNetworkEvent.LoggingOut) {

            PopUpEmotesClient.relay.disconnect();

            startTimerBeforeConnectingToRelay = false;

            serverAddress = null;

            connectToRelay = false;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (PopUpEmotesClient.relay instanceof NoRelay) return;

        if (event.phase != TickEvent.Phase.END) return;

        if (!startTimerBeforeConnectingToRelay) return;

        // Example: after a login at time t, the first tick at which more than 5000 ms have elapsed
        // connects. Clearing startTimerBeforeConnectingToRelay below makes this run only once per
        // login.
        if (System.currentTimeMillis() - loggedInTime > 5000) {

            if (serverAddress != null)
                PopUpEmotesClient.relay.connectToRelay("ws://203.0.113.10:8080/emotes", serverAddress);

            connectToRelay = true;
            startTimerBeforeConnectingToRelay = false;

            // The mode is set whether or not an address was present.
            ClientEmotePacksManager.serverEmoteMode = EmotePackModeToClientPacket.MODE_URLS_ONLY;
        }
    }

    @SubscribeEvent
    public static void onClientGuiOpened(ScreenEvent.Opening event) {
        if (event.getNewScreen() instanceof TitleScreen) {
            // downloadingLocalPlayerUrls prevents a second download from starting while one is
            // already running.
            if (firstTimeTitleScreen && !ClientEmotePacksManager.downloadingLocalPlayerUrls) {
                ClientEmotePacksManager.downloadLocalPlayerUrlEmotes();
                firstTimeTitleScreen = false;
            }
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!ClientConfig.isEnabled.get()) return;

        // When moveModButtonToSettings is on, the title screen gets no button. When it is off,
        // only the title screen does.
        if (ClientConfig.moveModButtonToSettings.get()) {
            if (event.getScreen() instanceof OptionsScreen screen) {

                // The arithmetic is integer: with f_96543_ = 320 and f_96544_ = 240, x = 160 - 124
                // + 25 - 23 = 38 and y = 60 + 72 + 48 + 12 + 20 + 1 - 6 = 207.
                int x = screen.f_96543_ / 2 - 124 + 25 - 23;
                int y = screen.f_96544_ / 4 + 72 + 48 + 12 + 20 + 1 - 6;
                addModButtonToScreen(event, screen, x, y);

            }

        } else if (event.getScreen() instanceof TitleScreen screen) {

            // With the same example values, x = 61 and y = 215, which is 23 to the right of and 8
            // below the options-screen position.
            int x = screen.f_96543_ / 2 - 124 + 25;
            int y = screen.f_96544_ / 4 + 72 + 48 + 12 + 20 + 3;
            addModButtonToScreen(event, screen, x, y);

        }
    }

    private static void addModButtonToScreen(ScreenEvent.Init.Post event, Screen screen, int x, int y) {
        // The ClientConfig offsets are added after the base position, so the same adjustment
        // applies on whichever screen gets the button.
        ModButton modButton = new ModButton(x + ClientConfig.modButtonOffsetX.get(), y + ClientConfig.modButtonOffsetY.get(),
                (button) -> {
                    // The screen the button was placed on is passed to MyEmotesScreen.
                    Minecraft.m_91087_().m_91152_(new MyEmotesScreen(screen));
                });

        // The button is added during Init.Post, so it is added again every time that event fires
        // for the screen.
        event.addListener(modButton);
    }

    private static class ModButton extends Button {
        private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/mod_button.png");

        private final ResourceLocation imgRes = ICON;


        public ModButton(int xIn, int yIn, OnPress onPress) {
            // The button is fixed at 20 by 20, and the icon is drawn over it in m_87963_.
            super(xIn, yIn, 20, 20, Component.m_237119_(), onPress, f_252438_);
        }

        @Override
        public void m_87963_(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
            super.m_87963_(gui, mouseX, mouseY, partialTick);

            if (imgRes != null) {

                // The icon is drawn with the button's f_93625_ as the fourth value, and the later
                // call passes all ones so these values do not carry over into later drawing.
                gui.m_280246_(1f, 1f, 1f, f_93625_);

                RenderSystem.enableBlend();
                RenderSystem.enableDepthTest();

                gui.m_280163_(imgRes, this.m_252754_(), this.m_252907_(), 0f, 0f, 20, 20,
                        20, 20);

                gui.m_280246_(1f, 1f, 1f, 1f);
            }
        }
    }
}
