// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The camera: at the local player's eyes looking along +Z in first person, 4 blocks behind
 * them in third person back, 4 blocks in front looking back at them in third person front.
 */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Quaternionf rotation = new Quaternionf();

    public Vec3 m_90583_() {
        return position;
    }

    /** The direction the camera looks in. */
    public Vector3f m_253058_() {
        return rotation.transform(new Vector3f(0, 0, 1));
    }

    public Quaternionf m_253121_() {
        return rotation;
    }

    void setup(Entity entity, CameraType type) {
        rotation.identity();
        if (type == CameraType.THIRD_PERSON_FRONT) rotation.rotationY((float) Math.PI);
        if (entity == null) return;
        Vector3f look = m_253058_();
        double back = type == CameraType.FIRST_PERSON ? 0 : 4;
        position = new Vec3(entity.m_20185_() - back * look.x, entity.m_20186_() + entity.m_20192_() - back * look.y,
                entity.m_20189_() - back * look.z);
    }
}
