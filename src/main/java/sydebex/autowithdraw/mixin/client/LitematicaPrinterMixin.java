/*
 * Intercepts Guide.canExecute at its head to decide whether a guide may act. For creative-style
 * building it returns without interfering. Otherwise it refuses while the easy-place state changed
 * recently. When the player lacks the right item, it asks the withdraw helper to request the
 * required stacks and refuses. It also refuses when the helper wants placement delayed. If none of
 * these apply, the original canExecute decides.
 */
package sydebex.autowithdraw.mixin.client;

import java.util.List;

import me.aleksilassila.litematica.printer.guides.Guide;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sydebex.ShulkerVerifierClient;
import sydebex.client.PrinterDebugLogger;
import sydebex.client.ShulkerWithdrawHelper;

@Mixin(Guide.class)
public abstract class LitematicaPrinterMixin {
    @Shadow
    protected abstract boolean playerHasRightItem(LocalPlayer player);

    @Shadow
    protected abstract List<ItemStack> getRequiredItems();

    @Inject(method = "canExecute", at = @At("HEAD"), cancellable = true)
    private void requestMissingRequiredItems(LocalPlayer player, CallbackInfoReturnable<Boolean> cir) {
        // instabuild is set for creative-style building, where items need not be fetched, so the
        // original check runs unchanged.
        if (player == null || player.getAbilities().instabuild) {
            return;
        }

        if (ShulkerVerifierClient.wasEasyPlaceStateChangedRecently(20L)) {
            cir.setReturnValue(false);
            return;
        }

        // The list is fetched once because both the withdraw request and the delay check below use
        // it.
        List<ItemStack> requiredItems = this.getRequiredItems();
        if (!this.playerHasRightItem(player)) {
            boolean requested = ShulkerWithdrawHelper.requestRequiredStacks(requiredItems);
            if (!requested) {
                // The key includes the guide class and the described stacks, so each guide and
                // item combination is throttled on its own. Only a failed request is logged.
                PrinterDebugLogger.logRateLimited(
                    "guide-missing-" + this.getClass().getName() + "-" + PrinterDebugLogger.describeStacks(requiredItems),
                    40L,
                    "guide={} blocked-missing required={} held={} requested={}",
                    this.getClass().getSimpleName(),
                    PrinterDebugLogger.describeStacks(requiredItems),
                    PrinterDebugLogger.describeHeld(player),
                    requested
                );
            }
            cir.setReturnValue(false);
            return;
        }

        if (ShulkerWithdrawHelper.shouldDelayPlacement(requiredItems)) {
            cir.setReturnValue(false);
        }
    }
}
