/*
 * Creates one SoundEvent for each of ten emote sound keys under the pop_up_emotes namespace and
 * records each in a key-indexed map. This lets a stored key be resolved, with a fallback to the
 * default sound.
 */
package io.github.valtetor.popupemotes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class ModSounds {
    /**
     * Must stay declared above the SoundEvent constants: static fields initialise top to bottom,
     * and registerSound writes into this map, which would still be null if it were declared later.
     */
    public static final Map<String, SoundEvent> EMOTE_SOUNDS = new HashMap<>();

    public static final String KEY_DEFAULT = "default";
    public static final String KEY_SADNESS = "sadness";
    public static final String KEY_SIGHING = "sighing";
    public static final String KEY_SLEEPY = "sleepy";
    public static final String KEY_WORRY = "worry";
    public static final String KEY_OOPS = "oops";
    public static final String KEY_CHEERFUL = "cheerful";
    public static final String KEY_CURIOUS = "curious";
    public static final String KEY_DESPAIR = "despair";
    public static final String KEY_SHOCK = "shock";

    public static final SoundEvent DEFAULT = registerSound(KEY_DEFAULT);
    public static final SoundEvent SADNESS = registerSound(KEY_SADNESS);
    public static final SoundEvent SIGHING = registerSound(KEY_SIGHING);
    public static final SoundEvent SLEEPY = registerSound(KEY_SLEEPY);
    public static final SoundEvent WORRY = registerSound(KEY_WORRY);
    public static final SoundEvent OOPS = registerSound(KEY_OOPS);
    public static final SoundEvent CHEERFUL = registerSound(KEY_CHEERFUL);
    public static final SoundEvent CURIOUS = registerSound(KEY_CURIOUS);
    public static final SoundEvent DESPAIR = registerSound(KEY_DESPAIR);
    public static final SoundEvent SHOCK = registerSound(KEY_SHOCK);

    private static SoundEvent registerSound(String key) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("pop_up_emotes", key);
        SoundEvent sound = SoundEvent.m_262824_(id);
        EMOTE_SOUNDS.put(key, sound);
        return sound;
    }

    /**
     * Unknown keys, including null, fall back to DEFAULT.
     */
    public static SoundEvent getEmoteSound(String key) {
        return EMOTE_SOUNDS.getOrDefault(key, DEFAULT);
    }
}
