/*
 * Checks that the game started for tests loads the mod. The main entrypoint's command answers in
 * chat, and the client entrypoint's manager key mapping is registered. Mixins have made the
 * vanilla chest and shulker box render states subtypes of the mod's marked types, and added
 * requestMissingRequiredItems to the printer's Guide.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import me.aleksilassila.litematica.printer.guides.Guide;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.state.ChestRenderState;
import net.minecraft.client.renderer.blockentity.state.ShulkerBoxRenderState;

// Job 1: the game loads the mod from fabric.mod.json, runs both entrypoints and applies the mixins
class StartTest {
    @Test
    void loadsTheMod() {
        GameTestSupport game = new GameTestSupport();

        assertTrue(game.run("/container swapwhenfull").contains("[chat Alex] Your swapWhenFull is ON"), "main entrypoint registered the command");
        assertTrue(KeyMapping.ALL.stream().anyMatch(key -> key.getName().equals("key.shulkerverifier.manager")), "client entrypoint registered its keys");
        // In this order, isAssignableFrom asks whether a ChestRenderState can be used as a
        // MarkedChestRenderState. That holds only once a mixin has added the type.
        assertTrue(MarkedChestRenderState.class.isAssignableFrom(ChestRenderState.class));
        assertTrue(MarkedShulkerRenderState.class.isAssignableFrom(ShulkerBoxRenderState.class));
        assertTrue(Arrays.stream(Guide.class.getDeclaredMethods()).anyMatch(m -> m.getName().equals("requestMissingRequiredItems")), "printer mixins applied");
    }
}
