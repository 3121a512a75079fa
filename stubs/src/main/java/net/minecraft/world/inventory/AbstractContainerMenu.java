// Stand-in for Minecraft's AbstractContainerMenu: the open menu, which sends slot changes to the client.
// In the stand-in game both sides share one Inventory object, so there is nothing to send.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
