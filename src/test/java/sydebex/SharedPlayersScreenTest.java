package sydebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Job 16: "Shared With" lists the players shared with, online, with a remove mark that unshares on the server;
// empty lists say so; "Sharing With Me" too; Close goes back to the manager screen
class SharedPlayersScreenTest {
    @TempDir
    Path dir;

    @Test
    void listsRemovesAndGoesBack() {
        GameTestSupport game = new GameTestSupport();
        UUID alex = game.player("Alex").getUUID();
        // Alex shares with Bob before opening the manager, and the ticks let the share reach the
        // client.
        game.run("join Bob", "/container share Bob", "tick 3", "key KP_9", "tick");

        String shared = game.run(ManagerScreenTest.clickOn(game, "Shared With"), "tick 3",
                "screenshot " + dir.resolve("shared.png"));
        assertTrue(shared.contains("\"Shared With\", \"Bob\", \"Online\", \"\u2716\""), shared);

        // The remove mark follows the name: "Bob" is drawn at 44..62 x 38, the mark at 72
        String removed = game.run("click 74 42", "tick 3", "screenshot " + dir.resolve("removed.png"));
        // The click must end the share on the server, not just drop it from the list.
        assertTrue(SharedShulkerRegistry.getSharedPlayers(alex).isEmpty());
        assertTrue(removed.contains("\"No shared players\""), removed);

        String manager = game.run(ManagerScreenTest.clickOn(game, "Close"), "screenshot " + dir.resolve("manager.png"));
        assertTrue(manager.contains(": EasyPlace Container Supply;"), manager);

        String sharingWithMe = game.run(ManagerScreenTest.clickOn(game, "Sharing With Me"), "tick 3",
                "screenshot " + dir.resolve("sharing_with_me.png"));
        // Nobody shares with Alex, so this list says it is empty.
        assertTrue(sharingWithMe.contains("\"Sharing With Me\", \"No incoming shares\""), sharingWithMe);
    }
}
