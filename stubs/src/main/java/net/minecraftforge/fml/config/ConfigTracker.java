// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.fml.config;

import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the registered config files, reads and writes them and posts the config events. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    public void register(ModConfig config) {
        for (ModConfig c : configs) {
            if (c.getType() == config.getType() && c.getFileName().equals(config.getFileName())) {
                throw new IllegalStateException("Config file " + config.getFileName() + " registered twice");
            }
        }
        configs.add(config);
    }

    /** Reads (or creates) every file of this type in {@code dir}, corrects it and posts Loading. */
    public void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig c : configs) {
            if (c.getType() == type) {
                c.setFullPath(dir.resolve(c.getFileName()));
                read(c);
                ModLoader.postModBusEvent(new ModConfigEvent.Loading(c));
            }
        }
    }

    /** Posts Unloading for every loaded file of this type; its values fall back to the defaults. */
    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig c : configs) {
            if (c.getType() == type && c.getFullPath() != null) {
                ModLoader.postModBusEvent(new ModConfigEvent.Unloading(c));
                c.getSpec().unload();
                c.setFullPath(null);
                c.lastText = null;
            }
        }
    }

    /** Re-reads each loaded file whose text changed on disk since it was last read or written. */
    public void pollFileChanges() {
        for (ModConfig c : configs) {
            if (c.getFullPath() != null && !Objects.equals(readText(c.getFullPath()), c.lastText)) {
                read(c);
                ModLoader.postModBusEvent(new ModConfigEvent.Reloading(c));
            }
        }
    }

    /** Writes the current values of a loaded config and posts Reloading, as the file watcher would. */
    public void save(ModConfig config) {
        if (config.getFullPath() != null) {
            write(config);
            ModLoader.postModBusEvent(new ModConfigEvent.Reloading(config));
        }
    }

    private void read(ModConfig c) {
        String text = readText(c.getFullPath());
        c.lastText = text;
        if (c.getSpec().load(c, text)) {
            write(c);
        }
    }

    private void write(ModConfig c) {
        String text = c.getSpec().toToml();
        try {
            Files.createDirectories(c.getFullPath().toAbsolutePath().getParent());
            Files.writeString(c.getFullPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        c.lastText = text;
    }

    private static String readText(Path file) {
        try {
            return Files.exists(file) ? Files.readString(file) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
