// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection; chat sent to it is printed.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final ServerGamePacketListenerImpl connection;
    public final AbstractContainerMenu containerMenu = new AbstractContainerMenu();
    /**
     * Both fields name one menu object here; in Minecraft inventoryMenu is the player's own
     * inventory menu and containerMenu whichever menu is open.
     */
    public final AbstractContainerMenu inventoryMenu = containerMenu;
    private final MinecraftServer server;
    private ServerLevel level;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(name, new Inventory(), new Abilities());
        this.server = server;
        this.level = level;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel level() {
        return level;
    }

    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[chat " + getName().getString() + "] " + message.getString());
    }
}
