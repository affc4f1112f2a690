// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Something placed in a level: an id, a position (with last tick's one) and a size. */
public class Entity {
    private final UUID uuid;
    public double f_19790_;
    public double f_19791_;
    public double f_19792_;
    private double x;
    private double y;
    private double z;
    protected float height = 1.0f;
    protected float eyeHeight = 0.85f;
    private boolean silent;
    private boolean removed;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    /** Internal: places the entity, last tick's position included (no motion to interpolate). */
    public void moveTo(double x, double y, double z) {
        f_19790_ = x;
        f_19791_ = y;
        f_19792_ = z;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float m_20206_() {
        return height;
    }

    public float m_20192_() {
        return eyeHeight;
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    public boolean m_20067_() {
        return silent;
    }

    /** Internal. */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean m_213877_() {
        return removed;
    }

    /** Internal: the entity left its level. */
    public void setRemoved() {
        removed = true;
    }

    /** The name used by scoreboards and commands; the UUID for a plain entity. */
    public String m_6302_() {
        return m_20149_();
    }

    /** A plain entity has no chat, so the message is dropped. */
    public void m_213846_(Component message) {
    }
}
