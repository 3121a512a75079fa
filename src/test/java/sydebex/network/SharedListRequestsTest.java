/*
 * Checks the shared-list and shared-by-list requests, and the two kinds of unshare request. The
 * static setup makes the shares run both ways: Alex shares with Bob, and Bob marks a chest and
 * shares it with Alex. The list request leaves Bob in both of the client's lists. An owner's
 * unshare empties Alex's shared players and tells Bob. A target's unshare empties the owners
 * sharing with Alex, sends Bob an empty shared list and clears the client's shared-by list.
 */
package sydebex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

import sydebex.GameTestSupport;
import sydebex.SharedShulkerRegistry;
import sydebex.ShulkerVerifierClient;

// Job 9: shared list and shared-by list requests, an owner's unshare request and a target's unshare request
class SharedListRequestsTest {
    private static final GameTestSupport GAME = new GameTestSupport();
    /**
     * This is Minecraft's offline-mode UUID scheme, a name-based UUID of "OfflinePlayer:" plus the
     * name, so it matches the UUID that the joined Bob receives.
     */
    private static final UUID BOB = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes());

    static {
        // Sharing happens before the chest exists; the chest is then marked by Bob's contents
        // request and shared with Alex.
        GAME.run("join Bob", "/container share Bob", "setblock 9 64 0 minecraft:chest");
        GAME.requestContents("Bob", new BlockPos(9, 64, 0));
        GAME.run("as Bob /container share Alex", "tick");
    }

    @Test
    void listsWhoSharesWithWhom() {
        ShulkerClientNetworking.requestSharedList();
        ShulkerClientNetworking.requestSharedByList();
        // Both requests are sent from the client first, and two ticks then let the server answer
        // both.
        GAME.run("tick 2");

        assertEquals(List.of(new ShulkerVerifierClient.SharedPlayer(BOB, "Bob", true)), ShulkerVerifierClient.getSharedPlayers());
        assertEquals(List.of(new ShulkerVerifierClient.SharedPlayer(BOB, "Bob", true)), ShulkerVerifierClient.getSharedByPlayers());
    }

    @Test
    void unshareRequestsFromOwnerAndTarget() {
        UUID alex = GAME.player("Alex").getUUID();
        // The owner's request (Alex) ends Alex's share with Bob.
        ShulkerClientNetworking.requestUnshare(BOB);
        String out = GAME.run("tick 2");
        assertTrue(SharedShulkerRegistry.getSharedPlayers(alex).isEmpty());
        assertTrue(out.contains("[chat Bob] Alex unshared containers with you"));

        // The target's request ends the share Bob made with Alex, so the owner (Bob) receives the
        // list update.
        ShulkerClientNetworking.requestTargetUnshare(BOB);
        out = GAME.run("tick 2");
        assertTrue(SharedShulkerRegistry.getOwnersSharingWith(alex).isEmpty());
        assertTrue(out.contains("[packet Bob] ShulkerSharedListPayload[entries=[]]"), "the owner learns the share ended");
        assertTrue(ShulkerVerifierClient.getSharedByPlayers().isEmpty());
    }
}
