/*
 * Shows a client-side screen that lists every marked shulker box and chest as a paged grid of
 * icons, and opens a detail panel with a container's slot contents when one is clicked. Entries
 * are rebuilt from ShulkerVerifierClient's marked positions in init and refreshEntries. Each frame
 * recomputes the grid and detail geometry from the screen size and the window's GUI scale, then
 * clamps the page and updates button visibility. The detail view keeps its state in selectedEntry,
 * selectedStacks and three request-tracking fields: openDetail resets them and sends a contents
 * request, applyServerContents (called from outside or from tick via ShulkerContentCache) fills
 * them, and closeDetail clears them.
 */
package sydebex.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

import sydebex.ShulkerVerifier;
import sydebex.ShulkerVerifierClient;
import sydebex.litematica.ShulkerContentCache;
import sydebex.network.ShulkerClientNetworking;

public class ShulkerManagerScreen extends Screen {
	private static final int ICON_SIZE = 64;
	private static final int ICON_SPACING = 80;
	private static final int GRID_TOP_PADDING = 48;
	private static final int GRID_BOTTOM_PADDING = 72;
	private static final int BTN_H = 20;
	private static final int DETAIL_W = 176;
	private static final int DETAIL_H = 76;
	private static final int DETAIL_SLOT_SPACING = 18;
	private static final int DETAIL_SLOT_MARGIN_LEFT = 8;
	private static final int DETAIL_SLOT_MARGIN_TOP = 18;
	private static final float DETAIL_SCALE = 5.0f;
	private static final float DETAIL_REFERENCE_GUI_SCALE = 2.0f;
	private static final float GUI_1_UI_SCALE = 1.0f;
	private static final float GUI_1_DETAIL_SCALE = 1.2f;
	private static final int DETAIL_LABEL_MARGIN = 12;
	private static final int DETAIL_PANEL_MARGIN = 24;
	private static final int DETAIL_PANEL_BOTTOM_SPACE = 52;
	private static final int DETAIL_PANEL_BOTTOM_SPACE_NO_BUTTON = 12;
	private static final int DETAIL_PANEL_TOP_SPACE_GUI2 = 24;
	private static final int DETAIL_PANEL_TOP_SPACE_GUI3 = 36;
	private static final int DETAIL_PANEL_TOP_SPACE_GUI4 = 52;
	private static final int DETAIL_PANEL_GUI3_SMALL_VIEW_Y_OFFSET = 18;
	/**
	 * Source rectangles for the chest icons, in pixels of 300x300 chest textures; each region is
	 * stretched onto the icon size given further down.
	 */
	private static final int CHEST_TEXTURE_SIZE = 300;
	private static final int CHEST_SINGLE_SRC_X = 58;
	private static final int CHEST_SINGLE_SRC_Y = 92;
	private static final int CHEST_SINGLE_SRC_W = 184;
	private static final int CHEST_SINGLE_SRC_H = 205;
	private static final int LARGE_CHEST_SRC_X = 11;
	private static final int LARGE_CHEST_SRC_Y = 77;
	private static final int LARGE_CHEST_SRC_W = 250;
	private static final int LARGE_CHEST_SRC_H = 221;
	/**
	 * The large chest's glint overlay samples one pixel less width than its base image.
	 */
	private static final int LARGE_CHEST_GLINT_SRC_W = 249;
	private static final int CHEST_SINGLE_ICON_WIDTH = 58;
	private static final int CHEST_SINGLE_ICON_HEIGHT = 64;
	private static final int LARGE_CHEST_ICON_WIDTH = 72;
	private static final int LARGE_CHEST_ICON_HEIGHT = 63;
	private static final int CHEST_DETAIL_TEXTURE_WIDTH = 176;
	private static final int CHEST_SINGLE_DETAIL_TEXTURE_HEIGHT = 77;
	private static final int CHEST_DOUBLE_DETAIL_TEXTURE_HEIGHT = 131;
	private static final float CHEST_DETAIL_SCALE = 5.0f;
	private static final int SHULKER_DETAIL_PANEL_WIDTH = 880;
	private static final int SHULKER_DETAIL_PANEL_HEIGHT = 380;

	private int page = 0;
	private Button prevBtn;
	private Button nextBtn;
	private Button detailBackBtn;
	private Button sharedByBtn;
	private Button sharedBtn; // Shared list button
	private Entry selectedEntry;
	/**
	 * Starts at 27 slots; openDetail replaces it with a list sized by expectedStackCount, 27 or
	 * 54.
	 */
	private NonNullList<ItemStack> selectedStacks = NonNullList.withSize(27, ItemStack.EMPTY);
	/**
	 * True while a contents request is outstanding; loadSelectedContents sends no new request
	 * until the retry delay passes.
	 */
	private boolean awaitingServerContents = false;
	/**
	 * Once true, tick stops polling the cache and loadSelectedContents returns early, so the
	 * received contents are not replaced.
	 */
	private boolean receivedServerContents = false;
	private long lastContentsRequestTick = -1L; // game time tick when last request was sent
	/**
	 * Number of game ticks an outstanding contents request may go unanswered before
	 * loadSelectedContents sends it again.
	 */
	private static final int CONTENTS_REQUEST_RETRY_TICKS = 5;

	/**
	 * Shulkers come first in marked order, then chests; the grid, the tooltip index and the page
	 * count all follow this order.
	 */
	private final List<Entry> entries = new ArrayList<>();

	public ShulkerManagerScreen() {
		super(Component.literal("EasyPlace Container Supply"));
	}

	@Override
	protected void init() {
		super.init();
		// Entries must exist before updateButtons below computes the page count.
		rebuildEntries();

		int y = this.height - 32;
		int btnW = 100;

		// Page buttons sit at the bottom corners; each handler bounds the page before recomputing
		// button states.
		this.prevBtn = this.addRenderableWidget(Button.builder(Component.literal("Back"), b -> {
			if (this.page > 0) {
				this.page--;
			}
			updateButtons(itemsPerPage());
		}).bounds(20, y, btnW, BTN_H).build());

		this.nextBtn = this.addRenderableWidget(Button.builder(Component.literal("Next"), b -> {
			int itemsPerPage = itemsPerPage();
			int totalPages = totalPages(itemsPerPage);
			if (this.page + 1 < totalPages) {
				this.page++;
			}
			updateButtons(itemsPerPage);
		}).bounds(this.width - btnW - 20, y, btnW, BTN_H).build());

		this.detailBackBtn = this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> closeDetail())
			.bounds(this.width / 2 - 40, y, 80, BTN_H)
			.build());
		// Hidden until a detail panel opens; updateButtons sets it visible from then on.
		this.detailBackBtn.visible = false;

		// Position share buttons in top-right
		int shareButtonWidth = 140;
		int shareButtonMargin = 10;
		// X of the right-hand share button, right-aligned with a 10 pixel margin; the other share
		// button sits one width plus margin to its left.
		int sharedListX = this.width - shareButtonWidth - shareButtonMargin;

		// "Sharing With Me" button (others shared with you) - on left
		this.sharedByBtn = this.addRenderableWidget(Button.builder(Component.literal("Sharing With Me"), b -> {
			// Asks the server for the list before the screen opens; this screen is passed in as
			// the parent screen.
			ShulkerClientNetworking.requestSharedByList();
			ShulkerVerifierClient.showScreen(Minecraft.getInstance(),
				new ShulkerSharedPlayersScreen(this, ShulkerSharedPlayersScreen.Mode.SHARING_WITH_ME));
		}).bounds(sharedListX - shareButtonWidth - shareButtonMargin, 12, shareButtonWidth, BTN_H).build());

		// "Shared With" button (you shared with others) - on right
		this.sharedBtn = this.addRenderableWidget(Button.builder(Component.literal("Shared With"), b -> {
			ShulkerClientNetworking.requestSharedList();
			ShulkerVerifierClient.showScreen(Minecraft.getInstance(),
				new ShulkerSharedPlayersScreen(this, ShulkerSharedPlayersScreen.Mode.SHARED_WITH));
		}).bounds(sharedListX, 12, shareButtonWidth, BTN_H).build());

		this.updateButtons(itemsPerPage());
	}

	/**
	 * Clears and refills entries; with no level loaded the list stays empty. Chests in unloaded
	 * chunks are kept, with their size guessed from the cached slot count (more than 27 means
	 * large). Loaded positions that no longer hold a chest block are dropped. When both halves of
	 * a double chest are marked, only the half chosen by isCanonicalChestPos is added, so the pair
	 * shows as one large chest entry.
	 */
	private void rebuildEntries() {
		this.entries.clear();
		Minecraft client = Minecraft.getInstance();
		if (client.level == null) {
			return;
		}

		for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
			DyeColor color = ShulkerVerifierClient.getMarkedShulkerColor(pos);
			this.entries.add(Entry.shulker(pos, color));
		}

		for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
			// Shifting by 4 turns block coordinates into chunk coordinates, rounding down for
			// negatives: x 37 gives chunk 2 and x -1 gives chunk -1.
			boolean chunkLoaded = client.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
			if (!chunkLoaded) {
				this.entries.add(Entry.chest(pos, ShulkerContentCache.getCachedSlotCount(pos) > 27));
				continue;
			}

			BlockState state = client.level.getBlockState(pos);
			if (!(state.getBlock() instanceof ChestBlock)) {
				continue;
			}
			BlockPos otherHalf = findConnectedChestHalf(state, pos);
			boolean large = otherHalf != null;
			// A large chest whose other half is not marked is still added from this half.
			if (large && ShulkerVerifierClient.isMarkedChest(otherHalf) && !isCanonicalChestPos(pos, otherHalf)) {
				continue;
			}
			this.entries.add(Entry.chest(pos, large));
		}
	}

	/**
	 * Re-reads the marked positions and pulls the page back if removals shortened the list, then
	 * refreshes the buttons.
	 */
	public void refreshEntries() {
		int itemsPerPage = itemsPerPage();
		rebuildEntries();
		clampPage(itemsPerPage);
		updateButtons(itemsPerPage);
	}

	@Override
	public void tick() {
		super.tick();
		if (selectedEntry != null && !receivedServerContents) {
			NonNullList<ItemStack> cached = ShulkerContentCache.getCachedStacks(selectedEntry.pos(), expectedStackCount());
			if (cached != null) {
				applyServerContents(selectedEntry.pos(), cached, ShulkerVerifierClient.getMarkedShulkerColor(selectedEntry.pos()));
			}
		}
	}

	/**
	 * Ceiling division with a minimum of one page: 0 entries give 1 page, and 13 entries at 6 per
	 * page give (13 + 5) / 6 = 3.
	 */
	private int totalPages(int itemsPerPage) {
		return Math.max(1, (this.entries.size() + itemsPerPage - 1) / itemsPerPage);
	}

	/**
	 * In detail mode the page and share buttons are hidden and inactive, and the Close button
	 * shows unless the GUI_4 profile hides it. Null checks cover calls made before init has
	 * created the buttons.
	 */
	private void updateButtons(int itemsPerPage) {
		boolean detail = this.selectedEntry != null;
		int totalPages = totalPages(itemsPerPage);
		if (this.prevBtn != null) {
			this.prevBtn.active = !detail && this.page > 0;
			this.prevBtn.visible = !detail && totalPages > 1;
		}
		if (this.nextBtn != null) {
			this.nextBtn.active = !detail && this.page + 1 < totalPages;
			this.nextBtn.visible = !detail && totalPages > 1;
		}
		if (this.detailBackBtn != null) {
			this.detailBackBtn.visible = detail && !hideDetailCloseButton();
		}
		if (this.sharedBtn != null) {
			this.sharedBtn.visible = !detail;
			this.sharedBtn.active = !detail;
		}
		if (this.sharedByBtn != null) {
			this.sharedByBtn.visible = !detail;
			this.sharedByBtn.active = !detail;
		}
	}

	public void extractBackground(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		this.extractTransparentBackground(context);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
		// The screen's own drawing goes first so that super, which draws the widgets, paints them
		// on top.
		GuiGraphics gfx = new GuiGraphics(context);
		renderScreen(gfx, mouseX, mouseY, delta);
		super.extractRenderState(context, mouseX, mouseY, delta);
	}

	private void renderScreen(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
		// Layout is recomputed every frame because the screen size and GUI scale can change while
		// the screen is open.
		IconLayout layout = computeLayout();

		int itemsPerPage = Math.max(1, layout.capacity());
		clampPage(itemsPerPage);
		updateButtons(itemsPerPage);

		ctx.drawString(this.font, this.title, 12, 12, 0xFFFFFFFF);
		int markedCount = this.entries.size();
		// Same ceiling division as totalPages, used for the header text.
		int totalPages = Math.max(1, (markedCount + itemsPerPage - 1) / itemsPerPage);
		ctx.drawString(this.font, "Page " + (page + 1) + " / " + totalPages + "  |  Marked: " + markedCount, 20, 32, 0xFFAAAAAA, false);

		boolean detailMode = selectedEntry != null;
		Entry hovered = null;
		int hoveredIndex = -1;
		ItemStack hoveredStack = ItemStack.EMPTY;
		if (!detailMode) {
			// Icons fill rows left to right: with 5 columns, local index 7 lands at column 2, row
			// 1.
			int start = page * itemsPerPage;
			int end = Math.min(start + itemsPerPage, entries.size());
			for (int i = start; i < end; i++) {
				int local = i - start;
				int col = local % layout.cols();
				int row = local / layout.cols();
				int x = layout.startX() + col * layout.cellSpacing();
				int y = layout.startY() + row * layout.cellSpacing();

				Entry entry = entries.get(i);
				// Half-open bounds, so neighbouring cells never both count as hovered.
				boolean isHovered = mouseX >= x && mouseX < x + layout.iconSize() && mouseY >= y && mouseY < y + layout.iconSize();
				renderEntryIcon(ctx, entry, x, y, layout.iconScale(), isHovered);
				if (isHovered) {
					hovered = entry;
					hoveredIndex = i;
				}
			}
		}

		if (selectedEntry != null) {
			// Returns the item under the cursor, or an empty stack when none is hovered.
			hoveredStack = renderDetail(ctx, mouseX, mouseY);
		}

		// Keep the shared list button in the top-right corner
		if (this.sharedBtn != null) {
			// Re-applies the same top-right position init gives: width minus 140 wide minus 10
			// margin.
			this.sharedBtn.setX(this.width - 150);
			this.sharedBtn.setY(12);
		}

		// The index shown is 1-based and counts across all pages, not just the current one.
		if (hovered != null) {
			List<Component> tooltip = List.of(
				Component.literal(hovered.displayName() + " #" + (hoveredIndex + 1)),
				Component.literal("Position: " + hovered.pos().getX() + ", " + hovered.pos().getY() + ", " + hovered.pos().getZ())
			);
			ctx.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
		}

		// hovered is set only outside detail mode and hoveredStack only inside it, so at most one
		// tooltip is queued per frame.
		if (!hoveredStack.isEmpty()) {
			ctx.setTooltipForNextFrame(this.font, hoveredStack, mouseX, mouseY);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
		// In detail mode clicks go only to the widgets, such as the Close button.
		if (selectedEntry != null) {
			return super.mouseClicked(click, doubleClick);
		}

		if (click.button() == 0) {
			// Uses the same geometry as renderScreen so the clickable boxes match the drawn icons;
			// a change to one must be mirrored in the other.
			IconLayout layout = computeLayout();
			int itemsPerPage = Math.max(1, layout.capacity());
			int start = page * itemsPerPage;
			int end = Math.min(start + itemsPerPage, entries.size());

			for (int i = start; i < end; i++) {
				int local = i - start;
				int col = local % layout.cols();
				int row = local / layout.cols();
				int x = layout.startX() + col * layout.cellSpacing();
				int y = layout.startY() + row * layout.cellSpacing();

				double mouseX = click.x();
				double mouseY = click.y();
				if (mouseX >= x && mouseX < x + layout.iconSize() && mouseY >= y && mouseY < y + layout.iconSize()) {
					Entry e = entries.get(i);
					ShulkerVerifier.LOGGER.info("Clicked marked {} #{} at {}", e.displayName(), i + 1, e.pos().toShortString());
					openDetail(e);
					return true;
				}
			}
		}

		return super.mouseClicked(click, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent keyInput) {
		// Escape first leaves the detail panel; outside it, the default handling runs.
		if (keyInput.key() == GLFW.GLFW_KEY_ESCAPE && selectedEntry != null) {
			closeDetail();
			return true;
		}
		return super.keyPressed(keyInput);
	}

	/**
	 * Fits as many cells as the usable area allows. For a 480x270 screen with 64 pixel icons and
	 * 80 pixel spacing: usable width 440 gives 1 + 376 / 80 = 5 columns, usable height 150 gives 1
	 * + 86 / 80 = 2 rows. The grid is 384 wide, so it starts at x 48, and starts at y 48 + 3 = 51.
	 */
	private IconLayout computeLayout() {
		int iconSize = iconSize();
		int cellSpacing = iconSpacing();
		// Flooring at the icon size keeps the column and row counts at least 1 on very small
		// screens.
		int usableWidth = Math.max(ICON_SIZE, this.width - 40);
		int cols = Math.max(1, 1 + Math.max(0, usableWidth - iconSize) / cellSpacing);
		int usableHeight = Math.max(ICON_SIZE, this.height - GRID_TOP_PADDING - GRID_BOTTOM_PADDING);
		int rows = Math.max(1, 1 + Math.max(0, usableHeight - iconSize) / cellSpacing);
		int gridWidth = iconSize + (cols - 1) * cellSpacing;
		int gridHeight = iconSize + (rows - 1) * cellSpacing;
		int startX = (this.width - gridWidth) / 2;
		int startY = GRID_TOP_PADDING + Math.max(0, (usableHeight - gridHeight) / 2);
		return new IconLayout(cols, rows, startX, startY, iconSize, cellSpacing, iconScaleForProfile(currentGuiScaleProfile()));
	}

	private int itemsPerPage() {
		return Math.max(1, computeLayout().capacity());
	}

	private void clampPage(int itemsPerPage) {
		// Only ever lowers the page, to the last one that still holds an entry: 10 entries at 10
		// per page give a maximum page of 0.
		int maxPage = entries.isEmpty() ? 0 : (entries.size() - 1) / itemsPerPage;
		if (page > maxPage) {
			page = maxPage;
		}
	}

	private void openDetail(Entry entry) {
		// selectedEntry must be set first, because expectedStackCount reads it to size the slot
		// list.
		this.selectedEntry = entry;
		this.selectedStacks = NonNullList.withSize(expectedStackCount(), ItemStack.EMPTY);
		this.awaitingServerContents = false;
		this.receivedServerContents = false;
		this.lastContentsRequestTick = -1L;
		loadSelectedContents();
		updateButtons(itemsPerPage());
	}

	private void closeDetail() {
		this.selectedEntry = null;
		this.selectedStacks = NonNullList.withSize(27, ItemStack.EMPTY);
		this.awaitingServerContents = false;
		this.receivedServerContents = false;
		this.lastContentsRequestTick = -1L;
		updateButtons(itemsPerPage());
	}

	/**
	 * Requests contents from the server rather than reading the world, and throttles the request.
	 * With nothing selected or no level, it just empties the slots. After a request at tick 100,
	 * calls at ticks 101 to 104 return at once and the call at tick 105 sends it again. If
	 * requestContents returns false, nothing changes, so the next call tries again.
	 */
	private void loadSelectedContents() {
		NonNullList<ItemStack> loaded = NonNullList.withSize(expectedStackCount(), ItemStack.EMPTY);
		Minecraft client = Minecraft.getInstance();
		if (client.level == null || selectedEntry == null) {
			this.selectedStacks = loaded;
			return;
		}

		if (receivedServerContents) {
			return;
		}

		long tick = client.level.getGameTime();

		// If we're awaiting contents, check if we should retry
		if (awaitingServerContents) {
			if (lastContentsRequestTick >= 0 && (tick - lastContentsRequestTick) >= CONTENTS_REQUEST_RETRY_TICKS) {
				// Reset awaiting state to allow retry
				awaitingServerContents = false;
				lastContentsRequestTick = -1L;
			} else {
				// Still wait for response
				return;
			}
		}

		// Send request and mark as waiting
		boolean requested = ShulkerClientNetworking.requestContents(selectedEntry.pos());
		if (requested) {
			awaitingServerContents = true;
			lastContentsRequestTick = tick;
			this.selectedStacks = loaded;
		}
	}

	public void applyServerContents(BlockPos pos, NonNullList<ItemStack> stacks, DyeColor color) {
		// Replies for any position other than the one currently open are ignored, which drops late
		// answers for a closed panel.
		if (selectedEntry == null || pos == null || !selectedEntry.pos().equals(pos)) {
			return;
		}

		// Sized by the open entry, not by the reply: 27 stacks sent for a large chest leave slots
		// 27 to 53 empty, and extra stacks are dropped.
		NonNullList<ItemStack> copy = NonNullList.withSize(expectedStackCount(), ItemStack.EMPTY);
		int max = Math.min(copy.size(), stacks.size());
		for (int i = 0; i < max; i++) {
			ItemStack stack = stacks.get(i);
			copy.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
		}
		this.selectedStacks = copy;
		this.awaitingServerContents = false;
		this.lastContentsRequestTick = -1L;
		this.receivedServerContents = true;

		if (selectedEntry.isShulker()) {
			// Only shulker entries carry a colour, so the reply's colour is applied to them alone.
			updateEntryColor(pos, color);
		}
	}

	/**
	 * Entry is a record, so the matching shulker entry is replaced. The open entry is replaced
	 * too, so the detail texture picks up the new colour. Only the first match is changed.
	 */
	public void updateEntryColor(BlockPos pos, DyeColor color) {
		if (pos == null) {
			return;
		}

		for (int i = 0; i < entries.size(); i++) {
			Entry entry = entries.get(i);
			if (!entry.isShulker() || !entry.pos().equals(pos)) {
				continue;
			}

			Entry updated = Entry.shulker(pos, color);
			entries.set(i, updated);
			if (selectedEntry != null && selectedEntry.pos().equals(pos)) {
				selectedEntry = updated;
			}
			break;
		}
	}

	private NonNullList<ItemStack> currentStacks() {
		return selectedStacks;
	}

	/**
	 * Large chests hold 54 slots; shulkers and single chests hold 27, as does the state with
	 * nothing open.
	 */
	private int expectedStackCount() {
		if (selectedEntry == null) {
			return 27;
		}

		return selectedEntry.isShulker()
			? 27
			: selectedEntry.largeChest() ? 54 : 27;
	}

	/**
	 * Chests get their own panel; shulkers use the 176x76 panel texture for their colour. The
	 * label and the slots are placed in texture pixels multiplied by the layout scale, and GUI_3
	 * moves the panel down 18 pixels.
	 */
	private ItemStack renderDetail(GuiGraphics ctx, int mouseX, int mouseY) {
		if (!selectedEntry.isShulker()) {
			return renderChestDetail(ctx, mouseX, mouseY);
		}

		GuiScaleProfile profile = currentGuiScaleProfile();

		// DEBUG: Log how many items we have at render time
		long nonEmpty = selectedStacks.stream().filter(s -> !s.isEmpty()).count();
		ShulkerVerifier.LOGGER.info("RenderDetail: non-empty stacks = {}", nonEmpty);

		Identifier texture = detailTextureFor(selectedEntry.color());
		DetailLayout layout = computeDetailLayout(DETAIL_W, DETAIL_H, DETAIL_SCALE);
		int panelY = profile == GuiScaleProfile.GUI_3
			? layout.y() + DETAIL_PANEL_GUI3_SMALL_VIEW_Y_OFFSET
			: layout.y();
		blitScaledTexture(ctx, texture, layout.x(), panelY,
			layout.panelWidth(), layout.panelHeight(), 0, 0, DETAIL_W, DETAIL_H, DETAIL_W, DETAIL_H);

		int labelX = layout.x() + Math.round(DETAIL_LABEL_MARGIN * layout.scale());
		int labelY = panelY + Math.round(DETAIL_LABEL_MARGIN * layout.scale());
		ctx.drawString(this.font, Component.literal("Contents"), labelX, labelY, 0xFFFFFFFF);
		positionDetailBackButton(layout.x(), panelY, layout.panelWidth(), layout.panelHeight(), 8);

		// This runs each frame, so an empty panel keeps retrying through loadSelectedContents'
		// throttle until contents arrive.
		if (selectedStacks.stream().allMatch(ItemStack::isEmpty)) {
			loadSelectedContents();
		}

		// Slot pitch in screen pixels, for example 18 times a scale of 2.0 gives 36.
		int spacing = Math.max(1, Math.round(DETAIL_SLOT_SPACING * layout.scale()));
		int startX = layout.x() + Math.round(DETAIL_SLOT_MARGIN_LEFT * layout.scale());
		int startY = panelY + Math.round(DETAIL_SLOT_MARGIN_TOP * layout.scale());
		int cols = 9;
		int rows = 3;

		NonNullList<ItemStack> stacks = currentStacks();
		// DEBUG: Log if stacks are empty
		if (stacks.stream().allMatch(ItemStack::isEmpty)) {
			// Just after a request is sent this call returns early, because awaitingServerContents
			// is already set.
			loadSelectedContents();
			stacks = currentStacks();
			if (stacks.stream().allMatch(ItemStack::isEmpty)) {
				ShulkerVerifier.LOGGER.info("Detail view: stacks empty at {}", selectedEntry.pos().toShortString());
			} else {
				ShulkerVerifier.LOGGER.info("Detail view: loaded {} items at {}", stacks.stream().filter(s -> !s.isEmpty()).count(), selectedEntry.pos().toShortString());
			}
		}

		ItemRenderConfig config = shulkerRenderConfig(profile, spacing);
		// Draws the 3x9 grid and returns the stack under the cursor, which renderScreen turns into
		// a tooltip.
		return ShulkerBoxItemRenderer.renderStacks(
			ctx,
			this.font,
			stacks,
			startX,
			startY,
			spacing,
			spacing,
			config.itemScale(),
			config.decorationScale(),
			config.itemOffsetX(),
			config.itemOffsetY(),
			config.decorationOffsetX(),
			config.decorationOffsetY(),
			config.slotAnchoredDecorations(),
			rows,
			cols,
			mouseX,
			mouseY
		);
	}

	private Identifier detailTextureFor(DyeColor color) {
		// An uncoloured shulker maps to the uncolored texture name.
		String name = color == null ? "uncolored" : color.getSerializedName();
		return Identifier.fromNamespaceAndPath("shulkerverifier", "textures/gui/shulker_ui/shulker_" + name + "_ui.png");
	}

	private Identifier textureFor(String colorName, boolean glint) {
		String suffix = glint ? "_glint" : "_no_glint";
		return Identifier.fromNamespaceAndPath("shulkerverifier", "textures/gui/shulkers/shulker_" + colorName + suffix + ".png");
	}

	private void renderEntryIcon(GuiGraphics ctx, Entry entry, int x, int y, float scale, boolean hovered) {
		if (entry.isShulker()) {
			String colorName = colorName(entry.color());
			// Hovering swaps in the glint variant of the shulker icon.
			Identifier texture = textureFor(colorName, hovered);
			int drawSize = scaleDimension(ICON_SIZE, scale);
			blitScaledTexture(ctx, texture, x, y, drawSize, drawSize,
				ICON_SIZE, ICON_SIZE);
			return;
		}

		// Chest icons draw the base image and, when hovered, lay the glint image over it at the
		// same spot and size.
		Identifier baseTexture = chestTextureFor(entry.largeChest(), false);
		Identifier hoverTexture = chestTextureFor(entry.largeChest(), true);
		if (entry.largeChest()) {
			// Large chests are nudged 4 left and 2 down, scaled with the icon, and drawn 72x63
			// inside the 64 pixel cell.
			int drawX = x + scaleOffset(-4, scale);
			int drawY = y + scaleOffset(2, scale);
			int drawWidth = scaleDimension(LARGE_CHEST_ICON_WIDTH, scale);
			int drawHeight = scaleDimension(LARGE_CHEST_ICON_HEIGHT, scale);
			blitScaledTexture(ctx, baseTexture, drawX, drawY, drawWidth, drawHeight,
				LARGE_CHEST_SRC_X, LARGE_CHEST_SRC_Y, LARGE_CHEST_SRC_W, LARGE_CHEST_SRC_H, CHEST_TEXTURE_SIZE, CHEST_TEXTURE_SIZE);
			if (hovered) {
				blitScaledTexture(ctx, hoverTexture, drawX, drawY, drawWidth, drawHeight,
					LARGE_CHEST_SRC_X, LARGE_CHEST_SRC_Y, LARGE_CHEST_GLINT_SRC_W, LARGE_CHEST_SRC_H, CHEST_TEXTURE_SIZE, CHEST_TEXTURE_SIZE);
			}
			return;
		}

		// Single chests are drawn 58x64, shifted 3 pixels right.
		int drawX = x + scaleOffset(3, scale);
		int drawY = y;
		int drawWidth = scaleDimension(CHEST_SINGLE_ICON_WIDTH, scale);
		int drawHeight = scaleDimension(CHEST_SINGLE_ICON_HEIGHT, scale);
		blitScaledTexture(ctx, baseTexture, drawX, drawY, drawWidth, drawHeight,
			CHEST_SINGLE_SRC_X, CHEST_SINGLE_SRC_Y, CHEST_SINGLE_SRC_W, CHEST_SINGLE_SRC_H, CHEST_TEXTURE_SIZE, CHEST_TEXTURE_SIZE);
		if (hovered) {
			blitScaledTexture(ctx, hoverTexture, drawX, drawY, drawWidth, drawHeight,
				CHEST_SINGLE_SRC_X, CHEST_SINGLE_SRC_Y, CHEST_SINGLE_SRC_W, CHEST_SINGLE_SRC_H, CHEST_TEXTURE_SIZE, CHEST_TEXTURE_SIZE);
		}
	}

	private void blitScaledTexture(GuiGraphics ctx, Identifier texture, int x, int y, int drawWidth, int drawHeight,
		int textureWidth, int textureHeight) {
		// Draws the whole texture, with the source rectangle equal to the texture size.
		blitScaledTexture(ctx, texture, x, y, drawWidth, drawHeight, 0, 0, textureWidth, textureHeight, textureWidth, textureHeight);
	}

	/**
	 * Translates to the target corner, then scales so the source rectangle fills drawWidth by
	 * drawHeight; a 184x205 source drawn at 58x64 scales by about 0.315 and 0.312. Push and pop
	 * keep the transform from leaking into later drawing.
	 */
	private void blitScaledTexture(GuiGraphics ctx, Identifier texture, int x, int y, int drawWidth, int drawHeight,
		int srcX, int srcY, int srcWidth, int srcHeight, int textureWidth, int textureHeight) {
		Matrix3x2fStack matrices = ctx.pose();
		matrices.pushMatrix();
		matrices.translate(x, y);
		matrices.scale((float) drawWidth / srcWidth, (float) drawHeight / srcHeight);
		ctx.blit(RenderPipelines.GUI_TEXTURED, texture, 0, 0, srcX, srcY, srcWidth, srcHeight, textureWidth, textureHeight);
		matrices.popMatrix();
	}

	private Identifier chestTextureFor(boolean largeChest, boolean glint) {
		String sizePrefix = largeChest ? "large_" : "";
		String suffix = glint ? "glint" : "no_glint";
		return Identifier.fromNamespaceAndPath("shulkerverifier", "textures/gui/containers/" + sizePrefix + "chest_" + suffix + ".png");
	}

	private Identifier chestDetailTextureFor(boolean largeChest) {
		String name = largeChest ? "chest_double_ui.png" : "chest_single_ui.png";
		return Identifier.fromNamespaceAndPath("shulkerverifier", "textures/gui/container_ui/" + name);
	}

	/**
	 * Picks the single or double chest panel, 77 or 131 texture pixels high, and lays out 3 or 6
	 * rows of 9 slots. Under GUI_3 the large chest's maximum scale drops to 4.4. The large chest
	 * panel moves up by 10 design units but never above y 16, and the single chest moves down 18
	 * under GUI_3.
	 */
	private ItemStack renderChestDetail(GuiGraphics ctx, int mouseX, int mouseY) {
		GuiScaleProfile profile = currentGuiScaleProfile();
		boolean largeChest = selectedEntry.largeChest();
		Identifier panelTexture = chestDetailTextureFor(largeChest);
		int textureHeight = largeChest ? CHEST_DOUBLE_DETAIL_TEXTURE_HEIGHT : CHEST_SINGLE_DETAIL_TEXTURE_HEIGHT;
		float detailScale = profile == GuiScaleProfile.GUI_3 && largeChest
			? 4.4f
			: CHEST_DETAIL_SCALE;
		DetailLayout layout = computeDetailLayout(CHEST_DETAIL_TEXTURE_WIDTH, textureHeight, detailScale);
		int panelYOffset = largeChest ? Math.round(10.0f * layout.designScale()) : 0;
		int bx = layout.x();
		int by = largeChest ? Math.max(16, layout.y() - panelYOffset) : layout.y();
		if (!largeChest && profile == GuiScaleProfile.GUI_3) {
			by += 18;
		}

		blitScaledTexture(ctx, panelTexture, bx, by,
			layout.panelWidth(), layout.panelHeight(), 0, 0,
			CHEST_DETAIL_TEXTURE_WIDTH, textureHeight,
			CHEST_DETAIL_TEXTURE_WIDTH, textureHeight);

		NonNullList<ItemStack> stacks = currentStacks();
		if (stacks.stream().allMatch(ItemStack::isEmpty)) {
			loadSelectedContents();
			stacks = currentStacks();
		}
		int rows = largeChest ? 6 : 3;
		// Slot grid origin inside the panel texture: 9,17 for the double chest and 8,18 for the
		// single one, multiplied by the layout scale.
		int startX = bx + Math.round((largeChest ? 9.0f : 8.0f) * layout.scale());
		int startY = by + Math.round((largeChest ? 17.0f : 18.0f) * layout.scale());
		int spacingX = Math.max(1, Math.round(18.0f * layout.scale()));
		int spacingY = spacingX;
		ItemRenderConfig config = largeChest
			? doubleChestRenderConfig(profile, spacingX)
			: singleChestRenderConfig(profile, spacingX);
		ItemStack hovered = ShulkerBoxItemRenderer.renderStacks(
			ctx,
			this.font,
			stacks,
			startX,
			startY,
			spacingX,
			spacingY,
			config.itemScale(),
			config.decorationScale(),
			config.itemOffsetX(),
			config.itemOffsetY(),
			config.decorationOffsetX(),
			config.decorationOffsetY(),
			config.slotAnchoredDecorations(),
			rows,
			9,
			mouseX,
			mouseY
		);
		positionDetailBackButton(bx, by, layout.panelWidth(), layout.panelHeight(), 6);
		return hovered;
	}

	/**
	 * The scale is the smallest of the profile's maximum, adjusted to a GUI scale of 2, and the
	 * scales that fit the width and the height. At GUI scale 2 on a 480x270 screen with the 176x76
	 * shulker panel: the room is 456 by 194, and the fits are 2.59 and 2.55. The scale is 2.55,
	 * giving a 449x194 panel at x 15, y 24. designScale is the scale divided by maxScale, here
	 * 0.51.
	 */
	private DetailLayout computeDetailLayout(int textureWidth, int textureHeight, float maxScale) {
		GuiScaleProfile profile = currentGuiScaleProfile();
		float guiScale = currentGuiScale();
		int availableWidth = Math.max(32, this.width - DETAIL_PANEL_MARGIN);
		int availableHeight = Math.max(32,
			this.height - detailTopPadding(profile) - detailBottomPadding(profile));
		float profileMaxScale = detailScaleForProfile(profile, maxScale);
		// A GUI scale above 2 shrinks the cap: at 4, a maximum of 5 becomes 2.5.
		float normalizedMaxScale = profileMaxScale * (DETAIL_REFERENCE_GUI_SCALE / guiScale);
		float scale = Math.min(
			normalizedMaxScale,
			Math.min((float) availableWidth / textureWidth, (float) availableHeight / textureHeight)
		);
		int panelWidth = Math.max(1, Math.round(textureWidth * scale));
		int panelHeight = Math.max(1, Math.round(textureHeight * scale));
		int x = (this.width - panelWidth) / 2;
		int y = detailTopPadding(profile) + Math.max(0, (availableHeight - panelHeight) / 2);
		return new DetailLayout(scale, scale / maxScale, x, y, panelWidth, panelHeight);
	}

	private float currentGuiScale() {
		// Treats any reported GUI scale below 1 as 1, which also keeps the division in
		// computeDetailLayout away from zero.
		return (float) Math.max(1.0, Minecraft.getInstance().getWindow().getGuiScale());
	}

	/**
	 * Puts the button under the panel's right edge, then pulls it back so it stays at least 4
	 * pixels inside the screen. Its width is fixed at 60, overriding the 80 given in init.
	 */
	private void positionDetailBackButton(int panelX, int panelY, int panelWidth, int panelHeight, int verticalGap) {
		if (detailBackBtn == null || hideDetailCloseButton()) {
			return;
		}

		detailBackBtn.setWidth(60);
		int btnX = panelX + panelWidth - detailBackBtn.getWidth();
		int btnY = panelY + panelHeight + verticalGap;
		btnY = Math.min(btnY, this.height - BTN_H - 4);
		btnX = Math.min(btnX, this.width - detailBackBtn.getWidth() - 4);
		detailBackBtn.setX(btnX);
		detailBackBtn.setY(btnY);
	}

	/**
	 * Splits the GUI scale into bands: below 1.5 is GUI_1, below 2.5 GUI_2, below 3.5 GUI_3, and
	 * anything higher GUI_4, so 3.0 gives GUI_3.
	 */
	private GuiScaleProfile currentGuiScaleProfile() {
		float guiScale = currentGuiScale();
		if (guiScale < 1.5f) {
			return GuiScaleProfile.GUI_1;
		}
		if (guiScale < 2.5f) {
			return GuiScaleProfile.GUI_2;
		}
		if (guiScale < 3.5f) {
			return GuiScaleProfile.GUI_3;
		}
		return GuiScaleProfile.GUI_4;
	}

	private boolean hideDetailCloseButton() {
		// Under GUI_4 no Close button is shown; Escape still closes the panel.
		return currentGuiScaleProfile() == GuiScaleProfile.GUI_4;
	}

	private int detailTopPadding(GuiScaleProfile profile) {
		return switch (profile) {
			case GUI_1 -> 0;
			case GUI_2 -> DETAIL_PANEL_TOP_SPACE_GUI2;
			case GUI_3 -> DETAIL_PANEL_TOP_SPACE_GUI3;
			case GUI_4 -> DETAIL_PANEL_TOP_SPACE_GUI4;
		};
	}

	private int detailBottomPadding(GuiScaleProfile profile) {
		// Less space is kept below the panel when no Close button has to fit there.
		return profile == GuiScaleProfile.GUI_4
			? DETAIL_PANEL_BOTTOM_SPACE_NO_BUTTON
			: DETAIL_PANEL_BOTTOM_SPACE;
	}

	private float detailScaleForProfile(GuiScaleProfile profile, float defaultScale) {
		return switch (profile) {
			// GUI_1 ignores the requested maximum and caps the detail panel at 1.2.
			case GUI_1 -> GUI_1_DETAIL_SCALE;
			case GUI_2, GUI_3, GUI_4 -> defaultScale;
		};
	}

	/**
	 * Returns 1.0 for every profile at present.
	 */
	private float iconScaleForProfile(GuiScaleProfile profile) {
		return switch (profile) {
			case GUI_1 -> GUI_1_UI_SCALE;
			case GUI_2, GUI_3, GUI_4 -> 1.0f;
		};
	}

	private int iconSize() {
		return scaleDimension(ICON_SIZE, iconScaleForProfile(currentGuiScaleProfile()));
	}

	private int iconSpacing() {
		int iconSize = iconSize();
		int scaledSpacing = scaleDimension(ICON_SPACING, iconScaleForProfile(currentGuiScaleProfile()));
		// Keeps at least 8 pixels between icons whatever scale is applied.
		return Math.max(iconSize + 8, scaledSpacing);
	}

	/**
	 * Per-profile item scale, overlay scale and pixel offsets passed to ShulkerBoxItemRenderer;
	 * every item scale is capped by clampItemScale for the slot pitch.
	 */
	private ItemRenderConfig shulkerRenderConfig(GuiScaleProfile profile, int spacing) {
		return switch (profile) {
			case GUI_1 -> new ItemRenderConfig(clampItemScale(2.0f, spacing), 1.0f, 0, 0, 0, 0, false);
			case GUI_2 -> new ItemRenderConfig(clampItemScale(5.0f, spacing), 1.3f, -2, -2, -8, -8, false);
			case GUI_3 -> new ItemRenderConfig(clampItemScale(3.0f, spacing), 1.0f, 0, -2, -2, 1, false);
			case GUI_4 -> new ItemRenderConfig(clampItemScale(2.0f, spacing), 1.0f, 0, 0, 0, 0, false);
		};
	}

	private ItemRenderConfig singleChestRenderConfig(GuiScaleProfile profile, int spacing) {
		return switch (profile) {
			case GUI_1 -> new ItemRenderConfig(clampItemScale(2.0f, spacing), 1.0f, 0, 0, 0, 0, false);
			case GUI_2 -> new ItemRenderConfig(clampItemScale(4.0f, spacing), 1.2f, 0, -3, 0, -3, false);
			case GUI_3 -> new ItemRenderConfig(clampItemScale(3.0f, spacing), 1.0f, 0, -2, -3, -3, false);
			case GUI_4 -> new ItemRenderConfig(clampItemScale(2.0f, spacing), 1.0f, 0, -1, 0, 0, false);
		};
	}

	private ItemRenderConfig doubleChestRenderConfig(GuiScaleProfile profile, int spacing) {
		return switch (profile) {
			case GUI_1 -> new ItemRenderConfig(clampItemScale(2.0f, spacing), 1.0f, 0, 0, 0, 0, false);
			case GUI_2 -> new ItemRenderConfig(clampItemScale(3.0f, spacing), 1.0f, -2, 0, -2, -1, false);
			case GUI_3 -> new ItemRenderConfig(clampItemScale(1.6f, spacing), 0.85f, 0, 1, -5, -3, true);
			case GUI_4 -> new ItemRenderConfig(clampItemScale(1.2f, spacing), 0.8f, 0, 0, -3, -3, true);
		};
	}

	private float clampItemScale(float preferredScale, int spacing) {
		// Items are 16 pixels at scale 1, so this leaves a 2 pixel gap in the slot: a pitch of 36
		// caps the scale at 34 / 16 = 2.125, and a requested 5.0 becomes 2.125. The floor of 0.5
		// applies to pitches under 10.
		float maxScale = Math.max(0.5f, (spacing - 2) / 16.0f);
		return Math.min(preferredScale, maxScale);
	}

	private float crispItemScale(float preferredScale, int spacing) {
		float clamped = clampItemScale(preferredScale, spacing);
		// Rounds the capped scale down to a whole number, at least 1: a pitch of 36 with 5.0
		// requested gives 2.
		return Math.max(1.0f, (float) Math.floor(clamped));
	}

	private float onePixelSmallerItemScale(int spacing) {
		// Fills the slot minus one pixel, at least 1: a pitch of 36 gives 35 / 16 = 2.1875.
		return Math.max(1.0f, (spacing - 1.0f) / 16.0f);
	}

	private int scaleDimension(int value, float scale) {
		// Never returns 0, so a texture is always drawn at least one pixel wide.
		return Math.max(1, Math.round(value * scale));
	}

	private int scaleOffset(int value, float scale) {
		// Unlike scaleDimension, this may return 0 or a negative value, as it is used for position
		// shifts.
		return Math.round(value * scale);
	}

	private BlockPos findConnectedChestHalf(BlockState state, BlockPos pos) {
		if (!(state.getBlock() instanceof ChestBlock)) {
			return null;
		}

		ChestType chestType = state.getValue(ChestBlock.TYPE);
		if (chestType == ChestType.SINGLE) {
			return null;
		}

		// Follows the vanilla pairing rule: a LEFT half finds its partner clockwise of its facing
		// and a RIGHT half counter-clockwise. A north-facing LEFT half pairs with the block to its
		// east.
		return pos.relative(chestType == ChestType.LEFT ? state.getValue(ChestBlock.FACING).getClockWise() : state.getValue(ChestBlock.FACING).getCounterClockWise());
	}

	/**
	 * Orders the halves by x, then z, then y, so for two different positions exactly one of them
	 * is canonical: (10,64,5) wins over (11,64,5).
	 */
	private boolean isCanonicalChestPos(BlockPos pos, BlockPos other) {
		if (pos.getX() != other.getX()) {
			return pos.getX() < other.getX();
		}
		if (pos.getZ() != other.getZ()) {
			return pos.getZ() < other.getZ();
		}
		return pos.getY() <= other.getY();
	}

	private String colorName(DyeColor color) {
		return color == null ? "uncolored" : color.getSerializedName();
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false leaves the game unpaused while the screen is open.
		return false;
	}

	/**
	 * Shulker entries carry a colour and are never large; chest entries carry a null colour and
	 * the large flag.
	 */
	private record Entry(BlockPos pos, EntryType type, DyeColor color, boolean largeChest) {
		static Entry shulker(BlockPos pos, DyeColor color) {
			return new Entry(pos, EntryType.SHULKER, color, false);
		}

		static Entry chest(BlockPos pos, boolean largeChest) {
			return new Entry(pos, EntryType.CHEST, null, largeChest);
		}

		boolean isShulker() {
			return type == EntryType.SHULKER;
		}

		String displayName() {
			if (type == EntryType.CHEST) {
				return largeChest ? "Large Chest" : "Chest";
			}
			return "Shulker - " + colorName();
		}

		/**
		 * Display form used in tooltips; the texture paths use the lowercase "uncolored" from the
		 * outer colorName.
		 */
		private String colorName() {
			return color == null ? "Uncolored" : color.getSerializedName();
		}
	}

	private enum EntryType {
		SHULKER,
		CHEST
	}

	/**
	 * GUI scale bands assigned by currentGuiScaleProfile.
	 */
	private enum GuiScaleProfile {
		GUI_1,
		GUI_2,
		GUI_3,
		GUI_4
	}

	/**
	 * Capacity is the number of icons on one page.
	 */
	private record IconLayout(int cols, int rows, int startX, int startY, int iconSize, int cellSpacing, float iconScale) {
		int capacity() {
			return cols * rows;
		}
	}

	/**
	 * scale maps texture pixels to screen pixels; designScale is that scale relative to the
	 * requested maximum.
	 */
	private record DetailLayout(float scale, float designScale, int x, int y, int panelWidth, int panelHeight) {
	}

	/**
	 * Settings passed unchanged to ShulkerBoxItemRenderer.renderStacks for each detail panel type
	 * and profile.
	 */
	private record ItemRenderConfig(float itemScale, float decorationScale, int itemOffsetX, int itemOffsetY,
		int decorationOffsetX, int decorationOffsetY, boolean slotAnchoredDecorations) {
	}
}
