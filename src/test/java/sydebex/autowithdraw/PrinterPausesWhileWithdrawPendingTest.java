package sydebex.autowithdraw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

import sydebex.GameTestSupport;
import sydebex.network.ShulkerClientNetworking;

// A rule the mixins add to Litematica Printer: no queued action is sent while a withdraw is pending
class PrinterPausesWhileWithdrawPendingTest {
    @Test
    void nothingIsPlacedWhileAWithdrawIsPending() {
        GameTestSupport game = new GameTestSupport();
        // Places a shulker box at 3 0 0 holding five dirt, gives five stone and plans stone at 1 0
        // 0 for the printer.
        game.run("tick 20", "key G", "tick", "give Alex shulker_box", "use 3 -1 0 up", "put 3 0 0 dirt 5", "tick 12",
                "give Alex stone 5", "schematic 1 0 0 stone", "printer on");
        assertTrue(ShulkerClientNetworking.requestWithdraw(new BlockPos(3, 0, 0), Identifier.parse("minecraft:dirt"), 5));

        // Client ticks only: the server has not answered yet, so the withdraw stays pending
        Minecraft client = game.console.minecraft();
        String printed = GameTestSupport.capture(() -> {
            for (int i = 0; i < 5; i++) {
                client.tick();
            }
        });
        // While the withdraw waits, the printer pauses its queue and 1 0 0 stays air.
        assertTrue(printed.contains("[printer-debug] queue pause-busy"), printed);
        assertEquals(Blocks.AIR, client.level.getBlockState(new BlockPos(1, 0, 0)).getBlock());

        // Server ticks answer the withdraw, and the printer then places the stone.
        game.run("tick 5");
        assertEquals(Blocks.STONE, client.level.getBlockState(new BlockPos(1, 0, 0)).getBlock());
    }
}
