/*
 * Lists players in one sharing direction, chosen by Mode, with a remove mark beside each name.
 * init asks the server for the matching list. Each frame reads the client-side cache, draws the
 * rows and rebuilds the click boxes. A click on a box sends an unshare request and drops the
 * player from the local cache at once, so the row is gone on the next frame without waiting for a
 * server reply.
 */
package sydebex.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;

import sydebex.ShulkerVerifierClient;
import sydebex.network.ShulkerClientNetworking;

public class ShulkerSharedPlayersScreen extends Screen {
	/**
	 * Every row uses this one skin texture; no per-player skin is looked up.
	 */
	private static final Identifier DEFAULT_SKIN = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/steve.png");
	private static final int PADDING = 14;
	private static final float TITLE_SCALE = 1.25f;
	private static final int ROW_SPACING = 32;
	private static final String REMOVE_LABEL = "\u2716";

	public enum Mode {
		SHARED_WITH("Shared With"),
		SHARING_WITH_ME("Sharing With Me");

		private final String title;

		Mode(String title) {
			this.title = title;
		}

		public String title() {
			return this.title;
		}
	}

	private final Screen parent;
	private final Mode mode;
	private final List<EntryBox> entryBoxes = new ArrayList<>();

	public ShulkerSharedPlayersScreen(Screen parent, Mode mode) {
		super(Component.literal(mode.title()));
		this.parent = parent;
		this.mode = mode;
	}

	@Override
	protected void init() {
		super.init();
		// init runs again whenever the screen is reopened or resized, so the list is requested
		// again at those times.
		if (this.mode == Mode.SHARED_WITH) {
			ShulkerClientNetworking.requestSharedList();
		} else {
			ShulkerClientNetworking.requestSharedByList();
		}

		this.addRenderableWidget(Button.builder(Component.literal("Close"), b -> this.closeScreen())
			.bounds(this.width / 2 - 40, this.height - 32, 80, 20)
			.build());
	}

	private void closeScreen() {
		Minecraft client = Minecraft.getInstance();
		// A null parent passes null to showScreen, so closing returns to no screen at all.
		if (this.parent != null) {
			ShulkerVerifierClient.showScreen(client, this.parent);
		} else {
			ShulkerVerifierClient.showScreen(client, null);
		}
	}

	@Override
	public void onClose() {
		this.closeScreen();
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
		extractor.fill(0, 0, this.width, this.height, 0x77000000);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
		GuiGraphics ctx = new GuiGraphics(extractor);
		this.renderScreen(ctx, mouseX, mouseY, delta);
		// Rows are drawn before super, so the Close button is drawn over them.
		super.extractRenderState(extractor, mouseX, mouseY, delta);
	}

	private void renderScreen(GuiGraphics ctx, int mouseX, int mouseY, float delta) {
		ctx.fill(0, 0, this.width, this.height, 0x77000000);

		Matrix3x2fStack matrices = ctx.pose();
		matrices.pushMatrix();
		matrices.translate(PADDING, PADDING);
		matrices.scale(TITLE_SCALE, TITLE_SCALE);
		ctx.drawString(this.font, Component.literal(this.mode.title()).withStyle(ChatFormatting.BOLD), 0, 0, 0xFFFFFFFF);
		matrices.popMatrix();

		// Boxes are rebuilt every frame from the current list, so mouseClicked always tests the
		// positions drawn last.
		this.entryBoxes.clear();
		List<ShulkerVerifierClient.SharedPlayer> players = this.mode == Mode.SHARED_WITH
			? ShulkerVerifierClient.getSharedPlayers()
			: ShulkerVerifierClient.getSharedByPlayers();
		// Example: with a line height of 9, the rows start at 14 + round(11.25) + 12 = 37.
		int startY = PADDING + Math.round(this.font.lineHeight * TITLE_SCALE) + 12;

		for (int i = 0; i < players.size(); i++) {
			ShulkerVerifierClient.SharedPlayer player = players.get(i);
			int y = startY + i * ROW_SPACING;
			int headX = PADDING;
			ctx.blit(RenderPipelines.GUI_TEXTURED, DEFAULT_SKIN, headX, y, 8, 8, 22, 22, 64, 64);
			int nameX = headX + 30;
			String playerName = player.name();
			int nameY = y + 1;
			ctx.drawString(this.font, Component.literal(playerName), nameX, nameY, 0xFFFFFFFF, false);
			MutableComponent status = player.online() ? Component.literal("Online").withStyle(ChatFormatting.GREEN) : Component.literal("Offline").withStyle(ChatFormatting.GRAY);
			int statusY = nameY + this.font.lineHeight + 2;
			ctx.drawString(this.font, status, nameX, statusY, 0xFF888888, false);

			int removeWidth = this.font.width(REMOVE_LABEL);
			// The mark sits 10 px after the name, but is pulled left so it never crosses the right
			// padding, even for long names.
			int removeX = Math.min(this.width - PADDING - removeWidth, nameX + this.font.width(playerName) + 10);
			int removeY = nameY;
			ctx.drawString(this.font, Component.literal(REMOVE_LABEL), removeX, removeY, 0xFFE06666, false);
			// The click box is 4 px wider on each side and 2 px taller above and below than the
			// glyph, which makes it easier to hit.
			this.entryBoxes.add(new EntryBox(player, removeX - 4, removeY - 2, removeWidth + 8, this.font.lineHeight + 4));
		}

		if (players.isEmpty()) {
			String emptyMessage = this.mode == Mode.SHARED_WITH ? "No shared players" : "No incoming shares";
			ctx.drawString(this.font, Component.literal(emptyMessage).withStyle(ChatFormatting.GRAY),
				(this.width - this.font.width(emptyMessage)) / 2, startY, 0xFFCCCCCC, false);
		}
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
		// Only the left button (0) removes entries; other buttons go straight to the default
		// handling.
		if (click.button() == 0) {
			double mouseX = click.x();
			double mouseY = click.y();
			for (EntryBox box : this.entryBoxes) {
				if (box.contains(mouseX, mouseY)) {
					if (this.mode == Mode.SHARED_WITH) {
						ShulkerClientNetworking.requestUnshare(box.player().uuid());
						// The local cache is updated right away, so the row disappears on the next
						// frame. Returning after the first match stops one click from removing two
						// entries.
						ShulkerVerifierClient.removeSharedPlayer(box.player().uuid());
					} else {
						ShulkerClientNetworking.requestTargetUnshare(box.player().uuid());
						ShulkerVerifierClient.removeSharedByPlayer(box.player().uuid());
					}
					return true;
				}
			}
		}

		return super.mouseClicked(click, doubleClick);
	}

	private record EntryBox(ShulkerVerifierClient.SharedPlayer player, int x, int y, int width, int height) {
		boolean contains(double mx, double my) {
			// Both edges are inclusive, so a click exactly on the far border still counts.
			return mx >= this.x && mx <= this.x + this.width && my >= this.y && my <= this.y + this.height;
		}
	}
}
