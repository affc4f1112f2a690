/*
 * Registers a client-side /popupemotes command tree. config and myemotes open screens, bare
 * blacklist opens the blacklist screen, and blacklist add, remove and clear edit the list held in
 * ClientBlacklistConfig and save it at once. Edits copy the current list, change the copy, sort it
 * and pass the sorted list to setBlacklist before SPEC.save(), so the stored list stays in sorted
 * order. Names for add and remove are offered by suggestClientPlayers.
 */
package io.github.valtetor.popupemotes;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.valtetor.popupemotes.client.ClientBlacklistConfig;
import io.github.valtetor.popupemotes.client.gui.BlacklistScreen;
import io.github.valtetor.popupemotes.client.gui.ClientConfigScreen;
import io.github.valtetor.popupemotes.client.gui.MyEmotesScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Dist.CLIENT limits this subscriber to the client distribution.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "pop_up_emotes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RegisterClientCommands {

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("popupemotes")
                .then(Commands.m_82127_("config")
                        .executes(context -> {
                            Minecraft.m_91087_().m_91152_(new ClientConfigScreen(null));
                            // Each executes returns 1, Brigadier's result count for one successful
                            // run.
                            return 1;
                        })
                )
                .then(Commands.m_82127_("myemotes")
                        .executes(context -> {
                            Minecraft.m_91087_().m_91152_(new MyEmotesScreen(null));
                            return 1;
                        })
                )
                .then(Commands.m_82127_("blacklist")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .suggests(RegisterClientCommands::suggestClientPlayers)
                                        .executes(context -> {
                                            String player = StringArgumentType.getString(context, "player");
                                            // Copied into an ArrayList so it can be changed; the
                                            // lists handed to setBlacklist here come from
                                            // Stream.toList(), which is unmodifiable.
                                            List<String> blacklist = new ArrayList<>(ClientBlacklistConfig.blacklist);
                                            // Adding a name that is already present skips the
                                            // save, yet "Blocked" is still reported. Matching is
                                            // exact and case-sensitive, so Steve and steve are
                                            // separate entries.
                                            if (!blacklist.contains(player)) {
                                                blacklist.add(player);
                                                // Natural String order puts uppercase before
                                                // lowercase: ["bob", "Alice", "Zed"] becomes
                                                // ["Alice", "Zed", "bob"].
                                                ClientBlacklistConfig.setBlacklist(
                                                        blacklist.stream().sorted().toList()
                                                );
                                                ClientBlacklistConfig.SPEC.save();
                                            }
                                            context.getSource().m_288197_(
                                                    () -> Component.m_237113_("Blocked " + player),
                                                    false
                                            );
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .suggests(RegisterClientCommands::suggestClientPlayers)
                                        .executes(context -> {
                                            String player = StringArgumentType.getString(context, "player");
                                            List<String> blacklist = new ArrayList<>(ClientBlacklistConfig.blacklist);
                                            // List.remove(Object) drops only the first matching
                                            // entry, and a name that is absent changes nothing;
                                            // the list is still re-sorted and saved, and
                                            // "Unblocked" is still reported.
                                            blacklist.remove(player);
                                            ClientBlacklistConfig.setBlacklist(
                                                    blacklist.stream().sorted().toList()
                                            );
                                            ClientBlacklistConfig.SPEC.save();
                                            context.getSource().m_288197_(
                                                    () -> Component.m_237113_("Unblocked " + player),
                                                    false
                                            );
                                            return 1;
                                        })
                                )
                        )
                        .then(Commands.m_82127_("clear")
                                .executes(context -> {
                                    // Replaces the blacklist with an empty list and saves it, with
                                    // no confirmation step.
                                    ClientBlacklistConfig.setBlacklist(List.of());
                                    ClientBlacklistConfig.SPEC.save();
                                    context.getSource().m_288197_(
                                            () -> Component.m_237113_("Blacklist cleared"),
                                            false
                                    );
                                    return 1;
                                })
                        )
                        .executes(context -> {
                            // Reached when blacklist is typed with no further word.
                            Minecraft.m_91087_().m_91152_(new BlacklistScreen(null));
                            return 1;
                        })
                )
        );
    }

    private static CompletableFuture<Suggestions> suggestClientPlayers(CommandContext<?> context, SuggestionsBuilder builder) {

        Minecraft mc = Minecraft.m_91087_();
        // When m_91403_ returns null, no names are suggested, and the chained call below is never
        // reached.
        if (mc.m_91403_() == null) return builder.buildFuture();

        // Lower-casing both the typed text and each name makes the prefix match case-insensitive:
        // typing "st" offers both Steve and steve2.
        final String remaining = builder.getRemaining().toLowerCase();
        // distinct() keeps repeated names from being suggested more than once.
        mc.m_91403_().m_105142_().stream()
                .map(player -> player.m_105312_().getName())
                .distinct()
                .filter(name -> name.toLowerCase().startsWith(remaining))
                .forEach(builder::suggest);

        return builder.buildFuture();
    }
}
