// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client's side of its connection to the integrated server: the online players, the client
 * command tree, and the level and local player it set up when it joined.
 */
public class ClientPacketListener {
    private final MinecraftServer server;
    private final Connection connection;
    private final ClientLevel level;
    private final LocalPlayer player;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    private ClientPacketListener(MinecraftServer server, LocalPlayer player) {
        this.server = server;
        this.connection = new Connection(new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565));
        this.level = new ClientLevel();
        this.player = player;
    }

    /**
     * Internal: the local client joins the server as {@code self}: the level gets every connected
     * player, Minecraft gets the level, player and connection, the screen closes, then
     * ClientPlayerNetworkEvent.LoggingIn and RegisterClientCommandsEvent are posted.
     */
    public static ClientPacketListener connect(MinecraftServer server, ServerPlayer self) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = new LocalPlayer(self.m_36316_());
        local.moveTo(self.m_20185_(), self.m_20186_(), self.m_20189_());
        ClientPacketListener listener = new ClientPacketListener(server, local);
        for (ServerPlayer other : server.m_6846_().m_11314_()) {
            if (other == self) {
                listener.players.put(local.m_20148_(), new PlayerInfo(local.m_36316_()));
                listener.level.addEntity(local);
            } else {
                listener.addPlayer(other);
            }
        }
        mc.f_91073_ = listener.level;
        mc.f_91074_ = local;
        mc.connection = listener;
        mc.m_91152_(null);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local, listener.connection));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(listener.commands));
        return listener;
    }

    /** Internal: the listener of the local client's current connection, or null. */
    public static ClientPacketListener current() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null ? null : mc.m_91403_();
    }

    /**
     * Internal: posts ClientPlayerNetworkEvent.LoggingOut, then drops the level, player and
     * connection; with no level, closing the screen shows the title screen.
     */
    public void disconnect() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player, connection));
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.connection = null;
        level.players().forEach(Player::setRemoved);
        mc.m_91152_(null);
    }

    /** Internal: another player appears in the list and, as a remote player, in the level. */
    public void addPlayer(ServerPlayer other) {
        RemotePlayer remote = new RemotePlayer(other.m_36316_());
        remote.moveTo(other.m_20185_(), other.m_20186_(), other.m_20189_());
        players.put(remote.m_20148_(), new PlayerInfo(other.m_36316_()));
        level.addEntity(remote);
    }

    /** Internal: a player left: gone from the list and removed from the level. */
    public void removePlayer(UUID uuid) {
        players.remove(uuid);
        Player gone = level.m_46003_(uuid);
        if (gone != null) {
            gone.setRemoved();
            level.removeEntity(gone);
        }
    }

    /** getOnlinePlayers */
    public Collection<PlayerInfo> m_105142_() {
        return players.values();
    }

    /** Internal: the server this client is connected to. */
    public MinecraftServer getServer() {
        return server;
    }

    /** Internal: the tree filled by RegisterClientCommandsEvent. */
    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /**
     * Internal: a command typed in chat (without the slash). It runs on the client's tree when it
     * parses there completely, else on the server as this player; an error goes into the chat.
     */
    public void sendCommand(String command) {
        CommandSourceStack source = new CommandSourceStack(player, null, server.getOpLevel(player.m_36316_().getName()));
        ParseResults<CommandSourceStack> parse = commands.parse(command, source);
        if (!parse.getExceptions().isEmpty()) {
            ServerPlayer self = server.m_6846_().getPlayer(player.m_20148_());
            if (self != null) {
                server.performCommand(self, command);
            }
            return;
        }
        try {
            commands.execute(parse);
        } catch (CommandSyntaxException e) {
            player.m_213846_(Component.m_237113_(e.getMessage()));
        }
    }
}
