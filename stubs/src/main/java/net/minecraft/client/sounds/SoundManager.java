// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;

/**
 * Plays nothing aloud: each started sound is recorded, and every sound "plays" for
 * {@link #SOUND_TICKS} client ticks, tickable ones being ticked meanwhile.
 */
public class SoundManager {
    public static final int SOUND_TICKS = 40;

    private final List<AbstractSoundInstance> played = new ArrayList<>();
    private final Map<AbstractSoundInstance, Integer> playing = new LinkedHashMap<>();

    /** Starts the sound unless its m_7767_() says no; records a {@code sound ...} event line. */
    public void m_120367_(AbstractSoundInstance sound) {
        if (!sound.m_7767_()) return;
        played.add(sound);
        playing.put(sound, SOUND_TICKS);
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) mc.recordEvent(describe(sound));
    }

    /** One client tick: ticks the tickable sounds that may play and ends the sounds that ran out. */
    public void tick() {
        for (AbstractSoundInstance sound : new ArrayList<>(playing.keySet())) {
            if (sound instanceof AbstractTickableSoundInstance t && t.m_7767_()) t.m_7788_();
            if (playing.merge(sound, -1, Integer::sum) <= 0) playing.remove(sound);
        }
    }

    /** Every sound started so far, oldest first. */
    public List<AbstractSoundInstance> played() {
        return Collections.unmodifiableList(played);
    }

    /** The sounds still playing. */
    public List<AbstractSoundInstance> playing() {
        return new ArrayList<>(playing.keySet());
    }

    public static String describe(AbstractSoundInstance s) {
        return String.format(Locale.ROOT, "sound %s %s volume=%.2f pitch=%.2f at %.2f %.2f %.2f",
                s.getLocation(), s.getSource().name().toLowerCase(Locale.ROOT), s.getVolume(), s.getPitch(),
                s.getX(), s.getY(), s.getZ());
    }
}
