/*
 * Registers a popupemotes command whose serverblacklist branch edits the server-side blacklist
 * kept in ServerBlacklistConfig. The requires check admits a source only when its entity is a
 * ServerPlayer that passes either Permissions.hasModeratorPermission or the src.m_6761_ check at
 * ServerConfig.moderatorPermissionLevel. The add and remove branches copy
 * ServerBlacklistConfig.blacklist, change the copy, store it sorted through setBlacklist and then
 * call SPEC.save. The clear branch stores an empty list the same way, and show only reads the
 * list. Player-name arguments get suggestions from suggestServerPlayers, which reads the players
 * on the source's server.
 */
package io.github.valtetor.popupemotes;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.valtetor.popupemotes.server.ServerBlacklistConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "pop_up_emotes", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class RegisterServerCommands {

    /**
     * Forge posts RegisterCommandsEvent on its event bus, and the subscriber annotation on the
     * class lets this static handler receive it without any manual registration.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("popupemotes")
                        .requires(src -> {
                            Entity entity = src.m_81373_();
                            // The pattern binding makes both checks apply to the same player. A
                            // null entity fails the instanceof test, so a source without an entity
                            // is rejected before either permission path is tried. Passing either
                            // path is enough.
                            return entity instanceof ServerPlayer serverPlayer && (Permissions.hasModeratorPermission(serverPlayer) || src.m_6761_(ServerConfig.moderatorPermissionLevel.get()));
                        })

                        .then(Commands.m_82127_("serverblacklist")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                                .suggests(RegisterServerCommands::suggestServerPlayers)
                                                .executes(context -> {
                                                    // StringArgumentType.word() accepts a single
                                                    // unquoted token, so a name containing spaces cannot
                                                    // be entered. The value is kept exactly as typed
                                                    // with no case folding, so "Steve" and "steve"
                                                    // become separate entries.
                                                    String player = StringArgumentType.getString(context, "player");
                                                    // The code edits a copy, so the shared list is only
                                                    // ever replaced through setBlacklist and is never
                                                    // changed in place.
                                                    List<String> blacklist = new ArrayList<>(ServerBlacklistConfig.blacklist);

                                                    // A duplicate name is skipped and nothing is saved,
                                                    // but the confirmation below is still sent.
                                                    if (!blacklist.contains(player)) {
                                                        blacklist.add(player);
                                                        // Example: [b, d] plus c is stored as [b, c, d].
                                                        // sorted() uses natural String order, so names in
                                                        // uppercase sort before names in lowercase.
                                                        ServerBlacklistConfig.setBlacklist(blacklist.stream().sorted().toList());
                                                        ServerBlacklistConfig.SPEC.save();
                                                    }

                                                    // This line runs for new and already-listed names
                                                    // alike, and the branch always returns 1.
                                                    context.getSource().m_288197_(() -> Component.m_237113_("Server-blocked " + player), true);
                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                                .suggests(RegisterServerCommands::suggestServerPlayers)
                                                .executes(context -> {
                                                    String player = StringArgumentType.getString(context, "player");
                                                    List<String> blacklist = new ArrayList<>(ServerBlacklistConfig.blacklist);

                                                    // List.remove(Object) drops only the first equal
                                                    // entry and does nothing when the name is absent.
                                                    // The list is still re-sorted and saved, and the
                                                    // unblock message is still sent in either case.
                                                    blacklist.remove(player);
                                                    ServerBlacklistConfig.setBlacklist(blacklist.stream().sorted().toList());
                                                    ServerBlacklistConfig.SPEC.save();
                                                    context.getSource().m_288197_(() -> Component.m_237113_("Server-unblocked " + player), true);

                                                    return 1;
                                                })
                                        )
                                )
                                .then(Commands.m_82127_("clear")
                                        .executes(context -> {
                                            // List.of() is immutable, which works here because add
                                            // and remove always copy the list before editing it.
                                            ServerBlacklistConfig.setBlacklist(List.of());
                                            ServerBlacklistConfig.SPEC.save();

                                            context.getSource().m_288197_(() -> Component.m_237113_("Server blacklist cleared"), true);
                                            return 1;
                                        })
                                )
                                .then(Commands.m_82127_("show")
                                        .executes(context -> {

                                            // String.join on an empty blacklist yields an empty
                                            // string, so the reply then ends right after the
                                            // colon.
                                            context.getSource().m_288197_(() -> Component.m_237113_("Server blacklist: " + String.join(", ", ServerBlacklistConfig.blacklist)), true);
                                            return 1;
                                        })
                                )
                                .executes(context -> {

                                    // This runs when serverblacklist is typed with no subcommand.
                                    // It passes false where the subcommands pass true.
                                    context.getSource().m_288197_(() -> Component.m_237113_("Use /popupemotes serverblacklist add / remove / clear / show"), false);

                                    return 1;
                                })
                        ));
    }

    private static CompletableFuture<Suggestions> suggestClientPlayers(CommandContext<?> context, SuggestionsBuilder builder) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91403_() == null) return builder.buildFuture();

        String remaining = builder.getRemaining().toLowerCase();
        mc.m_91403_().m_105142_().stream()
                .map(player -> player.m_105312_().getName())
                .distinct()
                .filter(name -> name.toLowerCase().startsWith(remaining))
                .forEach(builder::suggest);

        return builder.buildFuture();
    }

    /**
     * Matching is case-insensitive against the text typed so far. With "st" typed, both "Steve"
     * and "STAN" are offered, and distinct() drops repeated names before the filter runs.
     */
    private static CompletableFuture<Suggestions> suggestServerPlayers(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        MinecraftServer server = context.getSource().m_81377_();

        String remaining = builder.getRemaining().toLowerCase();
        server.m_6846_().m_11314_().stream()
                .map(player -> player.m_36316_().getName())
                .distinct()
                .filter(name -> name.toLowerCase().startsWith(remaining))
                .forEach(builder::suggest);

        // The suggestions are collected synchronously, so buildFuture returns a future that is
        // already complete.
        return builder.buildFuture();
    }

}
