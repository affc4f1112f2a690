package io.github.valtetor.popupemotes;

/**
 * Console logging with a fixed prefix. Debug lines are printed only when the system property
 * pop_up_emotes.debug is "true"; info, warn and error are always printed.
 */
public class DebugLogger {
    private static final String PREFIX = "[Pop-up Emotes] ";

    public static boolean isDebugEnabled() {
        return Boolean.getBoolean("pop_up_emotes.debug");
    }

    public static void debug(String message) {
        if (isDebugEnabled()) {
            System.out.println(PREFIX + "[DEBUG] " + message);
        }
    }

    public static void info(String message) {
        System.out.println(PREFIX + message);
    }

    public static void warn(String message) {
        System.err.println(PREFIX + "[WARN] " + message);
    }

    public static void error(String message) {
        System.err.println(PREFIX + "[ERROR] " + message);
    }

    public static void error(String message, Throwable throwable) {
        error(message);
        throwable.printStackTrace();
    }
}
