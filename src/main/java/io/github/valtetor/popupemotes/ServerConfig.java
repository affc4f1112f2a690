/*
 * Builds the server ForgeConfigSpec once in the static initializer. Whenever Forge loads or
 * reloads that spec, onLoad copies the pack size and emote count limits into
 * ServerEmotePacksManager and the per-tick packet limits into ServerEmoteChunkScheduler. Other
 * code reads the public value handles directly, for example the moderator permission level used by
 * the command check. getEmoteMode folds the three pack toggles into a single
 * EmotePackModeToClientPacket mode constant.
 */
package io.github.valtetor.popupemotes;

import io.github.valtetor.popupemotes.network.stc.EmotePackModeToClientPacket;
import io.github.valtetor.popupemotes.server.ServerEmoteChunkScheduler;
import io.github.valtetor.popupemotes.server.ServerEmotePacksManager;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Every define must run before build() at the end of the static block. Keys land under the "misc"
 * or "data" section given by the surrounding push/pop. Registered on the mod bus, where Forge posts
 * ModConfigEvent when the server loads or reloads this spec.
 */
@Mod.EventBusSubscriber(modid = "pop_up_emotes", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ServerConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * SPEC stays null until build() runs, and onLoad matches events against it by reference.
     */
    public static ForgeConfigSpec SPEC;

    public static ForgeConfigSpec.BooleanValue allowCustomPacks;

    /**
     * These two toggles are private, so only getEmoteMode reads them.
     */
    private static final ForgeConfigSpec.BooleanValue allowImagePacks;
    private static final ForgeConfigSpec.BooleanValue allowUrlPacks;

    public static ForgeConfigSpec.IntValue maxEmoteAmount;

    public static ForgeConfigSpec.IntValue maxPackSizeMB;

    public static ForgeConfigSpec.BooleanValue lowNetworkUsage;

    public static ForgeConfigSpec.IntValue maxPacketsPerTick;
    public static ForgeConfigSpec.IntValue maxPacketsPerTickPerPlayer;

    public static ForgeConfigSpec.BooleanValue disableSystemMessages;

    /**
     * The popupemotes command check passes this level to src.m_6761_, as an alternative to
     * Permissions.hasModeratorPermission.
     */
    public static ForgeConfigSpec.IntValue moderatorPermissionLevel;

    static {
        BUILDER.comment("Pop-up Emotes Server Config");

        { //misc
            BUILDER.push("misc");

            moderatorPermissionLevel = BUILDER.comment("Minimal permission lever required for player to be a moderator. 0 - All players, 3 - Admin, 4 - OP")
                    .defineInRange("moderatorPermissionLevel", 3, 0, 4);

            BUILDER.pop();
        }

        { //data
            BUILDER.push("data");

            BUILDER.comment("Allow clients to upload their custom emote packs.");
            allowCustomPacks = BUILDER.define("allowCustomPacks", true);

            BUILDER.comment("Allow clients to send their emotes as url links. Takes priority over 'allowImagePacks'.");
            allowUrlPacks = BUILDER.define("allowUrlPacks", true);

            BUILDER.comment("Ignored if allowUrlPacks is true." +
                    "Allow clients to send their custom emotes as images (from pop_emote_pack) to the server.");
            allowImagePacks = BUILDER.define("allowImagePacks", false);

            BUILDER.comment("The maximum received per-player emote amount.");
            maxEmoteAmount = BUILDER.defineInRange("maxEmoteAmount", 64, 8, 128);

            BUILDER.comment("The maximum received per-player emote pack size, measured in megabytes.");
            maxPackSizeMB = BUILDER.defineInRange("maxPackSizeMB", 128, 1, 256);

            BUILDER.comment("* Only for when the game server accepts emotes as images (not urls) *\n" +
                    "Limits max bandwidth used when sending/receiving emotes to ~640 KB/sec.");
            lowNetworkUsage = BUILDER.define("lowNetworkUsage", false);

            maxPacketsPerTick = BUILDER
                    .comment(" * Only for when the game server accepts emotes as images (not urls) *\n" +
                            "Custom limit for emote pack chunk packets sent per tick.\n" +
                            "Default: 4 packets per tick (~2.5MB/sec).")
                    .defineInRange("maxPacketsPerTick", 4, 1, 16);

            maxPacketsPerTickPerPlayer = BUILDER
                    .comment(" * Only for when the game server accepts emotes as images (not urls) *\n" +
                            "*Per Player* Custom limit for emote pack chunk packets sent per tick.\n" +
                            "Default: 2 packets per tick (~1.2MB/sec).")
                    .defineInRange("maxPacketsPerTickPerPlayer", 2, 1, 16);

            BUILDER.comment("If true, disables warnings that being sent to players when their emote pack is too large or if server disallows custom packs.");
            disableSystemMessages = BUILDER.define("disableSystemMessages", false);


            BUILDER.pop();

        }

        SPEC = BUILDER.build();
    }

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Unloading is skipped, so the manager and scheduler keep their last values while the
        // config goes away.
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }

        // ModConfigEvent on this mod bus also arrives for this mod's other specs, such as
        // ClientBlacklistConfig.SPEC. This check makes sure only the server spec updates these
        // limits.
        if (event.getConfig().getSpec() == SPEC) {
            // Example: the default of 128 gives 128 * 1024 * 1024 = 134217728 bytes. The cap of
            // 256 gives 268435456, which still fits in an int, so the int multiplication cannot
            // overflow.
            ServerEmotePacksManager.MAX_PACK_SIZE_BYTES = maxPackSizeMB.get() * 1024 * 1024;
            ServerEmotePacksManager.MAX_PACK_EMOTE_AMOUNT = maxEmoteAmount.get();

            // lowNetworkUsage overrides both packet limits and pins them to 1.
            if (lowNetworkUsage.get()) {
                ServerEmoteChunkScheduler.maxPacketsPerTick = 1;
                ServerEmoteChunkScheduler.maxPacketsPerTickPerPlayer = 1;
            } else {
                // With lowNetworkUsage off, the configured limits are copied as they are, each
                // between 1 and 16 with defaults of 4 and 2.
                ServerEmoteChunkScheduler.maxPacketsPerTick = maxPacketsPerTick.get();
                ServerEmoteChunkScheduler.maxPacketsPerTickPerPlayer = maxPacketsPerTickPerPlayer.get();
            }
        }
    }

    /**
     * The checks run in priority order. allowCustomPacks set to false disables everything, then
     * allowUrlPacks wins over allowImagePacks, and the result is MODE_DISABLED only when both are
     * off. Example: custom true, url false, image true gives MODE_IMAGES_ONLY.
     */
    public static int getEmoteMode() { //just usability, allowImagePacks in config is not used when allowUrlPacks=true
        if (!allowCustomPacks.get()) return EmotePackModeToClientPacket.MODE_DISABLED;
        if (allowUrlPacks.get() && allowImagePacks.get()) return EmotePackModeToClientPacket.MODE_URLS_ONLY;
        if (allowUrlPacks.get()) return EmotePackModeToClientPacket.MODE_URLS_ONLY;
        if (allowImagePacks.get()) return EmotePackModeToClientPacket.MODE_IMAGES_ONLY;
        return EmotePackModeToClientPacket.MODE_DISABLED;
    }

}
