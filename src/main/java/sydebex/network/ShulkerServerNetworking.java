/*
 * Handles the server side of a container-sharing feature: it registers the payload types and
 * answers client requests to view a shulker box or chest, withdraw items from it, and manage who
 * shares containers with whom. Receivers run each request on the server thread, resolve the world
 * and position, check chunk loading and access through SharedShulkerRegistry, and reply with
 * payloads. A withdrawal takes items from the first matching slot. When the inventory is full and
 * the player allows it, a replaceable block stack is swapped out to the source or another
 * accessible container, and snapshots are restored when placement fails. The swap preference lives
 * in a per-player map, and a disconnect clears the leaver's shares and notifies affected online
 * players.
 */
package sydebex.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.BrushItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrappedChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import sydebex.SharedShulkerKey;
import sydebex.SharedShulkerRegistry;

public final class ShulkerServerNetworking {
    /**
     * Item tag in the shulkerverifier namespace; items a data pack adds to it are never chosen for
     * swapping out.
     */
    private static final TagKey<Item> NON_REPLACEABLE_TAG = TagKey.create(
            Registries.ITEM,
            Identifier.fromNamespaceAndPath("shulkerverifier", "non_replaceable")
    );
    /**
     * Per-player swap-when-full choice keyed by UUID; a player absent from the map counts as
     * enabled.
     */
    private static final Map<UUID, Boolean> SWAP_WHEN_FULL_BY_PLAYER = new HashMap<>();

    private ShulkerServerNetworking() {
    }

    /**
     * Must run once at startup before any of these payloads are sent or received; it sets up
     * codecs, receivers and the disconnect cleanup.
     */
    public static void register() {
        // Every payload type is declared with its codec in the direction it travels before any
        // receiver is attached, because Fabric needs a type registered before it can be received
        // or sent.
        PayloadTypeRegistry.serverboundPlay().register(ShulkerContentsRequestPayload.ID, ShulkerContentsRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShulkerWithdrawRequestPayload.ID, ShulkerWithdrawRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShulkerSharedListRequestPayload.ID, ShulkerSharedListRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShulkerUnshareRequestPayload.ID, ShulkerUnshareRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShulkerSharedByListRequestPayload.ID, ShulkerSharedByListRequestPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ShulkerTargetUnshareRequestPayload.ID, ShulkerTargetUnshareRequestPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShulkerContentsPayload.ID, ShulkerContentsPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShulkerWithdrawResultPayload.ID, ShulkerWithdrawResultPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShulkerSharePayload.ID, ShulkerSharePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShulkerUnsharePayload.ID, ShulkerUnsharePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShulkerSharedListPayload.ID, ShulkerSharedListPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ShulkerSharedByListPayload.ID, ShulkerSharedByListPayload.CODEC);

        // Each receiver defers its work to the server thread with execute, so world, block-entity
        // and inventory access happens on the main thread rather than on the networking thread
        // that decoded the payload.
        ServerPlayNetworking.registerGlobalReceiver(
                ShulkerContentsRequestPayload.ID,
                (payload, context) -> context.server().execute(() -> handleContentsRequest(payload, context.player(), context.server()))
        );
        ServerPlayNetworking.registerGlobalReceiver(
                ShulkerWithdrawRequestPayload.ID,
                (payload, context) -> context.server().execute(() -> handleWithdrawRequest(payload, context.player()))
        );
        ServerPlayNetworking.registerGlobalReceiver(
                ShulkerSharedListRequestPayload.ID,
                (payload, context) -> context.server().execute(() -> sendSharedList(context.player(), context.server()))
        );
        ServerPlayNetworking.registerGlobalReceiver(
                ShulkerUnshareRequestPayload.ID,
                (payload, context) -> context.server().execute(() -> handleUnshareRequest(payload, context.player(), context.server()))
        );
        ServerPlayNetworking.registerGlobalReceiver(
                ShulkerSharedByListRequestPayload.ID,
                (payload, context) -> context.server().execute(() -> sendSharedByList(context.player(), context.server()))
        );
        ServerPlayNetworking.registerGlobalReceiver(
                ShulkerTargetUnshareRequestPayload.ID,
                (payload, context) -> context.server().execute(() -> handleTargetUnshareRequest(payload, context.player(), context.server()))
        );
        // When a player leaves, shares involving them are dropped in both roles, and whoever is
        // still online is told.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            if (player == null) {
                return;
            }

            UUID uuid = player.getUUID();
            // Shares the leaver owned are removed. The result maps each former target to the keys
            // they lost, and online targets get unshare payloads for those keys so their marks
            // disappear.
            Map<UUID, Set<SharedShulkerKey>> ownerRemovals = SharedShulkerRegistry.removeOwnerShares(uuid);
            for (Map.Entry<UUID, Set<SharedShulkerKey>> entry : ownerRemovals.entrySet()) {
                ServerPlayer targetPlayer = server.getPlayerList().getPlayer(entry.getKey());
                if (targetPlayer == null) {
                    continue;
                }
                sendUnsharePayloads(targetPlayer, entry.getValue());
            }

            // The leaver is then removed as a target from other owners; only the owner UUIDs of
            // the returned map are used, to resend each online owner's shared-player list.
            Map<UUID, Set<SharedShulkerKey>> targetRemovals = SharedShulkerRegistry.removeTargetFromOwners(uuid);
            for (UUID ownerUuid : targetRemovals.keySet()) {
                ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(ownerUuid);
                if (ownerPlayer == null) {
                    continue;
                }
                sendSharedList(ownerPlayer, server);
            }
        });
    }

    /**
     * Answers a request to view a container: resolves the world, checks the chunk and access, then
     * replies with copied stacks from a shulker box or a non-trapped chest, single or double,
     * marking the container in the registry on the way. Refused access or an unsupported block
     * gets no reply at all.
     */
    private static void handleContentsRequest(ShulkerContentsRequestPayload payload, ServerPlayer player, MinecraftServer server) {
        if (payload == null || player == null) {
            return;
        }

        BlockPos pos = payload.pos();
        // A payload dimension is only honoured when a server is available; otherwise the player's
        // current level is used. An unknown dimension id yields a null level and the request is
        // dropped.
        ServerLevel world = server != null && payload.dimension() != null
                ? server.getLevel(ResourceKey.create(Registries.DIMENSION, payload.dimension()))
                : player.level();
        if (world == null) {
            return;
        }

        // An unloaded chunk is answered with 27 empty stacks and no colour, without touching block
        // entities or checking access, so the client still receives a contents payload, just an
        // empty one.
        if (!isChunkLoaded(world, pos)) {
            NonNullList<ItemStack> emptyStacks = NonNullList.withSize(27, ItemStack.EMPTY);
            ServerPlayNetworking.send(player, new ShulkerContentsPayload(pos, emptyStacks, null));
            return;
        }

        // Contents are answered, and a container marked, only for a player with access or within reach of it
        if (!SharedShulkerRegistry.playerHasAccess(player.getUUID(), new SharedShulkerKey(world.dimension(), pos))
                && (world != player.level() || !player.canInteractWithBlock(pos, 1.0))) {
            return;
        }

        // When no shulker box entity is here, the position is tried as a chest; anything else,
        // including a trapped chest, returns without a reply.
        ShulkerBoxBlockEntity shulker = getShulkerAt(world, pos);
        if (shulker == null) {
            NonNullList<ItemStack> chestStacks = getChestStacks(world, pos);
            if (chestStacks == null) {
                return;
            }

            // Viewing marks the chest for this player. Share payloads go to online targets only
            // when the mark is new, so viewing an already marked chest again does not resend them.
            SharedShulkerRegistry.MarkResult markResult = SharedShulkerRegistry.markChest(player, world, pos);
            if (markResult != null && markResult.isNew() && server != null) {
                for (UUID target : markResult.sharedTargets()) {
                    ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
                    if (targetPlayer == null) {
                        continue;
                    }
                    sendSharePayload(targetPlayer, markResult.key(), markResult.owner(), markResult.color(), markResult.type(), markResult.directionName(), server);
                }
            }

            ServerPlayNetworking.send(player, new ShulkerContentsPayload(pos, chestStacks, null));
            return;
        }

        // Each stack is copied so the payload holds its own stacks rather than the live
        // block-entity stacks.
        NonNullList<ItemStack> stacks = NonNullList.withSize(shulker.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < shulker.getContainerSize(); i++) {
            ItemStack stack = shulker.getItem(i);
            stacks.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }

        // An undyed shulker box has a null colour, sent as a null name; the colour and the
        // client-supplied direction name are also stored with the mark.
        DyeColor color = shulker.getColor();
        String colorName = color == null ? null : color.name();
        SharedShulkerRegistry.MarkResult markResult = SharedShulkerRegistry.markShulker(player, world, pos, color, payload.directionName());
        if (markResult != null && markResult.isNew() && server != null) {
            for (UUID target : markResult.sharedTargets()) {
                ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
                if (targetPlayer == null) {
                    continue;
                }
                sendSharePayload(targetPlayer, markResult.key(), markResult.owner(), markResult.color(), markResult.type(), markResult.directionName(), server);
            }
        }

        ServerPlayNetworking.send(player, new ShulkerContentsPayload(pos, stacks, colorName));
    }

    /**
     * Moves up to the requested amount of one item type out of a marked shulker box or chest into
     * the requester's inventory, swapping out a replaceable block stack when the inventory is
     * full. Every path after the payload, player, item and world checks ends by sending exactly
     * one result payload.
     */
    private static void handleWithdrawRequest(ShulkerWithdrawRequestPayload payload, ServerPlayer player) {
        if (payload == null || player == null) {
            return;
        }

        BlockPos pos = payload.pos();
        Item item = BuiltInRegistries.ITEM.getValue(payload.itemId());
        if (item == null) {
            return;
        }

        // Here a null dimension means the player's current level; a named but unknown dimension
        // yields null and the request is dropped without a result.
        ServerLevel world = payload.dimension() == null
                ? player.level()
                : player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, payload.dimension()));
        if (world == null) {
            return;
        }

        if (!isChunkLoaded(world, pos)) {
            sendWithdrawResult(player, pos, 0, ShulkerWithdrawResultPayload.Result.FAIL_CHUNK_NOT_LOADED, false, -1, null);
            return;
        }
        // The source is resolved the same way as for viewing: a shulker box first, then a
        // non-trapped chest, joined with its neighbour half when that half has a chest entity.
        ShulkerBoxBlockEntity shulker = getShulkerAt(world, pos);
        Container container = shulker;
        ChestBlockEntity chest = null;
        ChestBlockEntity otherChest = null;
        BlockPos otherChestPos = null;
        // The access key is the clicked position, so for a double chest only that half's mark is
        // consulted.
        SharedShulkerKey key = new SharedShulkerKey(world.dimension(), pos);
        if (container == null) {
            BlockState chestState = world.getBlockState(pos);
            // Trapped chests and non-chest blocks are reported as an empty source rather than a
            // separate error, before any access check.
            if (!(chestState.getBlock() instanceof ChestBlock) || chestState.getBlock() instanceof TrappedChestBlock) {
                sendWithdrawResult(player, pos, 0, ShulkerWithdrawResultPayload.Result.FAIL_SOURCE_EMPTY, false, -1, null);
                return;
            }
            chest = getChestAt(world, pos);
            if (chest == null) {
                sendWithdrawResult(player, pos, 0, ShulkerWithdrawResultPayload.Result.FAIL_SOURCE_EMPTY, false, -1, null);
                return;
            }
            // For a double chest, a LEFT half finds its partner clockwise from FACING and a RIGHT
            // half counter-clockwise. The compound order puts the RIGHT half first in both cases,
            // so slot numbers are the same whichever half was targeted, and they match
            // getChestStacks. A missing partner entity falls back to this half alone.
            ChestType chestType = chestState.getValue(ChestBlock.TYPE);
            if (chestType == ChestType.SINGLE) {
                container = chest;
            } else {
                otherChestPos = pos.relative(chestType == ChestType.LEFT
                        ? chestState.getValue(ChestBlock.FACING).getClockWise()
                        : chestState.getValue(ChestBlock.FACING).getCounterClockWise());
                otherChest = getChestAt(world, otherChestPos);
                container = otherChest == null
                        ? chest
                        : chestType == ChestType.LEFT
                        ? new CompoundContainer(otherChest, chest)
                        : new CompoundContainer(chest, otherChest);
            }
        }

        // Unlike viewing, withdrawal checks only registry access, with no reach fallback.
        if (!SharedShulkerRegistry.playerHasAccess(player.getUUID(), key)) {
            sendWithdrawResult(player, pos, 0, ShulkerWithdrawResultPayload.Result.FAIL_NO_ACCESS, false, -1, null);
            return;
        }

        // Only the first slot holding the item is used, so one request never draws from more than
        // one stack; matching is by item, not components.
        int slot = findSlotWithItem(container, item);
        if (slot == -1) {
            sendWithdrawResult(player, pos, 0, ShulkerWithdrawResultPayload.Result.FAIL_SOURCE_EMPTY, false, -1, null);
            return;
        }

        ItemStack sourceStack = container.getItem(slot);
        if (sourceStack.isEmpty()) {
            sendWithdrawResult(player, pos, 0, ShulkerWithdrawResultPayload.Result.FAIL_SOURCE_EMPTY, false, -1, null);
            return;
        }

        // The client amount is clamped to the stack: asking for 64 from a stack of 10 moves 10. A
        // zero or negative request gives FAIL_INVALID.
        int toMove = Math.min(payload.amount(), sourceStack.getCount());
        if (toMove <= 0) {
            sendWithdrawResult(player, pos, 0, ShulkerWithdrawResultPayload.Result.FAIL_INVALID, false, -1, null);
            return;
        }

        // The result is sent before the block updates below; it carries a slot and destination
        // only for a swapped withdrawal.
        WithdrawOutcome outcome = withdrawWithSwapIfFull(player, container, key, slot, toMove);
        sendWithdrawResult(player, pos, outcome.moved(), outcome.result(), outcome.swapped(), outcome.replacedSlot(), outcome.destKey());
        // Failures leave containers and inventory as they were, so nothing needs syncing.
        if (outcome.moved() <= 0) {
            return;
        }

        // setChanged marks the block entity dirty for saving and sendBlockUpdated pushes the state
        // to watching clients; both halves of a double chest are refreshed because the withdrawn
        // slot may lie in either.
        if (shulker != null) {
            shulker.setChanged();
            world.sendBlockUpdated(pos, world.getBlockState(pos), world.getBlockState(pos), Block.UPDATE_CLIENTS);
        } else if (chest != null) {
            chest.setChanged();
            world.sendBlockUpdated(pos, world.getBlockState(pos), world.getBlockState(pos), Block.UPDATE_CLIENTS);
            if (otherChest != null && otherChestPos != null) {
                otherChest.setChanged();
                world.sendBlockUpdated(otherChestPos, world.getBlockState(otherChestPos), world.getBlockState(otherChestPos), Block.UPDATE_CLIENTS);
            }
        }

        // When the swapped-out stack went to a different container, that container is refreshed in
        // its own world too; if it went back to the source, the updates above already covered it.
        if (outcome.destKey() != null && !outcome.destKey().equals(key)) {
            MinecraftServer server = world.getServer();
            if (server != null) {
                ServerLevel destWorld = server.getLevel(outcome.destKey().worldKey());
                if (destWorld != null) {
                    setChangedAndUpdateMarkedContainer(destWorld, outcome.destKey().pos());
                }
            }
        }
        // Broadcasting both the open menu and the inventory menu sends the changed slots to the
        // client whichever screen is showing.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Flattens the optional destination key into a position and a world id, both null when nothing
     * was swapped elsewhere.
     */
    private static void sendWithdrawResult(ServerPlayer player, BlockPos pos, int moved, ShulkerWithdrawResultPayload.Result result, boolean swapped, int replacedSlot, SharedShulkerKey destKey) {
        if (player == null || pos == null) {
            return;
        }
        BlockPos destPos = destKey == null ? null : destKey.pos();
        Identifier destWorldId = destKey == null ? null : destKey.worldKey().identifier();
        ServerPlayNetworking.send(player, new ShulkerWithdrawResultPayload(pos, moved, result, swapped, replacedSlot, destPos, destWorldId));
    }

    /**
     * Returns the shulker box block entity at pos, or null for a null world or position, or for
     * any other kind of block entity.
     */
    private static ShulkerBoxBlockEntity getShulkerAt(ServerLevel world, BlockPos pos) {
        if (pos == null) {
            return null;
        }

        if (world == null) {
            return null;
        }

        BlockEntity be = world.getBlockEntity(pos);
        if (!(be instanceof ShulkerBoxBlockEntity shulkerBoxBlockEntity)) {
            return null;
        }

        return shulkerBoxBlockEntity;
    }

    /**
     * Any ChestBlockEntity matches here, so callers that exclude trapped chests do so by checking
     * the block first.
     */
    private static ChestBlockEntity getChestAt(ServerLevel world, BlockPos pos) {
        if (world == null || pos == null) {
            return null;
        }

        BlockEntity be = world.getBlockEntity(pos);
        if (!(be instanceof ChestBlockEntity chest)) {
            return null;
        }

        return chest;
    }

    /**
     * Builds a copied snapshot of a non-trapped chest for viewing, or null for anything else. A
     * double chest whose partner has no chest entity falls back to this half alone.
     */
    private static NonNullList<ItemStack> getChestStacks(ServerLevel world, BlockPos pos) {
        if (world == null || pos == null) {
            return null;
        }

        BlockState state = world.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getBlock() instanceof TrappedChestBlock) {
            return null;
        }

        ChestBlockEntity chest = getChestAt(world, pos);
        if (chest == null) {
            return null;
        }

        ChestType chestType = state.getValue(ChestBlock.TYPE);
        if (chestType == ChestType.SINGLE) {
            return snapshotContainer(chest);
        }

        BlockPos otherPos = pos.relative(chestType == ChestType.LEFT
                ? state.getValue(ChestBlock.FACING).getClockWise()
                : state.getValue(ChestBlock.FACING).getCounterClockWise());
        ChestBlockEntity otherChest = getChestAt(world, otherPos);
        if (otherChest == null) {
            return snapshotContainer(chest);
        }

        Container combined = chestType == ChestType.LEFT
                ? new CompoundContainer(otherChest, chest)
                : new CompoundContainer(chest, otherChest);
        return snapshotContainer(combined);
    }

    /**
     * Copies every slot so later changes to the container do not alter the snapshot; the rollback
     * paths and the insertion simulations both rely on that.
     */
    private static NonNullList<ItemStack> snapshotContainer(Container container) {
        NonNullList<ItemStack> snapshot = NonNullList.withSize(container.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            snapshot.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        return snapshot;
    }

    /**
     * A null world or position counts as not loaded; otherwise the chunk source is asked whether
     * the containing chunk is present.
     */
    private static boolean isChunkLoaded(ServerLevel world, BlockPos pos) {
        if (world == null || pos == null) {
            return false;
        }

        // An arithmetic shift by 4 turns block coordinates into chunk coordinates of 16 blocks and
        // floors negatives: x = 35 gives chunk 2, and x = -1 gives chunk -1 rather than 0.
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        return world.getChunkSource().hasChunk(chunkX, chunkZ);
    }

    /**
     * Returns the lowest slot index holding the item, or -1; stacks with different components
     * still match.
     */
    private static int findSlotWithItem(Container container, Item item) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (!stack.isEmpty() && stack.is(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If the inventory can take the stack through a free slot or by merging, items leave the
     * source and are placed with the selected slot preferred. Otherwise, if the player allows
     * swapping, one replaceable block stack goes to the source or another accessible container and
     * the withdrawn stack takes its slot. Both paths snapshot what they touch first and restore it
     * when placement fails, so a failure moves nothing.
     */
    private static WithdrawOutcome withdrawWithSwapIfFull(
            ServerPlayer player,
            Container sourceContainer,
            SharedShulkerKey sourceKey,
            int sourceSlot,
            int toMove
    ) {
        ItemStack sourceStack = sourceContainer.getItem(sourceSlot);
        if (sourceStack.isEmpty()) {
            return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.FAIL_SOURCE_EMPTY, 0, false, -1, null);
        }

        // desired is a sized copy used only for fit checks and slot choice; it is never put into
        // an inventory.
        ItemStack desired = sourceStack.copy();
        desired.setCount(toMove);

        Inventory inventory = player.getInventory();
        // Normal insertion needs a free main slot or enough merge room: with no free slot,
        // withdrawing 20 into matching stacks with 18 total room falls through to the swap branch.
        int emptySlot = inventory.getFreeSlot();
        int mergeCapacity = computeMergeCapacity(inventory, desired);
        boolean canInsertNormally = emptySlot != -1 || mergeCapacity >= toMove;

        if (canInsertNormally) {
            List<ItemStack> invSnapshot = snapshotPlayerInventory(inventory);
            NonNullList<ItemStack> sourceSnapshot = snapshotContainer(sourceContainer);
            ItemStack moved = removeFromContainer(sourceContainer, sourceSlot, toMove);
            ItemStack remaining = moved.copy();
            // Placement order is the selected slot first, then merging into other matching stacks,
            // then the hand-or-free-slot fallback for whatever is left.
            tryPlaceIntoSelectedSlot(inventory, remaining, emptySlot);
            mergeIntoInventory(inventory, remaining);
            // If anything is still unplaced, the inventory and source are restored from the copies
            // and the request reports FAIL_INVALID with zero moved.
            if (!remaining.isEmpty() && !placeRemainingInHandOrEmpty(player, remaining, emptySlot)) {
                restorePlayerInventory(inventory, invSnapshot);
                restoreContainer(sourceContainer, sourceSnapshot);
                return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.FAIL_INVALID, 0, false, -1, null);
            }
            return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.SUCCESS_NORMAL, moved.getCount(), false, -1, null);
        }

        // Inventory is full: swap a replaceable stack out into the source or another accessible container.
        if (!isSwapWhenFullEnabled(player)) {
            return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.FAIL_SWAP_DISABLED, 0, false, -1, null);
        }

        // The slot given up is the selected slot if it qualifies, else a random qualifying hotbar
        // slot, else a random qualifying storage slot.
        int swapSlot = pickSwapSlot(player, desired);
        if (swapSlot == -1) {
            return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.FAIL_NO_REPLACEABLE_SLOT, 0, false, -1, null);
        }

        // toReturn is the live stack in that slot, not a copy; the slot is cleared below and a
        // copy of this stack is what gets inserted.
        ItemStack toReturn = inventory.getItem(swapSlot);
        if (toReturn.isEmpty()) {
            return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.FAIL_NO_REPLACEABLE_SLOT, 0, false, -1, null);
        }

        // The destination is chosen by simulation before anything changes; null means no
        // accessible container can hold the whole returned stack.
        ContainerDestination dest = findDestinationContainerForReturn(player, toReturn, sourceKey, sourceContainer, sourceSlot, toMove);
        if (dest == null) {
            return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.FAIL_NO_SHULKER_SPACE, 0, false, -1, null);
        }

        List<ItemStack> invSnapshot = snapshotPlayerInventory(inventory);
        NonNullList<ItemStack> sourceSnapshot = snapshotContainer(sourceContainer);
        // When the destination is the source itself, the source snapshot already covers it, so no
        // second snapshot is taken and rollback restores that container once.
        NonNullList<ItemStack> destSnapshot = dest.key().equals(sourceKey) ? null : snapshotContainer(dest.container());

        // Removal comes before insertion so that a slot drained by the withdrawal is free for the
        // returned stack, matching the simulation in canInsertIntoSourceAfterWithdraw.
        ItemStack moved = removeFromContainer(sourceContainer, sourceSlot, toMove);
        inventory.setItem(swapSlot, ItemStack.EMPTY);
        ItemStack leftover = insertIntoContainer(dest.container(), toReturn);
        // Leftover items mean the real insertion fell short of the simulation; every snapshot is
        // restored and the result reports zero moved.
        if (!leftover.isEmpty()) {
            restorePlayerInventory(inventory, invSnapshot);
            restoreContainer(sourceContainer, sourceSnapshot);
            if (destSnapshot != null) {
                restoreContainer(dest.container(), destSnapshot);
            }
            return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.FAIL_NO_SHULKER_SPACE, 0, false, -1, null);
        }

        // The withdrawn stack takes the cleared slot, and the outcome records that slot and the
        // destination key for the client.
        inventory.setItem(swapSlot, moved);
        return new WithdrawOutcome(ShulkerWithdrawResultPayload.Result.SUCCESS_SWAPPED, moved.getCount(), true, swapSlot, dest.key());
    }

    /**
     * Puts the withdrawn stack into the selected slot when it is empty or holds the same item and
     * components. A different held item is moved to the free slot so the withdrawn stack can take
     * the hand. remaining is shrunk in place to show what was placed, and nothing happens when the
     * selected index lies outside the main slots.
     */
    private static void tryPlaceIntoSelectedSlot(Inventory inventory, ItemStack remaining, int emptySlot) {
        if (remaining.isEmpty()) {
            return;
        }

        int selected = inventory.getSelectedSlot();
        int mainSize = Math.min(Inventory.INVENTORY_SIZE, inventory.getContainerSize());
        if (selected < 0 || selected >= mainSize) {
            return;
        }

        ItemStack selectedStack = inventory.getItem(selected);
        if (selectedStack.isEmpty()) {
            inventory.setItem(selected, remaining.copy());
            remaining.shrink(remaining.getCount());
            return;
        }

        if (ItemStack.isSameItemSameComponents(selectedStack, remaining)) {
            mergeIntoSlot(inventory, remaining, selected);
            return;
        }

        // Without a free slot the held item cannot be moved aside, so placement is left to the
        // later steps.
        if (emptySlot == -1) {
            return;
        }

        inventory.setItem(emptySlot, selectedStack);
        inventory.setItem(selected, remaining.copy());
        remaining.shrink(remaining.getCount());
    }

    /**
     * Sums free room in matching main-slot stacks and stops once it covers the desired count.
     * Example: desired 20 with stacks of 60 and 50 at max 64 gives 4, then 18, so the loop runs to
     * the end and returns 18.
     */
    private static int computeMergeCapacity(Inventory inventory, ItemStack desired) {
        int capacity = 0;
        int mainSize = Math.min(Inventory.INVENTORY_SIZE, inventory.getContainerSize());
        for (int i = 0; i < mainSize; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || !ItemStack.isSameItemSameComponents(stack, desired)) {
                continue;
            }
            int space = stack.getMaxStackSize() - stack.getCount();
            if (space <= 0) {
                continue;
            }
            capacity += space;
            if (capacity >= desired.getCount()) {
                return capacity;
            }
        }
        return capacity;
    }

    /**
     * The selected slot is topped up first, then the other main slots in index order, stopping as
     * soon as nothing remains.
     */
    private static void mergeIntoInventory(Inventory inventory, ItemStack remaining) {
        int mainSize = Math.min(Inventory.INVENTORY_SIZE, inventory.getContainerSize());
        int selected = inventory.getSelectedSlot();
        if (selected >= 0 && selected < mainSize) {
            mergeIntoSlot(inventory, remaining, selected);
        }
        for (int i = 0; i < mainSize && !remaining.isEmpty(); i++) {
            if (i == selected) {
                continue;
            }
            mergeIntoSlot(inventory, remaining, i);
        }
    }

    /**
     * Tops up one slot with matching items: a 60-item stack at max 64 with 10 remaining becomes 64
     * and leaves remaining at 6. Empty slots are skipped; filling them belongs to other steps.
     */
    private static void mergeIntoSlot(Inventory inventory, ItemStack remaining, int slot) {
        ItemStack target = inventory.getItem(slot);
        if (target.isEmpty()) {
            return;
        }
        if (!ItemStack.isSameItemSameComponents(target, remaining)) {
            return;
        }
        int space = target.getMaxStackSize() - target.getCount();
        if (space <= 0) {
            return;
        }
        int toMove = Math.min(space, remaining.getCount());
        if (toMove <= 0) {
            return;
        }
        target.grow(toMove);
        remaining.shrink(toMove);
        inventory.setItem(slot, target);
    }

    /**
     * Last placement step. An empty hand takes everything; otherwise the free slot found before
     * placement receives the items, and a different held item is first moved there so the
     * withdrawn items end up in hand. Returns false only when the hand is occupied and no free
     * slot was found.
     */
    private static boolean placeRemainingInHandOrEmpty(ServerPlayer player, ItemStack remaining, int emptySlot) {
        if (remaining.isEmpty()) {
            return true;
        }
        Inventory inventory = player.getInventory();
        int selected = inventory.getSelectedSlot();
        ItemStack hand = inventory.getItem(selected);
        ItemStack toPlace = remaining.copy();

        if (hand.isEmpty()) {
            inventory.setItem(selected, toPlace);
            remaining.shrink(toPlace.getCount());
            return true;
        }

        if (emptySlot == -1) {
            return false;
        }

        if (ItemStack.isSameItemSameComponents(hand, toPlace)) {
            inventory.setItem(emptySlot, toPlace);
            remaining.shrink(toPlace.getCount());
            return true;
        }

        inventory.setItem(emptySlot, hand);
        inventory.setItem(selected, toPlace);
        remaining.shrink(toPlace.getCount());
        return true;
    }

    /**
     * Slots 0 to 8 are treated as the hotbar and the remaining main slots follow from 9. The
     * choice within each tier is random, using the player's random source; -1 means no slot
     * qualifies.
     */
    private static int pickSwapSlot(ServerPlayer player, ItemStack desired) {
        Inventory inventory = player.getInventory();
        int mainSize = Math.min(Inventory.INVENTORY_SIZE, inventory.getContainerSize());
        int selected = inventory.getSelectedSlot();

        if (selected >= 0 && selected < mainSize) {
            ItemStack item = inventory.getItem(selected);
            if (isReplaceableForSwap(item, desired)) {
                return selected;
            }
        }

        ArrayList<Integer> hotbarCandidates = new ArrayList<>();
        for (int i = 0; i < Math.min(9, mainSize); i++) {
            if (i == selected) {
                continue;
            }
            ItemStack item = inventory.getItem(i);
            if (isReplaceableForSwap(item, desired)) {
                hotbarCandidates.add(i);
            }
        }

        if (!hotbarCandidates.isEmpty()) {
            return chooseRandomSlot(player, hotbarCandidates);
        }

        ArrayList<Integer> mainCandidates = new ArrayList<>();
        for (int i = 9; i < mainSize; i++) {
            ItemStack item = inventory.getItem(i);
            if (isReplaceableForSwap(item, desired)) {
                mainCandidates.add(i);
            }
        }

        if (!mainCandidates.isEmpty()) {
            return chooseRandomSlot(player, mainCandidates);
        }

        return -1;
    }

    /**
     * A single candidate is returned directly; otherwise an index is drawn uniformly from the
     * list, which must not be empty.
     */
    private static int chooseRandomSlot(ServerPlayer player, List<Integer> candidates) {
        if (candidates.size() == 1) {
            return candidates.get(0);
        }
        int index = player.getRandom().nextInt(candidates.size());
        return candidates.get(index);
    }

    /**
     * A stack with the same item and components as the one being withdrawn is never chosen,
     * because swapping it would just send back what was taken.
     */
    private static boolean isReplaceableForSwap(ItemStack stack, ItemStack desired) {
        if (!isReplaceable(stack)) {
            return false;
        }
        return !ItemStack.isSameItemSameComponents(stack, desired);
    }

    /**
     * Only block items can be swapped out, and among them only those isProtected does not exclude.
     */
    private static boolean isReplaceable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (!(stack.getItem() instanceof BlockItem)) {
            return false;
        }
        return !isProtected(stack);
    }

    /**
     * Decides what must never be swapped out: null or empty stacks, anything in the
     * non_replaceable tag, bundles, tools, armour, several special-purpose items, shulker boxes
     * and ender chests.
     */
    private static boolean isProtected(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return true;
        }
        if (stack.is(NON_REPLACEABLE_TAG)) {
            return true;
        }
        if (stack.is(ItemTags.BUNDLES)) {
            return true;
        }
        if (stack.is(ItemTags.SWORDS)
                || stack.is(ItemTags.AXES)
                || stack.is(ItemTags.PICKAXES)
                || stack.is(ItemTags.SHOVELS)
                || stack.is(ItemTags.HOES)) {
            return true;
        }
        if (stack.is(ItemTags.HEAD_ARMOR)
                || stack.is(ItemTags.CHEST_ARMOR)
                || stack.is(ItemTags.LEG_ARMOR)
                || stack.is(ItemTags.FOOT_ARMOR)) {
            return true;
        }

        Item item = stack.getItem();
        if (item instanceof BowItem
                || item instanceof CrossbowItem
                || item instanceof TridentItem
                || item instanceof ShieldItem
                || item instanceof FishingRodItem
                || item instanceof FlintAndSteelItem
                || item instanceof ShearsItem
                || item instanceof BrushItem) {
            return true;
        }

        // Shulker boxes and ender chests are block items, so without these checks they would pass
        // isReplaceable.
        if (item instanceof BlockItem blockItem) {
            if (blockItem.getBlock() instanceof ShulkerBoxBlock) {
                return true;
            }
            if (blockItem.getBlock() instanceof EnderChestBlock) {
                return true;
            }
        }

        return false;
    }

    /**
     * Picks where a swapped-out stack goes: the source first, judged as it will be after the
     * pending withdrawal, then each other accessible marked container in the registry's iteration
     * order. A candidate qualifies only if a copied snapshot could take the whole stack, so
     * nothing is changed here.
     */
    private static ContainerDestination findDestinationContainerForReturn(
            ServerPlayer player,
            ItemStack toReturn,
            SharedShulkerKey preferred,
            Container sourceContainer,
            int sourceSlot,
            int toMove
    ) {
        ServerLevel playerWorld = player.level();
        if (playerWorld == null) {
            return null;
        }
        MinecraftServer server = playerWorld.getServer();
        if (server == null) {
            return null;
        }

        if (preferred != null) {
            if (canInsertIntoSourceAfterWithdraw(sourceContainer, sourceSlot, toMove, toReturn)) {
                return new ContainerDestination(preferred, sourceContainer);
            }
        }

        // Each key is rechecked for access and skipped when its world is missing, its chunk is
        // unloaded, or it no longer holds a shulker box or non-trapped chest.
        for (SharedShulkerKey key : SharedShulkerRegistry.getAccessibleKeys(player.getUUID())) {
            if (preferred != null && preferred.equals(key)) {
                continue;
            }
            if (!SharedShulkerRegistry.playerHasAccess(player.getUUID(), key)) {
                continue;
            }
            ServerLevel world = server.getLevel(key.worldKey());
            if (world == null) {
                continue;
            }
            if (!isChunkLoaded(world, key.pos())) {
                continue;
            }
            Container container = getSupportedContainerAt(world, key.pos());
            if (container == null) {
                continue;
            }
            // The fit test runs on a snapshot, so trying candidates leaves every container
            // untouched.
            NonNullList<ItemStack> snapshot = snapshotContainer(container);
            ItemStack leftover = insertIntoStacks(snapshot, toReturn.copy());
            if (leftover.isEmpty()) {
                return new ContainerDestination(key, container);
            }
        }

        return null;
    }

    /**
     * Resolves a marked position to the container used for returns, with double-chest halves in
     * the same order as the withdraw handler; null for unsupported blocks.
     */
    private static Container getSupportedContainerAt(ServerLevel world, BlockPos pos) {
        ShulkerBoxBlockEntity shulker = getShulkerAt(world, pos);
        if (shulker != null) {
            return shulker;
        }

        BlockState state = world.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getBlock() instanceof TrappedChestBlock) {
            return null;
        }

        ChestBlockEntity chest = getChestAt(world, pos);
        if (chest == null) {
            return null;
        }

        ChestType chestType = state.getValue(ChestBlock.TYPE);
        if (chestType == ChestType.SINGLE) {
            return chest;
        }

        BlockPos otherPos = pos.relative(chestType == ChestType.LEFT
                ? state.getValue(ChestBlock.FACING).getClockWise()
                : state.getValue(ChestBlock.FACING).getCounterClockWise());
        ChestBlockEntity otherChest = getChestAt(world, otherPos);
        if (otherChest == null) {
            return chest;
        }
        return chestType == ChestType.LEFT
                ? new CompoundContainer(otherChest, chest)
                : new CompoundContainer(chest, otherChest);
    }

    /**
     * Marks a swap destination dirty and sends block updates to clients, for a shulker box or for
     * both halves of a double chest; other blocks are ignored.
     */
    private static void setChangedAndUpdateMarkedContainer(ServerLevel world, BlockPos pos) {
        ShulkerBoxBlockEntity shulker = getShulkerAt(world, pos);
        if (shulker != null) {
            shulker.setChanged();
            world.sendBlockUpdated(pos, world.getBlockState(pos), world.getBlockState(pos), Block.UPDATE_CLIENTS);
            return;
        }

        BlockState state = world.getBlockState(pos);
        if (!(state.getBlock() instanceof ChestBlock) || state.getBlock() instanceof TrappedChestBlock) {
            return;
        }

        ChestBlockEntity chest = getChestAt(world, pos);
        if (chest == null) {
            return;
        }

        chest.setChanged();
        world.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);

        ChestType chestType = state.getValue(ChestBlock.TYPE);
        if (chestType == ChestType.SINGLE) {
            return;
        }

        BlockPos otherPos = pos.relative(chestType == ChestType.LEFT
                ? state.getValue(ChestBlock.FACING).getClockWise()
                : state.getValue(ChestBlock.FACING).getCounterClockWise());
        ChestBlockEntity otherChest = getChestAt(world, otherPos);
        if (otherChest == null) {
            return;
        }
        otherChest.setChanged();
        BlockState otherState = world.getBlockState(otherPos);
        world.sendBlockUpdated(otherPos, otherState, otherState, Block.UPDATE_CLIENTS);
    }

    /**
     * Simulates the source after the withdrawal, then tests whether the returned stack fits.
     * Example: in a box full of unrelated full stacks whose slot 3 holds 10 stone, withdrawing 10
     * empties slot 3 and returned dirt fits there; withdrawing only 5 leaves 5 stone and the dirt
     * does not fit.
     */
    private static boolean canInsertIntoSourceAfterWithdraw(Container container, int sourceSlot, int toMove, ItemStack toReturn) {
        NonNullList<ItemStack> snapshot = snapshotContainer(container);
        ItemStack sourceStack = snapshot.get(sourceSlot);
        if (!sourceStack.isEmpty()) {
            ItemStack adjusted = sourceStack.copy();
            adjusted.shrink(toMove);
            if (adjusted.isEmpty() || adjusted.getCount() <= 0) {
                snapshot.set(sourceSlot, ItemStack.EMPTY);
            } else {
                snapshot.set(sourceSlot, adjusted);
            }
        }

        ItemStack leftover = insertIntoStacks(snapshot, toReturn.copy());
        return leftover.isEmpty();
    }

    /**
     * split detaches up to amount items from the live stack; the slot is then set explicitly, to
     * EMPTY when drained, so the container registers the change.
     */
    private static ItemStack removeFromContainer(Container container, int slot, int amount) {
        ItemStack sourceStack = container.getItem(slot);
        if (sourceStack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack moved = sourceStack.split(amount);
        if (sourceStack.isEmpty()) {
            container.setItem(slot, ItemStack.EMPTY);
        } else {
            container.setItem(slot, sourceStack);
        }
        return moved;
    }

    private static NonNullList<ItemStack> snapshotShulker(ShulkerBoxBlockEntity shulker) {
        NonNullList<ItemStack> snapshot = NonNullList.withSize(shulker.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < shulker.getContainerSize(); i++) {
            ItemStack stack = shulker.getItem(i);
            snapshot.set(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        return snapshot;
    }

    private static void restoreShulker(ShulkerBoxBlockEntity shulker, NonNullList<ItemStack> snapshot) {
        int size = Math.min(shulker.getContainerSize(), snapshot.size());
        for (int i = 0; i < size; i++) {
            ItemStack stack = snapshot.get(i);
            shulker.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
    }

    /**
     * Writes copies back so the snapshot stays reusable; if sizes differ, only the overlapping
     * slot range is restored.
     */
    private static void restoreContainer(Container container, NonNullList<ItemStack> snapshot) {
        int size = Math.min(container.getContainerSize(), snapshot.size());
        for (int i = 0; i < size; i++) {
            ItemStack stack = snapshot.get(i);
            container.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
    }

    /**
     * Copies every slot the inventory reports, not just the main slots that placement uses, so
     * rollback restores the whole inventory.
     */
    private static List<ItemStack> snapshotPlayerInventory(Inventory inventory) {
        ArrayList<ItemStack> snapshot = new ArrayList<>(inventory.getContainerSize());
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            snapshot.add(stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        return snapshot;
    }

    /**
     * Restores each slot from the snapshot as a fresh copy, over the shorter of the two sizes.
     */
    private static void restorePlayerInventory(Inventory inventory, List<ItemStack> snapshot) {
        int size = Math.min(inventory.getContainerSize(), snapshot.size());
        for (int i = 0; i < size; i++) {
            ItemStack stack = snapshot.get(i);
            inventory.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
    }

    private static ItemStack insertIntoShulker(ShulkerBoxBlockEntity shulker, ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack remaining = stack.copy();
        for (int i = 0; i < shulker.getContainerSize(); i++) {
            ItemStack target = shulker.getItem(i);
            if (target.isEmpty() || !ItemStack.isSameItemSameComponents(target, remaining)) {
                continue;
            }
            int space = target.getMaxStackSize() - target.getCount();
            if (space <= 0) {
                continue;
            }
            int toMove = Math.min(space, remaining.getCount());
            target.grow(toMove);
            remaining.shrink(toMove);
            shulker.setItem(i, target);
            if (remaining.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }

        for (int i = 0; i < shulker.getContainerSize(); i++) {
            ItemStack target = shulker.getItem(i);
            if (target.isEmpty()) {
                shulker.setItem(i, remaining.copy());
                return ItemStack.EMPTY;
            }
        }

        return remaining;
    }

    /**
     * Inserts a copy of stack into a live container, first topping up matching stacks in slot
     * order, then putting the rest into the first empty slot. Returns what did not fit, or EMPTY;
     * the argument stack itself is not changed.
     */
    private static ItemStack insertIntoContainer(Container container, ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack remaining = stack.copy();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack target = container.getItem(i);
            if (target.isEmpty() || !ItemStack.isSameItemSameComponents(target, remaining)) {
                continue;
            }
            int space = target.getMaxStackSize() - target.getCount();
            if (space <= 0) {
                continue;
            }
            int toMove = Math.min(space, remaining.getCount());
            target.grow(toMove);
            remaining.shrink(toMove);
            container.setItem(i, target);
            if (remaining.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }

        // The rest goes whole into one empty slot; the swap path passes a single inventory stack,
        // which already fits in one slot.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack target = container.getItem(i);
            if (target.isEmpty()) {
                container.setItem(i, remaining.copy());
                return ItemStack.EMPTY;
            }
        }

        return remaining;
    }

    /**
     * Same two-pass fill as insertIntoContainer but on a list, for simulations. Example: returning
     * 40 dirt into a list with 50 dirt (max 64) and an empty slot adds 14 to the first and puts 26
     * in the empty slot, returning EMPTY. Stacks in the list are changed in place, so callers pass
     * snapshots.
     */
    private static ItemStack insertIntoStacks(NonNullList<ItemStack> stacks, ItemStack stack) {
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ItemStack remaining = stack.copy();
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack target = stacks.get(i);
            if (target.isEmpty() || !ItemStack.isSameItemSameComponents(target, remaining)) {
                continue;
            }
            int space = target.getMaxStackSize() - target.getCount();
            if (space <= 0) {
                continue;
            }
            int toMove = Math.min(space, remaining.getCount());
            target.grow(toMove);
            remaining.shrink(toMove);
            stacks.set(i, target);
            if (remaining.isEmpty()) {
                return ItemStack.EMPTY;
            }
        }

        for (int i = 0; i < stacks.size(); i++) {
            ItemStack target = stacks.get(i);
            if (target.isEmpty()) {
                stacks.set(i, remaining.copy());
                return ItemStack.EMPTY;
            }
        }

        return remaining;
    }

    /**
     * Handles an owner withdrawing all shares from one target; a missing target or the owner's own
     * UUID is ignored. The owner's list is refreshed even if nothing was removed.
     */
    private static void handleUnshareRequest(ShulkerUnshareRequestPayload payload, ServerPlayer owner, MinecraftServer server) {
        if (payload == null || owner == null) {
            return;
        }
        UUID target = payload.target();
        if (target == null || owner.getUUID().equals(target)) {
            return;
        }
        // The removed keys are what an online target needs unshare payloads for.
        Set<SharedShulkerKey> removed = SharedShulkerRegistry.unshareWith(owner.getUUID(), target);
        sendSharedList(owner, server);
        if (server == null) {
            return;
        }
        ServerPlayer targetPlayer = server.getPlayerList().getPlayer(target);
        if (targetPlayer == null) {
            return;
        }
        sendUnsharePayloads(targetPlayer, removed);
        // The notice uses the owner's current name as plain literal text, not a translatable
        // message.
        targetPlayer.sendSystemMessage(Component.literal(owner.getName().getString() + " unshared containers with you"));
        sendSharedByList(targetPlayer, server);
    }

    /**
     * Lets a target drop an owner's shares to them. Both sides get unshare payloads for the
     * removed keys, the owner also gets a refreshed shared list if online, and the target a
     * refreshed shared-by list.
     */
    private static void handleTargetUnshareRequest(ShulkerTargetUnshareRequestPayload payload, ServerPlayer target, MinecraftServer server) {
        if (payload == null || target == null || server == null) {
            return;
        }

        UUID ownerUuid = payload.owner();
        if (ownerUuid == null) {
            return;
        }

        Set<SharedShulkerKey> removed = SharedShulkerRegistry.unshareWith(ownerUuid, target.getUUID());
        // Nothing is sent when there was nothing to remove.
        if (removed.isEmpty()) {
            return;
        }

        ServerPlayer ownerPlayer = server.getPlayerList().getPlayer(ownerUuid);
        if (ownerPlayer != null) {
            sendUnsharePayloads(ownerPlayer, removed);
            sendSharedList(ownerPlayer, server);
        }

        sendUnsharePayloads(target, removed);
        sendSharedByList(target, server);
    }

    /**
     * Sends the player the people they share with, each with a display name and an online flag;
     * offline names fall back to the UUID text.
     */
    public static void sendSharedList(ServerPlayer player, MinecraftServer server) {
        if (player == null || server == null) {
            return;
        }
        ArrayList<ShulkerSharedListPayload.SharedPlayerEntry> entries = new ArrayList<>();
        for (UUID uuid : SharedShulkerRegistry.getSharedPlayers(player.getUUID())) {
            boolean online = server.getPlayerList().getPlayer(uuid) != null;
            entries.add(new ShulkerSharedListPayload.SharedPlayerEntry(uuid, resolvePlayerName(server, uuid), online));
        }
        ServerPlayNetworking.send(player, new ShulkerSharedListPayload(entries));
    }

    /**
     * Counterpart of sendSharedList that lists the owners sharing with this player.
     */
    public static void sendSharedByList(ServerPlayer player, MinecraftServer server) {
        if (player == null || server == null) {
            return;
        }
        ArrayList<ShulkerSharedByListPayload.SharedPlayerEntry> entries = new ArrayList<>();
        for (UUID owner : SharedShulkerRegistry.getOwnersSharingWith(player.getUUID())) {
            boolean online = server.getPlayerList().getPlayer(owner) != null;
            entries.add(new ShulkerSharedByListPayload.SharedPlayerEntry(owner, resolvePlayerName(server, owner), online));
        }
        ServerPlayNetworking.send(player, new ShulkerSharedByListPayload(entries));
    }

    /**
     * Sends one share payload per key, filling in owner, colour, type and direction from the
     * registry entry for that key.
     */
    public static void sendSharePayloads(ServerPlayer player, Set<SharedShulkerKey> keys, MinecraftServer server) {
        if (player == null || keys == null || server == null || keys.isEmpty()) {
            return;
        }
        for (SharedShulkerKey key : keys) {
            sendSharePayload(
                    player,
                    key,
                    SharedShulkerRegistry.ownerFor(key),
                    SharedShulkerRegistry.colorFor(key),
                    SharedShulkerRegistry.typeFor(key),
                    SharedShulkerRegistry.directionNameFor(key),
                    server
            );
        }
    }

    /**
     * Each key becomes one unshare payload carrying its position and dimension id.
     */
    public static void sendUnsharePayloads(ServerPlayer player, Set<SharedShulkerKey> keys) {
        if (player == null || keys == null || keys.isEmpty()) {
            return;
        }
        for (SharedShulkerKey key : keys) {
            ServerPlayNetworking.send(player, new ShulkerUnsharePayload(key.pos(), key.worldKey().identifier()));
        }
    }

    /**
     * Resends a share mark for every key the registry lists as accessible to the player.
     */
    public static void sendSharedMarks(ServerPlayer player, MinecraftServer server) {
        if (player == null || server == null) {
            return;
        }

        for (SharedShulkerKey key : SharedShulkerRegistry.getAccessibleKeys(player.getUUID())) {
            sendSharePayload(
                    player,
                    key,
                    SharedShulkerRegistry.ownerFor(key),
                    SharedShulkerRegistry.colorFor(key),
                    SharedShulkerRegistry.typeFor(key),
                    SharedShulkerRegistry.directionNameFor(key),
                    server
            );
        }
    }

    /**
     * Builds one share payload. A null owner is treated as the receiver, and the colour is sent by
     * enum name, null when undyed.
     */
    private static void sendSharePayload(ServerPlayer receiver, SharedShulkerKey key, UUID ownerUuid, DyeColor color, String containerType, String directionName, MinecraftServer server) {
        if (receiver == null || key == null || server == null) {
            return;
        }
        if (ownerUuid == null) {
            ownerUuid = receiver.getUUID();
        }
        String ownerName = resolvePlayerName(server, ownerUuid);
        String colorName = color == null ? null : color.name();
        ServerPlayNetworking.send(receiver, new ShulkerSharePayload(key.pos(), key.worldKey().identifier(), ownerName, ownerUuid, colorName, containerType, directionName));
    }

    /**
     * Online players resolve to their current name, offline ones to the UUID string, and a null
     * UUID to Unknown.
     */
    private static String resolvePlayerName(MinecraftServer server, UUID uuid) {
        if (uuid == null) {
            return "Unknown";
        }
        if (server != null) {
            ServerPlayer online = server.getPlayerList().getPlayer(uuid);
            if (online != null) {
                return online.getName().getString();
            }
        }
        return uuid.toString();
    }

    /**
     * Swapping is on by default: a null player, or one whose choice was never set, reads as
     * enabled.
     */
    public static boolean isSwapWhenFullEnabled(ServerPlayer player) {
        if (player == null) {
            return true;
        }
        return SWAP_WHEN_FULL_BY_PLAYER.getOrDefault(player.getUUID(), true);
    }

    /**
     * Stores the choice in memory by UUID; this class does not save it.
     */
    public static void setSwapWhenFullEnabled(ServerPlayer player, boolean enabled) {
        if (player == null) {
            return;
        }
        SWAP_WHEN_FULL_BY_PLAYER.put(player.getUUID(), enabled);
    }

    /**
     * Result of one withdrawal attempt; replacedSlot is -1 and destKey null unless the swap path
     * succeeded.
     */
    private record WithdrawOutcome(ShulkerWithdrawResultPayload.Result result, int moved, boolean swapped, int replacedSlot, SharedShulkerKey destKey) {
    }

    /**
     * Pairs the registry key of a chosen return target with the container resolved for it, so the
     * real insertion uses the same container instance the fit check approved.
     */
    private record ContainerDestination(SharedShulkerKey key, Container container) {
    }
}
