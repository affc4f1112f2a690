// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

/**
 * A player as the server sees it. The local player's messages reach the local client; another
 * player's chat lines and the packets sent to him are kept here ({@link #chat()}, {@link #outbox()}).
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final List<String> chat = new CopyOnWriteArrayList<>();
    private final List<Object> outbox = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.f_8924_ = server;
    }

    /** Internal: whether this is the player of the local client, connected now. */
    public boolean isLocal() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(m_20148_());
    }

    /** sendSystemMessage: into this player's chat. */
    @Override
    public void m_213846_(Component message) {
        if (isLocal()) {
            Minecraft.m_91087_().f_91074_.m_213846_(message);
        } else {
            chat.add(message.getString());
        }
    }

    /** Internal: chat lines of a player who is not the local one. */
    public List<String> chat() {
        return chat;
    }

    /** Internal: messages (as decoded by the receiving side) sent to a player who is not the local one. */
    public List<Object> outbox() {
        return outbox;
    }
}
