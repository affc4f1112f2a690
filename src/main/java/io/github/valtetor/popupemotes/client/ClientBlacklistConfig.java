/*
 * Defines a client config list of blocked player names or UUIDs and mirrors it into the public
 * blacklist set. The set is refreshed from the config on each load of this spec and replaced
 * whenever setBlacklist is called.
 */
package io.github.valtetor.popupemotes.client;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = "pop_up_emotes", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientBlacklistConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec SPEC;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> _blacklist;

    /**
     * A HashSet gives constant-time lookups and drops duplicates. onLoad and setBlacklist both
     * clear it and refill it in place.
     */
    public static Set<String> blacklist = new HashSet<>();

    static {
        BUILDER.comment("Pop-up Emotes Blacklist");
        BUILDER.push("blacklist");
        _blacklist = BUILDER.comment("List of player names or UUIDs to block on the client.")
                .defineListAllowEmpty("blacklist", List.of(), o -> o instanceof String s && !s.isBlank());
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    @SubscribeEvent
    public static void onLoad(ModConfigEvent event) {
        if (event instanceof ModConfigEvent.Unloading)
            return;

        if (event.getConfig().getSpec() == SPEC) {
            blacklist.clear();
            blacklist.addAll(_blacklist.get());
        }
    }


    /**
     * The config value is set and saved before the set is refreshed, so both hold the same names,
     * though the set collapses duplicates that the saved list keeps.
     */
    public static void setBlacklist(List<String> list) {
        _blacklist.set(list);
        _blacklist.save();
        blacklist.clear();
        blacklist.addAll(list);
    }

}
