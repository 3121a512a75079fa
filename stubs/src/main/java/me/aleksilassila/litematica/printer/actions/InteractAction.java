// Stand-in for Litematica Printer's InteractAction: places the held block as a right click on the context's face.
package me.aleksilassila.litematica.printer.actions;

import me.aleksilassila.litematica.printer.implementation.PrinterPlacementContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;

public class InteractAction extends Action {
    public final PrinterPlacementContext context;

    public InteractAction(PrinterPlacementContext context) {
        this.context = context;
    }

    @Override
    public void send(Minecraft client, LocalPlayer player) {
        client.gameMode.useItemOn(player, InteractionHand.MAIN_HAND, context.getHitResult());
    }
}
