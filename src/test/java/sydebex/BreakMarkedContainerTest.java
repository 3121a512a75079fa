package sydebex;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

// Job 10: breaking a marked container drops it from the registry and unmarks it on online targets
class BreakMarkedContainerTest {
    @Test
    void breakingUnmarksForTargets() {
        GameTestSupport game = new GameTestSupport();
        BlockPos pos = new BlockPos(2, 64, 0);
        // Alex shares before the box is marked, and the share still reaches it because shares
        // cover containers marked later.
        game.run("join Bob", "setblock 2 64 0 minecraft:shulker_box", "/container share Bob");
        game.requestContents("Alex", pos);

        String out = game.run("break 2 64 0");
        // The registry entry going away is not enough; online target Bob must also receive the
        // unshare packet.
        assertTrue(out.contains("[packet Bob] ShulkerUnsharePayload[pos=" + pos + ", dimension=minecraft:overworld]"));
        assertNull(SharedShulkerRegistry.ownerFor(GameTestSupport.key(pos)));
    }
}
