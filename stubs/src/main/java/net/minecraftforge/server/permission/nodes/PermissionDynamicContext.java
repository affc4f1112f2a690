// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.server.permission.nodes;

/** Extra context for a permission query; the stand-in's default resolvers get none. */
public final class PermissionDynamicContext<T> {
    private PermissionDynamicContext() {
    }
}
