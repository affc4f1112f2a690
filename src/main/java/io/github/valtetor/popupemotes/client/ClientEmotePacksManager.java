/*
 * Client-side store for emote images that come from the resource pack, a local custom folder,
 * image URLs and chunked transfers. All state is static and shared between the game thread and a
 * four-thread download pool. getLocalEmotePack chooses between a URL download and a disk read
 * based on serverEmoteMode. Downloads, disk loads and assembled chunk transfers all pass through
 * processEmoteBytes before landing in cachedEmotes or the local pack map. getEmote reads the
 * default, local and shared caches in that order, and cleanupRamCacheIfNeeded evicts from the
 * shared cache only.
 */
package io.github.valtetor.popupemotes.client;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.valtetor.popupemotes.ClientConfig;
import io.github.valtetor.popupemotes.DebugLogger;
import io.github.valtetor.popupemotes.DefaultEmoteIds;
import io.github.valtetor.popupemotes.Util;
import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmoteChunkScheduler;
import io.netty.util.internal.ConcurrentSet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.coobird.thumbnailator.Thumbnails;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Every member is static, so each client process has exactly one set of these caches.
 */
public class ClientEmotePacksManager {

    // region Fields
    public static final ResourceLocation[] DEFAULT_EMOTE_PACK;

    static {
        int resourcePackEmoteAmount = ClientConfig.resourcePackEmoteAmount.get();

        DEFAULT_EMOTE_PACK = new ResourceLocation[resourcePackEmoteAmount];

        String[] paths = DefaultEmoteIds.ALL;
        // The array length comes from config and ids are parsed up to whichever count is smaller,
        // e.g. a config of 10 with 8 known ids parses 8.
        for (int i = 0; i < resourcePackEmoteAmount && i < paths.length; i++) {
            DEFAULT_EMOTE_PACK[i] = ResourceLocation.parse(paths[i]);
        }
    }

    /** Server decided emote mode: -1 unknown, 0 both, 1 urls only, 2 local only */
    public static int serverEmoteMode = -1;

    /** Lifetime-managed emote loading cache */
    private static final Map<String, Emote> cachedEmotes = new ConcurrentHashMap<>();

    /** Cached emote pack of the local player, loaded from the /custom folder or from URLs */
    @Nullable
    private static Map<String, Emote> cachedLocalEmotePack = null;
    /** Cached map of emotes from the resource pack */
    @Nullable
    private static Map<String, Emote> cachedDefaultEmotes = null;
    /** URLs of the local player's emote pack that were loaded successfully. */
    private static final Set<String> cachedLocalEmotePackUrls = new ConcurrentSet<>();
    /** List of emotes from other mods */
    private static final Map<String, Emote> cachedAddonEmotes = new ConcurrentHashMap<>();

    /**
     * Max total bytes for a full emote pack.
     * Config value: maxPackSizeMB.
     */
    public static int MAX_PACK_SIZE_BYTES = ClientConfig.maxPackSizeMB.get() * 1024 * 1024;

    /** Max total emotes per pack. Config value: maxEmoteAmount */
    public static int MAX_PACK_EMOTE_AMOUNT = ClientConfig.maxEmoteAmount.get();

    /** Map of player UUID to their emote image URLs */
    private static final Map<UUID, Set<String>> playerEmoteUrls = new ConcurrentHashMap<>();

    /** Used for downloading emote data from URLs */
    private static final ExecutorService urlDownloader = Executors.newFixedThreadPool(4);

    /** Whether the last processing encountered packs oversize restriction */
    public static boolean lastLoadEncounterOversize = false;

    /** The (potential) size of emote pack */
    public static volatile long oversizeBytes = 0;

    /**
     * Set before the local URL download task is scheduled and cleared at the end of that task;
     * getLocalEmotePack returns null while it is set.
     */
    public static volatile boolean downloadingLocalPlayerUrls = false;

    /**
     * Key that marks the local player's own URL pack; calls made with it download at once, record
     * good URLs in cachedLocalEmotePackUrls and fill cachedLocalEmotePack.
     */
    private static final UUID decoyUUID = UUID.fromString("e4dd6d37-bf11-4855-b155-2e7fea5d152f");

    /**
     * For the rare cases of calling getDefaultEmotes() during in an other getDefaultEmotes() call
     * This can cause problems
     */
    public static volatile boolean cachingDefaultEmotes = false;

    // endregion

    public static Set<String> getLocalEmoteUrls() {
        // Returns the live set, not a copy; each local URL download clears and refills it.
        return cachedLocalEmotePackUrls;
    }

    /**
     * Returns the local player's emote pack. Starts a URL download and returns null
     * if the server allows URL emotes and the config has any.
     */
    @Nullable
    public static Map<String, Emote> getLocalEmotePack() {
        // A download in progress wins over everything else, so callers get null until the async
        // task has stored its result.
        if (downloadingLocalPlayerUrls) {
            DebugLogger.debug("getLocalEmotePack: Already downloading");
            return null;
        }
        // An empty map counts as not cached, so an empty pack is rebuilt on every call.
        if (cachedLocalEmotePack != null && !cachedLocalEmotePack.isEmpty()) return cachedLocalEmotePack;

        // In URL-capable modes with configured URLs, the pack arrives later through the async
        // download; the caller gets null now and must ask again.
        if ((serverEmoteMode == EmotePackModeToClientPacket.MODE_URLS_ONLY || serverEmoteMode == EmotePackModeToClientPacket.MODE_BOTH) && !ClientConfig.customEmoteUrls.get().isEmpty()) {
            downloadLocalPlayerUrlEmotes();
            return null;
        }

        // Reached in local-only or unknown mode, or when no URLs are configured; the folder is
        // read again on each call while the cache is empty.
        Map<String, Emote> fromDisk = loadLocalEmotePack();
        if (!fromDisk.isEmpty()) {
            cachedLocalEmotePack = fromDisk;
            return fromDisk;
        }
        // When the folder yields nothing, the previous value is returned, which may be null or an
        // empty map.
        return cachedLocalEmotePack;
    }

    @SuppressWarnings("unchecked")
    public static void downloadLocalPlayerUrlEmotes() {
        // The config value is assumed to hold strings; the cast is unchecked.
        List<String> urls = (List<String>) ClientConfig.customEmoteUrls.get();
        if (urls.isEmpty()) {
            cachedLocalEmotePackUrls.clear();
            return;
        }
        // Passing the local key makes cachePlayerEmoteUrls start downloadEmoteImages instead of
        // only recording the URLs.
        cachePlayerEmoteUrls(decoyUUID, urls);
    }

    public static int emotesAmount() {
        // The result is the larger of the default count and the local pack size, e.g. 12 defaults
        // with 30 local emotes gives 30, and 12 defaults with 5 local emotes gives 12.
        int min = DEFAULT_EMOTE_PACK.length;
        int local = cachedLocalEmotePack == null ? 0 : cachedLocalEmotePack.size();
        return Math.max(min, local);
    }

    public static int localEmotesAmount() {
        return cachedLocalEmotePack == null ? 0 : cachedLocalEmotePack.size();
    }

    private static boolean hasCustomEmotes() {
        return localEmotesAmount() > 0;
    }

    /** Whether the local emote pack cache is built. */
    public static boolean isCustomEmotesCacheBuilt() {
        return cachedLocalEmotePack != null;
    }

    public static void clearCache() {
        // Clear individual emote caches
        ArrayList<Emote> list = new ArrayList<>();
        // Every held Emote is cleared before the maps are dropped, because the maps alone would
        // not release them.
        list.addAll(cachedEmotes.values());
        if (cachedLocalEmotePack != null)
            list.addAll(cachedLocalEmotePack.values());
        if (cachedDefaultEmotes != null)
            list.addAll(cachedDefaultEmotes.values());
        list.forEach(Emote::clear);

        // Dropping these maps makes the next getDefaultEmotes or getLocalEmotePack call rebuild
        // them; addon emotes, per-player URL sets and chunk buffers stay in place.
        cachedLocalEmotePackUrls.clear();
        cachedEmotes.clear();
        cachedLocalEmotePack = null;
        cachedDefaultEmotes = null;
    }

    public static boolean hasAllowedEmotes() {
        // hasCustomEmotes reads cachedLocalEmotePack, which URL downloads also fill, so in
        // images-only mode a URL-filled pack counts as well; an unknown mode (-1) always yields
        // false.
        if (serverEmoteMode == EmotePackModeToClientPacket.MODE_BOTH) {
            return !ClientConfig.customEmoteUrls.get().isEmpty() || ClientEmotePacksManager.hasCustomEmotes();
        } else if (serverEmoteMode == EmotePackModeToClientPacket.MODE_URLS_ONLY) {
            return !ClientConfig.customEmoteUrls.get().isEmpty();
        } else if (serverEmoteMode == EmotePackModeToClientPacket.MODE_IMAGES_ONLY) {
            return ClientEmotePacksManager.hasCustomEmotes();
        } else {
            return false;
        }
    }

    public static Map<String, byte[]> loadLocalEmotePackAsBytes() {
        // Reset on every call so the flag describes only this load.
        lastLoadEncounterOversize = false;

        Map<String, byte[]> emoteBytesMap = new LinkedHashMap<>();
        try {
            Path baseFolder = ClientEmotePacksManager.getCustomEmotesFolderPath();

            // match only image files
            DirectoryStream.Filter<Path> filter = path -> {
                String name = path.getFileName().toString().toLowerCase();
                return name.endsWith(".png")
                        || name.endsWith(".gif")
                        || name.endsWith(".jpg")
                        || name.endsWith(".jpeg");
            };

            // A missing folder throws here and is caught below, giving an empty map; the file
            // system does not promise an entry order, so which files fit under the limits can
            // differ between systems.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(baseFolder, filter)) {
                int index = 0;
                int totalSize = 0;

                for (Path entry : stream) {
                    // index grows only for files that processed successfully, so broken images do
                    // not use up the emote count.
                    if (index >= ClientEmotePacksManager.MAX_PACK_EMOTE_AMOUNT) break;

                    try {
                        // The limit check adds this raw file size to a running total that is built
                        // from processed emote sizes. For example, a large photo that is resized
                        // adds only its smaller processed size afterwards.
                        byte[] imageBytes = Files.readAllBytes(entry);

                        // stop loading if the emote would push us over the pack limit
                        if (totalSize + imageBytes.length > ClientEmotePacksManager.MAX_PACK_SIZE_BYTES) {
                            lastLoadEncounterOversize = true;

                            System.err.println("[Pop-up Emotes] Skipping " + entry + " because pack would exceed the " + ClientConfig.maxPackSizeMB.get() + " MB limit.");
                            break;
                        }

                        // Example: a Windows path ending in pop_up_emotes\custom\Wave.png becomes
                        // "./custom/Wave.png".
                        String id = localModFolderFilePathToId(entry.toString());

                        // Processing here only screens out files that fail; the map keeps the raw
                        // file bytes, not the processed ones.
                        Emote emote = processEmoteBytes(id, imageBytes);
                        if (emote == null) continue;

                        emoteBytesMap.put(id, imageBytes);

                        // update totals after we successfully processed/resized
                        totalSize += emote.getSizeBytes();

                        index++;
                    } catch (IOException e) {
                        System.err.println("[Pop-up Emotes] Can't load emote image " + entry + ": " + e.getMessage());
                    }
                }

                if (totalSize > ClientEmotePacksManager.MAX_PACK_SIZE_BYTES) {
                    System.err.println("[Pop-up Emotes] Total emote pack size exceeds limit! Only part of it was loaded.");
                }
            }
        } catch (IOException e) {
            // A missing or unreadable folder ends here, and the entries gathered so far are
            // returned.
            e.printStackTrace();
        }

        return emoteBytesMap;
    }

    /** Disk loading. Parses bytes into instances of {@link Emote}. Returns an empty map if something goes wrong. */
    private static Map<String, Emote> loadLocalEmotePack() {
        Map<String, Emote> emotesMap = new LinkedHashMap<>();
        Map<String, byte[]> bytes = loadLocalEmotePackAsBytes();

        // The byte loader returns raw files, so each one is processed again here to build its
        // Emote.
        bytes.forEach((emoteId, imageBytes) -> {
            Emote emote = processEmoteBytes(emoteId, imageBytes);
            emotesMap.put(emoteId, emote);
        });

        return emotesMap;
    }

    @Nullable
    private static Emote processEmoteBytes(String id, byte[] imageBytes) {
        try {
            // GIF bytes always pass through unchanged; other formats may be replaced by a resized
            // PNG.
            byte[] processed = imageBytes;

            // Resize non-gif images unless debug mode is on
            if (!DebugLogger.isDebugEnabled() && !isGif(imageBytes)) {
                // Debug mode keeps the original bytes, so full-size images can be inspected.
                processed = resizeImageIfNeeded(imageBytes);
            }

            // Validate non-gif images by decoding them once
            if (!isGif(processed)) {
                // The decoded image exists only to prove the bytes decode and is closed in finally
                // whether decoding succeeds or not.
                NativeImage ignored = null;
                try {
                    ignored = NativeImage.m_85058_(new ByteArrayInputStream(processed));
                } catch (Exception e) {
                    DebugLogger.error("Failed processing emote " + id, e);
                    return null;
                } finally {
                    if (ignored != null) {
                        ignored.close();
                    }
                }
            }

            // Any exception raised by resizing or by Emote.fromBytes lands in the outer catch and
            // yields null.
            return Emote.fromBytes(id, processed);
        } catch (Exception e) {
            DebugLogger.error("Failed processing emote " + id, e);
        }
        return null;
    }

    /** Makes relative path to a custom emote file */
    public static String localModFolderFilePathToId(String fullPath) {
        // The path is lowercased only to locate the folder name. The replace and lowercase keep
        // the length here, so the index can be applied to the original string and the file's own
        // casing survives.
        String normalized = fullPath
                .replace('\\', '/')
                .toLowerCase();

        int startIndex = normalized.indexOf("pop_up_emotes/");
        if (startIndex == -1) {
            // A path outside the pop_up_emotes folder keeps its whole path, with forward slashes,
            // behind the "./" prefix.
            return "./" + fullPath.replace('\\', '/');
        }

        // Example: for "C:\\Game\\pop_up_emotes\\custom\\Wave.png" the match starts at 8, and the
        // text after the 14-character folder name gives "custom/Wave.png".
        String relative = fullPath
                .substring(startIndex + "pop_up_emotes/".length())
                .replace('\\', '/');

        return "./" + relative;
    }

    @NotNull
    public static Map<String, Emote> getDefaultEmotes() {
        // Once built, the map is returned as is, even if some resources were missing at build
        // time.
        if (cachedDefaultEmotes != null) return cachedDefaultEmotes;
        // A nested call made while the map is being built gets an empty, uncached map instead of
        // starting a second build.
        if (cachingDefaultEmotes) {
            DebugLogger.warn("Calling getDefaultEmotes while cachingDefaultEmotes is true");
            return new LinkedHashMap<>();
        }

        cachingDefaultEmotes = true;

        Map<String, Emote> map = new LinkedHashMap<>();
        // Resources that yield no bytes are left out, so the map can hold fewer entries than
        // DEFAULT_EMOTE_PACK; keys are the ResourceLocation string form.
        for (ResourceLocation rl : DEFAULT_EMOTE_PACK) {
            byte[] bytes = readResourceTextureToBytes(rl);
            if (bytes != null) {
                Emote em = Emote.fromBytes(rl.toString(), bytes);
                map.put(rl.toString(), em);
            }
        }

        cachedDefaultEmotes = map;
        // The flag is cleared only after the map is stored, so later calls take the cached path.
        cachingDefaultEmotes = false;
        return map;
    }

    public static Emote getAddonEmote(String id) {
        // Returns null for an id that was never registered or whose bytes could not be read.
        return cachedAddonEmotes.get(id);
    }

    public static void registerAddonEmote(ResourceLocation emoteLoc) {
        // Addon emotes live in their own map, so clearCache and RAM eviction leave them untouched.
        byte[] bytes = readResourceTextureToBytes(emoteLoc);
        if (bytes != null) {
            Emote em = Emote.fromBytes(emoteLoc.toString(), bytes);
            cachedAddonEmotes.put(emoteLoc.toString(), em);
        }
    }

    private static byte[] readResourceTextureToBytes(ResourceLocation resourceLocation) {
        // Both a null stream and an IOException give null, which callers treat as "skip this
        // emote".
        try (InputStream inputStream = Minecraft.m_91087_().m_91098_().m_215595_(resourceLocation)) {
            if (inputStream == null) return null;
            return inputStream.readAllBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void clearAllChunkBuffers() {
        // Drops every partial transfer together with the shared emote cache.
        chunkBuffers.clear();
        cachedEmotes.clear();
    }

    public static void cachePlayerEmotes(UUID playerUUID, Map<String, Emote> emotes) {
        // Emotes are merged into the shared cache by id. For the local key the given map itself
        // becomes the local pack.
        cachedEmotes.putAll(emotes);
        if (decoyUUID.equals(playerUUID)) {
            cachedLocalEmotePack = emotes;
        }
    }

    public static void removePlayerEmotes(UUID playerUUID) {
        // A URL is removed from the shared cache only when no other player's URL set still
        // contains it, so emotes that players share survive one of them leaving.
        Set<String> urls = playerEmoteUrls.get(playerUUID);
        if (urls != null) {
            urls.forEach(url -> {
                AtomicBoolean remove = new AtomicBoolean(true);
                playerEmoteUrls.forEach((otherUUID, v) -> {
                    v.forEach(otherUrl -> {
                        if (otherUrl.equals(url) && !playerUUID.equals(otherUUID))
                            remove.set(false);
                    });
                });
                if (remove.get())
                    cachedEmotes.remove(url);
            });
        }
        // For the local key the local pack is also dropped, so the next getLocalEmotePack call
        // rebuilds it.
        if (decoyUUID.equals(playerUUID)) {
            cachedLocalEmotePack = null;
        }
    }

    /**
     * Path to the modpack_name/pop_up_emotes/custom folder.
     *
     * <p> Can be used to store custom emotes of the modpack in the /custom folder.
     *
     * @return (gameDir)/pop_up_emotes/custom/ path
     */
    public static Path getCustomEmotesFolderPath() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve("pop_up_emotes/custom");
    }

    /**
     * Returns a sound associated with the emote
     *
     * @param emoteId Emote id
     * @return Just default sound if nothing
     */
    public static String getEmoteSound(String emoteId) {
        // An emote with no configured sound falls back to the string "default".
        String sound = ClientConfig.getEmoteSound(emoteId);
        if (sound == null)
            return "default";
        return sound;
    }

    /**
     * Collects the chunks of one emote from one player until all indexes have arrived.
     */
    private static class ChunkBuffer {
        int totalChunks;

        byte[][] chunks;
        int received = 0;
        long receivedBytes = 0;

        ChunkBuffer(int totalChunks) {
            this.totalChunks = totalChunks;
            this.chunks = new byte[totalChunks][];
        }

        /** Add a chunk. Returns false if invalid or duplicate. */
        boolean addChunk(int index, byte[] data) {
            // Rejects indexes out of range, repeats of an index already filled, and null data; a
            // rejected chunk leaves the counters unchanged.
            if (index < 0 || index >= totalChunks || chunks[index] != null || data == null) {
                return false;
            }
            // The byte total across all chunks of this emote is capped at the pack limit, so one
            // transfer can never exceed a whole pack.
            if (receivedBytes + data.length > MAX_PACK_SIZE_BYTES) {
                return false;
            }

            chunks[index] = data;
            received++;
            receivedBytes += data.length;
            return true;
        }

        boolean isComplete() {
            // Since duplicates are refused, reaching totalChunks means every slot is filled.
            return received == totalChunks;
        }

        /** Assemble file. */
        byte[] assemble() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Chunks are joined in index order, not in the order they arrived.
                for (int i = 0; i < totalChunks; i++) {
                    baos.write(chunks[i]);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }
    }

    /**
     * Layout: player UUID → emote id → buffer. Entries are removed when assembleEmote succeeds or
     * when clearAllChunkBuffers runs.
     */
    public static Map<UUID, Map<String, ChunkBuffer>> chunkBuffers = new ConcurrentHashMap<>();

    public static void addChunk(UUID playerUUID, String emoteId, int chunkIndex, int totalChunks, byte[] chunkData) {
        // The upper bound is the number of chunks a full-size pack could need, e.g. a limit of
        // 8388608 bytes with a chunk size of 65536 allows up to 129 chunks.
        if (totalChunks <= 0 || totalChunks > MAX_PACK_SIZE_BYTES / ServerEmoteChunkScheduler.CHUNK_SIZE + 1) {
            DebugLogger.warn("Ignoring emote chunk with invalid chunk count " + totalChunks + " for " + emoteId);
            return;
        }
        // The first chunk of an emote sets the buffer size; later chunks reuse that buffer
        // whatever totalChunks they carry. A false result from addChunk is discarded.
        chunkBuffers
                .computeIfAbsent(playerUUID, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(emoteId, k -> new ChunkBuffer(totalChunks))
                .addChunk(chunkIndex, chunkData);
    }

    public static boolean isEmoteComplete(UUID playerUUID, String emoteId) {
        Map<String, ChunkBuffer> emoteMap = chunkBuffers.get(playerUUID);
        if (emoteMap == null) return false;

        ChunkBuffer buffer = emoteMap.get(emoteId);
        return buffer != null && buffer.isComplete();
    }

    /**
     * Assemble emote chunks into Emote.
     */
    public static Emote assembleEmote(UUID playerUUID, String emoteId) {
        Map<String, ChunkBuffer> emoteMap = chunkBuffers.get(playerUUID);
        if (emoteMap == null) return null;

        ChunkBuffer buffer = emoteMap.get(emoteId);
        if (buffer == null || !buffer.isComplete()) return null;

        // The buffer is removed before processing, so if processing fails the emote has to be sent
        // again from scratch.
        byte[] emoteBytes = buffer.assemble();
        emoteMap.remove(emoteId);
        // Empty per-player maps are dropped so that chunkBuffers holds only players with pending
        // transfers.
        if (emoteMap.isEmpty()) chunkBuffers.remove(playerUUID);

        // Only successfully processed emotes are cached; null is returned to the caller otherwise.
        Emote em = processEmoteBytes(emoteId, emoteBytes);
        if (em != null) cachedEmotes.put(emoteId, em);
        return em;
    }

    public static void cacheEmoteImage(String emoteId, byte[] emoteData) {
        Emote em = processEmoteBytes(emoteId, emoteData);

        // A failed decode leaves the cache unchanged and is reported only through the log in
        // processEmoteBytes.
        if (em != null) cachedEmotes.put(emoteId, em);
    }

    public static void cachePlayerEmoteUrls(UUID playerUUID, List<String> urls) {
        // Only the local key triggers downloads here; for other players the URL set is just
        // recorded.
        if (playerUUID.equals(decoyUUID)) {
            downloadEmoteImages(playerUUID, urls);
        } else {
            // Copying into a HashSet removes duplicate URLs and makes contains checks fast; list
            // order is not kept.
            Set<String> fastHashCopy = new HashSet<>(urls);
            playerEmoteUrls.put(playerUUID, fastHashCopy);
        }
    }

    public static Set<String> getPlayerEmoteUrls(UUID playerUUID) {
        // Local URLs that loaded successfully take priority; otherwise the recorded set or an
        // empty immutable set is returned.
        if (playerUUID.equals(decoyUUID) && !cachedLocalEmotePackUrls.isEmpty()) return cachedLocalEmotePackUrls;
        return playerEmoteUrls.getOrDefault(playerUUID, Set.of());
    }

    public static Set<String> getLocalPlayerEmoteUrls() {
        if (!cachedLocalEmotePackUrls.isEmpty()) return cachedLocalEmotePackUrls;
        return playerEmoteUrls.getOrDefault(decoyUUID, Set.of());
    }

    /**
     * URLs from the latest local download that failed to download, decode or process; the next
     * local download clears it.
     */
    public static volatile Set<String> lastDownloadFailLocalUrls = new HashSet<>();

    private static void downloadEmoteImages(UUID playerUUID, List<String> urls) {
        if (urls.isEmpty()) return;
        // Local downloads do not overlap, and each one resets the local URL set, the failure set
        // and the oversize state before starting.
        if (decoyUUID.equals(playerUUID)) {
            if (downloadingLocalPlayerUrls) return;
            downloadingLocalPlayerUrls = true;
            lastDownloadFailLocalUrls.clear();
            cachedLocalEmotePackUrls.clear();
            lastLoadEncounterOversize = false;
            oversizeBytes = 0;
        }

        CompletableFuture.runAsync(() -> {
            // Keyed by URL; a URL repeated in the list is fetched only once because of the check
            // below.
            Map<String, Emote> emoteMap = new ConcurrentHashMap<>();
            int totalSizeBytes = 0;
            Set<String> okUrls = new HashSet<>();
            // At most MAX_PACK_EMOTE_AMOUNT list positions are tried, and failed or repeated URLs
            // still use up a position.
            for (int i = 0; i < urls.size() && i < MAX_PACK_EMOTE_AMOUNT; i++) {
                String url = urls.get(i);
                if (emoteMap.get(url) != null) continue;
                try {
                    // An emote already in the shared cache is reused without downloading, and its
                    // size is not added to totalSizeBytes.
                    Emote cached = cachedEmotes.get(url);
                    if (cached != null) {
                        okUrls.add(url);
                        emoteMap.put(url, cached);
                        if (decoyUUID.equals(playerUUID))
                            cachedLocalEmotePackUrls.add(url);
                        continue;
                    }

                    byte[] imageBytes = downloadImage(url);

                    if (imageBytes == null) {
                        if (decoyUUID.equals(playerUUID))
                            lastDownloadFailLocalUrls.add(url);
                        continue;
                    }

                    // The URL doubles as the emote id.
                    final Emote em = processEmoteBytes(url, imageBytes);

                    if (em != null) {
                        // check pack size limit
                        if (totalSizeBytes + em.getSizeBytes() > MAX_PACK_SIZE_BYTES) {
                            if (decoyUUID.equals(playerUUID)) {
                                lastLoadEncounterOversize = true;
                                // oversizeBytes records the size the pack would have reached, e.g.
                                // 7 MB accepted plus a 2 MB emote gives 9 MB.
                                oversizeBytes = totalSizeBytes + em.getSizeBytes();
                            }

                            DebugLogger.warn("URL emote " + i + " skipped - pack size limit");
                            // The first emote over the limit ends the whole loop, so later URLs
                            // are not tried.
                            break;
                        }

                        emoteMap.put(url, em);
                        okUrls.add(url);
                        totalSizeBytes += em.getSizeBytes();

                        if (decoyUUID.equals(playerUUID))
                            cachedLocalEmotePackUrls.add(url);
                    } else {
                        if (decoyUUID.equals(playerUUID))
                            lastDownloadFailLocalUrls.add(url);
                    }
                } catch (Exception e) {
                    if (decoyUUID.equals(playerUUID))
                        lastDownloadFailLocalUrls.add(url);

                    DebugLogger.error("Failed to process URL emote " + i + ": " + url, e);
                }
            }

            // When nothing loaded, the caches stay as they were; for the local player the pack
            // stays unset, so the next getLocalEmotePack call starts another download.
            if (!emoteMap.isEmpty()) {
                // Merge with existing cached emotes
                cachedEmotes.putAll(emoteMap);
                // Only URLs that produced an emote are recorded for this player.
                playerEmoteUrls.put(playerUUID, okUrls);

                if (decoyUUID.equals(playerUUID)) {
                    // Raises oversizeBytes to the accepted total when no oversize was seen, so it
                    // holds a pack size either way.
                    if (totalSizeBytes > oversizeBytes) oversizeBytes = totalSizeBytes;

                    cachedLocalEmotePack = emoteMap;

                    DebugLogger.debug("Downloaded " + emoteMap.size() + " emotes from URLs for local player");
                } else {
                    DebugLogger.debug("Downloaded " + emoteMap.size() + " emotes from URLs for " + playerUUID);
                }
            }

            // Cleared last, so getLocalEmotePack sees the finished pack as soon as the flag drops.
            if (decoyUUID.equals(playerUUID))
                downloadingLocalPlayerUrls = false;
        }, urlDownloader);

        // Logged right after scheduling, before any download has finished.
        DebugLogger.debug("Cached " + urls.size() + " URLs for " + playerUUID);
    }

    private static boolean isGif(byte[] bytes) {
        // Needs the 6-byte header; "GIF89a" or "GIF87a" qualifies, while "GIF90a" or fewer than
        // six bytes does not.
        if (bytes == null || bytes.length < 6) return false;

        // Check "GIF" prefix
        boolean hasGifPrefix = (bytes[0] == 'G') &&
                (bytes[1] == 'I') &&
                (bytes[2] == 'F');
        if (!hasGifPrefix) return false;

        // Check protocol version (87a or 89a)
        boolean isVersion87 = (bytes[3] == '8') &&
                (bytes[4] == '7') &&
                (bytes[5] == 'a');
        boolean isVersion89 = (bytes[3] == '8') &&
                (bytes[4] == '9') &&
                (bytes[5] == 'a');

        return isVersion87 || isVersion89;
    }

    /**
     * Default emotes are found only after getDefaultEmotes has built its map; until then lookups
     * go on to the other caches.
     */
    public static Emote getEmote(@NotNull String id) {
        // give priority to mandatory default emotes if they appear
        if (cachedDefaultEmotes != null) {
            Emote defaultEm = cachedDefaultEmotes.get(id);
            if (defaultEm != null) return defaultEm;
        }

        // then to the local player's pack
        if (cachedLocalEmotePack != null && hasAllowedEmotes()) {
            // The local pack is consulted only while the current server mode allows it.
            Emote local = cachedLocalEmotePack.get(id);
            if (local != null) return local;
        }

        // try to get emote anyways from something like player cache
        return cachedEmotes.get(id);
    }

    public static boolean isLoading(String emoteId) {
        // True only between the start of a loadEmote download and its completion.
        return ClientEmotePacksManager.loadingEmotes.contains(emoteId);
    }

    /* ----------------- Ram cache management (weighted eviction) ----------------- */

    private static final Set<String> loadingEmotes = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Max ram cache bytes. */
    private static final long MAX_RAM_CACHE_BYTES = 128 * 1024 * 1024;

    /** Folder for downloaded emote images. */
    public static final Path IMAGE_CACHE_DIR = Minecraft.m_91087_().f_91069_.toPath().resolve("pop_up_emotes/cache/emotes");

    /** Compute current sum of emote sizes in ram cache. */
    private static long getCurrentRamCacheSize() {
        // Local player URL emotes are never evicted, so they are left out of the total that is
        // compared with the limit.
        long total = 0;
        for (Emote e : cachedEmotes.values()) {
            if (cachedLocalEmotePackUrls.contains(e.getId())) continue; // local player emotes exempt from the rule
            total += e.getSizeBytes();
        }
        return total;
    }

    /**
     * If ram cache is over the limit, unload old and large emotes first.
     */
    public static void cleanupRamCacheIfNeeded() {
        // 128 MB is 134217728 bytes; nothing is done until the total exceeds that.
        long currentSize = getCurrentRamCacheSize();
        if (currentSize <= MAX_RAM_CACHE_BYTES) return;

        // The entries are copied so they can be sorted while the live map is changed during
        // eviction.
        List<Map.Entry<String, Emote>> entries = new ArrayList<>(cachedEmotes.entrySet());
        long now = System.currentTimeMillis();

        // sort by weighted score -- local emotes last
        entries.sort((a, b) -> {
            // Местные эмоции не трогаем!
            boolean protectedA = cachedLocalEmotePackUrls.contains(a.getKey());
            boolean protectedB = cachedLocalEmotePackUrls.contains(b.getKey());
            if (protectedA && !protectedB) return 1; // B first
            if (!protectedA && protectedB) return -1; // A first

            // both are not local emotes, sort by weight
            Emote ea = a.getValue();
            Emote eb = b.getValue();
            // An emote untouched for 60000 ms at 200000 bytes scores 12000000000 and goes before
            // one seen 5000 ms ago at 1000000 bytes, which scores 5000000000.
            long ageA = now - ea.getLastAccessTime();
            long ageB = now - eb.getLastAccessTime();
            // larger size and older access -> higher score
            long scoreA = ageA * Math.max(1, ea.getSizeBytes());
            long scoreB = ageB * Math.max(1, eb.getSizeBytes());
            return Long.compare(scoreB, scoreA); // descending score
        });

        // evict highest-score entries until under limit
        Iterator<Map.Entry<String, Emote>> iterator = entries.iterator();
        // Stops once under the limit, or when no entries remain because everything left is
        // protected or active.
        while (currentSize > MAX_RAM_CACHE_BYTES && iterator.hasNext()) {
            Map.Entry<String, Emote> entry = iterator.next();

            String key = entry.getKey();
            if (cachedLocalEmotePackUrls.contains(key)) continue;
            // Active emotes are skipped; they stay in the cache and are not subtracted, so the
            // loop moves on to the next candidate.
            if (EmoteRenderer.isEmoteActive(key)) continue; // don't remove if currently active.

            Emote emote = entry.getValue();
            cachedEmotes.remove(key);
            // The subtraction mirrors the total from getCurrentRamCacheSize, which counts only
            // unprotected emotes.
            currentSize -= emote.getSizeBytes();

            try {
                emote.clear();
            } catch (Exception ignored) {

            }

            DebugLogger.info("Evicted ram emote cache: " + key + " (" + (emote.getSizeBytes() / 1024) + " KB)");
        }
    }

    /**
     * Load emote async and call back.
     */
    public static void loadEmote(String id, @Nullable Consumer<Emote> callback) {
        // if already loaded (in ram cache) return immediately
        Emote cached = cachedEmotes.get(id);
        // A cache hit refreshes the access time that the eviction score uses.
        if (cached != null) {
            cached.touch();
            if (callback != null) callback.accept(cached);

            return;
        }

        // The add result tells whether this call owns the download; a second request that has a
        // callback gets null at once.
        boolean added = loadingEmotes.add(id);
        if (!added && callback != null) {
            // another thread is already loading; report null to the callback
            callback.accept(null);

            return;
        }

        // The id is used as a URL and runs on the shared download pool.
        CompletableFuture.supplyAsync(() -> {
                    try {
                        byte[] imageBytes = downloadImage(id);
                        if (imageBytes == null) return null;
                        return processEmoteBytes(id, imageBytes);
                    } catch (Exception e) {
                        DebugLogger.error("Failed to load emote " + id, e);
                    }
                    return null;
                }, urlDownloader)
                .whenComplete((em, throwable) -> {
                    if (em != null) {
                        cachedEmotes.put(id, em);
                    }

                    loadingEmotes.remove(id);
                    if (callback != null) callback.accept(em);
                });
    }

    private static byte[] downloadImage(String urlString) throws IOException {
        // Ids with this prefix return null without touching the disk cache or the network.
        if (urlString.startsWith("invalid")) {
            DebugLogger.warn("Skipping invalid URL: " + urlString);
            return null;
        }

        Path cachePath = getCachePath(urlString);

        try {
            // An empty cached file is ignored and the image is fetched again.
            if (Files.exists(cachePath)) {
                byte[] cached = Files.readAllBytes(cachePath);
                if (cached.length > 0) {
                    DebugLogger.debug("Loaded cached emote: " + urlString);
                    return cached;
                }
            }
        } catch (Exception e) {
            DebugLogger.warn("Failed reading cache: " + cachePath);
        }

        // Opening the connection does not contact the server; that happens in getInputStream
        // below. A malformed URL throws IOException out of this method.
        HttpURLConnection conn = getHttpURLConnection(urlString);

        try (InputStream input = conn.getInputStream()) {
            byte[] bytes = input.readAllBytes();

            // An empty response is treated as a failure and is not written to disk.
            if (bytes.length == 0) return null;

            try {
                // A failed write, for example when the cache folder does not exist, is only
                // logged; the downloaded bytes are still returned.
                Files.write(cachePath, bytes, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            } catch (Exception e) {
                DebugLogger.warn("Failed writing cache: " + cachePath);
            }

            return bytes;
        } catch (IOException e) {
            DebugLogger.error("Download failed: " + urlString, e);
            return null;
        }
    }

    public static void cleanupImageCache(long maxAgeDays) {
        long now = System.currentTimeMillis();
        // maxAgeDays is a long, so the product is computed in long, e.g. 7 days gives 604800000
        // ms.
        long maxAgeMs = maxAgeDays * 24 * 60 * 60 * 1000;

        // A missing cache folder throws here and is printed; errors on single files are ignored so
        // the other files are still checked.
        try (Stream<Path> list = Files.list(ClientEmotePacksManager.IMAGE_CACHE_DIR)) {
            list.forEach(path -> {
                try {
                    long modified = Files.getLastModifiedTime(path).toMillis();

                    if (now - modified > maxAgeMs) {
                        Files.deleteIfExists(path);
                        DebugLogger.debug("Pop-up Emotes - Deleted old cache file: " + path.getFileName());
                    }
                } catch (Exception ignored) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    private static HttpURLConnection getHttpURLConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // The timeouts cap a stalled download at 5 s for connecting and 10 s for each read.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("User-Agent", "Pop-up-Emotes/1.0");
        conn.setRequestProperty("Accept", "image/png,image/jpeg,image/gif,image/*;q=0.8,*/*;q=0.5");
        conn.setRequestProperty("Cache-Control", "no-cache");
        return conn;
    }

    private static Path getCachePath(String url) {
        String ext = ".img";

        // Only known image extensions are kept, e.g. a URL ending in ".PNG" maps to ".png", while
        // one ending in ".png?v=2" falls back to ".img" because the query is part of the suffix.
        int dot = url.lastIndexOf('.');
        if (dot >= 0) {
            String possible = url.substring(dot).toLowerCase();
            if (possible.equals(".png") || possible.equals(".jpg") || possible.equals(".jpeg") || possible.equals(".gif") || possible.equals(".webp")) {
                ext = possible;
            }
        }

        // The SHA-1 of the full URL names the file, so the same URL always maps to the same cache
        // path.
        return ClientEmotePacksManager.IMAGE_CACHE_DIR.resolve(Util.sha1(url) + ext);
    }

    private static byte[] resizeImageIfNeeded(byte[] imageBytes) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(imageBytes));
        // Bytes that ImageIO cannot decode are returned unchanged, leaving the validation in
        // processEmoteBytes to reject them.
        if (img == null) return imageBytes;

        int width = img.getWidth();
        int height = img.getHeight();

        // Images are fitted into a 512 by 512 box with the aspect ratio kept, e.g. 1024 by 512
        // becomes 512 by 256.
        if (width > 512 || height > 512) {
            img = Thumbnails.of(img)
                    .size(512, 512)
                    .keepAspectRatio(true)
                    .asBufferedImage();
        } else {
            // Images that are already small keep their size but are still re-encoded.
            img = Thumbnails.of(img)
                    .size(width, height)
                    .keepAspectRatio(true)
                    .outputQuality(0.8)
                    .asBufferedImage();
        }

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // The output is always PNG, even for JPEG input.
            ImageIO.write(img, "png", baos);
            return baos.toByteArray();
        }
    }

    public static Map<String, Emote> getCachedEmoteImages() {
        return cachedEmotes;
    }

    public static Map<String, Emote> getCachedEmoteImages(UUID playerUUID) {
        // Builds a pack from the shared cache using the player's recorded URLs; URLs whose emote
        // is not cached, or was evicted, are left out.
        Set<String> urls = playerEmoteUrls.getOrDefault(playerUUID, Set.of());
        if (urls.isEmpty()) return Map.of();

        Map<String, Emote> pack = new LinkedHashMap<>();
        for (String url : urls) {
            Emote em = cachedEmotes.get(url);
            if (em != null) pack.put(url, em);
        }

        return pack;
    }

    public static void shutdown() {
        // Running downloads finish, but scheduling new ones on the pool afterwards is rejected.
        urlDownloader.shutdown();
    }

}
