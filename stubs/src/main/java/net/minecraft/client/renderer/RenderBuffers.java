// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RenderBuffers {
    private final BufferSource bufferSource = new BufferSource();

    public BufferSource m_110104_() {
        return bufferSource;
    }

    /** One buffer per render type; ending a batch moves its vertices to the drawn list. */
    public static class BufferSource {
        public record Batch(RenderType type, List<VertexConsumer.Vertex> vertices) {
        }

        private final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new VertexConsumer());
        }

        public void m_109912_(RenderType type) {
            VertexConsumer buffer = buffers.remove(type);
            if (buffer == null) return;
            List<VertexConsumer.Vertex> vertices = buffer.drain();
            if (!vertices.isEmpty()) drawn.add(new Batch(type, vertices));
        }

        /** Ends every open batch and hands out the batches drawn since the last call. */
        public List<Batch> takeDrawn() {
            new ArrayList<>(buffers.keySet()).forEach(this::m_109912_);
            List<Batch> out = new ArrayList<>(drawn);
            drawn.clear();
            return out;
        }
    }
}
