// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.server.MinecraftServer;

/**
 * The one short example that plays the host: boots the client in a game directory (args[0],
 * default {@code run}), opens the title screen, starts the integrated server (world {@code world})
 * with the local player Dev (the owner, op level 4) and Alex (op level 0), then hands each line
 * typed on stdin to {@link Console} until {@code quit} or the end of input.
 */
public class Main {
    public static void main(String[] args) throws IOException {
        start(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("Ready. Verbs: /<command>, as <player> /<command>, tick [n], frame, key <name> down|up,"
                + " mouse <x> <y>, click <x> <y> [button], type <text>, press <keycode>, clipboard <text>,"
                + " screen title|options|close, join|leave <player>, op <player> <level>, outbox <player>, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String out = Console.execute(line);
            if (!out.isEmpty()) {
                System.out.println(out);
            }
            if (line.strip().equals("quit")) {
                break;
            }
        }
        Console.execute("quit");
        System.exit(0);
    }

    /** Boot, title screen, integrated server and the two players, without the stdin loop. */
    public static MinecraftServer start(Path gameDir) {
        Console.stopServer();
        Minecraft mc = Minecraft.boot(gameDir);
        mc.m_91152_(new TitleScreen());
        MinecraftServer server = new MinecraftServer(gameDir, "world", "Dev");
        server.start();
        server.join("Dev");
        server.join("Alex");
        Console.attach(server);
        return server;
    }
}
