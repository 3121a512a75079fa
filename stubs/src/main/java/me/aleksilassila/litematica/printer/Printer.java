// Stand-in for Litematica Printer's printing loop: while printing is on, each client tick the nearest missing
// schematic block within reach gets a placement guide when no actions are queued, and the action handler sends
// one queued action.
package me.aleksilassila.litematica.printer;

import fi.dy.masa.litematica.world.SchematicWorldHandler;
import fi.dy.masa.litematica.world.WorldSchematic;

import me.aleksilassila.litematica.printer.guides.Guide;
import me.aleksilassila.litematica.printer.guides.PlacementGuide;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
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
            Guide guide = nearestGuide(client);
            if (guide != null && guide.canExecute(client.player)) {
                actionHandler.addActions(guide.execute(client.player));
            }
        }
        actionHandler.onGameTick();
    }

    // The nearest schematic position within reach whose block is still missing from the world
    private static Guide nearestGuide(Minecraft client) {
        WorldSchematic schematic = SchematicWorldHandler.getSchematicWorld();
        Vec3 origin = new Vec3(client.player.getX(), client.player.getY(), client.player.getZ());
        BlockPos best = null;
        double bestDistSq = REACH * REACH;
        for (BlockPos pos : schematic.getPositions()) {
            double distSq = origin.distanceToSqr(Vec3.atCenterOf(pos));
            if (distSq <= bestDistSq && (best == null || distSq < bestDistSq) && client.level.getBlockState(pos).isAir()) {
                best = pos;
                bestDistSq = distSq;
            }
        }
        return best == null ? null : new PlacementGuide(client.level, best, schematic.getBlockState(best));
    }
}
