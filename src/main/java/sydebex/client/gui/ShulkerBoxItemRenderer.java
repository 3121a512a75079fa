/*
 * Draws a grid of item stacks into GUI cells, filling each row before the next, scales each item
 * and its decorations, and returns the stack under the mouse. The three shorter renderStacks
 * overloads only supply defaults and forward to the full overload, which does all the drawing.
 * Those defaults are square cells, a scale of 4, a decoration scale of 1, zero offsets and
 * decorations anchored to the item.
 */
package sydebex.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;

final class ShulkerBoxItemRenderer {
	/**
	 * Default item scale for the square-cell overload, so a 16 px item is drawn 64 px wide.
	 */
	private static final float ITEM_SCALE = 4.0f;

	private ShulkerBoxItemRenderer() {
	}

	static ItemStack renderStacks(
		GuiGraphics ctx,
		Font textRenderer,
		NonNullList<ItemStack> stacks,
		int startX,
		int startY,
		int cellSize,
		int rows,
		int cols,
		int mouseX,
		int mouseY
	) {
		return renderStacks(ctx, textRenderer, stacks, startX, startY, cellSize, cellSize, ITEM_SCALE, 1.0f, 0, 0, 0, 0, false, rows, cols, mouseX, mouseY);
	}

	static ItemStack renderStacks(
		GuiGraphics ctx,
		Font textRenderer,
		NonNullList<ItemStack> stacks,
		int startX,
		int startY,
		int cellWidth,
		int cellHeight,
		float itemScale,
		int rows,
		int cols,
		int mouseX,
		int mouseY
	) {
		return renderStacks(ctx, textRenderer, stacks, startX, startY, cellWidth, cellHeight, itemScale, 1.0f, 0, 0, 0, 0, false, rows, cols, mouseX, mouseY);
	}

	static ItemStack renderStacks(
		GuiGraphics ctx,
		Font textRenderer,
		NonNullList<ItemStack> stacks,
		int startX,
		int startY,
		int cellWidth,
		int cellHeight,
		float itemScale,
		float decorationScale,
		int rows,
		int cols,
		int mouseX,
		int mouseY
	) {
		return renderStacks(ctx, textRenderer, stacks, startX, startY, cellWidth, cellHeight, itemScale, decorationScale, 0, 0, 0, 0, false, rows, cols, mouseX, mouseY);
	}

	static ItemStack renderStacks(
		GuiGraphics ctx,
		Font textRenderer,
		NonNullList<ItemStack> stacks,
		int startX,
		int startY,
		int cellWidth,
		int cellHeight,
		float itemScale,
		float decorationScale,
		int itemOffsetX,
		int itemOffsetY,
		int decorationOffsetX,
		int decorationOffsetY,
		boolean slotAnchoredDecorations,
		int rows,
		int cols,
		int mouseX,
		int mouseY
	) {
		// Example: with a cell size of 72 and a scale of 4, scaledItemSize is 64 and each pad is
		// (72 - 64) / 2 - 2 = 2, so the item starts 2 px into the cell.
		final int scaledItemSize = Math.round(16.0f * itemScale);
		final int centeredPadX = ((cellWidth - scaledItemSize) / 2) - 2;
		final int centeredPadY = ((cellHeight - scaledItemSize) / 2) - 2;
		ItemStack hovered = ItemStack.EMPTY;

		int idx = 0;
		for (int row = 0; row < rows; row++) {
			// Drawing stops once the stacks run out, so extra cells stay blank. Stacks beyond rows
			// * cols are never drawn or hit-tested.
			for (int col = 0; col < cols && idx < stacks.size(); col++, idx++) {
				ItemStack stack = stacks.get(idx);
				int cellX = startX + col * cellWidth;
				int cellY = startY + row * cellHeight;
				int x = cellX + centeredPadX + itemOffsetX;
				int y = cellY + centeredPadY + itemOffsetY;
				if (!stack.isEmpty()) {
					Matrix3x2fStack matrices = ctx.pose();
					// The push and pop keep this cell's translate and scale from carrying over
					// into the decoration pass and later cells.
					matrices.pushMatrix();
					matrices.translate(x, y);
					matrices.scale(itemScale, itemScale);
					ctx.renderItem(stack, 0, 0);
					matrices.popMatrix();
					// Decorations sit either in the slot's bottom-right corner or the scaled item's bottom-right corner
					final int decorationBaseX = slotAnchoredDecorations
						? cellX + cellWidth - 16 + decorationOffsetX
						: (x + Math.max(0, scaledItemSize - 16) + decorationOffsetX);
					final int decorationBaseY = slotAnchoredDecorations
						? cellY + cellHeight - 16 + decorationOffsetY
						: (y + Math.max(0, scaledItemSize - 16) + decorationOffsetY);
					if (decorationScale == 1.0f) {
						ctx.renderItemDecorations(textRenderer, stack, decorationBaseX, decorationBaseY);
					} else {
						// The decoration origin moves left and up as the scale grows, so enlarged
						// text stays near the corner. For example, a scale of 2 shifts it 6 px
						// left and 4 px up.
						int scaledDecorationX = decorationBaseX - Math.round((decorationScale - 1.0f) * 6.0f);
						int scaledDecorationY = decorationBaseY - Math.round((decorationScale - 1.0f) * 4.0f);
						Matrix3x2fStack decorationMatrices = ctx.pose();
						decorationMatrices.pushMatrix();
						decorationMatrices.translate(scaledDecorationX, scaledDecorationY);
						decorationMatrices.scale(decorationScale, decorationScale);
						ctx.renderItemDecorations(textRenderer, stack, 0, 0);
						decorationMatrices.popMatrix();
					}
				}

				// The hit test covers only the scaled item square, not the whole cell. It runs for
				// empty slots too, so hovering one returns that empty stack, and a later match
				// overrides an earlier one.
				if (mouseX >= x && mouseX < x + scaledItemSize && mouseY >= y && mouseY < y + scaledItemSize) {
					hovered = stack;
				}
			}
		}
		return hovered;
	}
}
