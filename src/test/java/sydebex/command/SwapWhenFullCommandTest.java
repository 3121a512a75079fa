/*
 * Checks /container swapwhenfull: with no argument it reports the current value, which is ON in a
 * fresh game, and false switches it to OFF; a word that is not true or false fails with the
 * boolean argument's "Invalid boolean" parse error.
 */
package sydebex.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import sydebex.GameTestSupport;

// Job 5: /container swapwhenfull [true|false]
class SwapWhenFullCommandTest {
    @Test
    void showsAndSetsTheSetting() {
        GameTestSupport game = new GameTestSupport();

        String out = game.run("/container swapwhenfull", "/container swapwhenfull false", "/container swapwhenfull");
        assertTrue(out.contains("[chat Alex] Your swapWhenFull is ON"));
        assertTrue(out.contains("[chat Alex] Your swapWhenFull was set to OFF"));
        assertTrue(out.contains("[chat Alex] Your swapWhenFull is OFF"));
        assertTrue(game.run("/container swapwhenfull maybe").contains("[error Alex] Invalid boolean"));
    }
}
