// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** The level as the client sees it: its entities, players among them. */
public class ClientLevel {
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    /** getPlayerByUUID */
    public Player m_46003_(UUID uuid) {
        for (Player player : players()) {
            if (player.m_20148_().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** entitiesForRendering */
    public Iterable<Entity> m_104735_() {
        return entities;
    }

    public List<Player> players() {
        return entities.stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    /** playLocalSound: plays the sound at that place on this client (no distance delay here). */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean distanceDelay) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, x, y, z));
    }

    /** Internal. */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    /** Internal. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
