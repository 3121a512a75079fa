/*
 * Checks /container clear after Alex has shared with Bob and placed a red shulker box that Alex's
 * client marks. Clearing tells Alex it worked and sends Bob an unshare packet for the box. It also
 * removes the box's owner from SharedShulkerRegistry and drops the box from Alex's client marks. A
 * second clear then reports that nothing is left to clear.
 */
package sydebex.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

import sydebex.GameTestSupport;
import sydebex.ShulkerVerifierClient;
import sydebex.SharedShulkerRegistry;

// Job 8: /container clear
class ClearCommandTest {
    @Test
    void clearsTheOwnersMarksEverywhere() {
        GameTestSupport game = new GameTestSupport();
        BlockPos pos = new BlockPos(1, 64, 0);
        game.run("tp 1 64 1", "join Bob", "/container share Bob", "key G", "tick", "give Alex minecraft:red_shulker_box", "use 1 63 0 up", "tick 2");
        // The box must be marked first; otherwise the later assertFalse would pass without clear
        // having done anything.
        assertTrue(ShulkerVerifierClient.markedShulkers.contains(pos));

        String out = game.run("/container clear", "tick");
        assertTrue(out.contains("[chat Alex] Cleared all owned marked containers"));
        assertTrue(out.contains("[packet Bob] ShulkerUnsharePayload[pos=" + pos));
        assertNull(SharedShulkerRegistry.ownerFor(GameTestSupport.key(pos)));
        assertFalse(ShulkerVerifierClient.markedShulkers.contains(pos), "the owner's client unmarks it too");
        assertTrue(game.run("/container clear").contains("[chat Alex] No marked containers to clear"));
    }
}
