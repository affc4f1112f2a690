/*
 * Plays a sound tied to a living entity. It starts at the entity's position, and on each tick it
 * either moves with the entity or drops to zero volume once the entity is removed. It plays only
 * while the entity's m_20067_ returns false, and the caller can vary the pitch through setPitch
 * before playback.
 */
package io.github.valtetor.popupemotes.client;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

public class EntityFollowSound extends AbstractTickableSoundInstance {
    private final LivingEntity entity;

    /**
     * Volume defaults to 1.
     */
    public EntityFollowSound(LivingEntity entity, SoundEvent sound) {
        this(entity, sound, 1.0f);
    }

    public EntityFollowSound(LivingEntity entity, SoundEvent sound, float volume) {
        super(sound, SoundSource.NEUTRAL, RandomSource.m_216327_());
        this.entity = entity;
        this.f_119573_ = volume; // Set instance volume
        // The starting position is copied from the entity, so the sound begins there before the
        // first tick update.
        this.f_119575_ = entity.m_20185_();
        this.f_119576_ = entity.m_20186_();
        this.f_119577_ = entity.m_20189_();
    }

    @Override
    public boolean m_7767_() {
        return !entity.m_20067_();
    }

    @Override
    public void m_7788_() {
        // Mute once the entity is removed, otherwise follow its position
        if (entity.m_213877_()) {
            this.f_119573_ = 0f;
        } else {
            this.f_119575_ = entity.m_20185_();
            this.f_119576_ = entity.m_20186_();
            this.f_119577_ = entity.m_20189_();
        }
    }

    public void setPitch(float pitch) {
        this.f_119574_ = pitch;
    }
}
