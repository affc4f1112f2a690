// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.server.permission;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionDynamicContext;
import net.minecraftforge.server.permission.nodes.PermissionNode;

import java.util.Collection;
import java.util.List;

/** No permission mod here: every query is answered by the node's own default resolver. */
public final class PermissionAPI {
    private static Collection<PermissionNode<?>> registered = List.of();

    private PermissionAPI() {
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!registered.contains(node)) {
            throw new IllegalStateException("Permission node " + node.getNodeName() + " was not gathered");
        }
        return node.getDefaultResolver().resolve(player, player.m_20148_(), context);
    }

    /** Stand-in internal, called when the server starts: gathers the nodes through PermissionGatherEvent.Nodes. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = new PermissionGatherEvent.Nodes();
        MinecraftForge.EVENT_BUS.post(event);
        registered = List.copyOf(event.getNodes());
    }
}
