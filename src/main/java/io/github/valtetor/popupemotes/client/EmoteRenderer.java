/*
 * Shows a temporary picture, with a sound, above a living entity. showEmoteOnEntity finds the
 * target and stores one EmoteDrawable per entity in activeEmotes, closing any earlier one. It then
 * either attaches a cached Emote at once or starts a load that finishes later inside a Minecraft
 * execute task. onClientTick ages and animates each drawable and removes it when it ends or when
 * loading takes too long, restoring nametags for players. onRenderLevelStage draws each ready
 * drawable as a camera-facing quad whose alpha and scale follow a pop-in, hold and fade-out
 * schedule.
 */
package io.github.valtetor.popupemotes.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.ModSounds;
import io.github.valtetor.popupemotes.PopUpEmotesClient;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "pop_up_emotes", value = Dist.CLIENT)
public class EmoteRenderer {
    /**
     * Lifetime of a still emote in client ticks: 5 to pop in, 40 held and 5 to fade out, 50 in
     * all, which is 2.5 seconds at 20 ticks per second. Animated emotes may stretch only the held
     * part.
     */
    private static final int TICKS_FADE_IN = 5;
    private static final int TICKS_STATIC = 40;
    private static final int TICKS_FADE_OUT = 5;
    private static final int TOTAL_TICKS = TICKS_FADE_IN + TICKS_STATIC
            + TICKS_FADE_OUT;

    /**
     * A drawable still waiting for its image after 60 ticks (3 seconds) is dropped by
     * onClientTick. This also clears emotes whose load failed or never started, because those
     * paths leave isLoading set.
     */
    private static final int MAX_LOADING_TICKS_BEFORE_DISMISSING = 20 * 3;

    /**
     * Length, before scaling, of the longer side of the quad; the shorter side is reduced by the
     * image's aspect ratio.
     */
    private static final float BASE_SIZE = 0.65f;
    /**
     * Display settings read on every frame by onRenderLevelStage, so a change also applies to
     * emotes already on screen.
     */
    public static float emoteVerticalOffset = 0;
    public static float emoteScale = 1.0f;
    public static boolean brightEmotes = false;
    public static boolean ignoreSun = false;
    /**
     * Maps each entity to the one emote it is showing. It is written by showEmoteOnEntity and the
     * load callbacks, pruned by onClientTick and read while rendering.
     */
    private static final Map<LivingEntity, EmoteDrawable> activeEmotes = new HashMap<>();

    /**
     * Starts showing emoteId above the entity with this UUID. Nothing happens without a loaded
     * level, for a blacklisted UUID, or when no matching living entity is found. heightOffset is
     * stored on the drawable and added to emoteVerticalOffset at draw time.
     */
    public static void showEmoteOnEntity(UUID entityUUID, String emoteId, String soundId, float heightOffset) {
        if (Minecraft.m_91087_().f_91073_ == null)
            return;

        if (ClientBlacklistConfig.blacklist.contains(entityUUID.toString()))
            return;

        // The player lookup comes first, and all entities are scanned for a LivingEntity with the
        // same UUID only when it returns null. A found player is also checked against the
        // blacklist by the value of m_6302_.
        Player player = Minecraft.m_91087_().f_91073_.m_46003_(entityUUID);
        LivingEntity entityTarget = null;
        if (player == null) {
            for (Entity e : Minecraft.m_91087_().f_91073_.m_104735_()) {
                if (e instanceof LivingEntity le && le.m_20148_().equals(entityUUID)) {
                    entityTarget = le;
                    break;
                }
            }
        } else {
            if (ClientBlacklistConfig.blacklist.contains(player.m_6302_())) return;

            entityTarget = player;
        }
        // entityTarget is reassigned above, so the lambdas below capture this copy, which is never
        // reassigned.
        LivingEntity entityKey = entityTarget;

        if (entityKey == null) {
            return;
        }

        // Don't reload active emote
        if (ClientEmotePacksManager.isLoading(emoteId)) {
            return;
        }

        var active = activeEmotes.get(entityKey);
        // A repeat request for the same emote while its load is still pending is ignored, so the
        // pending drawable and its load are kept rather than replaced.
        if (active != null && active.emoteId.equals(emoteId) && active.isLoading) {
            return;
        }

        EmoteDrawable drawable = new EmoteDrawable(emoteId);

        ClientEmotePacksManager.cleanupRamCacheIfNeeded();

        // The new drawable is registered before its image is known, and the previous one for this
        // entity is closed at once, freeing its texture even mid-animation. A load still pending
        // for the old drawable is later dropped by the identity check in its callback.
        EmoteDrawable previous = activeEmotes.put(entityKey, drawable);
        if (previous != null) {
            previous.close();
        }

        var emote = ClientEmotePacksManager.getEmote(emoteId);

        // On a cache miss the drawable stays loading with no texture and is skipped by rendering
        // until a callback attaches the emote. The prefix test runs first, so such ids never take
        // the addon path. For example, "mymod:wave" uses the addon registry when mymod is in
        // modIds, while "a:b:c" splits into three parts and goes to loadEmote.
        if (emote == null) {
            drawable.isLoading = true;

            var emoteIdSplit = emoteId.split(":");
            boolean isModId = emoteIdSplit.length == 2 && PopUpEmotesClient.modIds.contains(emoteIdSplit[0]);

            if (emoteId.startsWith("pop_up_emotes")) {
                // While default emotes are being cached, no load starts and the drawable simply
                // times out after 60 ticks.
                if (ClientEmotePacksManager.cachingDefaultEmotes)
                    return;

                // getDefaultEmotes runs on a separate thread, and its result is passed back with
                // execute so that activeEmotes is only touched inside that task.
                new Thread(() -> {
                    var defaults = ClientEmotePacksManager.getDefaultEmotes();
                    if (defaults.containsKey(emoteId)) {
                        var defaultEmote = defaults.get(emoteId);
                        Minecraft.m_91087_().execute(() -> {
                            // isLoading is cleared before the identity check. If a newer drawable
                            // has replaced this one, the result is dropped and no texture is ever
                            // allocated for it.
                            drawable.isLoading = false;
                            if (activeEmotes.get(entityKey) != drawable) return;
                            finalizeEmoteDisplay(entityUUID, drawable, defaultEmote, soundId, heightOffset);
                        });
                    } else {
                        DebugLogger.error("[Pop-up Emotes] No mod emote texture found for id: " + emoteId);
                    }
                }).start();
            } else if (isModId) {
                var addonEmote = ClientEmotePacksManager.getAddonEmote(emoteId);
                if (addonEmote != null) {
                    Minecraft.m_91087_().execute(() -> {
                        drawable.isLoading = false;
                        if (activeEmotes.get(entityKey) != drawable) return;
                        finalizeEmoteDisplay(entityUUID, drawable, addonEmote, soundId, heightOffset);
                    });
                } else {
                    DebugLogger.error("[Pop-up Emotes] No mod addon emote texture found for id: " + emoteId + ". Use ClientEmotePacksManager.registerAddonEmote().");
                }
            } else {
                // A null result leaves the drawable loading until the 60-tick timeout removes it.
                ClientEmotePacksManager.loadEmote(emoteId, (loadedEmote) -> {
                    if (loadedEmote == null)
                        return;
                    Minecraft.m_91087_().execute(() -> {
                        drawable.isLoading = false;
                        if (activeEmotes.get(entityKey) != drawable) return;
                        finalizeEmoteDisplay(entityUUID, drawable, loadedEmote, soundId, heightOffset);
                    });
                });
            }
            return;
        }

        // Cache hit: the emote is attached right away on the calling thread.
        finalizeEmoteDisplay(entityUUID, drawable, emote, soundId, heightOffset);
    }

    /**
     * Final step shared by every load path: texture and size come from the emote, then the nametag
     * is hidden and the sound plays. Each deferred path calls it only after confirming the
     * drawable is still the current one for its entity.
     */
    private static void finalizeEmoteDisplay(UUID playerUUID, EmoteDrawable drawable, Emote emote, String soundId, float heightOffset) {
        drawable.setEmote(emote);
        drawable.setVerticalOffset(heightOffset);

        // Hide Nametag
        NametagRenderHandler.hideNametagForPlayer(playerUUID);

        // Sound Logic
        playEmoteSound(playerUUID, soundId);
    }

    /**
     * Finds the entity the same way as showEmoteOnEntity and returns quietly if it is gone, so a
     * load that finishes after the entity has left plays nothing. Volume is fixed at 1, and pitch
     * is drawn uniformly from 0.85 up to, but not including, 1.15.
     */
    private static void playEmoteSound(UUID entityUUID, String soundId) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null)
            return;

        LivingEntity entity = null;

        Player player = mc.f_91073_.m_46003_(entityUUID);
        if (player == null) {
            for (Entity e : Minecraft.m_91087_().f_91073_.m_104735_()) {
                if (e instanceof LivingEntity le && le.m_20148_().equals(entityUUID)) {
                    entity = le;
                    break;
                }
            }
            if (entity == null) {
                return;
            }
        } else {
            entity = player;
        }

        // Get the sound event
        SoundEvent sound = ModSounds.getEmoteSound(soundId);

        // Create the entity-bound instance
        var followSoundInstance = new EntityFollowSound(entity, sound, 1.0f);

        // Add slight variety to the playback
        followSoundInstance.setPitch(ThreadLocalRandom.current().nextFloat(0.85f, 1.15f));

        // Play it
        Minecraft.m_91087_().m_91106_().m_120367_(followSoundInstance);
    }

    /**
     * Runs once per client tick, in the END phase. Entries are removed through the iterator, which
     * is how a HashMap can be pruned while being walked without a ConcurrentModificationException.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;

        Iterator<Map.Entry<LivingEntity, EmoteDrawable>> iterator = activeEmotes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<LivingEntity, EmoteDrawable> entry = iterator.next();
            // Only Player keys yield a UUID, so nametags are restored only for players, although
            // showEmoteOnEntity hides them by UUID for any entity.
            UUID playerUUID = (entry.getKey() instanceof Player p) ? p.m_20148_() : null;

            EmoteDrawable drawable = entry.getValue();

            // Loading drawables neither age nor animate; only loadingTicks grows.
            if (drawable.isLoading) {
                drawable.loadingTicks++;
                // Dismiss emote after ticks
                if (drawable.loadingTicks >= MAX_LOADING_TICKS_BEFORE_DISMISSING) {
                    drawable.close();
                    iterator.remove();
                    // Restore nametag instantly
                    if (playerUUID != null) {
                        NametagRenderHandler.showNametagForPlayer(playerUUID);
                    }
                }
                continue; // Skip animation logic
            }

            // The animation frame advances first, then age is compared with totalTicks. With the
            // default 50, the drawable is removed at the end of its 50th tick, so the renderer
            // sees ageTicks 0 to 49 only.
            drawable.tick();
            drawable.ageTicks++;

            if (drawable.ageTicks >= drawable.totalTicks) {
                drawable.close();
                iterator.remove();
                // Restore nametag instantly
                if (playerUUID != null) {
                    NametagRenderHandler.showNametagForPlayer(playerUUID);
                }
            }
        }
    }

    /**
     * Draws after entities on every frame. Drawables with no texture yet are skipped, as is the
     * local player's own emote in first person.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null)
            return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();

        for (Map.Entry<LivingEntity, EmoteDrawable> entry : activeEmotes.entrySet()) {
            var drawable = entry.getValue();
            ResourceLocation texture = drawable.getCurrentTextureLocation();
            if (texture == null)
                continue;

            LivingEntity entity = entry.getKey();

            // Hide own emote in first-person
            LocalPlayer localPlayer = mc.f_91074_;
            if (localPlayer != null && entity instanceof Player) {
                if (entity.m_20148_().equals(localPlayer.m_20148_())) {
                    if (mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON)
                        continue;
                }
            }

            // For animated emotes the hold phase grows to fill totalTicks. For example, a 3000 ms
            // animation gives totalTicks 60 and a 50-tick hold, while a 1000 ms one gives 20,
            // raised to 50, so the hold stays 40.
            int ticksStatic = TICKS_STATIC;

            if (drawable.emote.isAnimated())
                ticksStatic = drawable.totalTicks - TICKS_FADE_IN - TICKS_FADE_OUT;

            float alpha;
            float scale;

            // Pop-in example with emoteScale 1 at ageTicks 2: progress is 0.4, so alpha is 0.4 and
            // scale is 1 + sin(1.6π) * 0.3, about 0.71. The sine lets the scale swing up to 0.3
            // above or below emoteScale.
            if (drawable.ageTicks < TICKS_FADE_IN) {
                // Pop-In Animation
                float progress = (float) drawable.ageTicks / TICKS_FADE_IN;

                // Alpha: Fade from 0 to 1
                alpha = progress;

                // Scale: wobble around the base scale
                scale = emoteScale + (float) Math.sin(progress * Math.PI * 4) * 0.3f;

            } else if (drawable.ageTicks < TICKS_FADE_IN + ticksStatic) {
                // Stable State
                alpha = 1.0f;
                scale = emoteScale;

            } else {
                // Fade-out example with emoteScale 1 and totalTicks 50: at ageTicks 47, progress
                // is (47 - 45) / 5 = 0.4, giving alpha 0.6 and scale 0.6. Scale falls by a fixed
                // 1.0 over the phase, not in proportion to emoteScale.
                if (drawable.ageTicks >= drawable.totalTicks)
                    continue; // Invisible

                // Shrink/Fade Out Animation
                int startOut = TICKS_FADE_IN + ticksStatic;
                float progress = (float) (drawable.ageTicks - startOut) / TICKS_FADE_OUT;

                // Alpha: Fade from 1 to 0
                alpha = 1.0f - progress;

                // Scale: Shrink from the base scale
                scale = emoteScale - progress;
            }

            // --- Positioning & Billboarding ---
            poseStack.m_85836_();

            // Position is blended between two stored values by the partial tick, so the emote
            // moves smoothly between ticks. It is then made relative to the camera by subtracting
            // the camera position.
            float partialTicks = event.getPartialTick();
            double x = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()) - camPos.m_7096_();

            double y = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()) - camPos.m_7098_();

            double z = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()) - camPos.m_7094_();

            // Push forward to ensure no z-fighting
            Vector3f camLookVecFloat = mc.f_91063_.m_109153_().m_253058_();
            Vec3 camLookVec = new Vec3(camLookVecFloat.x(), camLookVecFloat.y(), camLookVecFloat.z());
            // Subtracting 0.02 of the look vector on x and z moves the quad slightly toward the
            // camera; y is not shifted. The quad's height above the entity is the value from
            // m_20206_ plus 0.5 plus both vertical offsets.
            Vec3 offsetVec = camLookVec.m_82490_(0.02);

            poseStack.m_85837_(x - offsetVec.f_82479_, y
                    + entity.m_20206_() + 0.5 + emoteVerticalOffset + drawable.verticalOffset, z - offsetVec.f_82481_);

            // Always face camera
            poseStack.m_252781_(mc.m_91290_().f_114358_.m_253121_());

            // Mirror on X (-s) and apply scale
            poseStack.m_85841_(-scale, scale, scale);

            // --- Rendering Quad ---
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            try {
                VertexConsumer vertexBuilder;
                // The same ignoreSun test picks the render type again when the batch is flushed
                // below. Both places must agree, so that the buffer written here is the one that
                // gets drawn.
                if (ignoreSun)
                    vertexBuilder = mc.m_91269_().m_110104_()
                            .m_6299_(RenderType.m_110497_(texture));
                else vertexBuilder = mc.m_91269_().m_110104_()
                        .m_6299_(RenderType.m_110473_(texture));

                // Calculate aspect ratio and adjust size for non-square images
                // The longer side is BASE_SIZE: 64x32 gives 0.65 by 0.325, and 32x64 gives 0.325
                // by 0.65.
                float aspectRatio = (float) drawable.width / drawable.height;

                float width;
                float height;

                // A square image has aspect ratio 1 and gets a 0.65 by 0.65 quad.
                if (aspectRatio >= 1.0f) {
                    // Wider than tall
                    width = BASE_SIZE;
                    height = BASE_SIZE / aspectRatio;
                } else {
                    // Taller than wide
                    width = BASE_SIZE * aspectRatio;
                    height = BASE_SIZE;
                }

                float halfWidth = width / 2;
                float halfHeight = height / 2;

                int packedLight;
                // With brightEmotes a fixed light value is used. Otherwise light is sampled from
                // the level at the position from m_20183_, so the emote follows its surroundings.
                if (brightEmotes)
                    packedLight = 15728880;
                else packedLight = LevelRenderer.m_109541_(mc.f_91073_, entity.m_20183_());

                // Corners go top-left, bottom-left, bottom-right, top-right with texture
                // coordinates (0,0), (0,1), (1,1), (1,0), so image row 0 is at the top. White
                // vertex colour keeps the texture's colours, while alpha carries the fade.
                vertexBuilder
                        .m_252986_(poseStack.m_85850_().m_252922_(),
                                -halfWidth, halfHeight,
                                0)
                        .m_85950_(1f, 1f, 1f, alpha)
                        .m_7421_(0, 0)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_5601_(0, 0, 1)
                        .m_5752_();
                vertexBuilder
                        .m_252986_(poseStack.m_85850_().m_252922_(),
                                -halfWidth, -halfHeight,
                                0)
                        .m_85950_(1f, 1f, 1f, alpha)
                        .m_7421_(0, 1)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_5601_(0, 0, 1)
                        .m_5752_();
                vertexBuilder
                        .m_252986_(poseStack.m_85850_().m_252922_(),
                                halfWidth, -halfHeight,
                                0)
                        .m_85950_(1f, 1f, 1f, alpha)
                        .m_7421_(1, 1)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_5601_(0, 0, 1)
                        .m_5752_();
                vertexBuilder
                        .m_252986_(poseStack.m_85850_().m_252922_(),
                                halfWidth, halfHeight,
                                0)
                        .m_85950_(1f, 1f, 1f, alpha)
                        .m_7421_(1, 0)
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_5601_(0, 0, 1)
                        .m_5752_();

                // The batch is flushed right away, so this emote is drawn while blending is still
                // on and before the pose is popped.
                if (ignoreSun) mc.m_91269_().m_110104_()
                        .m_109912_(RenderType.m_110497_(texture));
                else mc.m_91269_().m_110104_()
                        .m_109912_(RenderType.m_110473_(texture));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failure above is only printed. The blend reset and the pose pop here still run,
            // which keeps the pose stack balanced for later emotes and the rest of the frame.
            RenderSystem.disableBlend();
            poseStack.m_85849_();
        }
    }

    /**
     * True when any drawable already has an Emote whose getId equals emoteId. Drawables still
     * loading have no emote and are not counted.
     */
    public static boolean isEmoteActive(String emoteId) {
        for (EmoteDrawable emoteDrawable : activeEmotes.values()) {
            if (emoteDrawable.emote == null) continue;
            if (!emoteDrawable.emote.getId().equals(emoteId)) continue;
            return true;
        }

        return false;
    }

    /**
     * Per-entity display state: the emote, one dynamic texture whose pixels are rewritten for each
     * animation frame, the animation clock, and the age counters read by EmoteRenderer. It must be
     * closed to free the native image and the texture registration.
     */
    private static class EmoteDrawable implements AutoCloseable {
        final String emoteId;
        Emote emote;
        DynamicTexture texture;
        ResourceLocation textureLocation;
        NativeImage nativeImage; // Keep reference to reuse for updates
        int currentFrameIndex = 0;
        /**
         * Time spent on the current frame, growing in 50 ms steps, one per tick.
         */
        int frameTimerMs = 0;
        int ageTicks = 0;
        /**
         * Lifetime in ticks; setEmote may raise it for animated emotes.
         */
        int totalTicks = TOTAL_TICKS;
        /**
         * Defaults that hold until setEmote reads the emote's real size.
         */
        int width = 32;
        int height = 32;
        int loadingTicks = 0;
        boolean isLoading = false;
        float verticalOffset = 0;

        EmoteDrawable(@NotNull String emoteId) {
            this.emoteId = emoteId;
        }

        /**
         * Copies the size, converts frame 0 to a NativeImage and registers a DynamicTexture under
         * a name built from the current time in milliseconds. For an animated emote, the lifetime
         * becomes its total duration divided by 50 ms, rounded down, but never below 50 ticks. On
         * failure the texture stays unset, so the drawable is never drawn but still expires by
         * age.
         */
        public void setEmote(@NotNull Emote emote) {
            this.emote = emote;

            try {
                // Allocate texture for the first frame
                this.width = emote.getWidth();
                this.height = emote.getHeight();

                BufferedImage firstFrame = emote.getFrame(0);
                this.nativeImage = ImgUtil.bufferedImageToNative(firstFrame);
                this.texture = new DynamicTexture(nativeImage);
                this.textureLocation = Minecraft.m_91087_().m_91097_()
                        .m_118490_("emote_" + System.currentTimeMillis(), texture);

                if (emote.isAnimated()) {
                    this.currentFrameIndex = 0;
                    this.frameTimerMs = 0;
                    this.totalTicks = Math.max(emote.getTotalDurationMs() / 50, TOTAL_TICKS);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called once per tick. It adds 50 ms, then steps forward while the timer covers the
         * delay, wrapping to frame 0 after the last frame, so a short delay can skip several
         * frames in one tick. Example with a 20 ms delay: the timer goes 50, 30, 10, two frames
         * forward.
         */
        public void tick() {
            if (emote == null || !emote.isAnimated() || nativeImage == null || texture == null)
                return;

            // Get duration for current frame
            int delayMs = emote.getFrameDurationsMs().get(currentFrameIndex);

            frameTimerMs += 50;

            // Simple loop: if time exceeds delay, advance frame.
            while (frameTimerMs >= delayMs) {
                frameTimerMs -= delayMs;
                currentFrameIndex++;
                if (currentFrameIndex >= emote.getFrameCount()) {
                    currentFrameIndex = 0;
                }
            }

            // Update the texture pixels directly
            uploadFrame(currentFrameIndex);

            delayMs = emote.getFrameDurationsMs().get(currentFrameIndex);
        }

        /**
         * Overwrites the shared NativeImage with the frame's pixels and re-uploads them through
         * the same texture, so one texture location serves every frame.
         */
        private void uploadFrame(int frameIndex) {
            BufferedImage frame = emote.getFrame(frameIndex);
            ImgUtil.copyToNative(frame, nativeImage);
            texture.m_117985_();
        }

        public ResourceLocation getCurrentTextureLocation() {
            // With direct pixel manipulation, we always return the single location
            return textureLocation;
        }

        /**
         * Frees the native image, then the texture and its registration under textureLocation.
         * Both fields are nulled, so a second call does nothing, and any error is ignored.
         */
        @Override
        public void close() {
            try {
                if (nativeImage != null) {
                    nativeImage.close();
                    nativeImage = null;
                }
                if (texture != null) {
                    texture.close();
                    texture = null;
                    Minecraft.m_91087_().m_91097_().m_118513_(textureLocation);
                }
            } catch (Exception ignore) {
            }
        }

        public void setVerticalOffset(float verticalOffset) {
            this.verticalOffset = verticalOffset;
        }
    }
}
