/*
 * Holds back or discards actions in the printer's per-tick queue so they only run when the hand
 * and the schematic agree. At the head of onGameTick the whole tick is skipped, and the queue is
 * emptied too, when ShulkerVerifierClient reports a recent easy-place state change; the tick is
 * also skipped, with the queue kept, while the withdraw helper asks for a pause. Just before the
 * queue is polled, the head action is inspected. A PrepareAction can arm a short delay for its
 * stack. An InteractAction is dropped when it has nothing to place, disagrees with the schematic,
 * or no longer matches the main hand; a matching one waits out the delay. The delay lives in two
 * static fields shared by every ActionHandler instance.
 */
package sydebex.autowithdraw.mixin.client;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import java.util.Queue;

import me.aleksilassila.litematica.printer.ActionHandler;
import me.aleksilassila.litematica.printer.actions.Action;
import me.aleksilassila.litematica.printer.actions.InteractAction;
import me.aleksilassila.litematica.printer.actions.PrepareAction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sydebex.ShulkerVerifierClient;
import sydebex.client.PrinterDebugLogger;
import sydebex.client.ShulkerWithdrawHelper;

@Mixin(ActionHandler.class)
public abstract class LitematicaPrinterActionHandlerMixin {
    /**
     * The delay is added to the current tick, and the check uses <=. For example, a prepare seen
     * at tick 100 arms tick 101, so a matching interact is held through tick 101 and may run from
     * tick 102.
     */
    private static final long POST_PREPARE_SWITCH_DELAY_TICKS = 1L;
    /**
     * -1 means no delay is armed.
     */
    private static long delayedInteractUntilTick = -1L;
    /**
     * The stack the armed delay applies to; EMPTY means none.
     */
    private static ItemStack delayedInteractStack = ItemStack.EMPTY;

    @Shadow
    private Queue<Action> actionQueue;

    @Shadow
    private LocalPlayer player;

    @Inject(method = "onGameTick", at = @At("HEAD"), cancellable = true)
    private void pausePrinterWhileAutoSupplySyncs(CallbackInfo ci) {
        // The window argument is 20. Clearing the queue here keeps actions queued under the old
        // easy-place state from running after the change.
        if (ShulkerVerifierClient.wasEasyPlaceStateChangedRecently(20L)) {
            if (this.actionQueue != null) {
                this.actionQueue.clear();
            }
            ci.cancel();
            return;
        }
        // Unlike the branch above, this pause keeps the queue intact, so the actions resume once
        // the helper stops asking for a pause.
        if (!ShulkerWithdrawHelper.shouldPausePrinter()) {
            return;
        }
        PrinterDebugLogger.logRateLimited("queue-pause-busy", 20L, "queue pause-busy size={}", this.actionQueue == null ? 0 : this.actionQueue.size());
        ci.cancel();
    }

    /**
     * Cancelling here ends onGameTick for this tick, so the handler's own poll and the action it
     * would run are both skipped.
     */
    @Inject(method = "onGameTick", at = @At(value = "INVOKE", target = "Ljava/util/Queue;poll()Ljava/lang/Object;", shift = At.Shift.BEFORE), cancellable = true)
    private void delayInteractUntilHandMatches(CallbackInfo ci) {
        if (this.player == null || this.actionQueue == null || this.actionQueue.isEmpty()) {
            return;
        }

        // peek leaves the head in place. Each drop below polls it explicitly and then cancels, so
        // the handler's own poll cannot also consume the following action.
        Action nextAction = this.actionQueue.peek();
        // A delay is armed only when the expected stack is not yet in hand and the helper reports
        // it as recently supplied (window 8). Otherwise any earlier delay is cleared. The prepare
        // itself is never cancelled here.
        if (nextAction instanceof PrepareAction prepareAction) {
            ItemStack expected = prepareAction.context.getItemInHand();
            ItemStack held = this.player.getItemInHand(InteractionHand.MAIN_HAND);
            // A freshly supplied stack needs a tick for the hand switch to settle before interacting
            if (expected != null && !expected.isEmpty()
                && !ItemStack.isSameItemSameComponents(held, expected)
                && ShulkerWithdrawHelper.wasRecentlySupplied(expected, 8L)) {
                delayedInteractUntilTick = getClientTick() + POST_PREPARE_SWITCH_DELAY_TICKS;
                delayedInteractStack = expected.copy();
            } else {
                delayedInteractUntilTick = -1L;
                delayedInteractStack = ItemStack.EMPTY;
            }
            return;
        }

        // Queued actions of any other kind pass through unchanged.
        if (!(nextAction instanceof InteractAction interactAction)) {
            return;
        }

        ItemStack expected = interactAction.context.getItemInHand();
        // An interact with no expected stack can never match the hand, so it is discarded. The
        // delay fields are left as they are on this path.
        if (expected == null || expected.isEmpty()) {
            PrinterDebugLogger.logRateLimited("queue-drop-empty", 40L, "queue drop-interact-empty {}", PrinterDebugLogger.describeContext(interactAction.context));
            this.actionQueue.poll();
            ci.cancel();
            return;
        }

        Item schematicTargetItem = getQueuedSchematicTargetItem(expected, interactAction);
        // A null or AIR result skips this check; that covers a non-block stack, a missing context
        // and no loaded schematic. For example, if the stack is stone but the schematic has planks
        // at the clicked position, the interact is dropped.
        if (schematicTargetItem != null && schematicTargetItem != Items.AIR && schematicTargetItem != expected.getItem()) {
            PrinterDebugLogger.logRateLimited(
                    "queue-drop-schematic-" + interactAction.context.getClickedPos(),
                    20L,
                    "queue drop-interact-schematic expected={} schematicItem={} {}",
                    PrinterDebugLogger.describeStack(expected),
                    PrinterDebugLogger.describeItem(schematicTargetItem),
                    PrinterDebugLogger.describeContext(interactAction.context)
            );
            this.actionQueue.poll();
            delayedInteractUntilTick = -1L;
            delayedInteractStack = ItemStack.EMPTY;
            ci.cancel();
            return;
        }

        // Only an interact whose stack matches the armed one by item and components waits.
        // Cancelling without polling retries the same action on the next tick.
        if (!delayedInteractStack.isEmpty() && ItemStack.isSameItemSameComponents(delayedInteractStack, expected)) {
            if (getClientTick() <= delayedInteractUntilTick) {
                ci.cancel();
                return;
            }
        }

        ItemStack held = this.player.getItemInHand(InteractionHand.MAIN_HAND);
        // Once any delay has passed, the hand must hold the same item and components and the
        // context must still allow placing; otherwise the interact is dropped.
        if (!ItemStack.isSameItemSameComponents(held, expected) || !interactAction.context.canPlace()) {
            PrinterDebugLogger.logRateLimited(
                "queue-drop-stale-" + interactAction.context.getClickedPos(),
                20L,
                "queue drop-interact-stale expected={} held={} {}",
                PrinterDebugLogger.describeStack(expected),
                PrinterDebugLogger.describeStack(held),
                PrinterDebugLogger.describeContext(interactAction.context)
            );
            this.actionQueue.poll();
            delayedInteractUntilTick = -1L;
            delayedInteractStack = ItemStack.EMPTY;
            ci.cancel();
            return;
        }

        // The interact proceeds, and the delay is cleared so a later interact with the same stack
        // is not held.
        delayedInteractUntilTick = -1L;
        delayedInteractStack = ItemStack.EMPTY;
    }

    /**
     * Uses the level's game time, falls back to the player's tick count, and returns 0 when
     * neither exists.
     */
    private static long getClientTick() {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null) {
            return client.level.getGameTime();
        }
        if (client.player != null) {
            return client.player.tickCount;
        }
        return 0L;
    }

    /**
     * Returns the item form of the schematic block at the clicked position. Returns null when the
     * stack is not a BlockItem, the context is missing, or no schematic world is loaded.
     */
    private static Item getQueuedSchematicTargetItem(ItemStack expected, InteractAction interactAction) {
        if (expected == null || expected.isEmpty() || !(expected.getItem() instanceof BlockItem)) {
            return null;
        }
        if (interactAction == null || interactAction.context == null) {
            return null;
        }
        WorldSchematic schematicWorld = SchematicWorldHandler.getSchematicWorld();
        if (schematicWorld == null) {
            return null;
        }
        return schematicWorld.getBlockState(interactAction.context.getClickedPos()).getBlock().asItem();
    }
}
