// Stand-in for Litematica Printer's Action: one step the printer sends in a tick.
package me.aleksilassila.litematica.printer.actions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public abstract class Action {
    public abstract void send(Minecraft client, LocalPlayer player);
}
