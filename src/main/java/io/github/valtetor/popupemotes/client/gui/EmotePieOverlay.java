/*
 * Draws an eight-slice radial emote picker over the HUD while it is active, and turns the cursor
 * position into a selected slice and mouse releases into page changes. activate builds textures
 * for the local emote pack into index-keyed maps. Each overlay render draws the slice backgrounds
 * and then either those textures or the default pack's textures, depending on whether custom packs
 * are allowed and available. It then recomputes the selection from the cursor's angle and
 * distance. selectedEmoteId combines the selected slice and the current page into one emote index
 * and looks up its key, all through static state shared by these handlers.
 */
package io.github.valtetor.popupemotes.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import io.github.valtetor.popupemotes.ClientConfig;
import io.github.valtetor.popupemotes.PopUpEmotesClient;
import io.github.valtetor.popupemotes.client.ClientEmoteChunkScheduler;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.ClientEvents;
import io.github.valtetor.popupemotes.client.Emote;
import io.github.valtetor.popupemotes.client.ImgUtil;
import io.github.valtetor.popupemotes.network.ClientPacketHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "pop_up_emotes", value = Dist.CLIENT)
public class EmotePieOverlay {
    private static final int SLICE_COUNT = 8;
    private static final float RADIUS = 100f;

    public static boolean isActive() {
        return active;
    }

    @Nullable
    public static String selectedEmoteId() {
        // -1 means no slice is under the cursor, set by updateSelection or deactivate.
        if (selectedSlice < 0) return null;

        // The emote index runs across pages: slice 3 on page 1 gives 3 + 8*1 = 11.
        int index = selectedSlice + SLICE_COUNT * currentPageIndex;

        String key = null;
        // Custom mode looks the index up in localEmoteIndexToUrl and otherwise uses the default
        // pack's texture location as the key; the same condition is checked again below to pick
        // the upper bound.
        if (!ClientPacketHandler.customPacksDisallowed && ClientEmotePacksManager.hasAllowedEmotes()) {
            key = localEmoteIndexToUrl.get(index);
        } else if (index < ClientEmotePacksManager.DEFAULT_EMOTE_PACK.length) {
            key = ClientEmotePacksManager.DEFAULT_EMOTE_PACK[index].toString();
        }

        if (key == null) return null;

        if (!ClientPacketHandler.customPacksDisallowed && ClientEmotePacksManager.hasAllowedEmotes()) {
            // A key can exist yet still be rejected when the index reaches the pack size the
            // manager currently reports.
            if (index >= ClientEmotePacksManager.localEmotesAmount()) {
                return null;
            }
        } else if (index >= ClientEmotePacksManager.emotesAmount()) {
            return null;
        }

        return key;
    }

    private static final ResourceLocation SLICE_TEXTURE = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/pie_slice.png");
    private static final ResourceLocation ARROW_LEFT = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/arrow_left.png");
    private static final ResourceLocation ARROW_RIGHT = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/arrow_right.png");

    public static final int ARROW_WIDTH = 32, ARROW_HEIGHT = 32;

    /**
     * These three maps share integer keys assigned in loadDynamicTextures, so a given key names
     * the same emote in each of them.
     */
    private static final Map<Integer, String> localEmoteIndexToUrl = new HashMap<>();
    private static final Map<Integer, DynamicTexture> dynamicEmoteTextures = new HashMap<>();
    private static final Map<Integer, ResourceLocation> dynamicEmoteResourceLocations = new HashMap<>();
    private static int selectedSlice = -1;
    private static boolean active = false;

    public static void activate() {
        if (!active) {
            // Textures are built only when none exist, so a load that produced nothing is retried
            // on each activation.
            if (dynamicEmoteResourceLocations.isEmpty())
                loadDynamicTextures();

            active = true;
        }

        // The call on the client's f_91067_ object runs on every activate call, even when the menu
        // was already active.
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91067_.m_91602_();
    }

    public static void deactivate() {
        if (active) {
            // Clearing the selection means a later selectedEmoteId call returns null until the
            // cursor is measured again.
            selectedSlice = -1;
            active = false;
        }

        Minecraft mc = Minecraft.m_91087_();
        mc.f_91067_.m_91601_();
    }

    public static void reloadDynamicTextures() {
        closeAndClearTextures();
        loadDynamicTextures();
    }

    private static void closeAndClearTextures() {
        // Closing releases each texture's native image and releasing drops it from the texture
        // manager, before the maps drop their references. Clearing the locations map makes the
        // next activate reload.
        dynamicEmoteTextures.values().forEach(DynamicTexture::close);
        dynamicEmoteResourceLocations.values().forEach(Minecraft.m_91087_().m_91097_()::m_118513_);

        dynamicEmoteTextures.clear();
        dynamicEmoteResourceLocations.clear();
    }

    private static void loadDynamicTextures() {
        // The index map is cleared before the early return, so an empty or null local pack leaves
        // no stale URL mappings.
        localEmoteIndexToUrl.clear();

        Map<String, Emote> localEmotes = ClientEmotePacksManager.getLocalEmotePack();
        if (localEmotes == null || localEmotes.isEmpty()) return;

        // URLs are sorted so the same pack always yields the same index order, which keeps slice
        // positions stable across reloads.
        List<String> urls = localEmotes.keySet().stream().sorted(String::compareTo).toList();
        TextureManager textureManager = Minecraft.m_91087_().m_91097_();
        int localPackAmount = localEmotes.size();
        // The loop stops at the smallest of the configured maximum, the pack size and the URL
        // count.
        for (int i = 0; i < ClientConfig.maxEmoteAmount.get() && i < localPackAmount && i < urls.size(); i++) {
            String url = urls.get(i);
            Emote emote = localEmotes.get(url);
            if (emote != null) {
                try {
                    // Only frame 0 is turned into a texture, so the picker shows a still image.
                    DynamicTexture texture = new DynamicTexture(ImgUtil.bufferedImageToNative(emote.getFrame(0)));
                    dynamicEmoteTextures.put(i, texture);
                    // Each texture is registered under a name built from its index, so a reload
                    // reuses the same names after the old ones are released.
                    ResourceLocation location = textureManager.m_118490_("emote_overlay" + i, texture);
                    dynamicEmoteResourceLocations.put(i, location);

                    localEmoteIndexToUrl.put(i, url);
                } catch (Exception e) {
                    // A failure leaves a gap at index i; later emotes keep their own indices and
                    // that slice is simply drawn empty.
                    e.printStackTrace();
                }
            }
        }

    }

    private static final Component sendingEmotesText = Component.m_237115_("pop_up_emotes.sending_emotes");
    private static final Component downloadingEmotesText = Component.m_237115_("pop_up_emotes.downloading_emotes");
    private static final Component emotesDownloadFailedText = Component.m_237115_("pop_up_emotes.some_emotes_download_failed");
    private static final Component connecting = Component.m_237115_("pop_up_emotes.connecting");

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!active) return;

        GuiGraphics guiGraphics = event.getGuiGraphics();
        int screenWidth = event.getWindow().m_85445_();
        int screenHeight = event.getWindow().m_85446_();

        // Downloading, sending and connecting each show their text and return before the menu is
        // drawn, so updateSelection is skipped and selectedSlice keeps its previous value.
        if (ClientEmotePacksManager.downloadingLocalPlayerUrls) {
            drawPieMenuStatusString(downloadingEmotesText, screenWidth, screenHeight, guiGraphics);
            return;
        } else if (ClientEmoteChunkScheduler.isSending()) {
            drawPieMenuStatusString(sendingEmotesText, screenWidth, screenHeight, guiGraphics);
            return;
        } else if (!ClientEmotePacksManager.lastDownloadFailLocalUrls.isEmpty()) {
            // The download-failed notice does not return, so the menu is still drawn and usable
            // below it.
            drawPieMenuStatusString(emotesDownloadFailedText, screenWidth, screenHeight, guiGraphics);
        } else if (PopUpEmotesClient.relay.isConnecting() || ClientEvents.startTimerBeforeConnectingToRelay) {
            drawPieMenuStatusString(connecting, screenWidth, screenHeight, guiGraphics);
            return;
        }

        drawPageNavArrowButtons(guiGraphics, screenWidth, screenHeight);

        float centerX = screenWidth / 2.0f;
        float centerY = screenHeight / 2.0f;

        guiGraphics.m_280168_().m_85836_();

        // The division is done in integers before conversion; it is exact for 8 slices, giving 45
        // degrees.
        float sliceAngle = 360 / SLICE_COUNT;

        for (int i = 0; i < SLICE_COUNT; i++) {
            guiGraphics.m_280168_().m_85836_();
            // Rotate, push out 50 units, scale, then rotate back: the slice lands on a circle
            // around the center while the sprite itself stays unrotated.
            guiGraphics.m_280168_().m_252880_(centerX, centerY, 0);
            guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(i * sliceAngle));
            guiGraphics.m_280168_().m_252880_(50f, 0, 0);
            final float scale = i == selectedSlice ? 1.2f : 1f;
            guiGraphics.m_280168_().m_85841_(scale, scale, 1f);
            guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-i * sliceAngle));
            RenderSystem.setShaderTexture(0, SLICE_TEXTURE);
            // The 46x46 background is drawn from -23 so it is centered on the slice position.
            guiGraphics.m_280163_(SLICE_TEXTURE, -16 - 7, -16 - 7, 0.0F, 0.0F, 32 + 14, 32 + 14, 32 + 14, 32 + 14);
            guiGraphics.m_280168_().m_85849_();
        }

        for (int i = 0; i < SLICE_COUNT; i++) {
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(centerX, centerY, 0);
            guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(i * sliceAngle));
            // The icon pass repeats the slice placement, adding a z offset of 5 relative to the
            // backgrounds.
            guiGraphics.m_280168_().m_252880_(50f, 0, 5f);
            final float scale = i == selectedSlice ? 1.2f : 1f;
            guiGraphics.m_280168_().m_85841_(scale, scale, 1f);
            guiGraphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-i * sliceAngle));

            int emoteIndex = i + currentPageIndex * SLICE_COUNT;

            // -1 means no overflow limit; otherwise drawing stops at that index, and the pose is
            // popped before the break to keep pushes and pops balanced.
            if (ClientPacketHandler.emotePackOverflow != -1 && emoteIndex >= ClientPacketHandler.emotePackOverflow) {
                guiGraphics.m_280168_().m_85849_();
                break;
            }

            ResourceLocation textureLocation = dynamicEmoteResourceLocations.get(emoteIndex);
            if (ClientEmotePacksManager.hasAllowedEmotes() && !ClientPacketHandler.customPacksDisallowed) {
                if (textureLocation != null) {
                    RenderSystem.setShaderTexture(0, textureLocation);
                    // The 32x32 icon is drawn from -16 so it is centered inside its background.
                    guiGraphics.m_280163_(textureLocation, -16, -16, 0.0F, 0.0F, 32, 32, 32, 32);
                }
            } else if ((ClientPacketHandler.customPacksDisallowed || !ClientEmotePacksManager.hasAllowedEmotes()) && (emoteIndex < ClientEmotePacksManager.DEFAULT_EMOTE_PACK.length)) {
                ResourceLocation emoteTexture = ClientEmotePacksManager.DEFAULT_EMOTE_PACK[emoteIndex];
                if (emoteTexture != null) {
                    RenderSystem.setShaderTexture(0, emoteTexture);
                    guiGraphics.m_280163_(emoteTexture, -16, -16, 0.0F, 0.0F, 32, 32, 32, 32);
                }
            }
            guiGraphics.m_280168_().m_85849_();
        }
        guiGraphics.m_280168_().m_85849_();

        // Получаем текущие координаты курсора
        Minecraft mc = Minecraft.m_91087_();
        // The raw cursor coordinates are scaled by the ratio of the GUI size to the window's
        // m_85443_ and m_85444_ values, so the distance test works in the same space as the
        // drawing.
        double guiMouseX = mc.f_91067_.m_91589_() * (double) screenWidth / mc.m_91268_().m_85443_();
        double guiMouseY = mc.f_91067_.m_91594_() * (double) screenHeight / mc.m_91268_().m_85444_();

        updateSelection((float) guiMouseX, (float) guiMouseY, screenWidth, screenHeight);
    }

    private static void drawPieMenuStatusString(Component str, int screenWidth, int screenHeight, GuiGraphics guiGraphics) {
        int strWidth = Minecraft.m_91087_().f_91062_.m_92852_(str);
        // The text is centered horizontally, 50 pixels above the bottom of the screen.
        int x = (screenWidth - strWidth) / 2;
        int y = screenHeight - 50;
        guiGraphics.m_280614_(Minecraft.m_91087_().f_91062_, str, x, y, 0xFFFFFF, true);
    }

    private static void drawPageNavArrowButtons(GuiGraphics guiGraphics, int scrWidth, int scrHeight) {
        // The arrows appear only when there are at least two pages.
        if (maxPage() <= 1) return;

        int arrowY = scrHeight / 2 - ARROW_HEIGHT / 2;
        // The arrows sit 85 pixels to each side of the center; the left one is drawn ending at
        // that point, so the two are symmetric.
        int rightArrowX = scrWidth / 2 + (int) RADIUS - 15;
        int leftArrowX = scrWidth / 2 - (int) RADIUS + 15;

        guiGraphics.m_280168_().m_85836_();
        RenderSystem.setShaderTexture(0, ARROW_LEFT);
        guiGraphics.m_280163_(ARROW_LEFT, leftArrowX - ARROW_WIDTH, arrowY, 0.0F, 0.0F, ARROW_WIDTH, ARROW_HEIGHT, ARROW_WIDTH, ARROW_HEIGHT);
        guiGraphics.m_280168_().m_85849_();

        guiGraphics.m_280168_().m_85836_();
        RenderSystem.setShaderTexture(0, ARROW_RIGHT);
        guiGraphics.m_280163_(ARROW_RIGHT, rightArrowX, arrowY, 0.0F, 0.0F, ARROW_WIDTH, ARROW_HEIGHT, ARROW_WIDTH, ARROW_HEIGHT);
        guiGraphics.m_280168_().m_85849_();
    }

    // Suppress interaction key actions while the pie menu is open
    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        if (isActive()) {
            event.setCanceled(true);
            // Turning off the swing keeps the hand still for the cancelled action as well.
            event.setSwingHand(false);
        }
    }

    /**
     * This value is shared by rendering, selectedEmoteId and the click handler, so a page change
     * immediately changes which emote index each slice maps to.
     */
    private static int currentPageIndex = 0;

    // Releasing a mouse button on the left or right half of the screen pages backward or forward
    @SubscribeEvent
    public static void onMouseClick(InputEvent.MouseButton.Pre event) {
        if (!active) return;

        // Only releases count, and any mouse button works; a press alone does nothing.
        if (event.getAction() != GLFW.GLFW_RELEASE) return;

        Minecraft mc = Minecraft.m_91087_();
        final int width = mc.m_91268_().m_85445_();
        double guiMouseX = mc.f_91067_.m_91589_() * (double) width / mc.m_91268_().m_85443_();
        // Only the cursor's x position matters; a release exactly on the center line matches
        // neither branch and is not cancelled.
        if (guiMouseX < width / 2.0) {
            currentPageIndex--;
            // Paging wraps: going back from page 0 lands on the last page, and going forward past
            // the last page lands on 0.
            if (currentPageIndex < 0)
                currentPageIndex = maxPage() - 1;

            event.setCanceled(true);
        }
        if (guiMouseX > width / 2.0) {
            currentPageIndex++;
            if (currentPageIndex >= maxPage())
                currentPageIndex = 0;

            event.setCanceled(true);
        }
    }

    private static int maxPage() {
        int localPackAmount = ClientEmotePacksManager.DEFAULT_EMOTE_PACK.length;
        if (!ClientPacketHandler.customPacksDisallowed && ClientEmotePacksManager.hasAllowedEmotes()) {
            localPackAmount = ClientEmotePacksManager.localEmotesAmount();
        }
        // The larger of the reported pack size and the number of loaded textures decides the page
        // count.
        int emotePackAmount = Math.max(localPackAmount, dynamicEmoteResourceLocations.size());
        // For example, 17 emotes give (17 + 7) / 8 = 3 pages.
        return (emotePackAmount + SLICE_COUNT - 1) / SLICE_COUNT; //ceil of division
    }

    private static void updateSelection(float mouseX, float mouseY, int screenWidth, int screenHeight) {
        float centerX = screenWidth / 2.0f;
        float centerY = screenHeight / 2.0f;

        float dx = mouseX - centerX;
        float dy = mouseY - centerY;
        double distance = Math.sqrt(dx * dx + dy * dy);

        // There is a dead zone: anything under 20 pixels from the center or beyond 100 selects
        // nothing.
        if (distance > RADIUS || distance < 20) {
            selectedSlice = -1;
            return;
        }

        // Adding half a slice (22.5 degrees) centers each slice on its direction. A cursor
        // straight right gives atan2 = 0, so a = 22.5 and slice 0. A cursor straight down (screen
        // y grows downward) gives 90 + 22.5 = 112.5, so slice 2.
        double a = Math.toDegrees(Math.atan2(dy, dx)) + 360 / (SLICE_COUNT * 2D);
        // Negative angles wrap: -0.1 becomes 359.9, which is slice 7, so the result always falls
        // in 0..7.
        if (a < 0) a += 360;

        double sliceAngle = 360 / (double) SLICE_COUNT;
        selectedSlice = (int) (a / sliceAngle);
    }
}
