package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Console;
import net.minecraft.client.main.Main;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the mod the way the host does (Main.start: client, title screen, integrated server, Dev
 * and Alex) once per test class; every test class runs in a JVM of its own.
 */
public abstract class GameTestBase {
    @TempDir
    protected static Path gameDir;

    protected static MinecraftServer server;

    @BeforeAll
    static void startGame() {
        server = Main.start(gameDir);
    }

    /** One console line, as typed into the example. */
    protected static String run(String line) {
        return Console.execute(line);
    }

    /** Ticks (and waits in real time for the mod's background threads) until the condition holds. */
    protected static void tickUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            run("tick");
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 15 s");
    }
}
