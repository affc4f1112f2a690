// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

/** Resources of the loaded packs: here, assets/&lt;namespace&gt;/&lt;path&gt; on the classpath. */
public class ResourceManager {
    public InputStream m_215595_(ResourceLocation id) throws IOException {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream in = (cl != null ? cl : ResourceManager.class.getClassLoader()).getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }
}
