/*
 * Gatekeeps InteractAction.send at its head and cancels the send instead of letting it reach the
 * world. The send is cancelled when the player or the placement context is missing, or the
 * expected stack is empty. It is also cancelled when the withdraw helper asks to delay placing
 * that stack, when the main hand does not hold the same item and components, or when the context
 * can no longer place. Every cancel path except the delay one writes a rate-limited debug line.
 */
package sydebex.autowithdraw.mixin.client;

import java.util.List;

import me.aleksilassila.litematica.printer.actions.InteractAction;
import me.aleksilassila.litematica.printer.implementation.PrinterPlacementContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sydebex.client.PrinterDebugLogger;
import sydebex.client.ShulkerWithdrawHelper;

@Mixin(InteractAction.class)
public abstract class LitematicaPrinterInteractActionMixin {
    @Shadow
    @Final
    public PrinterPlacementContext context;

    @Inject(method = "send", at = @At("HEAD"), cancellable = true)
    private void cancelIfHeldItemOrContextIsWrong(Minecraft client, LocalPlayer player, CallbackInfo ci) {
        if (player == null || this.context == null) {
            PrinterDebugLogger.logRateLimited("send-cancel-null", 40L, "send cancel-null playerPresent={} {}", player != null, PrinterDebugLogger.describeContext(this.context));
            ci.cancel();
            return;
        }
        ItemStack expected = this.context.getItemInHand();
        if (expected == null || expected.isEmpty()) {
            PrinterDebugLogger.logRateLimited("send-cancel-empty-" + this.context.getClickedPos(), 40L, "send cancel-empty-expected held={} {}", PrinterDebugLogger.describeHeld(player), PrinterDebugLogger.describeContext(this.context));
            ci.cancel();
            return;
        }
        // The helper takes a list, so the single stack is wrapped. This check comes before the
        // held-item check, so a delayed send is cancelled without logging.
        if (ShulkerWithdrawHelper.shouldDelayPlacement(List.of(expected))) {
            ci.cancel();
            return;
        }
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        // The same comparison the queue mixin runs before polling is repeated at send time, as the
        // last check before the action goes out.
        if (!ItemStack.isSameItemSameComponents(held, expected) || !this.context.canPlace()) {
            PrinterDebugLogger.logRateLimited("send-cancel-held-" + this.context.getClickedPos(), 20L, "send cancel-held-or-context expected={} held={} {}", PrinterDebugLogger.describeStack(expected), PrinterDebugLogger.describeStack(held), PrinterDebugLogger.describeContext(this.context));
            ci.cancel();
        }
    }
}
