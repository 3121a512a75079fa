// Stand-in for Litematica Printer's ActionHandler: the queue of the printer's actions, one sent each tick.
package me.aleksilassila.litematica.printer;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import me.aleksilassila.litematica.printer.actions.Action;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class ActionHandler {
    private final Minecraft client;
    private LocalPlayer player;
    private Queue<Action> actionQueue = new ArrayDeque<>();

    public ActionHandler(Minecraft client, LocalPlayer player) {
        this.client = client;
        this.player = player;
    }

    public void onGameTick() {
        Action action = actionQueue.poll();
        if (action != null) {
            action.send(client, player);
        }
    }

    public boolean acceptsActions() {
        return actionQueue.isEmpty();
    }

    public void addActions(List<Action> actions) {
        actionQueue.addAll(actions);
    }
}
