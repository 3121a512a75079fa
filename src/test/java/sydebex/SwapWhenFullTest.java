/*
 * Checks withdrawing into a full inventory from the shulker box at SOURCE, which holds 128 stone
 * and is reachable by Bob, Carol and later Dave. The result printed by the server shows whether a
 * stack was swapped back into the box or why the withdraw was refused. Setup runs once for the
 * class, so stone taken in one test is gone for the next.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Items;

// Job 4: with a full inventory a replaceable block stack goes back to the source and the withdrawn items take its slot
class SwapWhenFullTest {
    private static final GameTestSupport GAME = new GameTestSupport();
    private static final BlockPos SOURCE = new BlockPos(2, 64, 0);

    static {
        // Bob marks the box by requesting its contents, then shares it with Carol.
        GAME.run("join Bob", "join Carol", "setblock 2 64 0 minecraft:shulker_box", "put 2 64 0 minecraft:stone 128");
        GAME.requestContents("Bob", SOURCE);
        GAME.run("as Bob /container share Carol");
    }

    @Test
    void swapsAReplaceableStackIntoTheSource() {
        // 2304 dirt is 36 stacks of 64, exactly filling the 36 main inventory slots.
        GAME.run("give Bob minecraft:dirt 2304");
        assertTrue(GAME.withdraw("Bob", SOURCE, "minecraft:stone", 64).contains("result=SUCCESS_SWAPPED"));

        Inventory inventory = GAME.player("Bob").getInventory();
        assertTrue(inventory.getItem(inventory.getSelectedSlot()).is(Items.STONE), "the selected dirt stack was swapped out");
        // The swapped-out stack of 64 dirt ends up in the box.
        assertTrue(GAME.run("contents 2 64 0").contains("=64 minecraft:dirt"));
    }

    @Test
    void refusesWhenSwapIsDisabled() {
        GAME.run("give Carol minecraft:dirt 2304", "as Carol /container swapwhenfull false");
        assertTrue(GAME.withdraw("Carol", SOURCE, "minecraft:stone", 1).contains("result=FAIL_SWAP_DISABLED"));
        // The flag is set back so the setting does not carry into later tests on the shared game.
        GAME.run("as Carol /container swapwhenfull true");
    }

    // Tools, armour, shulker boxes, ender chests and the shulkerverifier:non_replaceable tag (glass, in the
    // tests' data) are never given away
    @Test
    void neverSwapsProtectedStacks() {
        GAME.run("join Dave", "as Bob /container share Dave");
        String[] kinds = {"minecraft:diamond_sword", "minecraft:iron_helmet", "minecraft:red_shulker_box", "minecraft:ender_chest 64", "minecraft:glass 64", "minecraft:bow"};
        // Cycling six protected kinds over all 36 slots fills every slot. Unstackable items such
        // as the sword take a slot each, and the 64-counts fill theirs.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            GAME.run("give Dave " + kinds[slot % kinds.length]);
        }
        assertTrue(GAME.withdraw("Dave", SOURCE, "minecraft:stone", 1).contains("result=FAIL_NO_REPLACEABLE_SLOT"));
    }
}
