// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package com.mojang.brigadier.exceptions;

/** An unknown, incomplete or refused command, or an argument that does not parse. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
