/*
 * Checks /container unshare after Alex has marked a shulker box and shared with Bob. Unsharing
 * sends chat to both players and an unshare packet for the box to Bob, and removes Bob's access in
 * SharedShulkerRegistry. Naming oneself is refused with its own message.
 */
package sydebex.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

import sydebex.GameTestSupport;
import sydebex.SharedShulkerRegistry;

// Job 7: /container unshare <player>
class UnshareCommandTest {
    @Test
    void endsTheShareAndUnmarksForTheTarget() {
        GameTestSupport game = new GameTestSupport();
        BlockPos pos = new BlockPos(2, 64, 0);
        game.run("join Bob", "setblock 2 64 0 minecraft:shulker_box");
        game.requestContents("Alex", pos);
        game.run("/container share Bob");

        String out = game.run("/container unshare Bob");
        assertTrue(out.contains("[chat Alex] Unshared your containers with Bob"));
        assertTrue(out.contains("[chat Bob] Alex unshared containers with you"));
        assertTrue(out.contains("[packet Bob] ShulkerUnsharePayload[pos=" + pos));
        assertFalse(SharedShulkerRegistry.playerHasAccess(game.player("Bob").getUUID(), GameTestSupport.key(pos)));
        // This runs after the real unshare, so it shows that the self-check does not depend on an
        // existing share.
        assertTrue(game.run("/container unshare Alex").contains("[chat Alex] You cannot unshare yourself"));
    }
}
