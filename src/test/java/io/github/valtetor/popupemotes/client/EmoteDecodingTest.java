/*
 * Builds animated GIFs in memory with ImageIO's GIF writer, setting each frame's position, size,
 * colour, delay and disposal method through native metadata. Then checks that Emote.fromBytes
 * reports the frame count, durations and size, and composites frames according to GIF disposal
 * rules.
 */
package io.github.valtetor.popupemotes.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

public class EmoteDecodingTest {
    /**
     * Native metadata format name of ImageIO's GIF plugin; the nodes built below are merged into
     * the writer's default metadata under it.
     */
    private static final String FMT = "javax_imageio_gif_image_1.0";
    /**
     * Indexed by f[6]: GIF disposal codes 0 to 3 in ImageIO's attribute spelling.
     */
    private static final String[] DISPOSAL = {"none", "doNotDispose", "restoreToBackgroundColor", "restoreToPrevious"};

    /** A GIF written by ImageIO; each frame is {x, y, w, h, rgb, delay in 1/100 s, disposal}. */
    public static byte[] gif(int loops, int[]... frames) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < frames.length; i++) {
                int[] f = frames[i];
                // TYPE_INT_RGB and transparentColorFlag FALSE keep every written pixel opaque, so
                // transparency in decoded frames can only come from disposal.
                BufferedImage img = new BufferedImage(f[2], f[3], BufferedImage.TYPE_INT_RGB);
                // p walks the frame row by row: x = p % w, y = p / w, filling it with one colour.
                for (int p = 0; p < f[2] * f[3]; p++) img.setRGB(p % f[2], p / f[2], f[4]);
                // Starting from the default metadata and merging lets the writer supply the fields
                // not set here, such as the colour table.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
                IIOMetadataNode root = new IIOMetadataNode(FMT);
                root.appendChild(node("ImageDescriptor", "imageLeftPosition", f[0], "imageTopPosition", f[1],
                        "imageWidth", f[2], "imageHeight", f[3], "interlaceFlag", "FALSE"));
                root.appendChild(node("GraphicControlExtension", "disposalMethod", DISPOSAL[f[6]], "userInputFlag", "FALSE",
                        "transparentColorFlag", "FALSE", "delayTime", f[5], "transparentColorIndex", 0));
                // The NETSCAPE 2.0 loop block goes on the first frame only; its data is sub-block
                // id 1, then the loop count low byte and high byte, e.g. loops 3 gives {1, 3, 0}.
                if (i == 0) {
                    IIOMetadataNode ext = node("ApplicationExtension", "applicationID", "NETSCAPE", "authenticationCode", "2.0");
                    ext.setUserObject(new byte[] {1, (byte) loops, (byte) (loops >> 8)});
                    IIOMetadataNode exts = new IIOMetadataNode("ApplicationExtensions");
                    exts.appendChild(ext);
                    root.appendChild(exts);
                }
                meta.mergeTree(FMT, root);
                writer.writeToSequence(new IIOImage(img, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    private static IIOMetadataNode node(String name, Object... attrs) {
        IIOMetadataNode n = new IIOMetadataNode(name);
        // attrs alternate name and value, with values turned into strings; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < attrs.length; i += 2) n.setAttribute((String) attrs[i], String.valueOf(attrs[i + 1]));
        return n;
    }

    @Test
    void gifFramesDelaysAndDisposal() throws IOException {
        int red = 0xFF0000, blue = 0x0000FF, green = 0x00FF00, white = 0xFFFFFF;
        Emote emote = Emote.fromBytes("anim", gif(3,
                new int[] {0, 0, 4, 4, red, 2, 0},
                new int[] {0, 0, 2, 2, blue, 10, 2},
                new int[] {3, 3, 1, 1, green, 0, 3},
                new int[] {2, 2, 1, 1, white, 7, 0}));
        assertTrue(emote.isAnimated());
        assertEquals(4, emote.getFrameCount());
        // Written delays are 20, 100, 0 and 70 ms; the expected list shows 20 and 0 become 50
        // while 100 and 70 are kept, totalling 270.
        assertEquals(List.of(50, 100, 50, 70), emote.getFrameDurationsMs());
        assertEquals(270, emote.getTotalDurationMs());
        // The width is the 4×4 canvas set by the first frame, not the smaller later frames.
        assertEquals(4, emote.getWidth());
        // Frame 1 draws its 2×2 blue square over the red canvas, so (1,1) is opaque blue.
        assertEquals(0xFF0000FF, emote.getFrame(1).getRGB(1, 1));
        // disposal 2 cleared frame 1's area before frame 2 was drawn
        BufferedImage f2 = emote.getFrame(2);
        // Only frame 1's 2×2 area was cleared, so (2,0) keeps frame 0's red.
        assertEquals(0, f2.getRGB(0, 0) >>> 24);
        assertEquals(0xFF00FF00, f2.getRGB(3, 3));
        assertEquals(0xFFFF0000, f2.getRGB(2, 0));
        // disposal 3 restored the canvas from before frame 2
        BufferedImage f3 = emote.getFrame(3);
        // Restoring to before frame 2 puts red back at (3,3) and keeps (1,1) cleared; frame 3 then
        // paints (2,2) white.
        assertEquals(0xFFFF0000, f3.getRGB(3, 3));
        assertEquals(0xFFFFFFFF, f3.getRGB(2, 2));
        assertEquals(0, f3.getRGB(1, 1) >>> 24);
        // Frame 0 still reads red where frame 1 later drew blue.
        assertEquals(0xFFFF0000, emote.getFrame(0).getRGB(1, 1));
    }
}
