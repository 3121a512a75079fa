/*
 * Handles the client side of container sharing and withdrawal. It registers receivers for six
 * server payloads and sends requests for withdrawals, container contents, sharing lists and
 * unsharing. Incoming payloads are passed to the client thread, where they update the
 * ShulkerVerifierClient markers, ShulkerContentCache and ShulkerWithdrawHelper, and refresh an
 * open ShulkerManagerScreen. Outgoing requests are throttled against the tick from getClientTick:
 * only one withdrawal is in flight at a time, contents requests have a cooldown per position, and
 * automatic shared-by list requests have their own cooldown. A withdrawal stays pending until its
 * result arrives or its timeout passes, and arriving contents lift the cooldown for their
 * position.
 */
package sydebex.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

import sydebex.ShulkerVerifierClient;
import sydebex.client.PrinterDebugLogger;
import sydebex.client.ShulkerWithdrawHelper;
import sydebex.client.gui.ShulkerManagerScreen;
import sydebex.litematica.ShulkerContentCache;

public final class ShulkerClientNetworking {
    /**
     * Minimum gap in ticks between two contents requests for the same position. A request at tick
     * 200 blocks that position through tick 203, and the next one can go out at 204.
     */
    private static final int CONTENTS_REQUEST_COOLDOWN_TICKS = 4;
    /**
     * Ticks a withdrawal counts as in flight without a reply. One sent at tick 100 blocks new
     * withdrawals through tick 120 and is treated as stale from tick 121.
     */
    private static final int WITHDRAW_REQUEST_TIMEOUT_TICKS = 20;
    /**
     * Tick of the last withdrawal sent, so at most one goes out per tick. The value -1 means none
     * has been sent yet.
     */
    private static long lastWithdrawTick = -1L;
    /**
     * The withdrawal waiting for its result, or null. handleWithdrawResult reads its position and
     * item id, then clears it.
     */
    private static PendingWithdraw pendingWithdraw = null;
    /**
     * Maps a position to the tick of its last contents request. handleContents removes the entry
     * when contents for that position arrive, which ends the cooldown early.
     */
    private static final Map<BlockPos, Long> pendingContentsRequests = new HashMap<>();
    private static long lastSharedByListRequestTick = -1L;
    private static final int SHARED_BY_LIST_REQUEST_COOLDOWN_TICKS = 5;

    private ShulkerClientNetworking() {
    }

    public static void register() {
        // Each receiver defers its handler to the client thread with execute, so handlers touch
        // the static state and screens there rather than on the networking thread.
        ClientPlayNetworking.registerGlobalReceiver(ShulkerWithdrawResultPayload.ID, (payload, context) ->
                context.client().execute(() -> handleWithdrawResult(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(ShulkerContentsPayload.ID, (payload, context) ->
                context.client().execute(() -> handleContents(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(ShulkerSharePayload.ID, (payload, context) ->
                context.client().execute(() -> handleShare(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(ShulkerUnsharePayload.ID, (payload, context) ->
                context.client().execute(() -> handleUnshare(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(ShulkerSharedListPayload.ID, (payload, context) ->
                context.client().execute(() -> handleSharedList(payload))
        );
        ClientPlayNetworking.registerGlobalReceiver(ShulkerSharedByListPayload.ID, (payload, context) ->
                context.client().execute(() -> handleSharedByList(payload))
        );
    }

    /**
     * Returns true only if the request was sent. It returns false for a missing position, an
     * unresolvable dimension, a missing item, a non-positive amount or no connection. It also
     * returns false for a second call in the same tick and for any call made while an earlier
     * withdrawal is still inside its timeout window.
     */
    public static boolean requestWithdraw(BlockPos pos, Identifier itemId, int amount) {
        Minecraft mc = Minecraft.getInstance();
        Identifier dimension = ShulkerVerifierClient.resolveContainerDimension(pos);
        if (pos == null || dimension == null || itemId == null || amount <= 0 || mc.getConnection() == null) {
            return false;
        }
        long tick = getClientTick(mc);
        if (lastWithdrawTick == tick) {
            return false;
        }
        if (pendingWithdraw != null) {
            // A pending entry from a later tick (the clock went backwards) or one older than the
            // timeout counts as stale and is discarded so a new request can go out.
            if (tick >= pendingWithdraw.tick && tick - pendingWithdraw.tick <= WITHDRAW_REQUEST_TIMEOUT_TICKS) {
                return false;
            }
            pendingWithdraw = null;
        }
        ClientPlayNetworking.send(new ShulkerWithdrawRequestPayload(pos, dimension, itemId, amount));
        lastWithdrawTick = tick;
        pendingWithdraw = new PendingWithdraw(pos, itemId, amount, tick);
        return true;
    }

    /**
     * Uses the same window as requestWithdraw and, as a side effect, clears a stale pending
     * withdrawal.
     */
    public static boolean hasPendingWithdraw() {
        Minecraft mc = Minecraft.getInstance();
        if (pendingWithdraw == null) {
            return false;
        }
        long tick = getClientTick(mc);
        if (tick < pendingWithdraw.tick || tick - pendingWithdraw.tick > WITHDRAW_REQUEST_TIMEOUT_TICKS) {
            pendingWithdraw = null;
            return false;
        }
        return true;
    }

    private static void handleContents(ShulkerContentsPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (payload == null) {
            return;
        }
        // The color is stored before it is read back further down, so the screen gets the color
        // that just arrived.
        ShulkerVerifierClient.updateMarkedShulkerColor(payload.pos(), payload.colorName());
        ShulkerContentCache.updateFromStacks(payload.pos(), payload.stacks());
        ShulkerWithdrawHelper.onContentsUpdated();
        // Dropping the cooldown entry lets the next requestContents for this position send at
        // once.
        pendingContentsRequests.remove(payload.pos());
        // The screen rebuilds its list first, then applies the color and stacks to the entry for
        // this position.
        if (ShulkerVerifierClient.getCurrentScreen(mc) instanceof ShulkerManagerScreen screen) {
            DyeColor color = ShulkerVerifierClient.getMarkedShulkerColor(payload.pos());
            screen.refreshEntries();
            screen.updateEntryColor(payload.pos(), color);
            screen.applyServerContents(payload.pos(), payload.stacks(), color);
        }
    }

    /**
     * Results are matched to the pending withdrawal by position only. A result with nothing
     * pending, or for another position, is ignored and leaves the pending one in place.
     */
    private static void handleWithdrawResult(ShulkerWithdrawResultPayload payload) {
        if (payload == null) {
            return;
        }
        if (pendingWithdraw == null) {
            return;
        }
        if (!pendingWithdraw.pos.equals(payload.pos())) {
            return;
        }
        // The item is resolved from the id stored with the pending request.
        Item item = BuiltInRegistries.ITEM.getValue(pendingWithdraw.itemId);
        // Only results that moved nothing or found the source empty are logged. The log is
        // rate-limited under a key built from position and result, so repeats for the same pair
        // are throttled.
        if (payload.moved() <= 0 || payload.result() == ShulkerWithdrawResultPayload.Result.FAIL_SOURCE_EMPTY) {
            String key = "withdraw-result-" + payload.pos() + "-" + payload.result();
            PrinterDebugLogger.logRateLimited(key, 20L,
                    "withdraw result pos={} item={} moved={} result={} swapped={} destPos={}",
                    payload.pos(),
                    PrinterDebugLogger.describeItem(item),
                    payload.moved(),
                    payload.result(),
                    payload.swapped(),
                    payload.destPos());
        }
        if (payload.moved() > 0) {
            ShulkerContentCache.applyWithdrawResult(pendingWithdraw.pos, item, payload.moved());
            ShulkerWithdrawHelper.onWithdrawArrived(item);
        } else if (payload.result() == ShulkerWithdrawResultPayload.Result.FAIL_SOURCE_EMPTY) {
            ShulkerContentCache.remove(payload.pos());
            requestContents(payload.pos());
        }
        // A swap or a destination means containers changed, so both are refreshed. If
        // FAIL_SOURCE_EMPTY already requested this position in the same tick, the 4-tick cooldown
        // makes this second call return false without sending.
        if (payload.swapped() || payload.destPos() != null) {
            requestContents(payload.pos());
            if (payload.destPos() != null && !payload.destPos().equals(payload.pos())) {
                requestContents(payload.destPos());
            }
        }
        // Cleared whatever the outcome, so the next withdrawal can go out at once instead of
        // waiting for the timeout.
        pendingWithdraw = null;
        ShulkerWithdrawHelper.onWithdrawCompleted();
    }

    private static void handleShare(ShulkerSharePayload payload) {
        if (payload == null) {
            return;
        }
        DyeColor color = ShulkerVerifierClient.colorFromName(payload.colorName());
        // Chests are marked without a color or direction; shulkers are marked with both.
        if ("chest".equals(payload.containerType())) {
            ShulkerVerifierClient.addSharedMarkedChest(payload.pos(), payload.dimension());
        } else {
            ShulkerVerifierClient.addSharedMarkedShulker(payload.pos(), color, payload.dimension(), payload.directionName());
        }
        requestContents(payload.pos());
        Minecraft mc = Minecraft.getInstance();
        if (ShulkerVerifierClient.getCurrentScreen(mc) instanceof ShulkerManagerScreen screen) {
            screen.refreshEntries();
        }
        // This follow-up is throttled, so a burst of share notices triggers few list requests.
        maybeRequestSharedByList();
    }

    private static void handleUnshare(ShulkerUnsharePayload payload) {
        if (payload == null) {
            return;
        }
        ShulkerContentCache.remove(payload.pos());
        // The position is removed from both the shulker and chest markers, so whichever kind it
        // was gets cleared.
        ShulkerVerifierClient.removeSharedMarkedShulker(payload.pos());
        ShulkerVerifierClient.removeSharedMarkedChest(payload.pos());
        Minecraft mc = Minecraft.getInstance();
        if (ShulkerVerifierClient.getCurrentScreen(mc) instanceof ShulkerManagerScreen screen) {
            screen.refreshEntries();
        }
    }

    private static void handleSharedList(ShulkerSharedListPayload payload) {
        if (payload == null) {
            return;
        }
        // Each wire entry is copied into a client SharedPlayer, and the new list replaces the
        // stored one whole.
        List<ShulkerVerifierClient.SharedPlayer> updated = new ArrayList<>();
        for (ShulkerSharedListPayload.SharedPlayerEntry entry : payload.entries()) {
            updated.add(new ShulkerVerifierClient.SharedPlayer(entry.uuid(), entry.name(), entry.online()));
        }
        ShulkerVerifierClient.setSharedPlayers(updated);
    }

    private static void handleSharedByList(ShulkerSharedByListPayload payload) {
        if (payload == null) {
            return;
        }
        // Same conversion as handleSharedList, but the result replaces the list of players who
        // shared with this client.
        List<ShulkerVerifierClient.SharedPlayer> updated = new ArrayList<>();
        for (ShulkerSharedByListPayload.SharedPlayerEntry entry : payload.entries()) {
            updated.add(new ShulkerVerifierClient.SharedPlayer(entry.uuid(), entry.name(), entry.online()));
        }
        ShulkerVerifierClient.setSharedByPlayers(updated);
    }

    /**
     * Sends only when connected and has no throttling, unlike maybeRequestSharedByList.
     */
    public static void requestSharedList() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getConnection() == null) {
            return;
        }
        ClientPlayNetworking.send(new ShulkerSharedListRequestPayload());
    }

    public static void requestSharedByList() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getConnection() == null) {
            return;
        }
        ClientPlayNetworking.send(new ShulkerSharedByListRequestPayload());
    }

    private static void maybeRequestSharedByList() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getConnection() == null) {
            return;
        }
        long tick = getClientTick(mc);
        // For example, after a request at tick 50, calls at ticks 51 to 54 are skipped and a call
        // at 55 sends.
        if (tick - lastSharedByListRequestTick < SHARED_BY_LIST_REQUEST_COOLDOWN_TICKS) {
            return;
        }
        lastSharedByListRequestTick = tick;
        requestSharedByList();
    }

    public static void requestUnshare(UUID target) {
        if (target == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getConnection() == null) {
            return;
        }
        ClientPlayNetworking.send(new ShulkerUnshareRequestPayload(target));
    }

    public static void requestTargetUnshare(UUID owner) {
        if (owner == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getConnection() == null) {
            return;
        }
        ClientPlayNetworking.send(new ShulkerTargetUnshareRequestPayload(owner));
    }

    /**
     * Returns true when sent. Each position has its own cooldown, and the stored direction name
     * for a marked shulker travels with the request.
     */
    public static boolean requestContents(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        Identifier dimension = ShulkerVerifierClient.resolveContainerDimension(pos);
        if (pos == null || dimension == null || mc.getConnection() == null) {
            return false;
        }
        long tick = getClientTick(mc);
        Long lastTick = pendingContentsRequests.get(pos);
        if (lastTick != null && tick - lastTick < CONTENTS_REQUEST_COOLDOWN_TICKS) {
            return false;
        }
        ClientPlayNetworking.send(new ShulkerContentsRequestPayload(pos, dimension, ShulkerVerifierClient.getMarkedShulkerDirectionName(pos)));
        pendingContentsRequests.put(pos, tick);
        return true;
    }

    /**
     * Prefers level game time, falls back to the player's tick count, and otherwise returns 0.
     * With neither a level nor a player, every call sees tick 0, so the cooldowns compare against
     * 0.
     */
    private static long getClientTick(Minecraft mc) {
        if (mc.level != null) {
            return mc.level.getGameTime();
        }
        if (mc.player != null) {
            return mc.player.tickCount;
        }
        return 0L;
    }

    /**
     * Snapshot of a sent withdrawal together with its send tick, used to match results and to time
     * the request out.
     */
    private record PendingWithdraw(BlockPos pos, Identifier itemId, int amount, long tick) {
    }
}
