/*
 * Replaces a shulker box's texture with a marked variant chosen by dye color and a direction name.
 * At the end of extraction, the box's position is checked against the client's marked set and its
 * shared-marked lookup. For a marked box, its color and the resolved sprite are stored on the
 * render state; otherwise both are cleared. While submitting, the first SpriteId local stored is
 * replaced with the stored sprite, which is rebuilt from the color if it is missing. Sprite paths
 * combine the color, or uncolored, with one of four direction names, with east as the fallback.
 */
package sydebex.mixin;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.ShulkerBoxRenderer;
import net.minecraft.client.renderer.blockentity.state.ShulkerBoxRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sydebex.MarkedShulkerRenderState;
import sydebex.ShulkerVerifier;
import sydebex.ShulkerVerifierClient;

@Mixin(ShulkerBoxRenderer.class)
public class ShulkerBoxBlockEntityRendererMixin {
    @Inject(
        method = "extractRenderState(Lnet/minecraft/world/level/block/entity/ShulkerBoxBlockEntity;Lnet/minecraft/client/renderer/blockentity/state/ShulkerBoxRenderState;FLnet/minecraft/world/phys/Vec3;Lnet/minecraft/client/renderer/feature/ModelFeatureRenderer$CrumblingOverlay;)V",
        at = @At("TAIL")
    )
    private void shulkerverifier$copyMarkedFlag(ShulkerBoxBlockEntity blockEntity, ShulkerBoxRenderState state, float tickDelta, Vec3 cameraPos, ModelFeatureRenderer.CrumblingOverlay overlay, CallbackInfo ci) {
        if (!(state instanceof MarkedShulkerRenderState markedState)) {
            return;
        }

        boolean marked = ShulkerVerifierClient.markedShulkers.contains(blockEntity.getBlockPos())
            || ShulkerVerifierClient.isSharedMarked(blockEntity.getBlockPos());
        markedState.shulkerverifier$setMarked(marked);
        if (marked) {
            // The color and direction are resolved once here, so submit only reads what is stored
            // on the state.
            DyeColor markedColor = blockEntity.getColor();
            String markedDirection = ShulkerVerifierClient.getMarkedShulkerDirectionName(blockEntity.getBlockPos());
            markedState.shulkerverifier$setMarkedColor(markedColor);
            markedState.shulkerverifier$setMarkedSprite(getMarkedTexture(markedColor, markedDirection));
        } else {
            // Clearing both fields stops an earlier box's sprite or color from lingering on this
            // state object.
            markedState.shulkerverifier$setMarkedColor(null);
            markedState.shulkerverifier$setMarkedSprite(null);
        }
    }

    /**
     * Ordinal 0 selects the first SpriteId local stored in submit; returning the original leaves
     * unmarked boxes unchanged.
     */
    @ModifyVariable(
        method = "submit(Lnet/minecraft/client/renderer/blockentity/state/ShulkerBoxRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V",
        at = @At("STORE"),
        ordinal = 0
    )
    private SpriteId shulkerverifier$swapTexture(SpriteId original, ShulkerBoxRenderState state) {
        return shulkerverifier$maybeSwap(original, state);
    }

    /**
     * For a marked state, the fallbacks run in order: first the stored sprite, then a sprite
     * rebuilt from the stored color with the east direction, then the uncolored east sprite.
     * Unmarked states, and states without the interface, keep the original.
     */
    private SpriteId shulkerverifier$maybeSwap(SpriteId original, ShulkerBoxRenderState state) {
        if (state instanceof MarkedShulkerRenderState markedState) {
            if (markedState.shulkerverifier$isMarked()) {
                SpriteId sprite = markedState.shulkerverifier$getMarkedSprite();
                if (sprite != null) {
                    return sprite;
                }
                DyeColor color = markedState.shulkerverifier$getMarkedColor();
                if (color != null) {
                    // This is reached only when the flag is true but no sprite is stored; the
                    // direction is not kept, so the rebuilt sprite uses east.
                    ShulkerVerifier.LOGGER.debug("Rebuilding missing marked sprite for color {}", color);
                    return getMarkedTexture(color, null);
                }
                return getMarkedTexture(null, null);
            }
        }
        return original;
    }

    /**
     * Every marked sprite is looked up on the shulker sheet under the shulkerverifier namespace.
     */
    private SpriteId getMarkedTexture(DyeColor color, String direction) {
        return new SpriteId(Sheets.SHULKER_SHEET, getMarkedTextureId(color, direction));
    }

    /**
     * The path is entity/shulker/shulker_<color>_marked_<direction>. For example, LIGHT_BLUE with
     * "west" gives shulker_light_blue_marked_west, and a null color with a null direction gives
     * shulker_uncolored_marked_east.
     */
    private Identifier getMarkedTextureId(DyeColor color, String direction) {
        String normalizedDirection = normalizeDirectionName(direction);
        if (color == null) {
            return Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_uncolored_marked_" + normalizedDirection);
        }
        return switch (color) {
            case WHITE -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_white_marked_" + normalizedDirection);
            case ORANGE -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_orange_marked_" + normalizedDirection);
            case MAGENTA -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_magenta_marked_" + normalizedDirection);
            case LIGHT_BLUE -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_light_blue_marked_" + normalizedDirection);
            case YELLOW -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_yellow_marked_" + normalizedDirection);
            case LIME -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_lime_marked_" + normalizedDirection);
            case PINK -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_pink_marked_" + normalizedDirection);
            case GRAY -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_gray_marked_" + normalizedDirection);
            case LIGHT_GRAY -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_light_gray_marked_" + normalizedDirection);
            case CYAN -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_cyan_marked_" + normalizedDirection);
            case PURPLE -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_purple_marked_" + normalizedDirection);
            case BLUE -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_blue_marked_" + normalizedDirection);
            case BROWN -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_brown_marked_" + normalizedDirection);
            case GREEN -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_green_marked_" + normalizedDirection);
            case RED -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_red_marked_" + normalizedDirection);
            case BLACK -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_black_marked_" + normalizedDirection);
            // Any color without its own case uses the uncolored texture.
            default -> Identifier.fromNamespaceAndPath("shulkerverifier", "entity/shulker/shulker_uncolored_marked_" + normalizedDirection);
        };
    }

    /**
     * Only the exact lowercase names north, south and west pass through. Null, "up", "down",
     * "NORTH" or any other value becomes "east", so every path ends in one of four names.
     */
    private String normalizeDirectionName(String direction) {
        if ("north".equals(direction) || "south".equals(direction) || "west".equals(direction)) {
            return direction;
        }
        return "east";
    }
}
