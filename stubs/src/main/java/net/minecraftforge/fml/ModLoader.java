// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

/** Stand-in internal: Forge's part of starting the game (finding, constructing and wiring the mod). */
public final class ModLoader {
    /**
     * All mods share this one bus here, whereas Forge gives each mod container its own mod event
     * bus.
     */
    private static final IEventBus MOD_BUS = new EventBus();
    private static final Set<String> MOD_IDS = new LinkedHashSet<>(List.of("minecraft", "forge"));
    private static final List<String> SKIPPED = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/", "org/");
    private static String activeModId = "";

    private ModLoader() {
    }

    /**
     * Scans each directory or jar holding META-INF/mods.toml, constructs the @Mod classes, registers
     * the @Mod.EventBusSubscriber classes for this dist, then loads the CLIENT (client only) and
     * COMMON configs from {@code <gameDir>/config}.
     */
    public static void loadMods(Dist dist, Path gameDir) {
        FMLEnvironment.dist = dist;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> classes = new ArrayList<>();
        for (String name : scan(loader)) {
            try {
                classes.add(Class.forName(name, false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable here (e.g. code for another loader): skipped
            }
        }
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) {
                activeModId = mod.value();
                MOD_IDS.add(mod.value());
                construct(c);
            }
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            // The subscriber's modid element is ignored here, whereas Forge uses it to tie the
            // subscriber class to the mod it belongs to.
            if (sub != null && Arrays.asList(sub.value()).contains(dist)) {
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        Path configDir = gameDir.resolve("config");
        if (dist == Dist.CLIENT) {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, configDir);
        }
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, configDir);
    }

    /** Posts the setup events on the MOD bus: common, then client (client dist only). */
    public static void finishLoading() {
        postModBusEvent(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            postModBusEvent(new FMLClientSetupEvent());
        }
    }

    public static IEventBus modEventBus() {
        return MOD_BUS;
    }

    public static void postModBusEvent(Event event) {
        MOD_BUS.post(event);
    }

    public static Set<String> loadedModIds() {
        return Collections.unmodifiableSet(MOD_IDS);
    }

    /** The id of the mod being constructed (the last one constructed afterwards). */
    public static String activeModId() {
        return activeModId;
    }

    private static void construct(Class<?> c) {
        try {
            var ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            ctor.newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Constructing mod " + activeModId + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + c.getName(), e);
        }
    }

    /** Class names found under each root that holds META-INF/mods.toml, sorted, minus host packages. */
    private static List<String> scan(ClassLoader loader) {
        Set<String> names = new TreeSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URI uri = tomls.nextElement().toURI();
                if ("jar".equals(uri.getScheme())) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        // already open
                    }
                }
                Path root = Path.of(uri).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                            .filter(n -> n.endsWith(".class") && !n.endsWith("-info.class"))
                            .filter(n -> SKIPPED.stream().noneMatch(n::startsWith))
                            .forEach(n -> names.add(n.substring(0, n.length() - 6).replace('/', '.')));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(names);
    }
}
