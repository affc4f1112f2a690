// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.server.permission.events;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.server.permission.nodes.PermissionNode;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class PermissionGatherEvent extends Event {
    /** Posted on the FORGE bus when the server starts; mods add the nodes they will query. */
    public static class Nodes extends PermissionGatherEvent {
        private final Map<String, PermissionNode<?>> nodes = new LinkedHashMap<>();

        public void addNodes(PermissionNode<?>... toAdd) {
            for (PermissionNode<?> node : toAdd) {
                if (nodes.putIfAbsent(node.getNodeName(), node) != null) {
                    throw new IllegalArgumentException("Permission node added twice: " + node.getNodeName());
                }
            }
        }

        public Collection<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableCollection(nodes.values());
        }
    }
}
