/*
 * Drives a running game through console lines to check the client and server emote blacklists. It
 * adds, removes and clears by name and by UUID, reads back the TOML files the commands write, and
 * tests whether Alex's emote is drawn locally or sent out by the server. It also covers tab
 * completion, the blacklist screen and the permission level the server commands need. The helper
 * use fires a use-emote packet for a named player and returns the local frame joined with Alex's
 * outbox.
 */
package io.github.valtetor.popupemotes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import io.github.valtetor.popupemotes.network.NetworkHandler;
import io.github.valtetor.popupemotes.network.cts.UseEmoteToServerPacket;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BlacklistTest extends GameTestBase {

    static ServerPlayer player(String name) {
        return server.m_6846_().getPlayerByName(name);
    }

    static String file(String path) throws Exception {
        return Files.readString(gameDir.resolve(path));
    }

    /** The player uses an emote: the local frame 3 ticks later, then what the server sent Alex. */
    static String use(String name) {
        ServerPlayer p = player(name);
        // Delivers the packet as if received from that player, with the built-in a_emote1 image,
        // the "default" sound and a zero height offset.
        NetworkHandler.INSTANCE.receiveOnServer(p, new UseEmoteToServerPacket("pop_up_emotes:textures/emotes/a_emote1.png", p.m_20148_(), "default", 0f));
        run("tick 3");
        // The frame and outbox text are joined, so callers can test "vertices" for drawn and
        // "EmoteUsed" for sent in one string.
        String out = run("frame") + run("outbox Alex");
        // Waits until the emote has left the frame, so the next call cannot see this call's
        // drawing.
        tickUntil(() -> !run("frame").contains("vertices"));
        return out;
    }

    /** Whether the local client draws Alex's emote (within 2 ticks once the defaults are cached). */
    static boolean alexEmoteShown() {
        return use("Alex").contains("vertices");
    }

    @BeforeAll
    static void warmUp() {
        // Repeats until Alex's emote is drawn once, so later assertFalse checks fail only because
        // of a blacklist, not because the emote images are still loading.
        tickUntil(BlacklistTest::alexEmoteShown);
    }

    @Test
    void clientBlacklist() throws Exception {
        String cb = "config/pop_up_emotes-client-blacklist.toml";
        // Zed is added before Alex, yet the file lists Alex first, so the stored list is expected
        // in sorted order.
        assertTrue(run("/popupemotes blacklist add Zed").contains("[chat] Blocked Zed"));
        run("/popupemotes blacklist add Alex");
        assertTrue(file(cb).contains("blacklist = [\"Alex\", \"Zed\"]"));
        assertFalse(alexEmoteShown());
        run("/popupemotes blacklist remove Zed");
        assertTrue(file(cb).contains("blacklist = [\"Alex\"]"));
        run("/popupemotes blacklist clear");
        assertTrue(file(cb).contains("blacklist = []"));
        assertTrue(alexEmoteShown());

        // The suggestions for "a" must be exactly Alex, so the match ignores case and no other
        // player is offered.
        CommandDispatcher<CommandSourceStack> d = ClientPacketListener.current().getCommands();
        assertEquals(List.of("Alex"), d.getCompletionSuggestions(d.parse("popupemotes blacklist add a", null))
                .join().getList().stream().map(Suggestion::getText).toList());

        run("/popupemotes blacklist");
        String frame = run("frame");
        // The blacklist screen lists Alex in white and leaves Dev out.
        assertTrue(frame.contains("#FFFFFF Alex") && !frame.contains("Dev"));
        // Clicks go to fixed screen coordinates, so they depend on the screen's layout at the
        // test's window size.
        run("click 288 50"); // Block
        assertTrue(file(cb).contains("blacklist = [\"Alex\"]") && run("frame").contains("Unblock\n"));
        assertFalse(alexEmoteShown());
        run("click 108 222"); // Unblock All
        assertTrue(file(cb).contains("blacklist = []"));
        // Unblock All is also expected to close the screen.
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void clientBlacklistByUuid() {
        // Blocking by UUID string alone still hides the emote, so the client blacklist matches
        // either form.
        run("/popupemotes blacklist add " + player("Alex").m_20149_());
        assertFalse(alexEmoteShown());
        run("/popupemotes blacklist clear");
    }

    @Test
    void serverBlacklist() throws Exception {
        // The server file lives in the world's serverconfig folder, unlike the client file under
        // config.
        String sb = "saves/world/serverconfig/pop_up_emotes-server-blacklist.toml";
        assertTrue(run("/popupemotes serverblacklist add Zed").contains("[chat] Server-blocked Zed"));
        run("/popupemotes serverblacklist add Alex");
        assertTrue(file(sb).contains("blacklist = [\"Alex\", \"Zed\"]"));
        String shown = run("/popupemotes serverblacklist show");
        assertTrue(shown.contains("Server blacklist: ") && shown.contains("Alex") && shown.contains("Zed"));
        // A player without the permission gets "Unknown command", so the command is hidden rather
        // than refused, and the file still holds Zed.
        assertTrue(run("as Alex /popupemotes serverblacklist clear").contains("Unknown command"));
        assertTrue(file(sb).contains("Zed"));

        String used = use("Alex");
        // A blocked player's emote is neither sent to Alex nor drawn, and Alex's last chat line is
        // the blocked notice.
        assertFalse(used.contains("EmoteUsed") || used.contains("vertices"));
        List<String> chat = player("Alex").chat();
        assertEquals("[Pop-up Emotes] You are blocked from using emotes on this server.", chat.get(chat.size() - 1));

        run("/popupemotes serverblacklist remove Zed");
        assertTrue(file(sb).contains("blacklist = [\"Alex\"]"));
        run("/popupemotes serverblacklist clear");
        assertTrue(file(sb).contains("blacklist = []"));
        assertTrue(use("Alex").contains("EmoteUsed"));
    }

    @Test
    void serverBlacklistByUuid() {
        run("/popupemotes serverblacklist add " + player("Alex").m_20149_());
        assertFalse(use("Alex").contains("EmoteUsed"));
        // Blocking Alex by UUID leaves Dev unaffected: Dev's packet reaches Alex's outbox carrying
        // Dev's UUID.
        assertTrue(use("Dev").contains("EmoteUsedToClientPacket emoteId=pop_up_emotes:textures/emotes/a_emote1.png userUUID=" + player("Dev").m_20149_()));
        run("/popupemotes serverblacklist clear");
    }

    @Test
    void moderatorPermission() {
        String show = "as Alex /popupemotes serverblacklist show";
        // Op level 3 meets the default requirement of 3. A requirement of 4 hides the command, and
        // 0 lets a non-op use it.
        run("op Alex 3");
        assertTrue(run(show).contains("Server blacklist: "));
        ServerConfig.moderatorPermissionLevel.set(4);
        assertTrue(run(show).contains("Unknown command"));
        run("op Alex 0");
        ServerConfig.moderatorPermissionLevel.set(0);
        assertTrue(run(show).contains("Server blacklist: "));
        // A source built without a player fails even at level 4, so show needs a player.
        assertThrows(CommandSyntaxException.class, () -> server.getCommands()
                .execute("popupemotes serverblacklist show", new CommandSourceStack(null, server, 4)));
        // Restores the default of 3 so that other tests see the usual requirement.
        ServerConfig.moderatorPermissionLevel.set(3);
    }
}
