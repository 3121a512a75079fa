package sydebex.autowithdraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import sydebex.GameTestSupport;

// A rule the mixins add to Litematica Printer: a queued interact whose hand item no longer matches is dropped
class StaleInteractDroppedTest {
    @Test
    void anInteractWhoseHandItemNoLongerMatchesIsDropped() {
        GameTestSupport game = new GameTestSupport();
        Level level = game.console.minecraft().level;
        // Dirt in slot 0 (selected), stone in slot 1; the printer's prepare action swaps the stone into slot 0
        game.run("tick 40", "give Alex dirt 5", "give Alex stone 5", "schematic 1 0 0 stone", "printer on", "tick");

        // After the swap slot 1 holds the dirt, so selecting it puts dirt in hand where the queued
        // interact expects stone.
        String printed = game.run("select 1", "tick");
        assertTrue(printed.contains("queue drop-interact-stale expected=minecraft:stone x1 held=minecraft:dirt x5"), printed);
        assertEquals(Blocks.AIR, level.getBlockState(new BlockPos(1, 0, 0)).getBlock());

        // Only the stale action is dropped; on later ticks the printer still places the stone.
        game.run("tick 2");
        assertEquals(Blocks.STONE, level.getBlockState(new BlockPos(1, 0, 0)).getBlock());
    }
}
