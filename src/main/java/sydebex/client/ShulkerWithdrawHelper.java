/*
 * Coordinates client-side requests to pull items out of marked shulker boxes and chests, or out of
 * shulkers in the player's inventory, and tells callers when placement or the printer should wait.
 * Public entry points turn required stacks into candidate requests. Each request first tries a
 * withdraw from the content cache; failing that, it asks the server for container contents and
 * remembers a pending request. The onContentsUpdated, onWithdrawArrived and onWithdrawCompleted
 * callbacks retry or clear that pending request. Three pieces of static state are shared: the
 * pending container request, the pending inventory-shulker request, and a per-item map of recent
 * supply ticks, all measured in game ticks.
 */
package sydebex.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import sydebex.ShulkerVerifierClient;
import sydebex.autowithdraw.ShulkerVerifierAutoWithdraw;
import sydebex.autowithdraw.client.ItemStackInventory;
import sydebex.autowithdraw.client.Util;
import sydebex.litematica.ShulkerContentCache;
import sydebex.network.ShulkerClientNetworking;

public final class ShulkerWithdrawHelper {
    /**
     * Ticks a container request stays pending before it is dropped; 80 game ticks is four seconds
     * at the normal 20 ticks per second.
     */
    private static final int PENDING_TIMEOUT_TICKS = 80;
    /**
     * Shorter expiry for a pull from a shulker in the player's own inventory, which is resolved by
     * scanning the inventory rather than by a callback.
     */
    private static final int INVENTORY_SHULKER_REQUEST_TIMEOUT_TICKS = 20;
    /**
     * Placement is held for this many ticks after an arrival: a supply at tick 100 delays
     * placement at ticks 100 and 101, but not at 102.
     */
    private static final int POST_SUPPLY_DELAY_TICKS = 1;
    /**
     * Entries older than this are pruned, so wasRecentlySupplied windows longer than 8 ticks
     * behave like 8.
     */
    private static final int RECENT_SUPPLY_MEMORY_TICKS = 8;

    /**
     * At most one outstanding container request; it keeps the candidate list and the tick it was
     * first made.
     */
    private static PendingRequest pendingRequest = null;
    private static PendingInventoryRequest pendingInventoryRequest = null;
    /**
     * Last supply tick per item; put on an item already present overwrites its tick.
     */
    private static final Map<Item, Long> recentSupplies = new LinkedHashMap<>();

    /**
     * Record equality on item and amount is what lets requestCandidates recognise a repeated
     * request.
     */
    private record CandidateRequest(Item item, int amount) {
        /**
         * Single-item stack used only as a lookup key when searching inventories and shulker
         * contents.
         */
        private ItemStack stackReference() {
            return new ItemStack(item);
        }
    }

    private ShulkerWithdrawHelper() {
    }

    /**
     * Requests exactly the given amount, unlike the stack-based entry points; returns false at
     * once for a null item or a non-positive amount.
     */
    public static boolean requestFromMarkedShulkers(Item item, int amount) {
        if (item == null || amount <= 0) {
            return false;
        }
        return requestCandidates(List.of(new CandidateRequest(item, amount)), false);
    }

    /**
     * The required stack's count is ignored, because normalizeCandidates asks for the item's full
     * max stack size.
     */
    public static boolean requestRequiredStack(ItemStack required) {
        if (required == null || required.isEmpty()) {
            return false;
        }
        return requestRequiredStacks(List.of(required));
    }

    /**
     * True means a withdraw was sent or a pending request is now tracked; false means no stack was
     * usable or no source was found.
     */
    public static boolean requestRequiredStacks(List<ItemStack> requiredStacks) {
        List<CandidateRequest> candidates = normalizeCandidates(requiredStacks);
        if (candidates.isEmpty()) {
            return false;
        }
        return requestCandidates(candidates, false);
    }

    /**
     * The pending request is kept while some marked shulker is still uncached, so later content
     * updates get another try.
     */
    public static void onContentsUpdated() {
        Minecraft client = Minecraft.getInstance();
        if (pendingRequest == null || client.player == null) {
            return;
        }

        long tick = getClientTick(client);
        // A tick smaller than the stored one also expires the request, as can happen when
        // getClientTick switches between level time and player tickCount.
        if (tick < pendingRequest.tick() || tick - pendingRequest.tick() > PENDING_TIMEOUT_TICKS) {
            pendingRequest = null;
            return;
        }

        if (tryRequestFromCachedMarkedContainers(pendingRequest.candidates())) {
            pendingRequest = null;
            return;
        }

        // No marked shulker left whose contents are still unknown.
        if (ShulkerContentCache.getFirstUncachedMarkedShulker() == null) {
            pendingRequest = null;
        }
    }

    /**
     * The arrival tick feeds shouldDelayPlacement and wasRecentlySupplied; with no level and no
     * player it is recorded as tick 0.
     */
    public static void onWithdrawArrived(Item item) {
        if (item == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        noteRecentSupply(item, getClientTick(client));
    }

    /**
     * A live pending request gets another withdraw attempt here; if no cached container matches,
     * it stays pending until it expires.
     */
    public static void onWithdrawCompleted() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return;
        }

        clearPendingIfExpired(client);

        if (pendingRequest == null) {
            return;
        }

        if (tryRequestFromCachedMarkedContainers(pendingRequest.candidates())) {
            pendingRequest = null;
        }
    }

    /**
     * Resolving the inventory request first can add a fresh supply entry that this same call then
     * sees.
     */
    public static boolean shouldDelayPlacement(List<ItemStack> requiredStacks) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return false;
        }

        clearPendingInventoryIfResolvedOrExpired(client);
        if (recentSupplies.isEmpty() || requiredStacks == null || requiredStacks.isEmpty()) {
            return false;
        }

        long tick = getClientTick(client);
        // Trimming before the lookup keeps stale entries from matching after a long gap.
        trimRecentSupplies(tick);

        for (ItemStack stack : requiredStacks) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            Long suppliedTick = recentSupplies.get(stack.getItem());
            // Example: supplied at tick 200, current tick 201 gives 1, which is within the window
            // and delays; tick 202 gives 2 and does not.
            if (suppliedTick != null && tick - suppliedTick <= POST_SUPPLY_DELAY_TICKS) {
                return true;
            }
        }

        return false;
    }

    public static boolean wasRecentlySupplied(ItemStack requiredStack, long recentTicks) {
        Minecraft client = Minecraft.getInstance();
        // With an empty supply map there is nothing to compare, so the answer is false without
        // reading the tick.
        if (client.player == null || requiredStack == null || requiredStack.isEmpty() || recentSupplies.isEmpty()) {
            return false;
        }

        long tick = getClientTick(client);
        trimRecentSupplies(tick);
        Long suppliedTick = recentSupplies.get(requiredStack.getItem());
        return suppliedTick != null && tick - suppliedTick <= recentTicks;
    }

    /**
     * Expired requests are cleared first, so they no longer hold the printer.
     */
    public static boolean shouldPausePrinter() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) {
            return false;
        }

        clearPendingIfExpired(client);
        clearPendingInventoryIfResolvedOrExpired(client);

        return pendingRequest != null
                || pendingInventoryRequest != null
                || ShulkerClientNetworking.hasPendingWithdraw();
    }

    /**
     * Withdraws already tracked inside ShulkerClientNetworking are not touched here.
     */
    public static void clearTransientState() {
        pendingRequest = null;
        pendingInventoryRequest = null;
        recentSupplies.clear();
    }

    /**
     * Sources are tried in order: inventory shulkers when allowed, then a cached container holding
     * a candidate, then content requests to marked containers.
     */
    private static boolean requestCandidates(List<CandidateRequest> candidates, boolean allowInventoryShulkers) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || candidates.isEmpty()) {
            return false;
        }

        // Right after an easy-place state change, every remembered request and supply is dropped
        // and nothing new is requested.
        if (ShulkerVerifierClient.wasEasyPlaceStateChangedRecently(30L)) {
            clearTransientState();
            return false;
        }

        clearPendingIfExpired(client);
        clearPendingInventoryIfResolvedOrExpired(client);

        // List equality compares each record in order. The stored tick is not refreshed, so a
        // repeated request still expires 80 ticks after the first call.
        if (pendingRequest != null && pendingRequest.candidates().equals(candidates)) {
            return true;
        }

        if (allowInventoryShulkers && tryRequestFromInventoryShulker(client.player.getInventory(), candidates)) {
            return true;
        }

        if (tryRequestFromCachedMarkedContainers(candidates)) {
            pendingRequest = null;
            return true;
        }

        // A cached container holds a candidate, but the networking layer refused the withdraw. The
        // request is kept pending so the withdraw-completed or contents-updated callbacks can
        // retry it.
        if (hasCachedMarkedContainerCandidate(candidates)) {
            pendingRequest = new PendingRequest(candidates, getClientTick(client));
            return true;
        }

        if (requestContentsForMarkedContainers(client)) {
            pendingRequest = new PendingRequest(candidates, getClientTick(client));
            return true;
        }

        // The rate-limit key embeds the candidate description, so each distinct list is limited
        // separately.
        PrinterDebugLogger.logRateLimited(
                "request-failed-no-source-" + describeCandidates(candidates),
                40L,
                "request failed-no-source candidates={}",
                describeCandidates(candidates)
        );

        return false;
    }

    /**
     * The first candidate found inside any inventory shulker wins, and only one such request is
     * allowed at a time. The payload carries the slot inside the shulker and the shulker's
     * inventory slot.
     */
    private static boolean tryRequestFromInventoryShulker(Inventory inventory, List<CandidateRequest> candidates) {
        if (inventory == null) {
            return false;
        }
        if (pendingInventoryRequest != null) {
            return false;
        }

        for (CandidateRequest candidate : candidates) {
            ItemStack stackReference = candidate.stackReference();
            int shulkerSlot = Util.getShulkerWithStack(inventory, stackReference);
            // Both searches signal "not found" with -1, and the candidate is then skipped.
            if (shulkerSlot == -1) {
                continue;
            }

            int innerSlot = Util.getSlotWithStack(ItemStackInventory.getInventoryFromShulker(inventory.getItem(shulkerSlot)), stackReference);
            if (innerSlot == -1) {
                continue;
            }

            ClientPlayNetworking.send(new ShulkerVerifierAutoWithdraw.GetShulkerStackPayload(innerSlot, shulkerSlot));
            pendingInventoryRequest = new PendingInventoryRequest(stackReference.copy(), getClientTick(Minecraft.getInstance()));
            return true;
        }

        return false;
    }

    /**
     * Stops at the first candidate whose withdraw the networking layer accepts. Candidates with no
     * cached container, or with no registry key, are skipped.
     */
    private static boolean tryRequestFromCachedMarkedContainers(List<CandidateRequest> candidates) {
        for (CandidateRequest candidate : candidates) {
            BlockPos bestPos = ShulkerContentCache.getBestShulkerForItem(candidate.item());
            if (bestPos == null) {
                continue;
            }
            Identifier itemId = BuiltInRegistries.ITEM.getKey(candidate.item());
            if (itemId == null) {
                continue;
            }
            if (ShulkerClientNetworking.requestWithdraw(bestPos, itemId, candidate.amount())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Unlike the method above, this only checks the cache and sends nothing.
     */
    private static boolean hasCachedMarkedContainerCandidate(List<CandidateRequest> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return false;
        }

        for (CandidateRequest candidate : candidates) {
            if (ShulkerContentCache.getBestShulkerForItem(candidate.item()) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks for the contents of every marked shulker and chest not yet cached, and returns whether
     * any content request was accepted.
     */
    private static boolean requestContentsForMarkedContainers(Minecraft client) {
        if (client.player == null) {
            return false;
        }
        if (ShulkerVerifierClient.markedShulkers.isEmpty() && ShulkerVerifierClient.getMarkedChestPositions().isEmpty()) {
            return false;
        }

        Vec3 origin = getPlayerPos(client);
        boolean requested = false;
        BlockPos nearest = null;
        double nearestDistSq = Double.MAX_VALUE;

        for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
            // Distance is measured before the cache check, so the nearest container is chosen
            // among cached and uncached ones alike.
            double distSq = origin.distanceToSqr(Vec3.atCenterOf(pos));
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = pos;
            }

            if (ShulkerContentCache.hasCachedData(pos)) {
                continue;
            }

            if (ShulkerClientNetworking.requestContents(pos)) {
                requested = true;
            }
        }

        for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
            double distSq = origin.distanceToSqr(Vec3.atCenterOf(pos));
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = pos;
            }

            if (ShulkerContentCache.hasCachedData(pos)) {
                continue;
            }

            if (ShulkerClientNetworking.requestContents(pos)) {
                requested = true;
            }
        }

        // When nothing was requested, because everything was cached or every request was refused,
        // the nearest container is asked again even if cached.
        if (!requested && nearest != null) {
            requested = ShulkerClientNetworking.requestContents(nearest);
        }

        return requested;
    }

    private static void clearPendingIfExpired(Minecraft client) {
        if (pendingRequest == null) {
            return;
        }
        long tick = getClientTick(client);
        if (tick < pendingRequest.tick() || tick - pendingRequest.tick() > PENDING_TIMEOUT_TICKS) {
            pendingRequest = null;
        }
    }

    /**
     * Success is detected by the item appearing anywhere in the player inventory; it is then
     * recorded as a supply at the current tick.
     */
    private static void clearPendingInventoryIfResolvedOrExpired(Minecraft client) {
        if (pendingInventoryRequest == null || client.player == null) {
            return;
        }

        long tick = getClientTick(client);
        if (tick < pendingInventoryRequest.tick() || tick - pendingInventoryRequest.tick() > INVENTORY_SHULKER_REQUEST_TIMEOUT_TICKS) {
            pendingInventoryRequest = null;
            return;
        }

        if (Util.getSlotWithStack(client.player.getInventory(), pendingInventoryRequest.stackReference()) != -1) {
            noteRecentSupply(pendingInventoryRequest.stackReference().getItem(), tick);
            pendingInventoryRequest = null;
        }
    }

    private static void noteRecentSupply(Item item, long tick) {
        if (item == null) {
            return;
        }
        recentSupplies.put(item, tick);
    }

    /**
     * Example at tick 110: an entry from tick 101 is 9 ticks old and removed, while one from tick
     * 102 is 8 old and kept.
     */
    private static void trimRecentSupplies(long tick) {
        recentSupplies.entrySet().removeIf(entry -> tick - entry.getValue() > RECENT_SUPPLY_MEMORY_TICKS);
    }

    /**
     * Level game time is preferred, then the player's tickCount, then 0. Both sources count ticks,
     * so the timeouts keep their meaning.
     */
    private static long getClientTick(Minecraft client) {
        if (client.level != null) {
            return client.level.getGameTime();
        }
        if (client.player != null) {
            return client.player.tickCount;
        }
        return 0L;
    }

    private static Vec3 getPlayerPos(Minecraft client) {
        return new Vec3(client.player.getX(), client.player.getY(), client.player.getZ());
    }

    /**
     * Merges stacks by item and asks for each item's max stack size, at least 1, instead of the
     * required count. Duplicate items keep the larger value, and first-appearance order is kept.
     * Example: two dirt stacks become one dirt x64 candidate.
     */
    private static List<CandidateRequest> normalizeCandidates(List<ItemStack> requiredStacks) {
        LinkedHashMap<Item, Integer> candidates = new LinkedHashMap<>();
        if (requiredStacks == null) {
            return List.of();
        }

        for (ItemStack stack : requiredStacks) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }

            Item item = stack.getItem();
            if (item == null || item == Items.AIR) {
                continue;
            }

            candidates.merge(item, Math.max(1, stack.getMaxStackSize()), Math::max);
        }

        if (candidates.isEmpty()) {
            return List.of();
        }

        ArrayList<CandidateRequest> normalized = new ArrayList<>(candidates.size());
        for (Map.Entry<Item, Integer> entry : candidates.entrySet()) {
            normalized.add(new CandidateRequest(entry.getKey(), entry.getValue()));
        }
        return normalized;
    }

    /**
     * Produces a bracketed, comma-separated list such as "[<item> x64, <item> x16]", used in both
     * the log key and the log message.
     */
    private static String describeCandidates(List<CandidateRequest> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return "[]";
        }

        ArrayList<String> parts = new ArrayList<>(candidates.size());
        for (CandidateRequest candidate : candidates) {
            parts.add(PrinterDebugLogger.describeItem(candidate.item()) + " x" + candidate.amount());
        }
        return parts.toString();
    }

    /**
     * The tick is when the request was first stored and drives its 80-tick expiry.
     */
    private record PendingRequest(List<CandidateRequest> candidates, long tick) {
    }

    /**
     * The tick drives the 20-tick expiry, and the stack is the key searched for in the player
     * inventory.
     */
    private record PendingInventoryRequest(ItemStack stackReference, long tick) {
    }
}
