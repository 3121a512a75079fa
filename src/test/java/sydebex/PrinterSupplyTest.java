package sydebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

// Job 19: a printer guide that lacks its block gets it withdrawn from a marked container, the printer pauses while
// the withdraw is pending, then places the block; a nearer block that no marked container holds is passed by and
// not placed
class PrinterSupplyTest {
    @Test
    void printerGetsMissingBlocksFromAMarkedShulkerBox() {
        GameTestSupport game = new GameTestSupport();
        Level level = game.console.minecraft().level;
        // The box is placed on 3 -1 0, so it sits at 3 0 0 holding 70 stone. The 12 ticks let it
        // be marked and cached before the printer starts. Cobblestone at -1 0 0 is held by no
        // container.
        game.run("tick 20", "key G", "tick", "give Alex shulker_box", "use 3 -1 0 up", "put 3 0 0 stone 70", "tick 12",
                "schematic -1 0 0 cobblestone", "schematic 1 0 0 stone", "schematic 1 0 1 stone", "printer on");

        String firstTick = game.run("tick");
        // On the first tick the withdraw is still pending, so nothing is placed yet.
        assertTrue(firstTick.contains("[printer-debug] queue pause-busy"), firstTick);
        assertEquals(Blocks.AIR, level.getBlockState(new BlockPos(1, 0, 0)).getBlock());

        String later = game.run("tick 60", "contents 3 0 0", "inventory");
        assertEquals(Blocks.STONE, level.getBlockState(new BlockPos(1, 0, 0)).getBlock());
        assertEquals(Blocks.STONE, level.getBlockState(new BlockPos(1, 0, 1)).getBlock());
        // The numbers follow from 70 - 64 withdrawn = 6 left, and 64 - 2 placed = 62 in hand.
        assertTrue(later.contains("contents 3, 0, 0: 1=6 minecraft:stone"), later);
        assertTrue(later.contains("Alex inventory (selected 0): 0=62 minecraft:stone"), later);
        // No marked container holds cobblestone
        assertTrue(later.contains("request failed-no-source candidates=[minecraft:cobblestone x64]"), later);
        assertEquals(Blocks.AIR, level.getBlockState(new BlockPos(-1, 0, 0)).getBlock());
    }
}
