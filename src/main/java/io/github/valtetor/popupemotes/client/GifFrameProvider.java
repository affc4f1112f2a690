/*
 * Decodes an animated GIF held in a byte array into full-canvas ARGB frames on demand. The
 * constructor reads the frame count, the logical screen size and a clamped delay per frame up
 * front. getFrame serves frames from a small LRU cache; on a miss it composites frames in order
 * onto one shared canvas until the requested index is reached. After construction, the canvas, the
 * disposal fields and decodedUpTo are changed only while decodeLock is held, so a caller's decode
 * and the pool's background decodes never interleave. Each request then queues the next frame,
 * wrapping to 0, for background decoding.
 */
package io.github.valtetor.popupemotes.client;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class GifFrameProvider implements AutoCloseable {

    /**
     * Shared by every provider, so at most two background preloads run at once across all of them;
     * each task still waits on its own provider's decodeLock.
     */
    private static final ExecutorService DECODER_POOL = Executors.newFixedThreadPool(2);

    private static final int MAX_CACHE_SIZE = 3;

    private final ImageReader reader;
    private final ImageInputStream stream;
    private final int frameCount;
    private final int width;
    private final int height;
    private final List<Integer> delays;

    /**
     * The access-ordered LinkedHashMap with removeEldestEntry keeps at most MAX_CACHE_SIZE (3)
     * frames and evicts the least recently used one. Because get reorders entries, even reads must
     * go through the synchronized wrapper.
     */
    private final Map<Integer, BufferedImage> cache = Collections.synchronizedMap(
        new LinkedHashMap<Integer, BufferedImage>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, BufferedImage> eldest) {
                return size() > MAX_CACHE_SIZE;
            }
        }
    );

    /**
     * Guards canvas, prevCanvas, the prev* fields and decodedUpTo. It is held across a whole
     * decodeUntil call, so frames are composited in strict order.
     */
    private final Object decodeLock = new Object();

    private BufferedImage canvas;
    private BufferedImage prevCanvas;
    private int prevDisposal = 0;
    private int prevX = 0, prevY = 0, prevW = 0, prevH = 0;
    /**
     * Index of the last frame composited onto canvas, or -1 before any; the next decode resumes at
     * decodedUpTo + 1.
     */
    private int decodedUpTo = -1;

    public GifFrameProvider(byte[] bytes) throws IOException {
        this.stream = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
        if (this.stream == null) throw new IOException("Failed to create ImageInputStream");

        Iterator<ImageReader> readers = ImageIO.getImageReaders(this.stream);
        if (!readers.hasNext()) throw new IOException("No GIF reader");

        this.reader = readers.next();
        // seekForwardOnly is false, so earlier frames can be read again after a reset.
        // getNumImages(true) scans the whole stream to get an exact count.
        this.reader.setInput(this.stream, false, false);
        this.frameCount = this.reader.getNumImages(true);

        // Size comes from the LogicalScreenDescriptor. If metadata is absent or any step throws,
        // the 1x1 default, or a value already parsed, is kept.
        int canvasW = 1, canvasH = 1;
        try {
            IIOMetadata sm = this.reader.getStreamMetadata();
            if (sm != null) {
                String fmt = sm.getNativeMetadataFormatName();
                if (fmt != null) {
                    Node root = sm.getAsTree(fmt);
                    NodeList children = root.getChildNodes();
                    for (int i = 0; i < children.getLength(); i++) {
                        Node node = children.item(i);
                        if ("LogicalScreenDescriptor".equals(node.getNodeName())) {
                            NamedNodeMap attrs = node.getAttributes();
                            canvasW = Integer.parseInt(attrs.getNamedItem("logicalScreenWidth").getNodeValue());
                            canvasH = Integer.parseInt(attrs.getNamedItem("logicalScreenHeight").getNodeValue());
                        }
                    }
                }
            }
        } catch (Exception ignored) {}

        this.width  = canvasW;
        this.height = canvasH;
        this.canvas = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);

        this.delays = new ArrayList<>(this.frameCount);
        for (int i = 0; i < this.frameCount; i++) {
            this.delays.add(Emote.clampDelay(Emote.extractFrameDelay(this.reader, i)));
        }
    }

    public BufferedImage getFrame(int index) {
        // Fast path without decodeLock; the synchronized map makes this single get atomic.
        BufferedImage cached = this.cache.get(index);
        if (cached != null) {
            preload(index + 1);
            return cached;
        }

        synchronized (this.decodeLock) {
            // Checked again under the lock because a pool task may have decoded this frame while
            // this thread waited.
            cached = this.cache.get(index);
            if (cached != null) {
                preload(index + 1);
                return cached;
            }

            try {
                // A failure prints the trace and leaves the frame uncached, so null can be
                // returned, as for an index outside 0 to frameCount - 1.
                decodeUntil(index);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // preload only queues a task, so calling it under decodeLock cannot deadlock; the task
            // blocks until this block exits.
            preload(index + 1);
            return this.cache.get(index);
        }
    }

    private void decodeUntil(int target) throws IOException {
        // Frames build on earlier ones, so going backwards restarts from frame 0. With decodedUpTo
        // = 5, a request for 2 resets and composites 0, 1 and 2.
        if (target < this.decodedUpTo) {
            resetState();
        }

        for (int i = this.decodedUpTo + 1; i <= target; i++) {
            Emote.applyDisposal(this.canvas, this.prevCanvas, this.prevDisposal,
                               this.prevX, this.prevY, this.prevW, this.prevH);

            // The snapshot is taken after disposal and before drawing, so the next iteration's
            // applyDisposal receives the canvas as it was under this frame.
            this.prevCanvas = Emote.copyImage(this.canvas);

            BufferedImage raw = Emote.convertToARGB(this.reader.read(i));
            Emote.FrameMeta meta = Emote.readFrameMeta(this.reader.getImageMetadata(i));

            Graphics2D g = this.canvas.createGraphics();
            g.setComposite(AlphaComposite.SrcOver);
            g.drawImage(raw, meta.x(), meta.y(), null);
            g.dispose();

            // A copy is cached because canvas keeps changing as later frames are drawn.
            this.cache.put(i, Emote.copyImage(this.canvas));

            this.prevDisposal = meta.disposal();
            this.prevX = meta.x();
            this.prevY = meta.y();
            this.prevW = meta.w();
            this.prevH = meta.h();
            this.decodedUpTo = i;
        }
    }

    private void preload(int index) {
        // Wraps so the first frame is prefetched after the last: with 10 frames, getFrame(9)
        // preloads 0.
        if (index >= this.frameCount) {
            index = 0;
        }

        final int finalIndex = index;
        // A cheap skip before submitting. The task re-checks under the lock, since the frame may
        // be decoded by then.
        if (this.cache.containsKey(finalIndex)) return;

        DECODER_POOL.submit(() -> {
            synchronized (this.decodeLock) {
                try {
                    if (!this.cache.containsKey(finalIndex)) {
                        decodeUntil(finalIndex);
                    }
                } catch (Exception ignored) {}
            }
        });
    }

    private void resetState() {
        // A fresh TYPE_INT_ARGB image starts fully transparent, the state before frame 0.
        this.canvas = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
        this.prevCanvas = null;
        this.prevDisposal = 0;
        this.prevX = 0;
        this.prevY = 0;
        this.prevW = 0;
        this.prevH = 0;
        this.decodedUpTo = -1;
    }

    public int getFrameCount() { return this.frameCount; }
    public List<Integer> getDelays() { return this.delays; }
    public int getWidth() { return this.width; }
    public int getHeight() { return this.height; }

    @Override
    public void close() {
        try { this.reader.dispose(); } catch (Exception ignored) {}
        try { this.stream.close(); } catch (Exception ignored) {}
        this.cache.clear();
    }
}
