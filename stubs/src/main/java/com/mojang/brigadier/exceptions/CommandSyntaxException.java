// Stand-in for Mojang Brigadier's CommandSyntaxException: a command input that cannot be parsed or run.
// With an input and cursor, the message gets a second line pointing at the place, as the game's chat shows it.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private static final long serialVersionUID = 1L;
    private static final int CONTEXT_CHARS = 10;

    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null) {
            return super.getMessage();
        }
        int at = Math.min(Math.max(cursor, 0), input.length());
        // Brigadier joins with " at position N: " here and shows no input past the cursor.
        return super.getMessage() + "\n" + (at > CONTEXT_CHARS ? "..." : "")
            + input.substring(Math.max(0, at - CONTEXT_CHARS), at) + input.substring(at) + "<--[HERE]";
    }
}
