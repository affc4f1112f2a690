/*
 * Declares a boolean moderator permission node, registers it with Forge when nodes are gathered,
 * and checks it for a server player.
 */
package io.github.valtetor.popupemotes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.permission.PermissionAPI;
import net.minecraftforge.server.permission.events.PermissionGatherEvent;
import net.minecraftforge.server.permission.nodes.PermissionNode;
import net.minecraftforge.server.permission.nodes.PermissionTypes;

@Mod.EventBusSubscriber(modid = "pop_up_emotes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class Permissions {

    /**
     * Unless a permission handler overrides it, every player resolves to false.
     */
    public static final PermissionNode<Boolean> MODERATOR_PERMISSION = new PermissionNode<>(
            "pop_up_emotes", "moderator", PermissionTypes.BOOLEAN,
            (player, uuid, contexts) -> false
    );

    @SubscribeEvent
    public static void onNodeReg(PermissionGatherEvent.Nodes event) {
        event.addNodes(MODERATOR_PERMISSION);
    }

    public static boolean hasModeratorPermission(ServerPlayer player) {
        // Comparing with Boolean.TRUE means a null result counts as no permission.
        return PermissionAPI.getPermission(player, MODERATOR_PERMISSION) == Boolean.TRUE;
    }
}
