// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.ResourceManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ConfigTracker;

import org.lwjgl.glfw.GLFW;

/**
 * The client singleton: an 854x480 window at GUI scale 2 (GUI size 427x240), the open screen,
 * input, a queue of work for the client thread, ticks and frames. Mouse coordinates given to the
 * internal input methods are GUI coordinates.
 */
public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public ClientPacketListener connection;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final GameRenderer f_91063_ = new GameRenderer();
    /** Ticks left before the attack key works again after a miss. */
    protected int f_91078_;

    private final Window window = new Window(854, 480, 2);
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ResourceManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91063_.m_109153_());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final List<KeyMapping> keyMappings = new ArrayList<>();
    private final KeyMapping keyAttack = new KeyMapping("key.attack", GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    private final KeyMapping keyUse = new KeyMapping("key.use", GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    private final List<String> chat = new ArrayList<>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
    }

    /**
     * Creates the client in gameDir, loads the mod (client dist), posts RegisterKeyMappingsEvent
     * on the MOD bus and finishes loading (setup events). Opens no screen.
     */
    public static Minecraft boot(Path gameDir) {
        try {
            Files.createDirectories(gameDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = new Minecraft(gameDir.toFile());
        ModLoader.loadMods(Dist.CLIENT, gameDir);
        ModLoader.postModBusEvent(new RegisterKeyMappingsEvent(instance.keyMappings::add));
        ModLoader.finishLoading();
        return instance;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * Opens a screen (null closes it; with no level that means the title screen). Posts
     * ScreenEvent.Opening (canceling keeps the current screen), calls m_7861_() on the old screen,
     * then initialises the new one at the GUI size (which posts ScreenEvent.Init.Post).
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && old != screen) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            f_91067_.m_91602_();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        } else {
            f_91067_.m_91601_();
        }
    }

    /** Queues work for the client thread; it runs on the next client tick. Thread-safe. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public Window m_91268_() {
        return window;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** The local chat, oldest first (live list). */
    public List<String> chatLines() {
        return chat;
    }

    public void addChatLine(Component message) {
        chat.add(message.getString());
    }

    /** Adds a line to the event part of the next frame listing. */
    public void recordEvent(String line) {
        events.add(line);
    }

    /**
     * One client tick: ClientTickEvent START, the queued work, the attack cooldown, the sounds,
     * config files changed on disk, ClientTickEvent END.
     */
    public void runTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (f_91078_ > 0) f_91078_--;
        soundManager.tick();
        ConfigTracker.INSTANCE.pollFileChanges();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Renders one frame (partial tick 1.0) and returns what was drawn, one item a line:
     * <pre>
     * screen &lt;ScreenClassSimpleName&gt;|none     always first
     * -- with a screen open: its m_88315_ draws (GuiGraphics lines, see GuiGraphics)
     * -- with none and a level: name tags, level stage AFTER_ENTITIES, then the GUI overlay:
     * nametag &lt;name&gt;       a player's name tag drawn (RenderNameTagEvent result not DENY);
     *                      every player but the local one in first person
     * vertices &lt;renderType&gt;(&lt;texture&gt;) count=&lt;n&gt; alpha=&lt;a&gt; light=&lt;packed&gt; center=&lt;x&gt; &lt;y&gt; &lt;z&gt;
     *                      one batch: alpha and light of the first vertex, center = mean
     *                      vertex position plus the camera position (world coordinates)
     * text / blit / fill   GuiGraphics lines drawn by the overlay
     * -- then the events since the last frame, in order:
     * sound &lt;id&gt; &lt;source&gt; volume=&lt;v&gt; pitch=&lt;p&gt; at &lt;x&gt; &lt;y&gt; &lt;z&gt;
     * input attack|use|swing   an attack or use that went through; a hand swing
     * open &lt;uri&gt;           a link opened
     * </pre>
     * Numbers with decimals are printed with two.
     */
    public String renderFrame() {
        float partialTick = 1.0f;
        List<String> out = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics();
        int mouseX = (int) (f_91067_.m_91589_() / window.getGuiScale());
        int mouseY = (int) (f_91067_.m_91594_() / window.getGuiScale());
        out.add("screen " + (f_91080_ == null ? "none" : f_91080_.getClass().getSimpleName()));
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        } else if (f_91073_ != null) {
            Camera camera = f_91063_.m_109153_();
            CameraType cameraType = f_91066_.m_92176_();
            camera.setup(f_91074_, cameraType);
            for (Player player : f_91073_.players()) {
                boolean self = f_91074_ != null && player.m_20148_().equals(f_91074_.m_20148_());
                if (self && cameraType == CameraType.FIRST_PERSON) continue;
                RenderNameTagEvent tag = new RenderNameTagEvent(player, Component.m_237113_(player.m_6302_()));
                MinecraftForge.EVENT_BUS.post(tag);
                if (tag.getResult() != Event.Result.DENY) out.add("nametag " + tag.getContent().getString());
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), partialTick));
            for (RenderBuffers.BufferSource.Batch batch : renderBuffers.m_110104_().takeDrawn()) {
                VertexConsumer.Vertex first = batch.vertices().get(0);
                double x = 0, y = 0, z = 0;
                for (VertexConsumer.Vertex v : batch.vertices()) {
                    x += v.x();
                    y += v.y();
                    z += v.z();
                }
                int n = batch.vertices().size();
                out.add(String.format(Locale.ROOT, "vertices %s count=%d alpha=%.2f light=%d center=%.2f %.2f %.2f",
                        batch.type(), n, first.a(), first.light(), x / n + camera.m_90583_().f_82479_,
                        y / n + camera.m_90583_().f_82480_, z / n + camera.m_90583_().f_82481_));
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, graphics, partialTick));
        }
        out.addAll(graphics.lines());
        synchronized (events) {
            out.addAll(events);
            events.clear();
        }
        return String.join("\n", out);
    }

    /** Puts a key mapping (by name, e.g. key.pop_up_emotes.emote) down or up. */
    public void setKeyMapping(String name, boolean down) {
        for (KeyMapping key : keyMappings) {
            if (key.getName().equals(name)) {
                key.setDown(down);
                return;
            }
        }
        throw new IllegalArgumentException("unknown key mapping: " + name);
    }

    /** Moves the cursor to a GUI position. */
    public void moveMouse(double guiX, double guiY) {
        f_91067_.setPos(guiX * window.getGuiScale(), guiY * window.getGuiScale());
    }

    /**
     * Moves the cursor there and presses and releases a mouse button: on the open screen, or with
     * none, as InputEvent.MouseButton.Pre press and release; an uncanceled press of button 0
     * attacks (startAttack) and of button 1 uses, each through InteractionKeyMappingTriggered.
     */
    public void click(double guiX, double guiY, int button) {
        moveMouse(guiX, guiY);
        if (f_91080_ != null) {
            f_91080_.m_6375_(guiX, guiY, button);
            if (f_91080_ != null) f_91080_.m_6348_(guiX, guiY, button);
            return;
        }
        if (!MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_PRESS, 0))) {
            if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) startAttack();
            else if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) interact(keyUse, "use");
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, GLFW.GLFW_RELEASE, 0));
    }

    /** Attacks unless the cooldown runs; nothing is ever hit here, so it counts as a miss. */
    private boolean startAttack() {
        if (f_91078_ > 0) return false;
        if (interact(keyAttack, "attack")) f_91078_ = 10;
        return false;
    }

    private boolean interact(KeyMapping key, String action) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(key);
        boolean canceled = MinecraftForge.EVENT_BUS.post(event);
        if (!canceled) recordEvent("input " + action);
        if (event.shouldSwingHand()) recordEvent("input swing");
        return !canceled;
    }

    /** Types the characters into the open screen. */
    public void typeText(String text) {
        for (char c : text.toCharArray()) {
            if (f_91080_ != null) f_91080_.m_5534_(c, 0);
        }
    }

    /** Presses and releases a key: to the open screen, else to the key mappings on that key. */
    public void pressKey(int keyCode) {
        if (f_91080_ != null) {
            f_91080_.m_7933_(keyCode, 0, 0);
            return;
        }
        for (KeyMapping key : keyMappings) {
            if (key.keyCode == keyCode) {
                key.setDown(true);
                key.setDown(false);
            }
        }
    }
}
