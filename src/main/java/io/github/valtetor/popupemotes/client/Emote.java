/*
 * Emote holds one decoded image, either a single ARGB frame or an animated GIF served by a
 * GifFrameProvider, along with the raw bytes it came from and access statistics. fromBytes probes
 * the bytes with ImageIO. GIF data goes to animatedEmote with a loop count read from stream
 * metadata, other formats go to staticEmote, and any failure yields a 1x1 transparent static
 * emote. getFrame, getFrameCount and getFrameDurationsMs call touch, which updates the last-access
 * time and access count. Of the static helpers, only extractLoopCount and convertToARGB are called
 * within this class, and clear closes the GIF provider.
 */
package io.github.valtetor.popupemotes.client;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.NodeList;

public final class Emote
{
    /**
     * For STATIC, staticFrame is set and gifProvider is null; for ANIMATED, it is the reverse.
     */
    public enum Type
    {STATIC, ANIMATED}

    private final String id;
    private final Type type;
    private final byte[] originalBytes;
    private final int width;
    private final int height;
    /**
     * Derived from the length of originalBytes, or 0 when no bytes were given.
     */
    private final long sizeBytes;

    // static
    private final BufferedImage staticFrame;

    // animated
    private final GifFrameProvider gifProvider;
    private final List<Integer> frameDurationsMs;
    private final int totalDurationMs; // cached sum of frame durations
    /**
     * Static emotes store 1; animated emotes take the value from extractLoopCount, which falls
     * back to 0.
     */
    private final int loopCount;

    /**
     * These are volatile, so a read on another thread sees the latest written value.
     */
    private volatile long createdAt = System.currentTimeMillis();
    private volatile long lastAccessTime = System.currentTimeMillis();
    private volatile int accessCount = 0;

    /**
     * Only the frame, frame-count and duration accessors call this; the plain getters leave the
     * statistics untouched.
     */
    public void touch() {
        this.lastAccessTime = System.currentTimeMillis();
        this.accessCount++;
    }

    public long getCreatedAt() { return createdAt; }
    public long getLastAccessTime() { return lastAccessTime; }
    public int getAccessCount() { return accessCount; }

    /**
     * id, type and frameDurationsMs must be non-null. Negative durations count as 0 in the total,
     * so [100, -20, 50] gives 150.
     */
    private Emote(String id, Type type, byte @Nullable [] originalBytes, int width, int height, BufferedImage staticFrame, GifFrameProvider gifProvider, List<Integer> frameDurationsMs, int loopCount)
    {
        this.id = Objects.requireNonNull(id);
        this.type = Objects.requireNonNull(type);
        this.originalBytes = originalBytes;
        this.width = width;
        this.height = height;
        this.staticFrame = staticFrame;
        this.gifProvider = gifProvider;
        this.frameDurationsMs = frameDurationsMs;
        this.loopCount = loopCount;
        this.sizeBytes = originalBytes != null ? originalBytes.length : 0;
        this.totalDurationMs = Math.max(0, frameDurationsMs.stream().mapToInt(ms -> Math.max(0, ms)).sum());
    }

    public int getTotalDurationMs() { return totalDurationMs; }

    /**
     * The durations list is [0], so getTotalDurationMs is 0 for every static emote.
     */
    public static Emote staticEmote(String id, byte[] bytes, BufferedImage image)
    {
        image = convertToARGB(image);

        return new Emote(id, Type.STATIC, bytes, image.getWidth(), image.getHeight(), image, null, List.of(0), 1);
    }

    /**
     * Width, height and delays all come from the provider, and the delay list is stored as given.
     */
    public static Emote animatedEmote(String id, byte[] bytes, GifFrameProvider provider, int loopCount)
    {
        return new Emote(id, Type.ANIMATED, bytes, provider.getWidth(), provider.getHeight(), null, provider, provider.getDelays(), loopCount);
    }

    public static Emote fromBytes(String id, byte[] bytes)
    {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)))
        {
            // A null stream or a missing reader throws on purpose so that the catch below builds
            // the fallback.
            if (iis == null) throw new RuntimeException();
            var readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) throw new RuntimeException();

            ImageReader reader = readers.next();
            try
            {
                // Metadata is kept (ignoreMetadata false) because extractLoopCount reads the
                // stream metadata from this reader.
                reader.setInput(iis, false, false);

                String format = reader.getFormatName();
                // Only the first matching reader is consulted, and its format name alone picks the
                // path.
                if ("gif".equalsIgnoreCase(format))
                {
                    // The provider decodes from the full byte array, independently of this
                    // reader's stream.
                    GifFrameProvider provider = new GifFrameProvider(bytes);
                    return animatedEmote(id, bytes, provider, extractLoopCount(reader));
                }
                else
                {
                    // If ImageIO.read returns null, convertToARGB throws a NullPointerException,
                    // which the catch turns into the fallback.
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
                    return staticEmote(id, bytes, image);
                }
            }
            finally
            {
                // The reader is disposed before the try-with-resources closes the stream it was
                // reading.
                reader.dispose();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // The fallback is already TYPE_INT_ARGB, so convertToARGB returns it unchanged. The
            // original bytes are still stored, so sizeBytes reflects the input.
            BufferedImage fallback = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            return staticEmote(id, bytes, fallback);
        }
    }

    /**
     * For static emotes the index is ignored; animated emotes delegate bounds handling to the
     * provider.
     */
    public BufferedImage getFrame(int index)
    {
        this.touch();

        if (type == Type.STATIC) return staticFrame;
        return gifProvider.getFrame(index);
    }

    public int getFrameCount()
    {
        this.touch();

        if (type == Type.STATIC) return 1;
        return gifProvider.getFrameCount();
    }

    public String getId()
    { return id; }

    public Type getType()
    { return type; }

    public byte[] getOriginalBytes()
    { return originalBytes; }

    public int getWidth()
    { return width; }

    public int getHeight()
    { return height; }

    public long getSizeBytes()
    { return sizeBytes; }

    public List<Integer> getFrameDurationsMs()
    {
        this.touch();
        return frameDurationsMs;
    }

    public int getLoopCount()
    { return loopCount; }

    public boolean isAnimated()
    {
        return type == Type.ANIMATED;
    }

    /**
     * This does nothing for static emotes, and any exception from closing the provider is
     * swallowed.
     */
    public void clear()
    {
        try
        {
            if (gifProvider != null) gifProvider.close();
        }
        catch (Exception eat)
        {
        }
    }

    /**
     * Frame offset, size and disposal code, where disposal is 0, 2 or 3 as produced by
     * disposalFromString.
     */
    record FrameMeta(int x, int y, int w, int h, int disposal)
    {
    }

    /**
     * This sets a floor of 50 ms: 20 becomes 50, and 120 stays 120.
     */
    static int clampDelay(int ms)
    {
        return Math.max(50, ms);
    }

    // disposal 2 clears the frame area, 3 restores the previous canvas
    static void applyDisposal(BufferedImage canvas, BufferedImage prevCanvas, int disposal, int x, int y, int w, int h)
    {
        switch (disposal)
        {
            case 2:
                Graphics2D g = canvas.createGraphics();
                g.setComposite(AlphaComposite.Clear);
                // The Clear composite makes the rectangle fully transparent rather than filling it
                // with a background colour.
                g.fillRect(x, y, w, h);
                g.dispose();
                break;
            case 3:
                // A null previous canvas leaves the current canvas as it is. Otherwise Src
                // replaces every pixel, including alpha, with the saved snapshot.
                if (prevCanvas != null)
                {
                    g = canvas.createGraphics();
                    g.setComposite(AlphaComposite.Src);
                    g.drawImage(prevCanvas, 0, 0, null);
                    g.dispose();
                }
                break;
            default:
        }
    }

    /**
     * Missing metadata yields x=0, y=0, w=1, h=1, disposal 0. If parsing fails partway, values
     * assigned before the exception are kept.
     */
    static FrameMeta readFrameMeta(IIOMetadata meta)
    {
        int x = 0, y = 0, w = 1, h = 1, disposal = 0;
        if (meta == null) return new FrameMeta(x, y, w, h, disposal);
        try
        {
            String fmt = meta.getNativeMetadataFormatName();
            if (fmt == null) return new FrameMeta(x, y, w, h, disposal);
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(fmt);
            IIOMetadataNode imgDesc = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
            if (imgDesc != null)
            {
                x = Integer.parseInt(imgDesc.getAttribute("imageLeftPosition"));
                y = Integer.parseInt(imgDesc.getAttribute("imageTopPosition"));
                w = Integer.parseInt(imgDesc.getAttribute("imageWidth"));
                h = Integer.parseInt(imgDesc.getAttribute("imageHeight"));
            }
            IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            if (gce != null)
            {
                disposal = disposalFromString(gce.getAttribute("disposalMethod"));
            }
        }
        catch (Exception ignored)
        {
        }
        return new FrameMeta(x, y, w, h, disposal);
    }

    /**
     * A null or unrecognised method name maps to 0, which applyDisposal treats as no action.
     */
    static int disposalFromString(String s)
    {
        return switch (s != null ? s : "")
        {
            case "restoreToBackgroundColor" -> 2;
            case "restoreToPrevious" -> 3;
            default -> 0;
        };
    }

    /**
     * The GIF delay is in hundredths of a second, so "7" gives 70 ms and "0" is raised to the 10
     * ms minimum. Any missing node or parse failure gives 100 ms.
     */
    static int extractFrameDelay(ImageReader reader, int frameIndex)
    {
        try
        {
            IIOMetadata metadata = reader.getImageMetadata(frameIndex);
            if (metadata == null) return 100;
            String format = metadata.getNativeMetadataFormatName();
            if (format == null) return 100;
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
            if (gce == null) return 100;
            String delay = gce.getAttribute("delayTime");
            return Math.max(10, Integer.parseInt(delay) * 10);
        }
        catch (Exception ignored)
        {
            return 100;
        }
    }

    /**
     * A missing format, missing metadata or any exception all give 0.
     */
    static int extractLoopCount(ImageReader reader)
    {
        try
        {
            IIOMetadata metadata = reader.getStreamMetadata();
            if (metadata == null) return 0;

            String format = metadata.getNativeMetadataFormatName();
            if (format == null) return 0;

            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);

            NodeList appExtensions = root.getElementsByTagName("ApplicationExtension");
            for (int i = 0; i < appExtensions.getLength(); i++)
            {
                IIOMetadataNode node = (IIOMetadataNode) appExtensions.item(i);
                byte[] data = (byte[]) node.getUserObject();
                // The first NETSCAPE extension with at least three data bytes wins. For data {1,
                // 3, 0} the result is 3 | (0 << 8) = 3.
                if (data != null && data.length >= 3 && "NETSCAPE".equals(node.getAttribute("applicationID")))
                {
                    // little-endian 16-bit value in bytes 1..2
                    return (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
                }
            }
            // This is also returned when no NETSCAPE extension carries enough data.
            return 0;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * This returns the same instance when the image is already TYPE_INT_ARGB. Otherwise it draws a
     * copy with Src, so source alpha is copied rather than blended.
     */
    static BufferedImage convertToARGB(BufferedImage src)
    {
        if (src.getType() == BufferedImage.TYPE_INT_ARGB) return src;
        BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return dst;
    }

    /**
     * Unlike convertToARGB, this always allocates a new image, so drawing on the copy never alters
     * the source.
     */
    static BufferedImage copyImage(BufferedImage src)
    {
        BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = dst.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return dst;
    }
}
