/*
 * Builds a screen for editing the local player's list of custom emote URLs, where each row holds
 * an edit box, a paste button, a sound cycler, a delete button and an image preview. The widget
 * setup copies the configured URLs and per-URL sounds into the urls list and the customSounds map,
 * then creates one UrlListEntry per URL, and the entries edit those shared collections directly.
 * The reload button rebuilds the list from the entries' edited text, saves it to ClientConfig,
 * clears the pack cache and reloads the previews, which may wait on a background thread that polls
 * ClientEmotePacksManager. Preview textures live in urlToTexture and are released whenever the
 * screen is removed or reloaded.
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

@OnlyIn(Dist.CLIENT)
public class MyEmotesScreen extends Screen {

    /**
     * Screen shown again by the done button, by m_7379_ and when the config screen is left.
     */
    private final Screen parent;
    private UrlList urlList;

    private Button addButton;
    private Button pasteButton;
    private Button saveButton;
    private Button doneButton;
    private Button reloadButton;

    private Button configButton;

    /**
     * Working copy of the URLs; its size is what the add and paste buttons check against
     * ClientConfig.maxEmoteAmount and what the counter in the corner shows.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * Maps a URL's text to the name of its chosen sound; a URL with no key uses "default".
     */
    private final Map<String, String> customSounds = new HashMap<>();

    /**
     * Fixed order of the sound names that the sounds button steps through, taken from the key set
     * of ModSounds.EMOTE_SOUNDS.
     */
    private final List<String> modSounds = ModSounds.EMOTE_SOUNDS.keySet().stream().toList();

    /**
     * Maps a URL's text to its registered preview texture; a null value marks a URL whose texture
     * could not be built.
     */
    private final Map<String, ResourceLocation> urlToTexture = new HashMap<>();

    /**
     * -1000 means no countdown is running; the reload button sets it to 20, and m_88315_ counts it
     * down and enables the button again.
     */
    private float reloadTimeout = -1000f;

    /**
     * Init runs again whenever this screen is shown anew, such as after the config screen returns
     * to it. This flag limits the automatic texture load to the first init and to the first init
     * after the screen was removed, which released the textures.
     */
    private boolean loadOnInit = true;

    /**
     * Only stores the parent; the widgets and data are built in m_7856_.
     */
    public MyEmotesScreen(Screen parent) {
        super(Component.m_237115_("pop_up_emotes.custom_emotes_screen_title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Both collections are cleared first because m_7856_ runs again when the screen is shown
        // anew, and without this every URL would be added a second time.
        urls.clear();
        customSounds.clear();

        // Create URL list
        urlList = new UrlList(this.f_96541_, this.f_96543_, this.f_96544_ - 60, 32, this.f_96544_ - 32, 26);

        // Load existing URLs
        urls.addAll(ClientConfig.customEmoteUrls.get());

        // Has to come before the entries are created, since each UrlListEntry reads its sound from
        // customSounds in its constructor.
        customSounds.putAll(ClientConfig.getEmoteSoundsMap());

        // Add URLs to list
        urls.forEach(url -> urlList.m_7085_(new UrlListEntry(url, this.f_96541_)));

        this.m_142416_(urlList);

        // Bottom buttons
        int btnY = this.f_96544_ - 24;

        addButton = this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.add"), b -> {

            // A full list ignores the click; deleting a row removes its URL from urls, which frees
            // a slot again.
            if (urls.size() >= ClientConfig.maxEmoteAmount.get())
                return;

            // Each press adds a row holding the same fixed URL; duplicates are merged on reload.
            String newUrl = "https://i.ibb.co/pv2yXFhH/example.png";

            urls.add(newUrl);

            urlList.m_7085_(new UrlListEntry(newUrl, f_96541_));

            urlList.m_93410_(urlList.m_93518_());
        }).m_252794_(10, btnY).m_253046_(60, 20).m_253136_());

        pasteButton = this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.paste"), b -> {

            if (urls.size() >= ClientConfig.maxEmoteAmount.get())
                return;

            // This default is replaced by the trimmed clipboard text; an empty or null clipboard
            // adds nothing.
            String newUrl =  "https://i.ibb.co/pv2yXFhH/example.png";

            try {
                String clipboardText = Minecraft.m_91087_().f_91068_.m_90876_();
                if (clipboardText == null || clipboardText.isEmpty()) {
                    return;
                }
                newUrl = clipboardText.trim();
            } catch (Exception ignored) {

            }

            urls.add(newUrl);

            urlList.m_7085_(new UrlListEntry(newUrl, f_96541_));

            urlList.m_93410_(urlList.m_93518_());

        }).m_252794_(80, btnY).m_253046_(60, 20).m_253136_());

        // The reference is kept, unlike the other buttons, because m_88315_ must enable this
        // button again after its countdown.
        reloadButton = Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.reload_and_save"), b -> {

            // Reads the edited text of every entry, trimmed, not the urls list, which still holds
            // the text the entries were created with.
            List<String> newUrls = urlList.m_6702_().stream().map((t) -> t.urlField.m_94155_().trim()).toList();

            // Removes duplicates while keeping first-seen order. The comparison is on trimmed
            // text, as saved, so "a" and "a " become one entry.
            LinkedHashSet<String> urlSet = new LinkedHashSet<>(newUrls);

            // After this, urls holds the merged list, so the counter in the corner drops by the
            // number of duplicates; one blank row can remain here but is left out by saveConfig.
            urls.clear();
            urls.addAll(urlSet);

            // The rows are rebuilt so that each row's originalUrl and sound lookup match the text
            // being saved; otherwise delete would remove the old text from urls.
            urlList.m_6702_().clear();
            urls.forEach(url -> urlList.m_7085_(new UrlListEntry(url, f_96541_)));

            // Saving comes before the cache is cleared and the textures are loaded, because
            // loadCustomEmoteTextures decides from ClientConfig.customEmoteUrls whether a download
            // is needed.
            saveConfig();

            ClientEmotePacksManager.clearCache();

            clearEmoteTextures();
            loadCustomEmoteTextures();

            // Sets f_93623_ to false to block repeated reloads; with a partialTick of 0.5 per
            // m_88315_ call, the countdown of 20 ends after 40 calls.
            b.f_93623_ = false;
            reloadTimeout = 20;
        }).m_252794_(150, btnY).m_253046_(100, 20).m_253136_();

        m_142416_(reloadButton);

        doneButton = this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.done"), b -> {
            if (f_96541_ != null)
                f_96541_.m_91152_(parent);
        }).m_252794_(f_96543_ - 180, btnY).m_253046_(80, 20).m_253136_());

        configButton = this.m_142416_(Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.config"), b -> {
            if (f_96541_ != null)
                f_96541_.m_91152_(new ClientConfigScreen(this));
        }).m_252794_(f_96543_ - 90, btnY).m_253046_(80, 20).m_253136_());

        // Skipped when m_7856_ runs again for a screen whose textures are still registered, for
        // example after coming back from the config screen.
        if (loadOnInit) {
            loadOnInit = false;
            loadCustomEmoteTextures();
        }
    }

    /**
     * Reads each entry's current text, trims it and leaves out blank rows, so a row holding only
     * spaces is never saved; sounds are saved from customSounds as they are.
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

    private final Component emotePackUrlsText = Component.m_237115_("pop_up_emotes.my_emotes_screen.header");

    /**
     * The linked word carries an OPEN_URL click style, but drawString does not act on clicks, so
     * m_6375_ checks the tip's bounds itself.
     */
    private final Component tipText = Component.m_237115_("pop_up_emotes.my_emotes_screen.tip")
            .m_7220_(Component.m_237113_("uploadimgur.com").m_130944_(ChatFormatting.UNDERLINE, ChatFormatting.AQUA))
            .m_130948_(Style.f_131099_.m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, "https://uploadimgur.com")));

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics); // background

        // The list is drawn first so that the title, the header and the widgets drawn by super are
        // painted over it.
        urlList.m_88315_(graphics, mouseX, mouseY, partialTick);

        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);

        graphics.m_280430_(f_96547_, emotePackUrlsText, 10, 20, 0xFFFFFF);
        graphics.m_280653_(f_96547_, tipText, f_96543_ / 2, 20, 0xFFFFFF);

        // The countdown runs only while reloadTimeout is above the sentinel, and the sentinel is
        // restored once it reaches zero, so it fires once per reload.
        if (reloadTimeout > -1000f) {
            reloadTimeout -= partialTick;
            if (reloadTimeout <= 0) {
                reloadButton.f_93623_ = true;
                reloadTimeout = -1000f;
            }
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        //total emotes render
        graphics.m_280137_(f_96547_, urls.size() + "/" + ClientConfig.maxEmoteAmount.get() + " Emotes", f_96543_ - 50, 10, 0xFFFFFF);

        // -1 is the ARGB value 0xFFFFFFFF, opaque white; it turns opaque red after a load that
        // went over the size limit.
        int color = -1;

        if (ClientEmotePacksManager.lastLoadEncounterOversize)
            color = 0xFFFF0000;

        // Bytes are divided by 1024 twice to give megabytes; for example, 5,242,880 bytes shows as
        // 5.
        graphics.m_280137_(f_96547_,
                ClientEmotePacksManager.oversizeBytes / 1024 / 1024 + "/" + ClientConfig.maxPackSizeMB.get() + " MB"
                , f_96543_ - 50, 20, color);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {

        // The tip is centered on the screen, so with a screen width of 400 and text 200 wide,
        // clicks from x 100 to 300 and from y 20 down one font line height open the link.
        int textWidth = this.f_96547_.m_92852_(tipText);
        if (mouseX >= (this.f_96543_ / 2f - textWidth / 2f) && mouseX <= (this.f_96543_ / 2f + textWidth / 2f)) {
            if (mouseY >= 20 && mouseY <= 20 + this.f_96547_.f_92710_) {
                Util.m_137581_().m_137648_(URI.create("https://uploadimgur.com"));
                return true;
            }
        }

        // Clicks outside the tip go to the widgets, the list included.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_7861_() {
        super.m_7861_();
        // Releases the preview textures this screen registered once the screen is removed, and
        // loads them again when it is shown anew.
        clearEmoteTextures();
        loadOnInit = true;
    }

    /**
     * Null values from failed loads have nothing to release and are skipped; the map is emptied so
     * previews fall back until the next load.
     */
    private void clearEmoteTextures() {
        Minecraft mc = Minecraft.m_91087_();
        for (ResourceLocation tex : urlToTexture.values()) {
            if (tex != null) {
                mc.m_91097_().m_118513_(tex);
            }
        }
        urlToTexture.clear();
    }

    private void loadCustomEmoteTextures() {
        // With no configured URLs there is nothing to download, so the previews are built at once
        // on the calling thread.
        if (!ClientConfig.customEmoteUrls.get().isEmpty()) {

            ClientEmotePacksManager.downloadLocalPlayerUrlEmotes();

            new Thread(() -> {
                boolean loggedOnce = false;

                while (true) {
                    try {
                        // Polls every 250 ms until the download flag clears.
                        Thread.sleep(250);

                        if (!loggedOnce){
                            DebugLogger.debug("Downloading local player emotes...");
                            loggedOnce = true;
                        }

                        // Polling stops without loading if the player has gone back to the title
                        // screen.
                        if (Minecraft.m_91087_().f_91080_ instanceof TitleScreen)
                            return;

                        // Keeps waiting while the manager still reports a download in progress.
                        if (ClientEmotePacksManager.downloadingLocalPlayerUrls)
                            continue;

                        DebugLogger.debug("Downloading local player emotes... Done.");

                        // Texture creation and registration are handed to the client thread
                        // through execute rather than done on this polling thread.
                        // A screen closed meanwhile released its previews and loads none.
                        Minecraft.m_91087_().execute(() -> {
                            if (Minecraft.m_91087_().f_91080_ == this) loadEmotesAsBytes();
                            EmotePieOverlay.reloadDynamicTextures();
                        });

                        break;

                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }

            }).start();
        }
        else {
            loadEmotesAsBytes();
        }

        // Runs right away in both branches, before any background download has finished; the
        // client thread task runs it again once the download is done.
        EmotePieOverlay.reloadDynamicTextures();
    }

    /**
     * Rebuilds urlToTexture from the manager's current emote URLs and pack, using the first frame
     * of each emote; null results from the manager count as empty.
     */
    private void loadEmotesAsBytes() {
        Set<String> emoteUrls = ClientEmotePacksManager.getLocalPlayerEmoteUrls();
        Map<String, Emote> emotePack = ClientEmotePacksManager.getLocalEmotePack();

        if (emoteUrls == null)
            emoteUrls = Set.of();

        if (emotePack == null)
            emotePack = new HashMap<>();

        Minecraft mc = Minecraft.m_91087_();

        // Earlier textures are released first so that a reload does not leave the old
        // registrations behind.
        clearEmoteTextures();

        for (String url : emoteUrls) {
            Emote emote = emotePack.get(url);
            // URLs whose download gave no emote get no map entry, so their rows show the invalid
            // icon only if the manager listed them as failed.
            if (url == null || emote == null) continue;

            try {
                DynamicTexture texture = new DynamicTexture(ImgUtil.bufferedImageToNative(emote.getFrame(0)));

                // The name is built from the URL's hash, so the same text always gives the same
                // name.
                ResourceLocation location = mc.m_91097_().m_118490_("emote_config_scr" +  url.hashCode(), texture);

                urlToTexture.put(url, location);
            } catch (Exception e) {
                // A null entry records the failure; the row then draws no texture image.
                urlToTexture.put(url, null);
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key and character input go to the list first, and the screen only handles what no row
        // consumed.
        return urlList.m_7933_(keyCode, scanCode, modifiers) || super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return urlList.m_5534_(codePoint, modifiers) || super.m_5534_(codePoint, modifiers);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    // Custom list for URL entries
    private static class UrlList extends ObjectSelectionList<UrlListEntry> {
        public UrlList(Minecraft minecraft, int width, int height, int yStart, int yEnd, int itemHeight) {
            super(minecraft, width, height, yStart, yEnd, itemHeight);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // The selected row's edit box loses focus before the click is passed on, so a click
            // elsewhere stops typing into that row.
            UrlListEntry selected = this.m_93511_();

            if (selected != null) {
                selected.urlField.m_93692_(false);
            }

            return super.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // anyMatch stops at the first row whose edit box accepts the key, so a single row
            // consumes it.
            return this.m_6702_().stream().anyMatch(entry -> entry.m_7933_(keyCode, scanCode, modifiers)) || super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_5534_(char codePoint, int modifiers) {
            return this.m_6702_().stream().anyMatch(entry -> entry.m_5534_(codePoint, modifiers)) || super.m_5534_(codePoint, modifiers);
        }

        @Override
        public int m_5759_() {
            // Returns f_93388_ unchanged, and m_5756_ returns it minus 5.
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

    // URL entry with edit box, paste, sound and delete buttons
    private class UrlListEntry extends ObjectSelectionList.Entry<UrlListEntry> {
        /**
         * The row's text is read by saveConfig and by the reload button; the preview lookup also
         * goes by this text, so an edited row shows no preview until a reload.
         */
        private final EditBox urlField;
        private final Button pasteButton;

        private final Button deleteButton;

        /**
         * The text the row was created with; delete removes this text from urls and customSounds
         * even if the field has been edited since.
         */
        private final String originalUrl;

        private final Button soundsButton;
        private String soundName;

        public UrlListEntry(String url, Minecraft minecraft) {
            this.originalUrl = url;
            this.urlField = new EditBox(minecraft.f_91062_, 0, 0, 180, 20, Component.m_237119_());
            this.urlField.m_94199_(512); // Max URL length
            this.urlField.m_94144_(url);

            // Looked up by the text the row is created with, which is why m_7856_ loads
            // customSounds before building any row.
            this.soundName = customSounds.get(url);
            if (soundName == null)
                soundName = "default";

            this.pasteButton = Button.m_253074_(Component.m_237115_("pop_up_emotes.ui.paste"), b -> pasteUrl()).m_252794_(0, 0).m_253046_(40, 20).m_253136_();
            this.deleteButton = Button.m_253074_(Component.m_237113_("X"), b -> {
                urlList.m_239045_(this);
                urls.remove(originalUrl);
                customSounds.remove(originalUrl);
            }).m_252794_(80, 0).m_253046_(20, 20).m_253136_();
            this.soundsButton = Button.m_253074_(getSoundButtonText(soundName), b -> {
                // A name not in modSounds gives -1, so the cycle starts at index 0; from the last
                // index, for example 2 of 3, it wraps back to 0, and each step plays the new sound
                // once.
                int soundIndex = modSounds.indexOf(soundName);
                soundIndex++;
                if (soundIndex >= ModSounds.EMOTE_SOUNDS.size())
                    soundIndex = 0;
                if (soundIndex < ModSounds.EMOTE_SOUNDS.size()) {
                    soundName = modSounds.get(soundIndex);
                    b.m_93666_(getSoundButtonText(soundName));
                    Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119752_(ModSounds.EMOTE_SOUNDS.get(soundName), 1.0F));

                    // Picking "default" or a blank name removes the entry, so no custom sound is
                    // stored for that URL.
                    if (soundName.isBlank() || soundName.equals("default")) {
                        customSounds.remove(urlField.m_94155_().trim());
                    } else {
                        // The key is the field's current trimmed text, not originalUrl, so it
                        // matches what saveConfig stores for this row.
                        customSounds.put(urlField.m_94155_().trim(), soundName);
                    }
                }

            }).m_252794_(45, 0).m_253046_(50, 20).m_253136_();
        }

        private Component getSoundButtonText(String soundName) {
            return Component.m_237115_("pop_up_emotes.ui." + soundName);
        }

        /**
         * Replaces the field only with non-empty clipboard text, trimmed; any exception leaves the
         * field unchanged.
         */
        private void pasteUrl() {
            try {
                String clipboardText = Minecraft.m_91087_().f_91068_.m_90876_();
                if (clipboardText != null && !clipboardText.isEmpty()) {
                    urlField.m_94144_(clipboardText.trim());
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {

            // The buttons are tried in this order, and only a click that none of them takes
            // focuses the edit box.
            if (deleteButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }

            if (pasteButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }

            if (soundsButton.m_6375_(mouseX, mouseY, button)) {
                return true;
            }

            urlField.m_93692_(true);
            return urlField.m_6375_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            // Every child receives the release, but only the edit box's result is returned.
            deleteButton.m_6348_(mouseX, mouseY, button);
            pasteButton.m_6348_(mouseX, mouseY, button);
            soundsButton.m_6348_(mouseX, mouseY, button);
            return urlField.m_6348_(mouseX, mouseY, button);
        }

        @Override
        public boolean m_5534_(char codePoint, int modifiers) {
            return urlField.m_5534_(codePoint, modifiers);
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            return urlField.m_7933_(keyCode, scanCode, modifiers);
        }

        public String getUrl() {
            return urlField.m_94155_();
        }

        private final Component narration = Component.m_237113_("Url entry");

        @Override
        public @NotNull Component m_142172_() {
            return narration;
        }

        /**
         * Shared icons: invalid is drawn for URLs the last download listed as failed, and loading
         * is drawn while a download is in progress.
         */
        public final ResourceLocation invalid = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/invalid.png");
        public final ResourceLocation loading = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", "textures/gui/loading.png");

        @Override
        public void m_6311_(@NotNull GuiGraphics guiGraphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks) {
            // Position components
            urlField.m_252865_(left + 20);
            urlField.m_253211_(top + 2);
            urlField.setHeight(height - 4);
            urlField.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

            pasteButton.m_252865_(left + 205);
            pasteButton.m_253211_(top + 1);
            pasteButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

            soundsButton.m_252865_(left + 250 + 25);
            soundsButton.m_253211_(top + 1);
            soundsButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

            deleteButton.m_252865_(left + 250);
            deleteButton.m_253211_(top + 1);
            deleteButton.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

            // Draw texture preview
            String currentUrl = urlField.m_94155_();
            // Looked up by the current text, so any edit that differs from a downloaded URL gives
            // no texture.
            ResourceLocation texture = urlToTexture.get(currentUrl);

            int previewX = left + 335;
            int previewY = top + 1;
            int previewSize = 22;

            // While downloading, every row shows the loading icon; afterwards a row shows its
            // texture, the invalid icon, or nothing if its URL was neither loaded nor listed as
            // failed.
            if (!ClientEmotePacksManager.downloadingLocalPlayerUrls) {
                if (texture != null) {
                    guiGraphics.m_280163_(texture, previewX, previewY, 0, 0,
                            previewSize, previewSize, previewSize, previewSize);
                } else if (ClientEmotePacksManager.lastDownloadFailLocalUrls.contains(currentUrl)) {
                    guiGraphics.m_280163_(invalid, previewX, previewY, 0, 0,
                            previewSize, previewSize, previewSize, previewSize);
                }
            }
            else
                guiGraphics.m_280163_(loading, previewX, previewY, 0, 0,
                        previewSize, previewSize, previewSize, previewSize);
        }
    }

}
