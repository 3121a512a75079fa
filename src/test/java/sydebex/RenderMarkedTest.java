/*
 * Checks the sprites chosen for block entity rendering. Marked chests, including both halves of a
 * double chest, use the mod's marked textures, and so does a marked red shulker box. Containers
 * made with setblock render with vanilla's textures.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

// Job 14: marked chests and shulker boxes render with the marked sprites, others with vanilla's
class RenderMarkedTest {
    @Test
    void markedContainersGetTheMarkedSprites() {
        GameTestSupport game = new GameTestSupport();
        // The chests at x 4 and x 5 join into a double chest, giving the left and right sprites.
        // The one at x 8 stands alone, and the shulker box is placed while looking toward negative
        // x.
        game.run("key G", "tick", "give Alex minecraft:chest 3", "give Alex minecraft:red_shulker_box",
                "use 4 63 0 up", "use 5 63 0 up", "use 8 63 0 up",
                "look -5 64 0", "select 1", "use 2 63 -3 up",
                "setblock 12 64 0 minecraft:chest", "setblock 14 64 0 minecraft:shulker_box", "tick 2");

        // The checks match on text printed for each rendered container, giving its position and
        // sprite.
        String out = game.run("render");
        assertTrue(out.contains("render 4, 64, 0 shulkerverifier:entity/chest/chest_left_marked"));
        assertTrue(out.contains("render 5, 64, 0 shulkerverifier:entity/chest/chest_right_marked"));
        assertTrue(out.contains("render 8, 64, 0 shulkerverifier:entity/chest/chest_marked"));
        assertTrue(out.contains("render 2, 64, -3 shulkerverifier:entity/shulker/shulker_red_marked_east"), "placed facing west");
        assertTrue(out.contains("render 12, 64, 0 minecraft:entity/chest/normal"));
        assertTrue(out.contains("render 14, 64, 0 minecraft:entity/shulker/shulker"));
    }
}
