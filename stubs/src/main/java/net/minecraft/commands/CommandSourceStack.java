// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the server) and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /**
     * broadcastToAdmins is ignored; Minecraft also shows the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        if (player != null) {
            player.sendSystemMessage(message.get());
        } else {
            System.out.println("[Server] " + message.get().getString());
        }
    }

    // Vanilla shows this as a red chat line
    public void sendFailure(Component message) {
        System.out.println("[error " + (player == null ? "Server" : player.getName().getString()) + "] " + message.getString());
    }
}
