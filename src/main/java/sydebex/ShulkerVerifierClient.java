/*
 * Tracks shulker boxes and non-trapped chests on the client, both those the player places while
 * the overlay is on and those added through the shared-mark methods, and keeps their contents
 * requested from the server. A placement callback records each new container's position,
 * dimension, color and facing, then sends a contents request and queues a retry. Each end-of-tick
 * runs a fixed sequence: Easy Place sync, ghost-block logging, overlay toggling, retrying pending
 * requests, a throttled round-robin refresh, then cleanup of marks whose block is gone. All state
 * lives in static collections keyed by BlockPos. markedShulkers and markedChests are the primary
 * records, and the color, direction, shared, dimension and retry tables are side data that every
 * removal path clears alongside them.
 */
package sydebex;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrappedChestBlock;

import org.lwjgl.glfw.GLFW;

import sydebex.client.ShulkerWithdrawHelper;
import sydebex.client.gui.ShulkerManagerKeybinds;
import sydebex.client.gui.ShulkerManagerScreen;
import sydebex.litematica.LitematicaBridge;
import sydebex.litematica.ShulkerContentCache;
import sydebex.network.ShulkerClientNetworking;

public class ShulkerVerifierClient implements ClientModInitializer {
    /**
     * Assigned in onInitializeClient; handleOverlayToggle dereferences it each tick, so ticking
     * relies on initialization having run first.
     */
    private static KeyMapping toggleKey;
    public static final String SHULKER_KEYBIND_CATEGORY_KEY = "key.categories.shulkerverifier.easyplace_shulker_supply";
    public static final KeyMapping.Category SHULKER_KEYBIND_CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("shulkerverifier", "easyplace_shulker_supply")
    );
    /**
     * Null means no state has been seen yet, so the first sync always counts as a change and
     * stamps lastEasyPlaceChangeTick.
     */
    private static Boolean lastEasyPlaceState = null;
    /**
     * Stays -1 until the first sync; while it is negative, wasEasyPlaceStateChangedRecently
     * returns false.
     */
    private static long lastEasyPlaceChangeTick = -1L;
    /**
     * Game time of the last ghost-block log caused by holding the use key; -1 means no such log
     * yet.
     */
    private static long lastGhostLogTick = -1L;
    /**
     * While use is held without a new press, at most one ghost-block log is written per 10 game
     * ticks.
     */
    private static final int GHOST_LOG_COOLDOWN_TICKS = 10;
    /**
     * Latch that lets the "enable highlight" hint be logged once, until highlighting is turned on
     * or a ghost block is found.
     */
    private static boolean highlightWarningSent = false;
    /**
     * Gates placement marking, cleanup and the periodic refresh; pending retries still run while
     * it is off.
     */
    public static boolean overlayEnabled = false;
    /**
     * A List rather than a Set, so every add is guarded by contains; its order sets the order of
     * the round-robin refresh.
     */
    public static final List<BlockPos> markedShulkers = new ArrayList<>();
    private static final Set<BlockPos> markedChests = new HashSet<>();
    /**
     * Absent entry means no known color; updateMarkedShulkerColor removes the entry instead of
     * storing null.
     */
    private static final Map<BlockPos, DyeColor> shulkerColors = new HashMap<>();
    /**
     * Values are only the lowercase names "north", "south", "west" or "east".
     */
    private static final Map<BlockPos, String> shulkerDirections = new HashMap<>();
    /**
     * Subset of markedShulkers that came in through addSharedMarkedShulker.
     */
    private static final Set<BlockPos> sharedMarkedShulkers = new HashSet<>();
    private static final Set<BlockPos> sharedMarkedChests = new HashSet<>();
    /**
     * Dimension each mark belongs to; a mark with no entry is treated as being in whatever
     * dimension the client is currently in.
     */
    private static final Map<BlockPos, Identifier> containerDimensions = new HashMap<>();
    /**
     * Positions whose contents are re-requested every tick until the cache has data or the mark
     * disappears.
     */
    private static final Set<BlockPos> pendingContentRetries = new HashSet<>();
    public static final List<SharedPlayer> sharedPlayers = new ArrayList<>();
    private static final List<SharedPlayer> sharedByPlayers = new ArrayList<>();
    /**
     * Looked up once on first use and reused by getCurrentScreen.
     */
    private static Field currentScreenField = null;
    /**
     * Index into the combined shulker-then-chest list rebuilt by each refresh; wraps to 0 when it
     * runs past the end.
     */
    private static int contentRefreshCursor = 0;
    /**
     * Game time of the last refresh request the network layer accepted; -1 means none yet.
     */
    private static long lastMarkedContentsRefreshTick = -1L;

    @Override
    public void onInitializeClient() {
        ShulkerClientNetworking.register();
        ShulkerManagerKeybinds.register();
        toggleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.shulkerverifier.toggle",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_G,
                SHULKER_KEYBIND_CATEGORY
        ));
        ClientTickEvents.END_CLIENT_TICK.register(ShulkerVerifierClient::onClientTick);
        // The callback only observes the placement and returns PASS on every path, so normal block
        // placement goes ahead.
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!overlayEnabled || world == null || !world.isClientSide()) {
                return InteractionResult.PASS;
            }
            ItemStack stack = player.getItemInHand(hand);
            Item item = stack.getItem();
            if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock shulkerBlock) {
                // The new block is expected in the neighbour on the clicked face, e.g. clicking
                // the top of (0,64,0) gives (0,65,0); if nothing lands there, cleanup later drops
                // the mark.
                BlockPos pos = hitResult.getBlockPos().relative(hitResult.getDirection());
                DyeColor placedColor = shulkerBlock.getColor();
                if (!markedShulkers.contains(pos)) {
                    markedShulkers.add(pos);
                }
                rememberContainerDimension(pos);
                updateMarkedShulkerColor(pos, placedColor);
                // Stores the opposite of the player's facing, e.g. a player facing north records
                // "south".
                setMarkedShulkerDirection(pos, player.getDirection().getOpposite());
                ShulkerClientNetworking.requestContents(pos);
                // The immediate request may not yield data, so the position is also queued for
                // per-tick retries.
                scheduleContentRetry(pos);
                refreshShulkerScreen(pos, placedColor);
            } else if (item instanceof BlockItem chestBlockItem && isMarkableChestBlock(chestBlockItem.getBlock())) {
                BlockPos pos = hitResult.getBlockPos().relative(hitResult.getDirection());
                markPlacedChest(pos);
            }
            return InteractionResult.PASS;
        });
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world.isClientSide()) {
                // Runs whether or not the overlay is on, so breaking a marked block always clears
                // its mark.
                removeIfMarked(Minecraft.getInstance(), pos);
            }
        });
    }

    /**
     * Retries run before the refresh and cleanup, so a container whose block vanished is dropped
     * by the retry pass before cleanup sees it.
     */
    private static void onClientTick(Minecraft client) {
        logEasyPlaceState();
        logGhostBlockOnRightClick(client);
        handleOverlayToggle(client);
        retryPendingContentRequests(client);
        refreshMarkedContainerContents(client);
        cleanupMarkedContainers(client);
    }

    private static void handleOverlayToggle(Minecraft client) {
        // Drains every queued press; two presses in one tick toggle twice and leave the overlay
        // unchanged.
        while (toggleKey.consumeClick()) {
            overlayEnabled = !overlayEnabled;
            // The flag flips even with no player; only the chat message is skipped.
            if (client.player == null) {
                continue;
            }
            if (overlayEnabled) {
                client.player.sendSystemMessage(Component.literal("Container overlay: ON"));
            } else {
                client.player.sendSystemMessage(Component.literal("Container overlay: OFF"));
            }
        }
    }

    private static void cleanupMarkedContainers(Minecraft client) {
        // With the overlay off nothing is pruned, so marks for vanished blocks persist until it is
        // turned back on.
        if (!overlayEnabled || client.level == null) {
            return;
        }
        Iterator<BlockPos> iterator = markedShulkers.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            // Chunk coordinates come from an arithmetic shift, e.g. x=17 gives 1 and x=-1 gives
            // -1; marks in unloaded chunks or another dimension are kept because their block
            // cannot be checked.
            if (!client.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4) || isInOtherDimension(client, pos)) {
                continue;
            }
            // Removal goes through the iterator to avoid a ConcurrentModificationException, and
            // every side table for the position is cleared too.
            if (!(client.level.getBlockState(pos).getBlock() instanceof ShulkerBoxBlock)) {
                iterator.remove();
                shulkerColors.remove(pos);
                shulkerDirections.remove(pos);
                sharedMarkedShulkers.remove(pos);
                containerDimensions.remove(pos);
                ShulkerContentCache.remove(pos);
                pendingContentRetries.remove(pos);
            }
        }
        Iterator<BlockPos> chestIterator = markedChests.iterator();
        while (chestIterator.hasNext()) {
            BlockPos pos = chestIterator.next();
            if (!client.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4) || isInOtherDimension(client, pos)) {
                continue;
            }
            // Chests have no color or direction entries, so fewer tables are cleared here.
            if (!isMarkableChestBlock(client.level.getBlockState(pos).getBlock())) {
                chestIterator.remove();
                sharedMarkedChests.remove(pos);
                containerDimensions.remove(pos);
                ShulkerContentCache.remove(pos);
            }
        }
    }

    private static void retryPendingContentRequests(Minecraft client) {
        if (client == null || client.level == null) {
            return;
        }
        Iterator<BlockPos> iterator = pendingContentRetries.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            boolean markedShulker = markedShulkers.contains(pos);
            boolean markedChest = markedChests.contains(pos);
            // The mark was removed elsewhere, so the retry is dropped.
            if (!markedShulker && !markedChest) {
                iterator.remove();
                continue;
            }
            // Data has arrived, which is the retry's success condition.
            if (ShulkerContentCache.hasCachedData(pos)) {
                iterator.remove();
                continue;
            }
            // Left queued, not dropped, until the chunk is loaded and the client is in the mark's
            // dimension.
            if (!client.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4) || isInOtherDimension(client, pos)) {
                continue;
            }
            Block block = client.level.getBlockState(pos).getBlock();
            // A fresh request is sent on every tick for as long as the position stays pending.
            if (markedShulker && block instanceof ShulkerBoxBlock) {
                ShulkerClientNetworking.requestContents(pos);
                continue;
            }
            if (markedChest && isMarkableChestBlock(block)) {
                ShulkerClientNetworking.requestContents(pos);
                continue;
            }
            // The loaded block no longer matches its mark, so the mark and all its data are
            // discarded along with the retry.
            if (markedShulker) {
                markedShulkers.remove(pos);
                shulkerColors.remove(pos);
                shulkerDirections.remove(pos);
                sharedMarkedShulkers.remove(pos);
            }
            if (markedChest) {
                markedChests.remove(pos);
                sharedMarkedChests.remove(pos);
            }
            containerDimensions.remove(pos);
            ShulkerContentCache.remove(pos);
            iterator.remove();
        }
    }

    /**
     * Sends at most one contents request per call, cycling through every marked container in turn.
     */
    private static void refreshMarkedContainerContents(Minecraft client) {
        if (!overlayEnabled || client == null || client.level == null) {
            return;
        }
        long tick = client.level.getGameTime();
        // Throttle: with the last accepted request at tick 100, ticks 101 to 109 return here and
        // tick 110 proceeds.
        if (lastMarkedContentsRefreshTick >= 0L && tick - lastMarkedContentsRefreshTick < 10L) {
            return;
        }
        // Rebuilt each call, so marks added or removed since the last call are picked up; if the
        // list shrank, the cursor is reset below.
        List<BlockPos> markedPositions = new ArrayList<>(markedShulkers.size() + markedChests.size());
        markedPositions.addAll(markedShulkers);
        markedPositions.addAll(markedChests);
        if (markedPositions.isEmpty()) {
            return;
        }
        if (contentRefreshCursor >= markedPositions.size()) {
            contentRefreshCursor = 0;
        }
        // The cursor advances even when the chunk is unloaded or the request is refused, so that
        // position is skipped and the next tick tries the following one without waiting.
        BlockPos pos = markedPositions.get(contentRefreshCursor++);
        if (client.level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)
                && ShulkerClientNetworking.requestContents(pos)) {
            // Only an accepted request starts the 10-tick wait.
            lastMarkedContentsRefreshTick = tick;
        }
    }

    private static void scheduleContentRetry(BlockPos pos) {
        if (pos == null) {
            return;
        }
        // A Set, so scheduling the same position twice leaves one entry.
        pendingContentRetries.add(pos);
    }

    private static void logEasyPlaceState() {
        syncEasyPlaceState(true);
    }

    /**
     * The window is inclusive: a change at tick 200 with cooldownTicks 5 reports true through tick
     * 205.
     */
    public static boolean wasEasyPlaceStateChangedRecently(long cooldownTicks) {
        // Syncs first without logging, so the answer reflects the current Litematica state even
        // when called between ticks.
        syncEasyPlaceState(false);
        Minecraft client = Minecraft.getInstance();
        long tick = getClientTick(client);
        return lastEasyPlaceChangeTick >= 0L && tick - lastEasyPlaceChangeTick <= cooldownTicks;
    }

    private static void syncEasyPlaceState(boolean logChanges) {
        boolean easyPlaceEnabled = LitematicaBridge.isEasyPlaceEnabled();
        // The null check short-circuits before the Boolean is unboxed for comparison.
        if (lastEasyPlaceState == null || lastEasyPlaceState != easyPlaceEnabled) {
            lastEasyPlaceState = easyPlaceEnabled;
            Minecraft client = Minecraft.getInstance();
            lastEasyPlaceChangeTick = getClientTick(client);
            // Runs on every detected change, including the very first detection after startup.
            ShulkerWithdrawHelper.clearTransientState();
            if (logChanges) {
                ShulkerVerifier.LOGGER.info("Easy Place detected: {}", easyPlaceEnabled ? "ON" : "OFF");
            }
        }
    }

    /**
     * Prefers world game time, then the player's tick count, and falls back to 0 when neither
     * exists.
     */
    private static long getClientTick(Minecraft client) {
        if (client == null) {
            return 0L;
        }
        if (client.level != null) {
            return client.level.getGameTime();
        }
        if (client.player != null) {
            return client.player.tickCount;
        }
        return 0L;
    }

    /**
     * With Easy Place on and no screen open, reports the item Litematica associates with the
     * looked-at schematic block when the use key is pressed or held.
     */
    private static void logGhostBlockOnRightClick(Minecraft client) {
        if (client == null || client.player == null || client.level == null) {
            return;
        }
        if (getCurrentScreen(client) != null) {
            return;
        }
        if (!LitematicaBridge.isEasyPlaceEnabled()) {
            return;
        }
        // consumeClick takes one queued press of the use key, so that press is no longer returned
        // to later consumeClick calls.
        boolean usePressed = client.options.keyUse.consumeClick();
        boolean useHeld = client.options.keyUse.isDown();
        if (!usePressed && !useHeld) {
            return;
        }
        // A fresh press always logs and does not touch the cooldown; only holding is rate-limited.
        if (useHeld && !usePressed) {
            long tick = client.level.getGameTime();
            if (lastGhostLogTick >= 0L && tick - lastGhostLogTick < GHOST_LOG_COOLDOWN_TICKS) {
                return;
            }
            lastGhostLogTick = tick;
        }
        ItemStack lookedAt = LitematicaBridge.getLastLookedAtBlocksItem();
        // No item means nothing to report; the hint about Litematica's highlight option is logged
        // once while that option is off.
        if (lookedAt == null || lookedAt.isEmpty()) {
            boolean highlightEnabled = LitematicaBridge.isHighlightBlockInInventoryEnabled();
            if (!highlightEnabled && !highlightWarningSent) {
                highlightWarningSent = true;
                ShulkerVerifier.LOGGER.info("Enable Litematica: Highlight block in inventory");
            } else if (highlightEnabled) {
                highlightWarningSent = false;
            }
            return;
        }
        Identifier itemId = BuiltInRegistries.ITEM.getKey(lookedAt.getItem());
        if (itemId == null) {
            return;
        }
        // A found ghost block re-arms the hint for the next time nothing is found.
        highlightWarningSent = false;
        String message = "Ghost block: " + itemId;
        ShulkerVerifier.LOGGER.info(message);
        if (client.player != null) {
            client.player.sendSystemMessage(Component.literal(message));
        }
    }

    /**
     * A position may be in both sets, so both removals are attempted independently.
     */
    private static void removeIfMarked(Minecraft client, BlockPos pos) {
        if (client == null) {
            return;
        }
        if (markedChests.remove(pos)) {
            ShulkerContentCache.remove(pos);
            sharedMarkedChests.remove(pos);
            pendingContentRetries.remove(pos);
            containerDimensions.remove(pos);
        }
        if (markedShulkers.remove(pos)) {
            ShulkerContentCache.remove(pos);
            shulkerColors.remove(pos);
            shulkerDirections.remove(pos);
            sharedMarkedShulkers.remove(pos);
            pendingContentRetries.remove(pos);
            containerDimensions.remove(pos);
            // Only shulker removal refreshes the manager screen; null skips the per-entry color
            // update.
            refreshShulkerScreen(null, null);
        }
    }

    /**
     * Converts to the enum name so both overloads share the lookup in colorFromName.
     */
    public static void updateMarkedShulkerColor(BlockPos pos, DyeColor color) {
        updateMarkedShulkerColor(pos, color == null ? null : color.name());
    }

    /**
     * An unknown or null name clears the stored color instead of keeping the old one, e.g.
     * "purple" stores PURPLE while "teal" removes the entry.
     */
    public static void updateMarkedShulkerColor(BlockPos pos, String colorName) {
        if (pos == null) {
            return;
        }
        DyeColor color = colorFromName(colorName);
        if (color == null) {
            shulkerColors.remove(pos);
        } else {
            shulkerColors.put(pos, color);
        }
    }

    public static DyeColor getMarkedShulkerColor(BlockPos pos) {
        return shulkerColors.get(pos);
    }

    public static String getMarkedShulkerDirectionName(BlockPos pos) {
        String direction = shulkerDirections.get(pos);
        // Normalized on read as well, so callers only ever see one of the four lowercase names or
        // null.
        return normalizeDirectionName(direction);
    }

    /**
     * Does nothing unless the open screen is a ShulkerManagerScreen; entries are rebuilt before
     * the color update is applied.
     */
    private static void refreshShulkerScreen(BlockPos pos, DyeColor color) {
        Minecraft client = Minecraft.getInstance();
        Screen activeScreen = getCurrentScreen(client);
        if (activeScreen instanceof ShulkerManagerScreen screen) {
            screen.refreshEntries();
            if (pos != null) {
                screen.updateEntryColor(pos, color);
            }
        }
    }

    public static void showScreen(Minecraft client, Screen screen) {
        if (client == null) {
            return;
        }
        client.setScreenAndShow(screen);
    }

    // Reads the client's open screen through reflection on Minecraft's "screen" field.
    public static Screen getCurrentScreen(Minecraft client) {
        if (client == null) {
            return null;
        }
        try {
            if (currentScreenField == null) {
                currentScreenField = Minecraft.class.getDeclaredField("screen");
                currentScreenField.setAccessible(true);
            }
            return (Screen) currentScreenField.get(client);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    /**
     * Case-insensitive scan over all dye colors; returns null when none matches.
     */
    public static DyeColor colorFromName(String name) {
        if (name == null) {
            return null;
        }
        for (DyeColor color : DyeColor.values()) {
            if (color.name().equalsIgnoreCase(name)) {
                return color;
            }
        }
        return null;
    }

    /**
     * A shared mark overwrites the color (null clears it) and the direction (an invalid name
     * clears it), but changes the dimension only when one is given. It joins markedShulkers, so
     * cleanup and refresh treat it like a local placement, though no retry is queued.
     */
    public static void addSharedMarkedShulker(BlockPos pos, DyeColor color, Identifier dimension, String directionName) {
        if (pos == null) {
            return;
        }
        if (!markedShulkers.contains(pos)) {
            markedShulkers.add(pos);
        }
        if (dimension != null) {
            containerDimensions.put(pos, dimension);
        }
        if (color != null) {
            shulkerColors.put(pos, color);
        } else {
            shulkerColors.remove(pos);
        }
        setMarkedShulkerDirection(pos, directionName);
        sharedMarkedShulkers.add(pos);
    }

    public static void addSharedMarkedChest(BlockPos pos, Identifier dimension) {
        if (pos == null) {
            return;
        }
        // A Set, so re-sharing an existing chest does not duplicate it.
        markedChests.add(pos);
        if (dimension != null) {
            containerDimensions.put(pos, dimension);
        }
        sharedMarkedChests.add(pos);
    }

    /**
     * Removes the position from the marked list, its color, direction and dimension, and any
     * pending retry, whether the mark was shared or placed locally.
     */
    public static void removeSharedMarkedShulker(BlockPos pos) {
        if (pos == null) {
            return;
        }
        markedShulkers.remove(pos);
        shulkerColors.remove(pos);
        shulkerDirections.remove(pos);
        sharedMarkedShulkers.remove(pos);
        pendingContentRetries.remove(pos);
        containerDimensions.remove(pos);
    }

    public static void removeSharedMarkedChest(BlockPos pos) {
        if (pos == null) {
            return;
        }
        markedChests.remove(pos);
        sharedMarkedChests.remove(pos);
        pendingContentRetries.remove(pos);
        containerDimensions.remove(pos);
    }

    /**
     * Replaces the whole list; null leaves it empty.
     */
    public static void setSharedPlayers(List<SharedPlayer> players) {
        sharedPlayers.clear();
        if (players != null) {
            sharedPlayers.addAll(players);
        }
    }

    public static void removeSharedPlayer(UUID uuid) {
        if (uuid == null) {
            return;
        }
        // Removes every entry with that UUID, not just the first.
        sharedPlayers.removeIf(entry -> entry.uuid().equals(uuid));
    }

    public static List<SharedPlayer> getSharedPlayers() {
        // A read-only view over the live list, so later updates show through it.
        return Collections.unmodifiableList(sharedPlayers);
    }

    public static void setSharedByPlayers(List<SharedPlayer> players) {
        sharedByPlayers.clear();
        if (players != null) {
            sharedByPlayers.addAll(players);
        }
    }

    public static void removeSharedByPlayer(UUID uuid) {
        if (uuid == null) {
            return;
        }
        sharedByPlayers.removeIf(entry -> entry.uuid().equals(uuid));
    }

    public static List<SharedPlayer> getSharedByPlayers() {
        return Collections.unmodifiableList(sharedByPlayers);
    }

    /**
     * Read-only live view; callers cannot add or remove marks through it.
     */
    public static Set<BlockPos> getMarkedChestPositions() {
        return Collections.unmodifiableSet(markedChests);
    }

    public static boolean isSharedMarked(BlockPos pos) {
        return pos != null && sharedMarkedShulkers.contains(pos);
    }

    public static boolean isSharedMarkedChest(BlockPos pos) {
        return pos != null && sharedMarkedChests.contains(pos);
    }

    public static boolean isMarkedChest(BlockPos pos) {
        return pos != null && markedChests.contains(pos);
    }

    private static boolean isMarkableChestBlock(Block block) {
        // TrappedChestBlock is a subclass of ChestBlock, so it has to be excluded explicitly.
        return block instanceof ChestBlock && !(block instanceof TrappedChestBlock);
    }

    /**
     * Same path as a shulker placement, minus color and facing, which chests do not track.
     */
    private static void markPlacedChest(BlockPos pos) {
        if (pos == null) {
            return;
        }
        markedChests.add(pos);
        rememberContainerDimension(pos);
        ShulkerClientNetworking.requestContents(pos);
        scheduleContentRetry(pos);
    }

    /**
     * On first query for an unrecorded position, the current dimension is stored, so later calls
     * return it even after the player changes dimension; returns null when no world is loaded.
     */
    public static Identifier resolveContainerDimension(BlockPos pos) {
        if (pos == null) {
            return null;
        }
        Identifier remembered = containerDimensions.get(pos);
        if (remembered != null) {
            return remembered;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return null;
        }
        Identifier current = client.level.dimension().identifier();
        containerDimensions.put(pos, current);
        return current;
    }

    // A mark remembered in a dimension other than the one the client is in
    private static boolean isInOtherDimension(Minecraft client, BlockPos pos) {
        // Dereferences client.level, so callers must have checked that a world is loaded.
        Identifier dimension = containerDimensions.get(pos);
        return dimension != null && !dimension.equals(client.level.dimension().identifier());
    }

    /**
     * With no world loaded nothing is stored, and the mark is then treated as belonging to the
     * current dimension.
     */
    private static void rememberContainerDimension(BlockPos pos) {
        if (pos == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        if (client.level == null) {
            return;
        }
        containerDimensions.put(pos, client.level.dimension().identifier());
    }

    private static void setMarkedShulkerDirection(BlockPos pos, Direction direction) {
        if (pos == null || direction == null) {
            return;
        }
        // Vertical facings fall back to east
        Direction horizontal = direction;
        if (horizontal.getAxis().isVertical()) {
            horizontal = Direction.EAST;
        }
        // getName yields the lowercase form, e.g. NORTH gives "north", matching what
        // normalizeDirectionName produces.
        shulkerDirections.put(pos, horizontal.getName());
    }

    private static void setMarkedShulkerDirection(BlockPos pos, String directionName) {
        if (pos == null) {
            return;
        }
        // Null or unrecognized names, including "up" and "down", remove the stored direction.
        String normalized = normalizeDirectionName(directionName);
        if (normalized == null) {
            shulkerDirections.remove(pos);
        } else {
            shulkerDirections.put(pos, normalized);
        }
    }

    /**
     * Accepts any letter case for the four horizontal directions, e.g. "NORTH" gives "north";
     * anything else gives null.
     */
    private static String normalizeDirectionName(String directionName) {
        if (directionName == null) {
            return null;
        }
        if ("north".equalsIgnoreCase(directionName)) {
            return "north";
        }
        if ("south".equalsIgnoreCase(directionName)) {
            return "south";
        }
        if ("west".equalsIgnoreCase(directionName)) {
            return "west";
        }
        if ("east".equalsIgnoreCase(directionName)) {
            return "east";
        }
        return null;
    }

    public record SharedPlayer(UUID uuid, String name, boolean online) {
    }
}
