/*
 * Checks how shares from another player show on the local client (Alex). Bob marks a red shulker
 * box and a chest, then shares with Alex. After one tick the client has the box as a shared mark
 * with its red colour and the chest as a shared chest mark. Bob's unshare removes both marks
 * again.
 */
package sydebex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;

import sydebex.GameTestSupport;
import sydebex.ShulkerVerifierClient;

// Job 17: shares and unshares from the server add and remove shared marks on the client
class ClientSharedMarksTest {
    @Test
    void sharedMarksComeAndGo() {
        GameTestSupport game = new GameTestSupport();
        BlockPos box = new BlockPos(2, 64, 0);
        BlockPos chest = new BlockPos(4, 64, 0);
        // The box is placed red, so that getMarkedShulkerColor can show that the colour reaches
        // the client through the share.
        game.run("join Bob", "setblock 2 64 0 minecraft:red_shulker_box west", "setblock 4 64 0 minecraft:chest");
        game.requestContents("Bob", box);
        game.requestContents("Bob", chest);

        // The command is issued as Bob, so Alex's client learns of the marks only through the
        // packets the server sends it.
        game.run("as Bob /container share Alex", "tick");
        assertTrue(ShulkerVerifierClient.isSharedMarked(box));
        assertEquals(DyeColor.RED, ShulkerVerifierClient.getMarkedShulkerColor(box));
        assertTrue(ShulkerVerifierClient.isSharedMarkedChest(chest));

        game.run("as Bob /container unshare Alex", "tick");
        assertFalse(ShulkerVerifierClient.isSharedMarked(box));
        assertFalse(ShulkerVerifierClient.isSharedMarkedChest(chest));
    }
}
