/*
 * Defines a server config list of blacklisted player names or UUIDs and mirrors it into a set for
 * lookups. The spec is built once in the static block. The set is refilled whenever that spec
 * loads or reloads, and setBlacklist writes a new list to the config, saves it, then refreshes the
 * set.
 */
package io.github.valtetor.popupemotes.server;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "pop_up_emotes", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ServerBlacklistConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> _blacklist;

    // Cached set of player names or UUIDs for fast lookup
    public static final Set<String> blacklist = new HashSet<>();

    static {
        BUILDER.comment("Pop-up Emotes Server-side Blacklist");
        BUILDER.push("blacklist");

        _blacklist = BUILDER
                .comment("List of player names or UUIDs to block on the server.")
                .defineListAllowEmpty("blacklist", List.of(), value -> value instanceof String s && !s.isBlank());

        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    @SubscribeEvent
    public static void onLoad(ModConfigEvent event) {
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }

        // Config events for other specs also arrive on this handler, so only a match with this
        // spec refreshes the set.
        if (event.getConfig().getSpec() == SPEC) {
            blacklist.clear();
            blacklist.addAll(_blacklist.get());
        }
    }

    public static void setBlacklist(List<String> list) {
        _blacklist.set(list);
        _blacklist.save();
        blacklist.clear();
        blacklist.addAll(list);
    }
}
