/*
 * Keeps a set of player UUIDs whose name tags are suppressed. Callers add a UUID with
 * hideNametagForPlayer and drop it with showNametagForPlayer, and each name-tag render event for
 * an entity in the set is denied.
 */
package io.github.valtetor.popupemotes.client;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides the name tag of players while one of their emotes is shown above their head.
 */
@Mod.EventBusSubscriber(modid = "pop_up_emotes", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NametagRenderHandler {
    /**
     * A concurrent set, so adds and removes need no lock around the reads in onRenderNameTag. A
     * UUID added twice is stored once, so one show call undoes any number of hides.
     */
    private static final Set<UUID> HIDDEN = ConcurrentHashMap.newKeySet();

    public static void hideNametagForPlayer(UUID playerUUID) {
        HIDDEN.add(playerUUID);
    }

    public static void showNametagForPlayer(UUID playerUUID) {
        HIDDEN.remove(playerUUID);
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (HIDDEN.contains(event.getEntity().m_20148_())) {
            event.setResult(Event.Result.DENY);
        }
    }
}
