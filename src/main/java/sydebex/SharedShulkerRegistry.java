/*
 * Keeps, in memory on the server, which containers are marked, who owns each one, and which
 * players may access them. markContainer creates one entry per dimension-and-position key, owned
 * by whoever marks it first. shareWith and unshareWith keep a share relation that covers the whole
 * owner: it applies to every container the owner already has and to any container the owner marks
 * later. Five static HashMaps must stay in step, with no locking. REGISTRY holds each entry and
 * its sharedWith set. OWNER_TO_KEYS and TARGET_TO_KEYS index keys by owner and by target, and the
 * two global maps hold the owner-to-target share relation in both directions, so removal paths
 * drop index sets once they become empty.
 */
package sydebex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;

public final class SharedShulkerRegistry {
    private SharedShulkerRegistry() {
    }

    /**
     * Type tags stored on each entry; TYPE_SHULKER is also the default when no type is given or no
     * entry exists.
     */
    public static final String TYPE_SHULKER = "shulker";
    public static final String TYPE_CHEST = "chest";

    /**
     * Source of truth for each marked container; the other maps are indexes that must agree with
     * each entry's owner and sharedWith set.
     */
    private static final Map<SharedShulkerKey, SharedInfo> REGISTRY = new HashMap<>();
    /**
     * Keys each owner has marked, used to apply or revoke an owner-wide share across all of them.
     */
    private static final Map<UUID, Set<SharedShulkerKey>> OWNER_TO_KEYS = new HashMap<>();
    /**
     * Keys each target can reach through sharing, the reverse of every entry's sharedWith set.
     */
    private static final Map<UUID, Set<SharedShulkerKey>> TARGET_TO_KEYS = new HashMap<>();
    /**
     * Owner-wide shares from owner to targets; TARGET_GLOBAL_OWNERS holds the same pairs keyed by
     * target, and both are updated together.
     */
    private static final Map<UUID, Set<UUID>> OWNER_GLOBAL_SHARES = new HashMap<>();
    private static final Map<UUID, Set<UUID>> TARGET_GLOBAL_OWNERS = new HashMap<>();

    /**
     * Passes a null direction, which leaves any direction already stored unchanged because
     * setDirectionName ignores null.
     */
    public static MarkResult markShulker(ServerPlayer owner, ServerLevel world, BlockPos pos, DyeColor color) {
        return markContainer(owner, world, pos, color, TYPE_SHULKER, null);
    }

    public static MarkResult markShulker(ServerPlayer owner, ServerLevel world, BlockPos pos, DyeColor color, String directionName) {
        return markContainer(owner, world, pos, color, TYPE_SHULKER, directionName);
    }

    /**
     * Chests carry no color, so re-marking a container as a chest overwrites any stored color with
     * null.
     */
    public static MarkResult markChest(ServerPlayer owner, ServerLevel world, BlockPos pos) {
        return markContainer(owner, world, pos, null, TYPE_CHEST, null);
    }

    /**
     * Returns null if owner, world or pos is null. A key not yet registered gets a new entry owned
     * by the caller, with isNew true. If another player owns the key, nothing changes, and the
     * result describes that player's entry, so callers must compare owner() to detect the refusal.
     * sharedTargets is an unmodifiable view of the live sharedWith set, so later share changes
     * show through it.
     */
    public static MarkResult markContainer(ServerPlayer owner, ServerLevel world, BlockPos pos, DyeColor color, String containerType, String directionName) {
        if (owner == null || world == null || pos == null) {
            return null;
        }
        String type = containerType == null ? TYPE_SHULKER : containerType;
        UUID ownerId = owner.getUUID();
        SharedShulkerKey key = new SharedShulkerKey(world.dimension(), pos);
        SharedInfo info = REGISTRY.get(key);
        boolean created = false;

        if (info == null) {
            info = new SharedInfo(ownerId, color, type, directionName);
            REGISTRY.put(key, info);
            ownerEntries(ownerId).add(key);
            // A new container is shared right away with everyone the owner already shares with
            Set<UUID> globalTargets = ownerGlobalShares(ownerId);
            for (UUID target : globalTargets) {
                if (!info.sharedWith.add(target)) {
                    continue;
                }
                // Indexing the key under the target is what lets getAccessibleKeys find the new
                // container for players who were shared with earlier.
                targetKeys(target).add(key);
            }
            created = true;
        } else if (!info.owner.equals(ownerId)) {
            return new MarkResult(key, info, false, Collections.unmodifiableSet(info.sharedWith));
        }

        // Runs both for a new entry and for a re-mark by the same owner; a re-mark overwrites
        // color and type, even with null, but keeps the old direction when the new one is null.
        info.setColor(color);
        info.setContainerType(type);
        info.setDirectionName(directionName);

        return new MarkResult(key, info, created, Collections.unmodifiableSet(info.sharedWith));
    }

    /**
     * Returns an empty set when either id is null or the owner tries to share with himself.
     * Otherwise it records the share in both global maps and adds the target to every container
     * the owner currently holds. It returns only the keys the target newly gained. For example, if
     * the owner has keys A and B and the target is already on A, the result is {B}. An owner with
     * no marked containers still gets the share recorded, but the result is empty.
     */
    public static Set<SharedShulkerKey> shareWith(UUID owner, UUID target) {
        if (owner == null || target == null || owner.equals(target)) {
            return Collections.emptySet();
        }

        Set<UUID> global = ownerGlobalShares(owner);
        boolean alreadyShared = global.contains(target);
        global.add(target);
        targetOwners(target).add(owner);

        Set<SharedShulkerKey> newlyShared = new HashSet<>();
        for (SharedShulkerKey key : ownerEntriesOrEmpty(owner)) {
            SharedInfo info = REGISTRY.get(key);
            if (info == null) {
                continue;
            }
            // Set.add reports whether the target was absent, so only keys that actually gain the
            // target reach the index and the result.
            if (info.sharedWith.add(target)) {
                targetKeys(target).add(key);
                newlyShared.add(key);
            }
        }
        if (alreadyShared && newlyShared.isEmpty()) {
            return Collections.emptySet();
        }
        return newlyShared;
    }

    /**
     * Does nothing and returns empty unless the owner currently shares with the target owner-wide.
     * It removes both directions of the relation, then strips the target from each of the owner's
     * containers and returns the keys the target lost.
     */
    public static Set<SharedShulkerKey> unshareWith(UUID owner, UUID target) {
        if (owner == null || target == null) {
            return Collections.emptySet();
        }

        Set<UUID> global = OWNER_GLOBAL_SHARES.get(owner);
        // remove both tests membership and deletes it, so a missing share ends here before any
        // container is touched.
        if (global == null || !global.remove(target)) {
            return Collections.emptySet();
        }
        if (global.isEmpty()) {
            OWNER_GLOBAL_SHARES.remove(owner);
        }
        Set<UUID> owners = TARGET_GLOBAL_OWNERS.get(target);
        if (owners != null) {
            owners.remove(owner);
            if (owners.isEmpty()) {
                TARGET_GLOBAL_OWNERS.remove(target);
            }
        }

        Set<SharedShulkerKey> removed = new HashSet<>();
        for (SharedShulkerKey key : ownerEntriesOrEmpty(owner)) {
            if (!removeTargetFromKey(key, target)) {
                continue;
            }
            removed.add(key);
        }
        return removed;
    }

    /**
     * Live read-only view of the owner's targets; an owner with no shares gets an immutable empty
     * set.
     */
    public static Set<UUID> getSharedPlayers(UUID owner) {
        return Collections.unmodifiableSet(ownerGlobalSharesOrEmpty(owner));
    }

    public static Set<UUID> getOwnersSharingWith(UUID target) {
        if (target == null) {
            return Collections.emptySet();
        }
        return Collections.unmodifiableSet(targetOwnersOrEmpty(target));
    }

    /**
     * Targets are copied first because unshareWith mutates the owner's global set and may remove
     * it from the map, which would break iteration over the live set. The result maps each target
     * to the keys it lost; targets that lost no container are left out, although their share is
     * still removed.
     */
    public static Map<UUID, Set<SharedShulkerKey>> removeOwnerShares(UUID owner) {
        if (owner == null) {
            return Collections.emptyMap();
        }
        Set<UUID> targets = new HashSet<>(ownerGlobalSharesOrEmpty(owner));
        if (targets.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<UUID, Set<SharedShulkerKey>> removed = new HashMap<>();
        for (UUID target : targets) {
            Set<SharedShulkerKey> keys = unshareWith(owner, target);
            if (keys.isEmpty()) {
                continue;
            }
            removed.put(target, keys);
        }
        return removed;
    }

    public static Map<UUID, Set<SharedShulkerKey>> removeTargetFromOwners(UUID target) {
        if (target == null) {
            return Collections.emptyMap();
        }

        // The whole target entry is removed later, so per-key cleanup of TARGET_TO_KEYS is not
        // needed in the loop.
        Set<SharedShulkerKey> keys = TARGET_TO_KEYS.getOrDefault(target, Collections.emptySet());
        if (keys.isEmpty() && targetOwnersOrEmpty(target).isEmpty()) {
            return Collections.emptyMap();
        }

        Map<UUID, Set<SharedShulkerKey>> removed = new HashMap<>();
        // Owners who share with the target but have no marked containers lose the share too
        for (UUID owner : targetOwnersOrEmpty(target)) {
            removed.put(owner, new HashSet<>());
        }
        Set<SharedShulkerKey> copy = new HashSet<>(keys);
        for (SharedShulkerKey key : copy) {
            SharedInfo info = REGISTRY.get(key);
            if (info == null) {
                continue;
            }
            if (info.sharedWith.remove(target)) {
                // Results are grouped by each entry's owner, so an owner appears here whether the
                // target came through the global map or only through a container.
                removed.computeIfAbsent(info.owner, k -> new HashSet<>()).add(key);
            }
        }

        // The target's index entries are dropped at once after each container has lost it.
        TARGET_TO_KEYS.remove(target);
        TARGET_GLOBAL_OWNERS.remove(target);
        // removed.keySet covers every owner found in either pass, so each one's owner-wide share
        // with the target is also cleared, and sets left empty are removed.
        for (UUID owner : removed.keySet()) {
            Set<UUID> global = OWNER_GLOBAL_SHARES.get(owner);
            if (global == null) {
                continue;
            }
            global.remove(target);
            if (global.isEmpty()) {
                OWNER_GLOBAL_SHARES.remove(owner);
            }
        }
        return removed;
    }

    public static Set<SharedShulkerKey> getOwnedKeys(UUID owner) {
        return Collections.unmodifiableSet(ownerEntriesOrEmpty(owner));
    }

    /**
     * Builds a fresh copy, the union of owned keys and keys shared to the player, so later
     * registry changes don't show in it.
     */
    public static Set<SharedShulkerKey> getAccessibleKeys(UUID player) {
        Set<SharedShulkerKey> accessible = new HashSet<>();
        accessible.addAll(ownerEntriesOrEmpty(player));
        Set<SharedShulkerKey> shared = TARGET_TO_KEYS.get(player);
        if (shared != null) {
            accessible.addAll(shared);
        }
        return Collections.unmodifiableSet(accessible);
    }

    /**
     * False for null input or an unmarked key; the owner always has access, anyone else only while
     * listed in sharedWith.
     */
    public static boolean playerHasAccess(UUID uuid, SharedShulkerKey key) {
        if (uuid == null || key == null) {
            return false;
        }
        SharedInfo info = REGISTRY.get(key);
        if (info == null) {
            return false;
        }
        if (info.owner.equals(uuid)) {
            return true;
        }
        return info.sharedWith.contains(uuid);
    }

    /**
     * Null both for unmarked keys and for entries with no color, such as chests.
     */
    public static DyeColor colorFor(SharedShulkerKey key) {
        SharedInfo info = REGISTRY.get(key);
        return info == null ? null : info.color;
    }

    public static UUID ownerFor(SharedShulkerKey key) {
        SharedInfo info = REGISTRY.get(key);
        return info == null ? null : info.owner;
    }

    /**
     * An unmarked key also reads as a shulker, so callers cannot use this alone to tell whether a
     * key is registered; ownerFor or info returns null in that case.
     */
    public static String typeFor(SharedShulkerKey key) {
        SharedInfo info = REGISTRY.get(key);
        return info == null ? TYPE_SHULKER : info.containerType;
    }

    public static String directionNameFor(SharedShulkerKey key) {
        SharedInfo info = REGISTRY.get(key);
        return info == null ? null : info.directionName;
    }

    /**
     * Removes whatever marked container sits at the position, chest or shulker alike, and unhooks
     * it from the owner and target indexes. It returns the targets who had access, so the caller
     * can notify them; the result is empty when nothing was marked. Owner-wide shares are left in
     * place, so later marks are still shared.
     */
    public static Set<UUID> removeShulker(ServerLevel world, BlockPos pos) {
        if (world == null || pos == null) {
            return Collections.emptySet();
        }
        SharedShulkerKey key = new SharedShulkerKey(world.dimension(), pos);
        SharedInfo info = REGISTRY.remove(key);
        if (info == null) {
            return Collections.emptySet();
        }
        Set<SharedShulkerKey> owned = OWNER_TO_KEYS.get(info.owner);
        if (owned != null) {
            owned.remove(key);
            if (owned.isEmpty()) {
                OWNER_TO_KEYS.remove(info.owner);
            }
        }
        // sharedWith is copied before use; the entry has already been removed from REGISTRY and is
        // not modified afterward.
        Set<UUID> removedTargets = new HashSet<>(info.sharedWith);
        for (UUID target : removedTargets) {
            Set<SharedShulkerKey> targetSet = TARGET_TO_KEYS.get(target);
            if (targetSet == null) {
                continue;
            }
            targetSet.remove(key);
            if (targetSet.isEmpty()) {
                TARGET_TO_KEYS.remove(target);
            }
        }
        return Collections.unmodifiableSet(removedTargets);
    }

    /**
     * Returns the live entry, or null when the position is unmarked.
     */
    public static SharedInfo info(SharedShulkerKey key) {
        return REGISTRY.get(key);
    }

    /**
     * Creates and stores the set on demand, so use it only where a key is about to be added; the
     * OrEmpty variants below read without touching the map and return an immutable empty set.
     */
    private static Set<SharedShulkerKey> ownerEntries(UUID owner) {
        return OWNER_TO_KEYS.computeIfAbsent(owner, k -> new HashSet<>());
    }

    private static Set<SharedShulkerKey> ownerEntriesOrEmpty(UUID owner) {
        return OWNER_TO_KEYS.getOrDefault(owner, Collections.emptySet());
    }

    private static Set<UUID> ownerGlobalShares(UUID owner) {
        return OWNER_GLOBAL_SHARES.computeIfAbsent(owner, k -> new HashSet<>());
    }

    private static Set<UUID> ownerGlobalSharesOrEmpty(UUID owner) {
        return OWNER_GLOBAL_SHARES.getOrDefault(owner, Collections.emptySet());
    }

    private static Set<SharedShulkerKey> targetKeys(UUID target) {
        return TARGET_TO_KEYS.computeIfAbsent(target, k -> new HashSet<>());
    }

    private static Set<UUID> targetOwners(UUID target) {
        return TARGET_GLOBAL_OWNERS.computeIfAbsent(target, k -> new HashSet<>());
    }

    private static Set<UUID> targetOwnersOrEmpty(UUID target) {
        return TARGET_GLOBAL_OWNERS.getOrDefault(target, Collections.emptySet());
    }

    /**
     * Returns true only if the target was on this key's sharedWith. In that case it also removes
     * the key from the target's index and drops that index once it is empty.
     */
    private static boolean removeTargetFromKey(SharedShulkerKey key, UUID target) {
        SharedInfo info = REGISTRY.get(key);
        if (info == null) {
            return false;
        }
        boolean removed = info.sharedWith.remove(target);
        if (removed) {
            Set<SharedShulkerKey> targetSet = TARGET_TO_KEYS.get(target);
            if (targetSet != null) {
                targetSet.remove(key);
                if (targetSet.isEmpty()) {
                    TARGET_TO_KEYS.remove(target);
                }
            }
        }
        return removed;
    }

    /**
     * Holds the key and the new-entry flag as they were at mark time. Color, owner, type and
     * direction are read through the live SharedInfo, so they reflect any later re-mark.
     */
    public static final class MarkResult {
        private final SharedShulkerKey key;
        private final SharedInfo info;
        private final boolean newlyCreated;
        private final Set<UUID> sharedTargets;

        private MarkResult(SharedShulkerKey key, SharedInfo info, boolean newlyCreated, Set<UUID> sharedTargets) {
            this.key = key;
            this.info = info;
            this.newlyCreated = newlyCreated;
            this.sharedTargets = sharedTargets;
        }

        public SharedShulkerKey key() {
            return key;
        }

        public DyeColor color() {
            return info.color;
        }

        public UUID owner() {
            return info.owner;
        }

        public boolean isNew() {
            return newlyCreated;
        }

        public Set<UUID> sharedTargets() {
            return sharedTargets;
        }

        public String type() {
            return info.containerType;
        }

        public String directionName() {
            return info.directionName;
        }
    }

    /**
     * Mutable state for one container. The owner is fixed, and the registry changes sharedWith in
     * place, which MarkResult views expose.
     */
    public static final class SharedInfo {
        private final UUID owner;
        private DyeColor color;
        private String containerType;
        private String directionName;
        private final Set<UUID> sharedWith = new HashSet<>();

        private SharedInfo(UUID owner, DyeColor color, String containerType, String directionName) {
            this.owner = owner;
            this.color = color;
            this.containerType = containerType;
            this.directionName = directionName;
        }

        private void setColor(DyeColor color) {
            this.color = color;
        }

        private void setContainerType(String containerType) {
            this.containerType = containerType;
        }

        /**
         * Null keeps the previous value, so once a direction is stored, marking can replace it but
         * never clear it.
         */
        private void setDirectionName(String directionName) {
            if (directionName != null) {
                this.directionName = directionName;
            }
        }
    }
}
