/*
 * Drives a withdraw request through a running game and checks the outcome. It checks a success
 * that moves 16 of 40 stone into the selected hotbar slot, and three failure results:
 * FAIL_NO_ACCESS, FAIL_SOURCE_EMPTY and FAIL_CHUNK_NOT_LOADED. All four tests share one static
 * game, in which Bob joins once before any test runs. Each test works at its own x position (2, 3,
 * 4 or 4000), so blocks placed by one test are not at the positions another test uses.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

import sydebex.network.ShulkerClientNetworking;

// Job 3: a withdraw request moves the item from a marked container into the player's inventory
class WithdrawTest {
    /**
     * Static, so the world, the marks and the joined players persist from one test method to the
     * next.
     */
    private static final GameTestSupport GAME = new GameTestSupport();

    static {
        GAME.run("join Bob");
    }

    @Test
    void withdrawsFromAMarkedShulkerBox() {
        BlockPos pos = new BlockPos(2, 64, 0);
        GAME.run("tp 2 64 1", "setblock 2 64 0 minecraft:shulker_box", "put 2 64 0 minecraft:stone 40");
        // The contents request from Alex's client is what makes the box a marked source for Alex;
        // failsWithoutAccess shows the same request made for another player, which then blocks
        // Bob.
        ShulkerClientNetworking.requestContents(pos);
        GAME.run("tick 2");
        // The assertion checks only the boolean that requestWithdraw returns; the moved items are
        // checked after the server has ticked.
        assertTrue(ShulkerClientNetworking.requestWithdraw(pos, Identifier.parse("minecraft:stone"), 16));
        GAME.run("tick 2");

        Inventory inventory = GAME.player("Alex").getInventory();
        // Worked numbers: 40 stone were put in and 16 withdrawn, so the held stack shows 16 and
        // slot 0 of the box keeps 40 - 16 = 24.
        assertEquals("16 minecraft:stone", inventory.getItem(inventory.getSelectedSlot()).toString());
        assertTrue(GAME.run("contents 2 64 0").contains("contents 2, 64, 0: 0=24 minecraft:stone"));
    }

    @Test
    void failsWithoutAccess() {
        GAME.run("setblock 3 64 0 minecraft:shulker_box", "put 3 64 0 minecraft:stone 5");
        GAME.requestContents("Alex", new BlockPos(3, 64, 0));
        // Alex's contents request marks the box, so Bob, who has no share from Alex here, is
        // refused.
        assertTrue(GAME.withdraw("Bob", new BlockPos(3, 64, 0), "minecraft:stone", 5).contains("result=FAIL_NO_ACCESS"));

        GAME.run("setblock 3 64 2 minecraft:chest", "put 3 64 2 minecraft:stone 5");
        GAME.requestContents("Alex", new BlockPos(3, 64, 2));
        assertTrue(GAME.withdraw("Bob", new BlockPos(3, 64, 2), "minecraft:stone", 5).contains("result=FAIL_NO_ACCESS"), "a chest too");
    }

    @Test
    void failsWhenTheSourceLacksTheItem() {
        GAME.run("setblock 4 64 0 minecraft:shulker_box");
        GAME.requestContents("Bob", new BlockPos(4, 64, 0));
        assertTrue(GAME.withdraw("Bob", new BlockPos(4, 64, 0), "minecraft:stone", 5).contains("result=FAIL_SOURCE_EMPTY"));
        // One block above the empty box there is no container at all, and this gives the same
        // result code as the empty box.
        assertTrue(GAME.withdraw("Bob", new BlockPos(4, 65, 0), "minecraft:stone", 5).contains("result=FAIL_SOURCE_EMPTY"), "no container there");
    }

    @Test
    void failsWhenTheChunkIsNotLoaded() {
        // x = 4000 lies far outside the area the test world has loaded around the players.
        assertTrue(GAME.withdraw("Bob", new BlockPos(4000, 64, 0), "minecraft:stone", 5).contains("result=FAIL_CHUNK_NOT_LOADED"));
    }
}
