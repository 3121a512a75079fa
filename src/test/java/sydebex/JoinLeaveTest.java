/*
 * Checks what the server sends as players join and leave. On rejoining, Bob gets a share packet
 * for the chest he marked. When Carol leaves, Alex's client unmarks the box she shared, and the
 * registry lists no owner sharing with Alex.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

// Job 11: joining sends the player the marks it may use; leaving ends the leaver's shares and tells the others
class JoinLeaveTest {
    private static final GameTestSupport GAME = new GameTestSupport();

    @Test
    void joiningSendsTheMarksAPlayerMayUse() {
        BlockPos pos = new BlockPos(3, 64, 0);
        GAME.run("join Bob", "setblock 3 64 0 minecraft:chest");
        GAME.requestContents("Bob", pos);

        // Leaving and joining in one run captures the packet sent on the rejoin. The check stops
        // at ownerName, so later fields are not compared.
        String out = GAME.run("leave Bob", "join Bob");
        assertTrue(out.contains("[packet Bob] ShulkerSharePayload[pos=" + pos + ", dimension=minecraft:overworld, ownerName=Bob"));
    }

    @Test
    void leavingEndsTheLeaversShares() {
        BlockPos pos = new BlockPos(5, 64, 0);
        GAME.run("join Carol", "setblock 5 64 0 minecraft:shulker_box");
        GAME.requestContents("Carol", pos);
        // The command runs as Carol and shares her marked box with Alex.
        GAME.run("as Carol /container share Alex", "tick");
        assertTrue(ShulkerVerifierClient.isSharedMarked(pos));

        GAME.run("leave Carol", "tick");
        assertFalse(ShulkerVerifierClient.isSharedMarked(pos), "Alex's client unmarks Carol's box");
        assertTrue(SharedShulkerRegistry.getOwnersSharingWith(GAME.player("Alex").getUUID()).isEmpty());
    }
}
