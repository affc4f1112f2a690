// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player of this client. */
public class LocalPlayer extends Player {
    public LocalPlayer(GameProfile profile) {
        super(profile);
    }

    /** sendSystemMessage: into the local chat. */
    @Override
    public void m_213846_(Component message) {
        Minecraft.m_91087_().addChatLine(message);
    }
}
