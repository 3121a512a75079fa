/*
 * Keeps a client-side record of what marked shulker and chest positions were last seen to contain,
 * and answers item queries over it. updateFromStacks must run for a position before any query
 * counts it; it fills three static maps keyed by BlockPos with item totals, slot count and copied
 * stacks. The selection methods walk ShulkerVerifierClient.markedShulkers and then
 * getMarkedChestPositions, skipping positions with no cached totals, so cached positions that are
 * no longer marked are ignored yet kept until remove or clear. applyWithdrawResult keeps the
 * totals in step after items are taken.
 */
package sydebex.litematica;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import sydebex.ShulkerVerifierClient;

// Shulker Content Cache
// Manages cached shulker contents and the choice among them
public final class ShulkerContentCache {
    /**
     * Summed count of each item per position; only this map decides whether a position counts as
     * cached, and applyWithdrawResult edits its inner maps in place.
     */
    private static final Map<BlockPos, Map<Item, Integer>> CACHE = new HashMap<>();
    private static final Map<BlockPos, Integer> SLOT_COUNTS = new HashMap<>();
    /**
     * Per-slot copies, held apart from the caller's list so later changes to the live inventory do
     * not alter them.
     */
    private static final Map<BlockPos, NonNullList<ItemStack>> STACK_CACHE = new HashMap<>();

    private ShulkerContentCache() {
    }

    public static void updateFromStacks(BlockPos pos, NonNullList<ItemStack> stacks) {
        if (pos == null || stacks == null) {
            return;
        }
        Map<Item, Integer> counts = new HashMap<>();
        // For slots [4 stone, empty, 60 stone, 3 dirt] this yields totals {stone=64, dirt=3}, a
        // slot count of 4 and a four-entry copy whose second slot is EMPTY; null or empty slots
        // become EMPTY and are left out of the totals.
        NonNullList<ItemStack> stackCopy = NonNullList.withSize(stacks.size(), ItemStack.EMPTY);
        int slotIndex = 0;
        for (ItemStack stack : stacks) {
            ItemStack copy = stack != null && !stack.isEmpty() ? stack.copy() : ItemStack.EMPTY;
            stackCopy.set(slotIndex++, copy);
            if (copy.isEmpty()) {
                continue;
            }
            counts.merge(copy.getItem(), copy.getCount(), Integer::sum);
        }
        // Each update replaces all three entries for the position rather than merging with earlier
        // data.
        CACHE.put(pos, counts);
        SLOT_COUNTS.put(pos, stacks.size());
        STACK_CACHE.put(pos, stackCopy);
    }

    public static boolean hasCachedData(BlockPos pos) {
        return pos != null && CACHE.containsKey(pos);
    }

    /**
     * Marked shulkers are scanned before marked chests, so an uncached shulker is returned ahead
     * of any uncached chest; null means every marked position is cached.
     */
    public static BlockPos getFirstUncachedMarkedShulker() {
        for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
            if (CACHE.containsKey(pos)) {
                continue;
            }
            return pos;
        }
        for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
            if (CACHE.containsKey(pos)) {
                continue;
            }
            return pos;
        }
        return null;
    }

    public static boolean hasItemAnywhere(Item item) {
        if (item == null) {
            return false;
        }
        for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts != null && counts.getOrDefault(item, 0) > 0) {
                return true;
            }
        }
        for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts != null && counts.getOrDefault(item, 0) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The comparison is strict, so on a tie the position found first wins, shulkers before chests:
     * if shulker A and chest B both hold 32, A is returned. Because bestCount starts at 0, a
     * position holding none of the item is never picked, and null means no cached marked position
     * holds any.
     */
    public static BlockPos getBestShulkerForItem(Item item) {
        if (item == null) {
            return null;
        }
        BlockPos bestPos = null;
        int bestCount = 0;
        for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            int count = counts.getOrDefault(item, 0);
            if (count > bestCount) {
                bestCount = count;
                bestPos = pos;
            }
        }
        for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            int count = counts.getOrDefault(item, 0);
            if (count > bestCount) {
                bestCount = count;
                bestPos = pos;
            }
        }
        return bestPos;
    }

    /**
     * maxDistanceSq is compared with the squared distance from origin to the block centre, so 25.0
     * admits positions within 5 blocks; a null origin drops the limit and defers to the
     * one-argument form.
     */
    public static BlockPos getBestShulkerForItem(Item item, Vec3 origin, double maxDistanceSq) {
        if (item == null) {
            return null;
        }
        if (origin == null) {
            return getBestShulkerForItem(item);
        }
        BlockPos bestPos = null;
        int bestCount = 0;
        for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
            if (origin.distanceToSqr(Vec3.atCenterOf(pos)) > maxDistanceSq) {
                continue;
            }
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            int count = counts.getOrDefault(item, 0);
            if (count > bestCount) {
                bestCount = count;
                bestPos = pos;
            }
        }
        for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
            if (origin.distanceToSqr(Vec3.atCenterOf(pos)) > maxDistanceSq) {
                continue;
            }
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            int count = counts.getOrDefault(item, 0);
            if (count > bestCount) {
                bestCount = count;
                bestPos = pos;
            }
        }
        return bestPos;
    }

    /**
     * Returns an item only when all cached marked positions together hold a single item type with
     * a positive count; meeting a second type returns null at once, and null also results when
     * nothing is cached. Items are compared by reference.
     */
    public static Item getUniqueItemAcrossShulkers() {
        Item unique = null;
        for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
                if (entry.getValue() == null || entry.getValue() <= 0) {
                    continue;
                }
                Item item = entry.getKey();
                if (unique == null) {
                    unique = item;
                    continue;
                }
                if (unique == item) {
                    continue;
                }
                return null;
            }
        }
        for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
                if (entry.getValue() == null || entry.getValue() <= 0) {
                    continue;
                }
                Item item = entry.getKey();
                if (unique == null) {
                    unique = item;
                    continue;
                }
                if (unique == item) {
                    continue;
                }
                return null;
            }
        }
        return unique;
    }

    /**
     * Totals are summed over every cached marked position, e.g. 40 stone in a shulker plus 30 in a
     * chest gives 70 and beats 64 dirt; on equal totals the winner depends on HashMap iteration
     * order.
     */
    public static Item getMostCommonItemAcrossShulkers() {
        Map<Item, Integer> totals = new HashMap<>();
        for (BlockPos pos : ShulkerVerifierClient.markedShulkers) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
                Integer count = entry.getValue();
                if (count == null || count <= 0) {
                    continue;
                }
                totals.merge(entry.getKey(), count, Integer::sum);
            }
        }
        for (BlockPos pos : ShulkerVerifierClient.getMarkedChestPositions()) {
            Map<Item, Integer> counts = CACHE.get(pos);
            if (counts == null) {
                continue;
            }
            for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
                Integer count = entry.getValue();
                if (count == null || count <= 0) {
                    continue;
                }
                totals.merge(entry.getKey(), count, Integer::sum);
            }
        }
        Item bestItem = null;
        int bestCount = 0;
        for (Map.Entry<Item, Integer> entry : totals.entrySet()) {
            int count = entry.getValue();
            if (count <= bestCount) {
                continue;
            }
            bestCount = count;
            bestItem = entry.getKey();
        }
        return bestItem;
    }

    /**
     * Only the per-item totals change; SLOT_COUNTS and STACK_CACHE keep their values from the last
     * update, so getCachedStacks still returns the stacks as last seen. Taking 70 from a cached 64
     * removes the entry rather than storing a negative count.
     */
    public static void applyWithdrawResult(BlockPos pos, Item item, int moved) {
        if (pos == null || item == null || moved <= 0) {
            return;
        }
        Map<Item, Integer> counts = CACHE.get(pos);
        if (counts == null) {
            return;
        }
        int updated = counts.getOrDefault(item, 0) - moved;
        if (updated <= 0) {
            counts.remove(item);
        } else {
            counts.put(item, updated);
        }
    }

    /**
     * All three maps drop the position together, so hasCachedData and the stack and slot lookups
     * agree afterwards.
     */
    public static void remove(BlockPos pos) {
        if (pos == null) {
            return;
        }
        CACHE.remove(pos);
        SLOT_COUNTS.remove(pos);
        STACK_CACHE.remove(pos);
    }

    public static void clear() {
        CACHE.clear();
        SLOT_COUNTS.clear();
        STACK_CACHE.clear();
    }

    /**
     * Returns 0 both for an unknown position and for one cached from an empty list.
     */
    public static int getCachedSlotCount(BlockPos pos) {
        if (pos == null) {
            return 0;
        }
        return SLOT_COUNTS.getOrDefault(pos, 0);
    }

    public static NonNullList<ItemStack> getCachedStacks(BlockPos pos, int expectedSize) {
        if (pos == null) {
            return null;
        }
        NonNullList<ItemStack> cached = STACK_CACHE.get(pos);
        if (cached == null) {
            return null;
        }
        // A positive expectedSize fixes the result length: with 27 expected and 54 cached only the
        // first 27 are copied, with 5 cached the remaining 22 are EMPTY; zero or negative keeps
        // the cached size.
        int resultSize = expectedSize > 0 ? expectedSize : cached.size();
        NonNullList<ItemStack> copy = NonNullList.withSize(resultSize, ItemStack.EMPTY);
        int max = Math.min(resultSize, cached.size());
        for (int i = 0; i < max; i++) {
            ItemStack stack = cached.get(i);
            // Each stack is copied again so callers can change the result without touching the
            // cache.
            copy.set(i, stack != null && !stack.isEmpty() ? stack.copy() : ItemStack.EMPTY);
        }
        return copy;
    }
}
