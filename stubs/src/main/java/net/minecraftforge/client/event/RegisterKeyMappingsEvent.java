// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

import java.util.function.Consumer;

/** Posted on the MOD bus while the client starts. */
public class RegisterKeyMappingsEvent extends Event {
    private final Consumer<KeyMapping> registrar;

    public RegisterKeyMappingsEvent(Consumer<KeyMapping> registrar) {
        this.registrar = registrar;
    }

    public void register(KeyMapping key) {
        registrar.accept(key);
    }
}
