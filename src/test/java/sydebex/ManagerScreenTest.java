package sydebex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.gui.components.Button;

// Job 15: the manager screen (KP_9) shows the marked containers, their tooltips, a detail view with the contents
// the server sends, and goes back to the grid with ESC and with Close
class ManagerScreenTest {
    @TempDir
    Path dir;

    @Test
    void showsMarkedContainersTooltipAndContents() {
        GameTestSupport game = new GameTestSupport();
        // Key G turns the overlay on so placed containers get marked. The red box is in hotbar
        // slot 0 and the chest in slot 1, both placed on top of y 64 and so landing at y 65.
        game.run("tp 2 64 1", "key G", "tick", "give Alex minecraft:red_shulker_box 1", "give Alex minecraft:chest 1",
                "select 0", "use 0 64 2 up", "select 1", "use 3 64 2 up",
                "put 0 65 2 minecraft:diamond 5", "put 3 65 2 minecraft:stick 3", "tick 5");

        // At GUI scale 2 the first icon covers 48..112 x 66..130, the second 128..192
        String grid = game.run("key KP_9", "tick", "mouse 80 100", "screenshot " + dir.resolve("grid.png"));
        // "Marked: 2" counts both placed containers.
        assertTrue(grid.contains("\"EasyPlace Container Supply\", \"Page 1 / 1  |  Marked: 2\""), grid);
        assertTrue(grid.contains("\"Shulker - red #1\", \"Position: 0, 65, 2\""), grid);

        // The click opens the first icon's detail view, and the ticks let the server's contents
        // arrive.
        String shulker = game.run("click 80 100", "tick 3", "screenshot " + dir.resolve("shulker.png"));
        assertTrue(shulker.contains("\"Contents\", \"minecraft:diamond\", \"5\""), shulker);

        // From a detail view, ESC returns to the grid instead of closing the screen; "Shared With"
        // is a grid button.
        String back = game.run("key ESCAPE", "screenshot " + dir.resolve("back.png"));
        assertTrue(back.contains("\"Shared With\""), back);
        assertFalse(back.contains("minecraft:diamond"), back);

        // x 160 lies inside the second icon's 128..192.
        String chest = game.run("click 160 100", "tick 3", "screenshot " + dir.resolve("chest.png"));
        assertTrue(chest.contains("\"minecraft:stick\", \"3\""), chest);

        String closed = game.run(clickOn(game, "Close"), "screenshot " + dir.resolve("closed.png"));
        assertTrue(closed.contains("\"Shared With\""), closed);
        assertFalse(closed.contains("minecraft:stick"), closed);

        // From the grid, ESC closes the screen.
        assertTrue(game.run("key ESCAPE", "screenshot " + dir.resolve("none.png")).contains(": (no screen)"));
    }

    // A click on the middle of the open screen's visible button with that label
    static String clickOn(GameTestSupport game, String label) {
        // Hidden buttons are skipped, and orElseThrow fails the test when no visible button has
        // the label. Integer division gives the centre, so a 20-high button at y 30 is clicked at
        // y 40.
        Button button = game.console.minecraft().screen().buttons().stream()
                .filter(b -> b.visible && b.getMessage().getString().equals(label)).findFirst().orElseThrow();
        return "click " + (button.getX() + button.getWidth() / 2) + " " + (button.getY() + button.getHeight() / 2);
    }
}
