/*
 * Identifies a container by dimension and block position; record equality makes it a map key.
 */
package sydebex;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record SharedShulkerKey(ResourceKey<Level> worldKey, BlockPos pos) {
}
