// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

/** Another player, as this client sees him. */
public class RemotePlayer extends Player {
    public RemotePlayer(GameProfile profile) {
        super(profile);
    }
}
