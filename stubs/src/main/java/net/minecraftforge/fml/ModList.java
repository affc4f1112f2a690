// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

import java.util.List;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() {
        return INSTANCE;
    }

    public List<IModInfo> getMods() {
        return ModLoader.loadedModIds().stream().map(id -> (IModInfo) () -> id).toList();
    }
}
