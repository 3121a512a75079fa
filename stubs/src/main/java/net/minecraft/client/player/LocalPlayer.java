// Stand-in for Minecraft's LocalPlayer: the client side of the local ServerPlayer, sharing its inventory.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.getName().getString(), serverPlayer.getInventory(), serverPlayer.getAbilities());
        this.serverPlayer = serverPlayer;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public ClientLevel level() {
        return Minecraft.getInstance().level;
    }

    /**
     * Position and yaw come from the server player on each call, without the packet syncing of
     * Minecraft's client player.
     */
    @Override
    public double getX() {
        return serverPlayer.getX();
    }

    @Override
    public double getY() {
        return serverPlayer.getY();
    }

    @Override
    public double getZ() {
        return serverPlayer.getZ();
    }

    @Override
    public float getYRot() {
        return serverPlayer.getYRot();
    }

    @Override
    public void sendSystemMessage(Component message) {
        serverPlayer.sendSystemMessage(message);
    }
}
