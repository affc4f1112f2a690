// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the MOD bus by ModLoader.finishLoading. */
public class FMLCommonSetupEvent extends Event {
}
