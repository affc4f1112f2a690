// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Records the vertices built into one render type's buffer. */
public class VertexConsumer {
    /** One finished vertex: position already through the pose matrix, colour as 0..1 floats. */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a,
                         float u, float v, int overlay, int light, float nx, float ny, float nz) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z, r = 1, g = 1, b = 1, a = 1, u, v, nx, ny, nz;
    private int overlay, light;

    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f p = pose.transform(new Vector4f(x, y, z, 1));
        this.x = p.x;
        this.y = p.y;
        this.z = p.z;
        return this;
    }

    public VertexConsumer m_85950_(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    public VertexConsumer m_7421_(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    public VertexConsumer m_86008_(int overlay) {
        this.overlay = overlay;
        return this;
    }

    public VertexConsumer m_85969_(int light) {
        this.light = light;
        return this;
    }

    public VertexConsumer m_5601_(float x, float y, float z) {
        this.nx = x;
        this.ny = y;
        this.nz = z;
        return this;
    }

    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz));
    }

    /** The vertices ended so far, taken out of the buffer. */
    public List<Vertex> drain() {
        List<Vertex> out = new ArrayList<>(vertices);
        vertices.clear();
        return out;
    }
}
