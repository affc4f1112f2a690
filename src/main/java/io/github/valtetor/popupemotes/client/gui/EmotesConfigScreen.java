/*
 * Provides a screen for editing the player's custom emote image URLs, where each row has a sound
 * choice and a small preview image. Rows are built from the saved config; edits stay in the rows'
 * text fields until Reload & Save removes duplicates, writes the config, clears the emote cache
 * and rebuilds the previews. Previews are textures made from the first frame of each emote in the
 * local pack. They are kept in urlToTexture, keyed by URL, and each row looks its own text up
 * there when drawn. When custom URLs exist, a background thread waits for the download flag to
 * clear and then hands preview loading back to the client thread.
 */
package io.github.valtetor.popupemotes.client.gui;

import io.github.valtetor.popupemotes.ClientConfig;
import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ModSounds;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.Emote;
import io.github.valtetor.popupemotes.client.ImgUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.NotNull;

/**
 * Client-only screen. Its state lives in the working URL list, the per-URL sound map and the
 * preview texture map, and the row entries share all three.
 */
@OnlyIn(Dist.CLIENT)
public class EmotesConfigScreen extends Screen {
    private final Screen parent;
    private UrlList urlList;
    private Button addButton;
    private Button saveButton;
    private Button doneButton;
    private Button reloadButton;
    private Button configButton;

    /**
     * Working copy of the URLs. It drives the "n/max Emotes" counter and the Add limit, and Reload
     * & Save rebuilds it from the rows.
     */
    private final List<String> urls = new ArrayList<>();

    /**
     * Sound name chosen per URL. Rows read it when built, and saveConfig writes it back.
     */
    private final Map<String, String> customSounds = new HashMap<>();
    /**
     * Taken once when the screen is built; the sound button cycles through the names in this
     * list's order.
     */
    private final List<String> modSounds = ModSounds.EMOTE_SOUNDS.keySet().stream().toList();


    /**
     * Preview texture per URL. A null value marks a URL whose preview failed to build.
     */
    private final Map<String, ResourceLocation> urlToTexture = new HashMap<>();

    public EmotesConfigScreen(Screen parent) {
        super(Component.m_237115_("pop_up_emotes.custom_emotes_screen_title"));
        this.parent = parent;
    }

    /**
     * Seeds urls and customSounds from the config, adds one row per URL, places the buttons along
     * a strip 28 pixels above the bottom edge, then starts preview loading.
     */
    @Override
    protected void m_7856_() {
        // URL list
        urlList = new UrlList(this.f_96541_, this.f_96543_, this.f_96544_ - 60, 32, this.f_96544_ - 32, 26);
        urls.addAll(ClientConfig.customEmoteUrls.get());
        customSounds.putAll(ClientConfig.getEmoteSoundsMap());

        urls.forEach(url -> urlList.m_7085_(new UrlListEntry(url, this.f_96541_)));

        this.m_142416_(urlList);

        int btnY = this.f_96544_ - 28;

        // Add URL button
        addButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Add URL"), b -> {
            // Once the count reaches the configured maximum, Add does nothing.
            if (urls.size() >= ClientConfig.maxEmoteAmount.get()) return;
            // Placeholder URL that the player is expected to overwrite or paste over.
            String newUrl = "https://i.ibb.co/pv2yXFhH/example.png";
            urls.add(newUrl);
            urlList.m_7085_(new UrlListEntry(newUrl, this.f_96541_));
            urlList.m_93410_(urlList.m_93518_());
        }).m_252794_(10, btnY).m_253046_(80, 20).m_253136_());

        // Reload & Save button
        reloadButton = Button.m_253074_(Component.m_237113_("Reload & Save"), b -> {
            // Use a set to avoid duplicates
            List<String> newUrls = urlList.m_6702_().stream()
                    .map(t -> t.urlField.m_94155_())
                    .toList();
            // A LinkedHashSet keeps the first occurrence of each URL in its original order, e.g.
            // [a, b, a] becomes [a, b].
            LinkedHashSet<String> urlSet = new LinkedHashSet<>(newUrls);
            urls.clear();
            urls.addAll(urlSet);
            // The rows are rebuilt from the deduplicated list, so edited texts become the rows'
            // new starting URLs.
            urlList.m_6702_().clear();
            urls.forEach(url -> urlList.m_7085_(new UrlListEntry(url, this.f_96541_)));
            // Saving comes before the texture reload because loadCustomEmoteTextures checks the
            // saved config to decide whether a download is needed.
            saveConfig();
            ClientEmotePacksManager.clearCache();
            clearEmoteTextures();
            loadCustomEmoteTextures();

            // Button is re-enabled in render once the timeout runs out
            b.f_93623_ = false;
            // Counted down by render's partialTick values, not by wall-clock time.
            reloadTimeout = 20.0F;
        }).m_252794_(100, btnY).m_253046_(100, 20).m_253136_();
        this.m_142416_(reloadButton);

        // Done button
        doneButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> {
            // The client reference can be null before the screen is set up, so navigation is
            // skipped in that case.
            if (f_96541_ != null)
                f_96541_.m_91152_(parent);
        }).m_252794_(f_96543_ / 2 + 60, btnY).m_253046_(80, 20).m_253136_());
        configButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Config"), b -> {
            if (f_96541_ != null)
                f_96541_.m_91152_(new ClientConfigScreen(this));
        }).m_252794_(f_96543_ / 2 + 150, btnY).m_253046_(80, 20).m_253136_());

        loadCustomEmoteTextures();
    }

    /**
     * Trims every row's text and drops blank rows before storing, e.g. "  x.png " is saved as
     * "x.png" and "   " is dropped. It then writes the sound map as well.
     */
    private void saveConfig() {
        List<String> newUrls = new ArrayList<>();
        for (UrlListEntry entry : urlList.m_6702_()) {
            String url = entry.getUrl();
            if (!url.trim().isEmpty()) {
                newUrls.add(url.trim());
            }
        }
        ClientConfig.customEmoteUrls.set(newUrls);
        ClientConfig.customEmoteUrls.save();

        ClientConfig.saveSounds(customSounds);
    }

    /**
     * Header text followed by a clickable, underlined aqua link. Its rendered width also sets the
     * click area used in the mouse handler.
     */
    private final Component emotePackUrlsText = Component.m_237115_("pop_up_emotes.emotes_screen.header").m_7220_(
            Component.m_237113_("uploadimgur.com").m_130944_(ChatFormatting.UNDERLINE, ChatFormatting.AQUA)
                    .m_130948_(Style.f_131099_.m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://uploadimgur.com")))
    ).m_6881_();

    /**
     * -1000 is the idle sentinel; any larger value means the Reload button is counting down to
     * being re-enabled.
     */
    private float reloadTimeout = -1000.0F;

    /**
     * Draws the background, the list, the centred title and the header, then the screen's own
     * widgets, then two counters in the top-right corner.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        urlList.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        graphics.m_280430_(this.f_96547_, emotePackUrlsText, 10, 20, 0xFFFFFF);

        if (reloadTimeout > -1000.0F) {
            // Once the count reaches zero or below, the button comes back and the sentinel is
            // restored, so the countdown stops.
            reloadTimeout -= partialTick;
            if (reloadTimeout <= 0.0F) {
                reloadButton.f_93623_ = true;
                reloadTimeout = -1000.0F;
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Shows, e.g., "3/10 Emotes" when three URLs are tracked and the maximum is ten.
        graphics.m_280137_(f_96547_, urls.size() + "/" + ClientConfig.maxEmoteAmount.get() + " Emotes",
                f_96543_ - 50, 10, 0xFFFFFF);

        int color = 0xFFFFFFFF;
        if (ClientEmotePacksManager.lastLoadEncounterOversize) {
            color = 0xFFFF0000;
        }
        // Integer division rounds down, so 5,242,880 bytes shows as 5 and anything under 1 MB
        // shows as 0. The text turns red after an oversize load.
        graphics.m_280137_(f_96547_, (ClientEmotePacksManager.oversizeBytes / 1024L / 1024L) + "/" + ClientConfig.maxPackSizeMB.get() + " MB",
                f_96543_ - 50, 20, color);

    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Check if mouse is over the clickable subtitle text
        int textWidth = this.f_96547_.m_92852_(emotePackUrlsText);
        // The box runs from x 10 to 10 plus the text width and from y 20 to 29, matching where
        // render draws the header.
        if (mouseX >= 10 && mouseX <= 10 + textWidth && mouseY >= 20 && mouseY <= 20 + 9) {
            Util.m_137581_().m_137648_(URI.create("https://uploadimgur.com"));
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Besides the superclass behaviour, frees the preview textures this screen registered.
     */
    @Override
    public void m_7861_() {
        super.m_7861_();
        clearEmoteTextures();
    }

    /**
     * Releases each registered location through the texture manager. Skipping null entries covers
     * URLs whose preview failed.
     */
    private void clearEmoteTextures() {
        Minecraft mc = Minecraft.m_91087_();
        for (ResourceLocation tex : urlToTexture.values()) {
            if (tex != null)
                mc.m_91097_().m_118513_(tex);
        }
        urlToTexture.clear();
    }

    /**
     * The textures are refreshed once right away, and again after a background download finishes.
     */
    private void loadCustomEmoteTextures() {
        // If no custom URLs, load immediately; otherwise wait for the download in the background
        if (ClientConfig.customEmoteUrls.get().isEmpty()) {
            loadEmotesAsBytes();
        } else {
            ClientEmotePacksManager.downloadLocalPlayerUrlEmotes();
            new Thread(() -> {
                boolean loggedOnce = false;
                // A do-while, so the thread sleeps at least once before it checks the download
                // flag. It polls every 250 ms.
                do {
                    try {
                        Thread.sleep(250);
                        if (!loggedOnce) DebugLogger.debug("Downloading local player emotes...");
                        loggedOnce = true;

                        // If the player has gone back to the title screen, the wait is dropped and
                        // nothing is loaded.
                        if (Minecraft.m_91087_().f_91080_ instanceof TitleScreen)
                            return;
                    } catch (InterruptedException e) {
                        // An interrupt ends the waiting thread with an unchecked exception.
                        throw new RuntimeException(e);
                    }
                } while (ClientEmotePacksManager.downloadingLocalPlayerUrls);
                DebugLogger.debug("Downloading local player emotes... Done.");

                // A screen closed meanwhile released its previews and loads none.
                Minecraft.m_91087_().execute(() -> {
                    if (Minecraft.m_91087_().f_91080_ == this) loadEmotesAsBytes();
                    EmotePieOverlay.reloadDynamicTextures();
                });
            }).start();
        }
        EmotePieOverlay.reloadDynamicTextures();
    }

    /**
     * Rebuilds every preview from frame 0 of each emote in the local pack. URLs with no emote get
     * no map entry, so their rows draw nothing unless the URL is listed as a failed download.
     */
    private void loadEmotesAsBytes() {

        Set<String> emoteUrls = ClientEmotePacksManager.getLocalPlayerEmoteUrls();
        Map<String, Emote> emotePack = ClientEmotePacksManager.getLocalEmotePack();

        // A null set or map from the manager is treated as empty, so the loop simply does nothing.
        if (emoteUrls == null) emoteUrls = Set.of();
        if (emotePack == null) emotePack = new HashMap<>();
        Minecraft mc = Minecraft.m_91087_();
        // Clearing first frees the previous registrations before new ones are made.
        clearEmoteTextures();
        for (String url : emoteUrls) {
            Emote emote = emotePack.get(url);
            if (url == null || emote == null) continue;
            try {
                DynamicTexture texture = new DynamicTexture(ImgUtil.bufferedImageToNative(emote.getFrame(0)));
                // The registration name is built from the URL's hash code, e.g. a URL hashing to
                // 42 gives "emote_config_scr42".
                ResourceLocation location = mc.m_91097_().m_118490_("emote_config_scr" + url.hashCode(), texture);
                urlToTexture.put(url, location);
            } catch (Exception e) {
                // A null entry records the failure, and render then treats this URL like a missing
                // preview.
                urlToTexture.put(url, null);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void m_6574_(Minecraft pMinecraft, int pWidth, int pHeight) {
        // Resizing first sends the player back to the parent screen, then lets the superclass
        // handle the new size.
        this.m_7379_();
        super.m_6574_(pMinecraft, pWidth, pHeight);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The list gets the key first, and the screen only sees it if no row consumed it.
        return urlList.m_7933_(keyCode, scanCode, modifiers) || super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char code, int modifiers) {
        return urlList.m_5534_(code, modifiers) || super.m_5534_(code, modifiers);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    /**
     * Scrolling list of URL rows that forwards keyboard input to its rows.
     */
    private static class UrlList extends ObjectSelectionList<UrlListEntry> {
        public UrlList(Minecraft mc, int width, int height, int top, int bottom, int itemHeight) {
            super(mc, width, height, top, bottom, itemHeight);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Unfocuses the selected row's field before the click is handled, so a click on
            // another row does not leave two fields focused.
            UrlListEntry selected = m_93511_();
            if (selected != null) {
                selected.urlField.m_93692_(false);
            }
            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // anyMatch stops at the first row that reports handling the key, so later rows never
            // receive it.
            return this.m_6702_().stream().anyMatch(entry -> entry.m_7933_(keyCode, scanCode, modifiers)) ||
                    super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_5534_(char code, int modifiers) {
            return this.m_6702_().stream().anyMatch(entry -> entry.m_5534_(code, modifiers)) ||
                    super.m_5534_(code, modifiers);
        }

        /**
         * Both sizes come from the list's own f_93388_; the second is five pixels smaller.
         */
        @Override
        public int m_5759_() {
            return this.f_93388_;
        }

        @Override
        public boolean m_239045_(UrlListEntry entry) {
            return super.m_239045_(entry);
        }

        @Override
        public int m_7085_(UrlListEntry entry) {
            return super.m_7085_(entry);
        }

        @Override
        protected int m_5756_() {
            return this.f_93388_ - 5;
        }
    }

    /**
     * One URL row: a text field, Paste, sound and delete buttons, plus a preview drawn to the
     * right.
     */
    private class UrlListEntry extends ObjectSelectionList.Entry<UrlListEntry> {
        private final EditBox urlField;
        private final Button pasteButton;
        private final Button deleteButton;
        /**
         * The URL this row was created with. Delete uses it as the key, so text typed into the
         * field afterwards doesn't change what gets removed.
         */
        private final String originalUrl;
        private final Button soundsButton;
        private String sound;

        public UrlListEntry(String url, Minecraft minecraft) {
            this.originalUrl = url;

            // The position is a placeholder, because the render method sets each widget's position
            // on every frame.
            this.urlField = new EditBox(minecraft.f_91062_, 0, 0, 180, 20, Component.m_237119_());
            this.urlField.m_94199_(512);
            this.urlField.m_94144_(url);

            sound = customSounds.get(url);
            // URLs with no stored sound show "default".
            if (sound == null) sound = "default";

            pasteButton = Button.m_253074_(Component.m_237113_("Paste"), b -> {
                        pasteUrl();
                    }).m_252794_(0, 0)
                    .m_253046_(40, 20)
                    .m_253136_();

            deleteButton = Button.m_253074_(Component.m_237113_("X"), b -> {
                        // Removes the row from the list, then drops its URL and sound from the
                        // screen's tracking collections.
                        urlList.m_239045_(this);
                        urls.remove(originalUrl); // Also remove from main tracking list
                        customSounds.remove(originalUrl);
                    }).m_252794_(80, 0)
                    .m_253046_(20, 20)
                    .m_253136_();

            // Cycles through the available emote sounds and plays the selected one
            soundsButton = Button.m_253074_(Component.m_237113_(sound), b -> {
                        // A sound name not found in the list gives -1, which becomes 0, the first
                        // name. With three sounds, index 2 goes to 3 and wraps back to 0.
                        int soundIndex = modSounds.indexOf(sound);
                        soundIndex++;
                        if (soundIndex >= ModSounds.EMOTE_SOUNDS.size()) soundIndex = 0;
                        if (soundIndex < ModSounds.EMOTE_SOUNDS.size()) {
                            sound = modSounds.get(soundIndex);
                            b.m_93666_(Component.m_237113_(sound));

                            // Plays the newly selected sound once at pitch 1.0 as a preview.
                            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(ModSounds.EMOTE_SOUNDS.get(sound), 1.0F));

                            // Only non-default choices are stored, keyed by the field's current
                            // trimmed text rather than by originalUrl.
                            if (!sound.isBlank() && !sound.equals("default"))
                                customSounds.put(this.urlField.m_94155_().trim(), sound);
                        }
                    }).m_252794_(45, 0)
                    .m_253046_(50, 20)
                    .m_253136_();
        }

        /**
         * Puts the trimmed clipboard text into the field; an empty clipboard leaves the field
         * unchanged, and any exception is swallowed.
         */
        private void pasteUrl() {
            try {
                String clipboardText = Minecraft.m_91087_().f_91068_.m_90876_();
                if (clipboardText != null && !clipboardText.isEmpty()) {
                    this.urlField.m_94144_(clipboardText.trim());
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Delete, Paste and the sound button are tried in that order. A click none of them takes
         * focuses the field and is passed to it.
         */
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (deleteButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            if (this.pasteButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            if (soundsButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }
            this.urlField.m_93692_(true);
            return urlField.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            // Every child gets the release, but only the field's result is returned.
            deleteButton.m_6348_(mouseX, mouseY, button);
            pasteButton.m_6348_(mouseX, mouseY, button);
            soundsButton.m_6348_(mouseX, mouseY, button);
            return this.urlField.m_6348_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_5534_(char code, int modifiers) {
            return this.urlField.m_5534_(code, modifiers);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            return this.urlField.m_7933_(keyCode, scanCode, modifiers);
        }

        public String getUrl() {
            return this.urlField.m_94155_();
        }

        private final Component narration = Component.m_237113_("Url entry");

        @Override
        public @NotNull Component m_142172_() {
            return narration;
        }

        public final ResourceLocation invalid = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/invalid.png");
        public final ResourceLocation loading = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/loading.png");

        /**
         * Lays the row out from its left edge: the field at +20, Paste at +205, delete at +250,
         * the sound button at +275 and a 22-pixel preview at +335.
         */
        @Override
        public void m_6311_(@NotNull GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks) {
            this.urlField.m_252865_(left + 20);
            this.urlField.m_253211_(top + 2);
            this.urlField.setHeight(height - 4);
            this.urlField.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
            this.pasteButton.m_252865_(left + 205);
            this.pasteButton.m_253211_(top + 1);
            this.pasteButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
            this.soundsButton.m_252865_(left + 250 + 25);
            this.soundsButton.m_253211_(top + 1);
            this.soundsButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
            this.deleteButton.m_252865_(left + 250);
            this.deleteButton.m_253211_(top + 1);

            this.deleteButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

            String currentUrl = urlField.m_94155_();

            // The lookup uses the field's current text, so editing a URL hides its preview until
            // the next reload.
            ResourceLocation texture = urlToTexture.get(currentUrl);

            int previewX = left + 335;
            int previewY = top + 1;
            int previewSize = 22;

            // While a download is running, every row shows the loading icon. Otherwise a row draws
            // its texture, or the invalid icon if its URL failed to download, or nothing at all.
            if (!ClientEmotePacksManager.downloadingLocalPlayerUrls) {
                if (texture != null) {
                    guiGraphics.m_280163_(texture, previewX, previewY, 0.0F, 0.0F, previewSize, previewSize, previewSize, previewSize);
                } else if (ClientEmotePacksManager.lastDownloadFailLocalUrls.contains(currentUrl)) {
                    guiGraphics.m_280163_(invalid, previewX, previewY, 0.0F, 0.0F, previewSize, previewSize, previewSize, previewSize);
                }
            } else {
                guiGraphics.m_280163_(loading, previewX, previewY, 0.0F, 0.0F, previewSize, previewSize, previewSize, previewSize);
            }
        }
    }
}
