// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.main;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The console of the example: one verb a line (see {@link Main}). Each call returns what the verb
 * printed, then the local chat lines that are new (and, for {@code as}, that player's new ones).
 */
public final class Console {
    private static MinecraftServer server;
    private static int chatSeen;

    private Console() {
    }

    /** Internal: the server the console drives; chat printed from now on. */
    static void attach(MinecraftServer started) {
        server = started;
        chatSeen = Minecraft.m_91087_().chatLines().size();
    }

    /** Internal: stops the server started last, if it still runs. */
    static void stopServer() {
        if (server != null && server.isRunning()) {
            server.stop();
        }
    }

    public static MinecraftServer server() {
        return server;
    }

    public static String execute(String line) {
        List<String> out = new ArrayList<>();
        String[] words = line.strip().split("\\s+", 3);
        ServerPlayer as = null;
        int asSeen = 0;
        try {
            if (words[0].equals("as") && words.length == 3 && !isLocal(words[1])) {
                as = player(words[1]);
                asSeen = as.chat().size();
                server.performCommand(as, command(words[2]));
            } else if (words[0].equals("as") && words.length == 3) {
                localCommand(words[2]);
            } else {
                run(line.strip(), words, out);
            }
        } catch (Exception e) {
            out.add("error: " + e);
        }
        Minecraft mc = Minecraft.m_91087_();
        List<String> chat = mc.chatLines();
        chatSeen = Math.min(chatSeen, chat.size());
        chat.subList(chatSeen, chat.size()).forEach(l -> out.add("[chat] " + l));
        chatSeen = chat.size();
        if (as != null) {
            String name = as.m_36316_().getName();
            as.chat().subList(asSeen, as.chat().size()).forEach(l -> out.add("[chat " + name + "] " + l));
        }
        return String.join("\n", out);
    }

    private static void run(String line, String[] words, List<String> out) {
        Minecraft mc = Minecraft.m_91087_();
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "" -> {
            }
            case "quit" -> stopServer();
            case "tick" -> {
                int n = rest.isEmpty() ? 1 : Integer.parseInt(rest);
                for (int i = 0; i < n; i++) {
                    mc.runTick();
                    server.tick();
                }
            }
            case "frame" -> out.add(mc.renderFrame());
            case "key" -> mc.setKeyMapping(words[1], words[2].equals("down"));
            case "mouse" -> mc.moveMouse(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "click" -> {
                String[] xy = rest.split("\\s+");
                mc.click(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]), xy.length > 2 ? Integer.parseInt(xy[2]) : 0);
            }
            case "type" -> mc.typeText(rest);
            case "press" -> mc.pressKey(Integer.parseInt(rest));
            case "clipboard" -> mc.f_91068_.m_90911_(rest);
            case "screen" -> mc.m_91152_(switch (rest) {
                case "title" -> new TitleScreen();
                case "options" -> new OptionsScreen(mc.f_91080_, mc.f_91066_);
                case "close" -> null;
                default -> throw new IllegalArgumentException("screen title|options|close");
            });
            case "join" -> server.join(rest);
            case "leave" -> server.leave(rest);
            case "op" -> server.setOpLevel(player(words[1]).m_36316_().getName(), Integer.parseInt(words[2]));
            case "outbox" -> {
                List<Object> outbox = player(rest).outbox();
                outbox.forEach(message -> out.add(summary(message)));
                outbox.clear();
            }
            default -> {
                if (line.startsWith("/")) {
                    localCommand(line);
                } else {
                    out.add("unknown verb: " + words[0]);
                }
            }
        }
    }

    private static boolean isLocal(String name) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_36316_().getName().equalsIgnoreCase(name);
    }

    private static ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not connected");
        }
        return player;
    }

    private static String command(String typed) {
        if (!typed.startsWith("/")) {
            throw new IllegalArgumentException("a command starts with /");
        }
        return typed.substring(1);
    }

    private static void localCommand(String typed) {
        ClientPacketListener connection = ClientPacketListener.current();
        if (connection == null) {
            throw new IllegalStateException("the local player is not connected");
        }
        connection.sendCommand(command(typed));
    }

    /** The message's class and its fields; byte arrays by size, long values cut. */
    private static String summary(Object message) {
        StringBuilder line = new StringBuilder(message.getClass().getSimpleName());
        for (Field field : message.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                field.setAccessible(true);
                value = field.get(message);
            } catch (ReflectiveOperationException | RuntimeException e) {
                value = "?";
            }
            String text = value instanceof byte[] bytes ? "byte[" + bytes.length + "]" : String.valueOf(value);
            line.append(' ').append(field.getName()).append('=')
                    .append(text.length() > 80 ? text.substring(0, 77) + "..." : text);
        }
        return line.toString();
    }
}
