// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound to play: event, source, volume, pitch and position. */
public abstract class AbstractSoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    protected float f_119573_ = 1.0f;
    protected float f_119574_ = 1.0f;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
    }

    /** False keeps the sound from starting (and silences a tickable one while false). */
    public boolean m_7767_() {
        return true;
    }

    public ResourceLocation getLocation() {
        return sound.getLocation();
    }

    public SoundSource getSource() {
        return source;
    }

    public float getVolume() {
        return f_119573_;
    }

    public float getPitch() {
        return f_119574_;
    }

    public double getX() {
        return f_119575_;
    }

    public double getY() {
        return f_119576_;
    }

    public double getZ() {
        return f_119577_;
    }
}
