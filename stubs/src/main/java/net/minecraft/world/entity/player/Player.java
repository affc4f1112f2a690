// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.LivingEntity;

/** A player entity, 1.8 blocks tall with the eyes at 1.62. */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
        this.height = 1.8f;
        this.eyeHeight = 1.62f;
    }

    public GameProfile m_36316_() {
        return profile;
    }

    @Override
    public String m_6302_() {
        return profile.getName();
    }
}
