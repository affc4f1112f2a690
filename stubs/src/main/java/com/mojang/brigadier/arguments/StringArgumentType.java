// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Only the single-word kind: letters, digits and {@code _ . + -}. */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        if (!token.matches("[A-Za-z0-9_.+-]+")) {
            throw new CommandSyntaxException("Invalid word: '" + token + "'");
        }
        return token;
    }
}
