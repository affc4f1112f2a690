// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.server.permission.PermissionAPI;

/**
 * The integrated server of the stand-in: one world, a player list with op levels, a command
 * dispatcher and a main-thread work queue run on each tick. The owner is the local client's player.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final String owner;
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Queue<Runnable> work = new ConcurrentLinkedQueue<>();
    private final Map<String, Integer> opLevels = new HashMap<>();
    private int joins;
    private boolean running;

    /** Internal: the world lives in {@code <gameDir>/saves/<world>}; the owner is op level 4. */
    public MinecraftServer(Path gameDir, String world, String owner) {
        this.worldDir = gameDir.resolve("saves").resolve(world);
        this.owner = owner;
        opLevels.put(owner, 4);
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** Internal: loads the server configs, gathers permission nodes and registers the commands. */
    public void start() {
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, worldDir.resolve("serverconfig"));
        PermissionAPI.initializePermissionAPI();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        running = true;
    }

    /** Internal: logs every player out, then closes the server configs. */
    public void stop() {
        if (!running) {
            return;
        }
        for (ServerPlayer player : List.copyOf(playerList.m_11314_())) {
            leave(player.m_36316_().getName());
        }
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Internal: one server tick: ServerTickEvent START, the work queued before this tick, END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (int n = work.size(); n > 0; n--) {
            work.poll().run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Internal: queues work for the server's main thread (run at its next tick). */
    public void execute(Runnable task) {
        work.add(task);
    }

    /** Internal: the command tree filled by RegisterCommandsEvent. */
    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    public int getOpLevel(String name) {
        return opLevels.getOrDefault(name, 0);
    }

    public void setOpLevel(String name, int level) {
        opLevels.put(name, level);
    }

    /**
     * Internal: a player joins. Players stand 2 blocks apart in a row 4 blocks in front of the
     * owner. The owner's client connects first; then PlayerLoggedInEvent is posted.
     */
    public ServerPlayer join(String name) {
        if (playerList.getPlayerByName(name) != null) {
            throw new IllegalStateException(name + " is already connected");
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, new GameProfile(uuid, name));
        if (name.equals(owner)) {
            player.moveTo(0.5, 64, 0.5);
        } else {
            player.moveTo(0.5 + 2 * joins, 64, 4.5);
        }
        joins++;
        playerList.m_11314_().add(player);
        if (name.equals(owner)) {
            ClientPacketListener.connect(this, player);
        } else if (ClientPacketListener.current() != null) {
            ClientPacketListener.current().addPlayer(player);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Internal: a player leaves. The owner's client disconnects first; then PlayerLoggedOutEvent. */
    public void leave(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) {
            throw new IllegalStateException(name + " is not connected");
        }
        ClientPacketListener client = ClientPacketListener.current();
        if (player.isLocal()) {
            client.disconnect();
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.m_11314_().remove(player);
        player.setRemoved();
        if (client != null && ClientPacketListener.current() == client) {
            client.removePlayer(player.m_20148_());
        }
    }

    /** Internal: runs a command typed by the player; a syntax error goes into his chat. */
    public int performCommand(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(player, this, getOpLevel(player.m_36316_().getName()));
        try {
            return commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            player.m_213846_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
