package sydebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Job 18: Easy Place state changes are logged; a right click with Easy Place on reports the ghost block, or asks
// once to enable "Highlight block in inventory"
class EasyPlaceTest {
    private static final String ASK_HIGHLIGHT = "Enable Litematica: Highlight block in inventory";

    @Test
    void easyPlaceStateAndGhostBlock() {
        GameTestSupport game = new GameTestSupport();
        assertTrue(game.run("tick").contains("Easy Place detected: OFF"));
        assertTrue(game.run("litematica easyplace on", "tick").contains("Easy Place detected: ON"));

        // Two right clicks on a schematic block with highlight off: asked once (clicks 11 ticks apart, past the cooldown)
        String withoutHighlight = game.run("schematic 1 0 0 stone", "look 1 0 0", "tick", "use 1 0 0 up", "tick 10", "use 1 0 0 up");
        // A split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences even at the end of the text. For example, one occurrence gives two pieces.
        assertEquals(1, withoutHighlight.split(ASK_HIGHLIGHT, -1).length - 1, withoutHighlight);

        // With highlight on, the same click reports the ghost block instead of asking.
        assertTrue(game.run("litematica highlight on", "tick 10", "use 1 0 0 up").contains("[chat Alex] Ghost block: minecraft:stone"));
        assertTrue(game.run("litematica easyplace off", "tick").contains("Easy Place detected: OFF"));
    }
}
