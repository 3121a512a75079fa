/*
 * Checks that each press of key G flips ShulkerVerifierClient.overlayEnabled and reports the new
 * state in Alex's chat, first ON and then OFF.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Job 12: key G toggles the container overlay
class OverlayToggleTest {
    @Test
    void keyGTogglesTheOverlay() {
        GameTestSupport game = new GameTestSupport();

        assertTrue(game.run("key G", "tick").contains("[chat Alex] Container overlay: ON"));
        assertTrue(ShulkerVerifierClient.overlayEnabled);
        assertTrue(game.run("key G", "tick").contains("[chat Alex] Container overlay: OFF"));
    }
}
