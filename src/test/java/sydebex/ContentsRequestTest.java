/*
 * Checks, through one game shared by every test in the class, that a contents request sent by the
 * client's networking marks the container for Alex in SharedShulkerRegistry. The same request
 * fills ShulkerContentCache with the answered stacks, including 54 slots for a double chest. It
 * also checks the refusals. Bob's request for a chest out of his reach, with no share, gets no
 * contents packet and no mark. A position in an unloaded chunk is answered with 27 empty slots but
 * is not marked.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import sydebex.litematica.ShulkerContentCache;
import sydebex.network.ShulkerClientNetworking;
import sydebex.network.ShulkerContentsRequestPayload;

// Job 2: a contents request marks the container for the requesting player and answers its contents
class ContentsRequestTest {
    /**
     * Static, so the player, blocks and marks made in one test stay for the next; each test uses
     * its own positions.
     */
    private static final GameTestSupport GAME = new GameTestSupport();

    @Test
    void marksAShulkerBoxAndAnswersItsContents() {
        BlockPos pos = new BlockPos(2, 64, 0);
        GAME.run("tp 2 64 1", "setblock 2 64 0 minecraft:red_shulker_box", "put 2 64 0 minecraft:stone 40");
        assertTrue(ShulkerClientNetworking.requestContents(pos));
        // The request and its answer are handled during ticks, so the checks come only after
        // ticking.
        GAME.run("tick 2");

        assertEquals(GAME.player("Alex").getUUID(), SharedShulkerRegistry.ownerFor(GameTestSupport.key(pos)));
        // The 40 stone put into the box fit in one stack, so slot 0 alone holds them.
        assertEquals(40, ShulkerContentCache.getCachedStacks(pos, 27).get(0).getCount());
        assertEquals(DyeColor.RED, ShulkerVerifierClient.getMarkedShulkerColor(pos));
    }

    @Test
    void aDoubleChestAnswersBothHalves() {
        BlockPos pos = new BlockPos(5, 64, 3);
        // The chests placed at x 5 and x 6 join into a double chest. The dirt put in the x 6 half
        // still shows up in the 54-slot answer for x 5.
        GAME.run("tp 5 64 2", "give Alex minecraft:chest 2", "use 5 63 3 up", "use 6 63 3 up", "put 6 64 3 minecraft:dirt 1");
        assertTrue(ShulkerClientNetworking.requestContents(pos));
        GAME.run("tick 2");

        assertEquals(SharedShulkerRegistry.TYPE_CHEST, SharedShulkerRegistry.typeFor(GameTestSupport.key(pos)));
        assertEquals(54, ShulkerContentCache.getCachedSlotCount(pos));
        assertEquals(1, ShulkerContentCache.getCachedStacks(pos, 54).stream().filter(stack -> !stack.isEmpty()).count());
    }

    @Test
    void aContainerOutOfReachAndWithoutAccessIsNeitherAnsweredNorMarked() {
        BlockPos pos = new BlockPos(8, 64, 0);
        GAME.run("join Bob", "setblock 8 64 0 minecraft:chest", "put 8 64 0 minecraft:stone 3");
        GAME.sendFrom("Bob", new ShulkerContentsRequestPayload(pos, Level.OVERWORLD.identifier(), null));

        // Only one tick is run, and the output it prints is searched for a contents packet to Bob.
        assertFalse(GAME.run("tick").contains("[packet Bob] ShulkerContentsPayload"));
        assertNull(SharedShulkerRegistry.ownerFor(GameTestSupport.key(pos)));
    }

    @Test
    void anUnloadedChunkAnswersEmptySlotsAndMarksNothing() {
        BlockPos far = new BlockPos(4000, 64, 4000);
        assertTrue(ShulkerClientNetworking.requestContents(far));
        GAME.run("tick 2");

        // The unloaded position is still answered, with a shulker-sized 27 slots.
        assertEquals(27, ShulkerContentCache.getCachedSlotCount(far));
        assertTrue(ShulkerContentCache.getCachedStacks(far, 27).stream().allMatch(ItemStack::isEmpty));
        assertNull(SharedShulkerRegistry.ownerFor(GameTestSupport.key(far)));
    }
}
