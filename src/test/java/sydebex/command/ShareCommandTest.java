/*
 * Checks /container share. Once Alex has marked a chest, sharing with Bob sends chat to both
 * players and sends Bob a share packet naming the chest, its dimension and its owner. The registry
 * then grants Bob access to that position. The second test checks the refusals for an unknown
 * name, for the sender's own name, and for a command run from the server's console source.
 */
package sydebex.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

import sydebex.GameTestSupport;
import sydebex.SharedShulkerRegistry;

// Job 6: /container share <player>
class ShareCommandTest {
    /**
     * Shared by both tests; the refusal test needs nothing that the share test leaves behind.
     */
    private static final GameTestSupport GAME = new GameTestSupport();

    @Test
    void sharesMarkedContainersWithAnotherPlayer() {
        BlockPos pos = new BlockPos(2, 64, 0);
        GAME.run("join Bob", "setblock 2 64 0 minecraft:chest");
        GAME.requestContents("Alex", pos);

        String out = GAME.run("/container share Bob");
        assertTrue(out.contains("[chat Alex] Shared your containers with Bob"));
        assertTrue(out.contains("[chat Bob] Alex shared containers with you"));
        assertTrue(out.contains("[packet Bob] ShulkerSharePayload[pos=" + pos + ", dimension=minecraft:overworld, ownerName=Alex"));
        assertTrue(SharedShulkerRegistry.playerHasAccess(GAME.player("Bob").getUUID(), GameTestSupport.key(pos)));
    }

    @Test
    void refusesUnknownPlayersYourselfAndNonPlayers() {
        assertTrue(GAME.run("/container share Nobody").contains("[error Alex] Unknown player"));
        assertTrue(GAME.run("/container share Alex").contains("[chat Alex] You cannot share with yourself"));
        MinecraftServer server = GAME.console.server();
        // The server's own command source is not a player, so this reaches the check that only
        // players can share; the command is run without its leading slash.
        assertTrue(GameTestSupport.capture(() -> server.performCommand(server.createCommandSourceStack(), "container share Alex"))
                .contains("[Server] Only players can share containers"));
    }
}
