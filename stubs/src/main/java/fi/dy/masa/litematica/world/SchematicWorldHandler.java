// Stand-in for Litematica's SchematicWorldHandler: gives the schematic world.
package fi.dy.masa.litematica.world;

public class SchematicWorldHandler {
    private static final WorldSchematic WORLD = new WorldSchematic();

    /**
     * Never null in this stub; Litematica's can return null.
     */
    public static WorldSchematic getSchematicWorld() {
        return WORLD;
    }
}
