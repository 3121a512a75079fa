/*
 * Tests SharedShulkerRegistry directly on a server and overworld built by the test, without the
 * console. The cases cover marking and re-marking, sharing and unsharing between owners and
 * targets, and the cleanup when an owner or target is removed or a container goes. Registry calls
 * are static, so each test uses its own player names and positions to keep its entries apart.
 */
package sydebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.DyeColor;

class SharedShulkerRegistryTest {
    /**
     * Each test instance gets a new server and level, and players are created on them by name.
     */
    private final MinecraftServer server = new MinecraftServer();
    private final ServerLevel world = server.overworld();

    private ServerPlayer player(String name) {
        return new ServerPlayer(server, world, name);
    }

    @Test
    void marksForItsOwnerOnly() {
        ServerPlayer owner = player("MarkOwner");
        BlockPos pos = new BlockPos(1, 64, 1);
        // A first mark is new and keeps the direction name given.
        SharedShulkerRegistry.MarkResult first = SharedShulkerRegistry.markShulker(owner, world, pos, DyeColor.RED, "west");
        assertTrue(first.isNew());
        assertEquals("west", first.directionName());

        // A second mark by the same owner is not new and takes the new color.
        SharedShulkerRegistry.MarkResult again = SharedShulkerRegistry.markShulker(owner, world, pos, DyeColor.BLUE, null);
        assertFalse(again.isNew());
        assertEquals(DyeColor.BLUE, again.color());
        assertEquals("west", again.directionName(), "a mark without a direction keeps the old one");

        // A chest mark by another player on an already marked spot changes nothing. The result
        // names the first owner, and the type stays shulker.
        SharedShulkerRegistry.MarkResult stranger = SharedShulkerRegistry.markChest(player("MarkStranger"), world, pos);
        assertFalse(stranger.isNew());
        assertEquals(owner.getUUID(), stranger.owner());
        assertEquals(SharedShulkerRegistry.TYPE_SHULKER, SharedShulkerRegistry.typeFor(GameTestSupport.key(pos)));
    }

    @Test
    void sharingReachesExistingAndLaterContainers() {
        ServerPlayer owner = player("ShareOwner");
        UUID target = player("ShareTarget").getUUID();
        BlockPos existing = new BlockPos(2, 64, 2);
        SharedShulkerRegistry.markChest(owner, world, existing);

        // shareWith returns only the keys the target newly gains. The first call gives the one
        // existing chest. Repeating it gives none, and sharing with oneself gives none.
        assertEquals(Set.of(GameTestSupport.key(existing)), SharedShulkerRegistry.shareWith(owner.getUUID(), target));
        assertTrue(SharedShulkerRegistry.shareWith(owner.getUUID(), target).isEmpty(), "sharing twice shares nothing new");
        assertTrue(SharedShulkerRegistry.shareWith(owner.getUUID(), owner.getUUID()).isEmpty());

        BlockPos later = new BlockPos(3, 64, 3);
        // A container marked after the share reaches the target too. The mark result lists the
        // target, and the target's accessible keys then hold both positions.
        SharedShulkerRegistry.MarkResult mark = SharedShulkerRegistry.markShulker(owner, world, later, null);
        assertEquals(Set.of(target), mark.sharedTargets());
        assertTrue(SharedShulkerRegistry.playerHasAccess(target, GameTestSupport.key(later)));
        assertEquals(Set.of(owner.getUUID()), SharedShulkerRegistry.getOwnersSharingWith(target));
        assertEquals(Set.of(GameTestSupport.key(existing), GameTestSupport.key(later)), SharedShulkerRegistry.getAccessibleKeys(target));
    }

    @Test
    void unshareEndsAccess() {
        ServerPlayer owner = player("UnshareOwner");
        UUID target = player("UnshareTarget").getUUID();
        BlockPos pos = new BlockPos(4, 64, 4);
        SharedShulkerRegistry.markChest(owner, world, pos);
        SharedShulkerRegistry.shareWith(owner.getUUID(), target);

        // unshareWith returns the keys the target loses, and removes the target from the owner's
        // shared players.
        assertEquals(Set.of(GameTestSupport.key(pos)), SharedShulkerRegistry.unshareWith(owner.getUUID(), target));
        assertFalse(SharedShulkerRegistry.playerHasAccess(target, GameTestSupport.key(pos)));
        assertTrue(SharedShulkerRegistry.getSharedPlayers(owner.getUUID()).isEmpty());
        assertTrue(SharedShulkerRegistry.unshareWith(owner.getUUID(), target).isEmpty(), "nothing left to unshare");
        assertTrue(SharedShulkerRegistry.playerHasAccess(owner.getUUID(), GameTestSupport.key(pos)), "the owner keeps access");
    }

    @Test
    void removingAnOwnersAndATargetsShares() {
        ServerPlayer owner = player("LeavingOwner");
        ServerPlayer other = player("OtherOwner");
        UUID target = player("LeavingTarget").getUUID();
        BlockPos owned = new BlockPos(5, 64, 5);
        BlockPos othersPos = new BlockPos(6, 64, 6);
        SharedShulkerRegistry.markChest(owner, world, owned);
        SharedShulkerRegistry.markChest(other, world, othersPos);
        SharedShulkerRegistry.shareWith(owner.getUUID(), target);
        SharedShulkerRegistry.shareWith(other.getUUID(), target);
        // keyless shares without owning any container, so the test can check that such a share is
        // recorded and later removed.
        ServerPlayer keyless = player("KeylessOwner");
        SharedShulkerRegistry.shareWith(keyless.getUUID(), target);

        // Removing the owner's shares returns the keys each target lost. The other owner's share
        // to the same target is untouched.
        Map<UUID, Set<SharedShulkerKey>> ownerRemoved = SharedShulkerRegistry.removeOwnerShares(owner.getUUID());
        assertEquals(Map.of(target, Set.of(GameTestSupport.key(owned))), ownerRemoved);
        assertTrue(SharedShulkerRegistry.playerHasAccess(target, GameTestSupport.key(othersPos)));

        Map<UUID, Set<SharedShulkerKey>> targetRemoved = SharedShulkerRegistry.removeTargetFromOwners(target);
        // Removing the target returns the keys it lost for each owner, with an empty set for
        // keyless, which owned none.
        assertEquals(Map.of(other.getUUID(), Set.of(GameTestSupport.key(othersPos)), keyless.getUUID(), Set.of()), targetRemoved);
        assertTrue(SharedShulkerRegistry.getAccessibleKeys(target).isEmpty());
        assertTrue(SharedShulkerRegistry.getSharedPlayers(other.getUUID()).isEmpty());
        assertTrue(SharedShulkerRegistry.getSharedPlayers(keyless.getUUID()).isEmpty(), "an owner without containers ends the share too");
        // A new container of keyless is shared with nobody, which shows the share itself is gone,
        // not only its keys.
        assertTrue(SharedShulkerRegistry.markChest(keyless, world, new BlockPos(8, 64, 8)).sharedTargets().isEmpty());
    }

    @Test
    void removingAContainerReturnsItsTargets() {
        ServerPlayer owner = player("BreakOwner");
        UUID target = player("BreakTarget").getUUID();
        BlockPos pos = new BlockPos(7, 64, 7);
        SharedShulkerRegistry.markShulker(owner, world, pos, DyeColor.GREEN);
        SharedShulkerRegistry.shareWith(owner.getUUID(), target);

        // removeShulker returns the targets that could reach the removed container. Removing it a
        // second time returns an empty set.
        assertEquals(Set.of(target), SharedShulkerRegistry.removeShulker(world, pos));
        assertTrue(SharedShulkerRegistry.getOwnedKeys(owner.getUUID()).isEmpty());
        assertFalse(SharedShulkerRegistry.playerHasAccess(target, GameTestSupport.key(pos)));
        assertTrue(SharedShulkerRegistry.removeShulker(world, pos).isEmpty());
    }
}
