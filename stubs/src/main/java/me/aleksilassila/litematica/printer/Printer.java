// Stand-in for Litematica Printer's printing loop: while printing is on, each client tick with no actions queued
// the missing schematic blocks within reach get placement guides, nearest first, and the actions of the first guide
// that can execute are queued; the action handler sends one queued action.
package me.aleksilassila.litematica.printer;

import java.util.Comparator;
import java.util.List;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import me.aleksilassila.litematica.printer.guides.Guide;
import me.aleksilassila.litematica.printer.guides.PlacementGuide;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class Printer {
    private static final double REACH = 4.5;
    private static boolean printing;
    private static ActionHandler actionHandler;

    private Printer() {
    }

    public static void setPrinting(boolean on) {
        printing = on;
    }

    // Runs once a client tick, after the END_CLIENT_TICK listeners
    public static void tick(Minecraft client) {
        if (!printing || client.player == null || client.level == null) {
            return;
        }
        if (actionHandler == null) {
            actionHandler = new ActionHandler(client, client.player);
        }
        if (actionHandler.acceptsActions()) {
            for (Guide guide : guidesNearestFirst(client)) {
                if (guide.canExecute(client.player)) {
                    actionHandler.addActions(guide.execute(client.player));
                    break;
                }
            }
        }
        actionHandler.onGameTick();
    }

    // A guide for each schematic position within reach whose block is still missing from the world, nearest first
    private static List<Guide> guidesNearestFirst(Minecraft client) {
        WorldSchematic schematic = SchematicWorldHandler.getSchematicWorld();
        Vec3 origin = new Vec3(client.player.getX(), client.player.getY(), client.player.getZ());
        return schematic.getPositions().stream()
                .filter(pos -> origin.distanceToSqr(Vec3.atCenterOf(pos)) <= REACH * REACH && client.level.getBlockState(pos).isAir())
                .sorted(Comparator.comparingDouble(pos -> origin.distanceToSqr(Vec3.atCenterOf(pos))))
                .<Guide>map(pos -> new PlacementGuide(client.level, pos, schematic.getBlockState(pos)))
                .toList();
    }
}
