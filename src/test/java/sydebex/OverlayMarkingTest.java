/*
 * Checks the client overlay's marking, with the overlay switched on by key G in the static setup.
 * Placing a red shulker box and a chest marks both in ShulkerVerifierClient and the registry and
 * caches their contents. A trapped chest stays unmarked. The tick refreshes cached contents and
 * drops marks whose block is gone, but keeps a mark sent for another dimension. Both tests share
 * the game and the items given.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

import sydebex.litematica.ShulkerContentCache;
import sydebex.network.ShulkerSharePayload;

// Job 13: with the overlay on, placing a shulker box or a chest marks it and fetches its contents; breaking unmarks it
class OverlayMarkingTest {
    private static final GameTestSupport GAME = new GameTestSupport();

    static {
        // Hotbar slots follow the give order: 0 red shulker box, 1 chest, 2 trapped chest, 3
        // shulker box. The select commands in the tests rely on this order.
        GAME.run("tp 4 64 0", "key G", "tick", "give Alex minecraft:red_shulker_box", "give Alex minecraft:chest", "give Alex minecraft:trapped_chest",
                "give Alex minecraft:shulker_box");
    }

    @Test
    void placingMarksAndBreakingUnmarks() {
        BlockPos box = new BlockPos(1, 64, 0);
        BlockPos chest = new BlockPos(3, 64, 0);
        // Each use clicks the top face of the block below, so the container lands one block
        // higher, at y 64.
        GAME.run("select 0", "use 1 63 0 up", "select 1", "use 3 63 0 up", "select 2", "use 5 63 0 up", "tick 2");

        assertTrue(ShulkerVerifierClient.markedShulkers.contains(box));
        assertEquals(DyeColor.RED, ShulkerVerifierClient.getMarkedShulkerColor(box));
        assertTrue(ShulkerVerifierClient.isMarkedChest(chest));
        assertFalse(ShulkerVerifierClient.isMarkedChest(new BlockPos(5, 64, 0)), "trapped chests are not marked");
        assertTrue(ShulkerContentCache.hasCachedData(box) && ShulkerContentCache.hasCachedData(chest));
        assertEquals(GAME.player("Alex").getUUID(), SharedShulkerRegistry.ownerFor(GameTestSupport.key(box)));

        GAME.run("break 1 64 0");
        assertFalse(ShulkerVerifierClient.markedShulkers.contains(box));
    }

    @Test
    void theTickRefreshesContentsAndDropsVanishedMarks() {
        BlockPos box = new BlockPos(7, 64, 0);
        // The dirt is put in after marking, and after 40 ticks the cache shows its 9 items in slot
        // 0.
        GAME.run("select 3", "use 7 63 0 up", "tick 2", "put 7 64 0 minecraft:dirt 9", "tick 40");
        assertEquals(9, ShulkerContentCache.getCachedStacks(box, 27).get(0).getCount(), "contents refreshed");

        GAME.run("setblock 7 64 0 minecraft:air", "tick");
        assertFalse(ShulkerVerifierClient.markedShulkers.contains(box));

        // A mark in another dimension is not checked against the blocks of this one
        BlockPos netherBox = new BlockPos(6, 64, 2);
        // The share is sent straight from the server for a nether position, with Bob named as
        // owner.
        ServerPlayNetworking.send(GAME.player("Alex"), new ShulkerSharePayload(netherBox, Level.NETHER.identifier(), "Bob",
                GAME.player("Alex").getUUID(), null, SharedShulkerRegistry.TYPE_SHULKER, null));
        GAME.run("tick 2");
        // The nether mark is not checked against the overworld, so it survives the tick even
        // though no box stands there.
        assertTrue(ShulkerVerifierClient.markedShulkers.contains(netherBox));
    }
}
