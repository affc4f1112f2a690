/*
 * Declares the client config spec in four sections (mod, visual, data, custom_emote_urls). Each
 * time Forge loads or reloads that spec, it copies the values into static fields read by the emote
 * renderer, the pack manager and both chunk schedulers. It also keeps an in-memory map from custom
 * emote URL to sound id, rebuilt from stored entries keyed by the SHA-1 of each URL. saveSounds
 * writes that map back to the config and rebuilds it, so the map and the stored list stay in step.
 */
package io.github.valtetor.popupemotes;

import io.github.valtetor.popupemotes.client.ClientEmoteChunkScheduler;
import io.github.valtetor.popupemotes.client.ClientEmotePacksManager;
import io.github.valtetor.popupemotes.client.EmoteRenderer;
import io.github.valtetor.popupemotes.server.ServerEmoteChunkScheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "pop_up_emotes", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientConfig {
    /**
     * Used only while the static block runs; each push/pop pair nests the keys between them under
     * a section, so isEnabled is stored as mod.isEnabled.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    public static final String LOCAL_MOD_FOLDER_NAME = "pop_up_emotes";

    public static final ForgeConfigSpec.BooleanValue isEnabled;
    public static final ForgeConfigSpec.BooleanValue moveModButtonToSettings;
    public static final ForgeConfigSpec.IntValue modButtonOffsetX;
    public static final ForgeConfigSpec.IntValue modButtonOffsetY;
    public static final ForgeConfigSpec.BooleanValue brightEmotes;
    public static final ForgeConfigSpec.BooleanValue ignoreSun;
    public static final ForgeConfigSpec.DoubleValue emoteVerticalOffset;
    public static final ForgeConfigSpec.DoubleValue emoteScale;
    public static final ForgeConfigSpec.DoubleValue myEmoteVerticalOffset;
    public static final ForgeConfigSpec.IntValue resourcePackEmoteAmount;
    public static final ForgeConfigSpec.IntValue maxEmoteAmount;
    public static final ForgeConfigSpec.IntValue maxPackSizeMB;
    public static final ForgeConfigSpec.BooleanValue lowNetworkUsage;
    public static final ForgeConfigSpec.IntValue maxPacketsPerTick;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> customEmoteUrls;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> emoteSounds;
    /**
     * Keyed by the plain emote URL and filled only by updateSoundsMap; getEmoteSoundsMap hands out
     * this same instance, so callers see every later rebuild.
     */
    private static final Map<String, String> emoteSoundsMap;

    static {
        BUILDER.comment("Pop-up Emotes Client Config");

        BUILDER.push("mod");
        isEnabled = BUILDER.define("isEnabled", true);
        moveModButtonToSettings = BUILDER.define("moveModButtonToSettings", false);
        modButtonOffsetX = BUILDER.defineInRange("modButtonOffsetX", 0, 0, 3840);
        modButtonOffsetY = BUILDER.defineInRange("modButtonOffsetY", 0, 0, 3840);
        BUILDER.pop();

        BUILDER.push("visual");
        brightEmotes = BUILDER.define("brightEmotes", false);
        ignoreSun = BUILDER.define("ignoreSun", true);
        emoteScale = BUILDER.defineInRange("emoteScale", 1.0, 0.5, 1.5);
        emoteVerticalOffset = BUILDER.defineInRange("emoteVerticalOffset", 0.0, -1.0, 1.0);
        myEmoteVerticalOffset = BUILDER.defineInRange("myEmoteVerticalOffset", 0.0, -1.0, 1.0);
        BUILDER.pop();

        BUILDER.push("data");
        BUILDER.comment("If you are using resource pack to change default emotes, set this value to the amount of emotes changed by it to hide mod's default emotes beyond that.");
        // The upper bound of 40 equals the number of ids in DefaultEmoteIds.ALL.
        resourcePackEmoteAmount = BUILDER.defineInRange("resourcePackEmoteAmount", 40, 8, 40);
        BUILDER.comment("The maximum local pack emotes amount. For server side value see your world's 'serverconfig' folder");
        maxEmoteAmount = BUILDER.defineInRange("maxEmoteAmount", 64, 8, 128);
        BUILDER.comment("This only sets client side local pack limit. For server side value see your world's 'serverconfig' folder.");
        maxPackSizeMB = BUILDER.defineInRange("maxPackSizeMB", 128, 1, 256);
        BUILDER.comment("* Only for when the game server accepts emotes as images (not urls) *\nLimits max bandwidth used when sending/receiving emotes to ~640 KB/sec.");
        lowNetworkUsage = BUILDER.define("lowNetworkUsage", false);
        BUILDER.comment("* Only for when the game server accepts emotes as images (not urls) *\nTell the server your desired limit for custom emote pack chunk packets sent per tick.\nDefault: 2 packets per tick (~1.2MB/sec).");
        maxPacketsPerTick = BUILDER.defineInRange("maxPacketsPerTick", 2, 1, 16);
        BUILDER.pop();

        BUILDER.push("custom_emote_urls");
        // Entries that are not strings, are empty or are longer than 512 characters fail
        // validation.
        customEmoteUrls = BUILDER.comment("List of emote image URLs").defineList("customEmoteUrls", List.of(),
                url -> url instanceof String s && !s.isEmpty() && s.length() <= 512);
        // Only blank entries are rejected here; entries without the sha1:soundId shape still pass
        // and are skipped later by updateSoundsMap.
        emoteSounds = BUILDER.comment("Emote sounds, emoteIdSha1:soundId.").defineList("emoteSounds", List.of(),
                soundId -> soundId instanceof String s && !s.isBlank());
        BUILDER.pop();

        SPEC = BUILDER.build();
        emoteSoundsMap = new HashMap<>();
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Unloading is also a ModConfigEvent, so it is excluded here; loading and reloading fall
        // through and copy the values.
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }

        // The handler can receive events for other configs of the mod, so only this spec's values
        // are copied.
        if (event.getConfig().getSpec() == SPEC) {
            EmoteRenderer.emoteVerticalOffset = emoteVerticalOffset.get().floatValue();
            EmoteRenderer.emoteScale = emoteScale.get().floatValue();
            EmoteRenderer.brightEmotes = brightEmotes.get();
            EmoteRenderer.ignoreSun = ignoreSun.get();

            // For example, the default 128 MB gives 134,217,728 bytes, and the largest allowed
            // value of 256 gives 268,435,456, which is still within int range.
            ClientEmotePacksManager.MAX_PACK_SIZE_BYTES = maxPackSizeMB.get() * 1024 * 1024;
            ClientEmotePacksManager.MAX_PACK_EMOTE_AMOUNT = maxEmoteAmount.get();

            // Low network usage forces one packet per tick in both directions. Otherwise the
            // client sends two, and the server is given the configured 1 to 16, with Math.max
            // keeping it at least 1.
            if (lowNetworkUsage.get()) {
                ClientEmoteChunkScheduler.maxPacketsPerTick = 1;
                ServerEmoteChunkScheduler.maxPacketsPerTick = 1;
            } else {
                ClientEmoteChunkScheduler.maxPacketsPerTick = 2;
                ServerEmoteChunkScheduler.maxPacketsPerTick = Math.max(maxPacketsPerTick.get(), 1);
            }

            updateSoundsMap();
        }
    }

    // Stored entries are "sha1(emoteId):soundId"; resolve them back to emote ids from the custom url list.
    private static void updateSoundsMap() {
        emoteSoundsMap.clear();
        // Each entry must split into exactly two parts, so sound ids may not contain a colon.
        // "ab12:sadness" maps every custom URL whose SHA-1 is ab12 to sadness, while "ab12:x:y"
        // yields three parts and is ignored.
        emoteSounds.get().forEach(s -> {
            String[] split = s.split(":");
            if (split.length == 2) {
                // Hashes every custom URL once per sound entry, so the cost grows with the product
                // of both list sizes; a hash that matches no URL adds nothing.
                customEmoteUrls.get().forEach(emoteId -> {
                    if (Util.sha1(emoteId).equals(split[0])) {
                        emoteSoundsMap.put(emoteId, split[1]);
                    }
                });
            }
        });
    }

    public static Map<String, String> getEmoteSoundsMap() {
        return emoteSoundsMap;
    }

    /**
     * Returns null when the URL has no sound, or when it was not in the custom URL list at the
     * last rebuild.
     */
    @Nullable
    public static String getEmoteSound(String emoteId) {
        return emoteSoundsMap.get(emoteId);
    }

    public static void saveSounds(Map<String, String> soundsMap) {
        HashSet<String> sounds = new HashSet<>();
        // Keys are stored as their SHA-1 rather than the URL; the set drops identical lines, and
        // the saved order follows the set's iteration order.
        soundsMap.forEach((k, v) -> sounds.add(Util.sha1(k) + ":" + v));
        emoteSounds.set(sounds.stream().toList());
        // The save comes before the rebuild, so the map is derived from the list just written;
        // keys absent from customEmoteUrls are stored but do not reappear in the map.
        emoteSounds.save();
        updateSoundsMap();
    }

    public static void resetToDefault() {
        // Resets only the visual settings, the network flag and isEnabled; button offsets, data
        // limits and both lists keep their current values.
        brightEmotes.set(brightEmotes.getDefault());
        ignoreSun.set(ignoreSun.getDefault());
        emoteScale.set(1d);
        emoteVerticalOffset.set(0d);
        myEmoteVerticalOffset.set(0d);
        lowNetworkUsage.set(false);
        isEnabled.set(true);
        SPEC.save();
    }
}
