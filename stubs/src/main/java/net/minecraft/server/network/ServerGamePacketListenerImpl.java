// Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's connection on the server side.
// Serverbound payloads wait as bytes for the server's tick; clientbound ones go to the player's mod client,
// or, for a player without one, are printed.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl implements PacketSender {
    private final ServerPlayer player;
    private final Queue<PayloadTypeRegistry.Encoded> incoming = new ArrayDeque<>();
    private ClientPacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void setClient(ClientPacketListener client) {
        this.client = client;
    }

    public void send(CustomPacketPayload payload) {
        PayloadTypeRegistry.Encoded packet = PayloadTypeRegistry.clientboundPlay().encode(payload);
        if (client != null) {
            client.queue(packet);
        } else {
            System.out.println("[packet " + player.getName().getString() + "] " + PayloadTypeRegistry.clientboundPlay().decode(packet));
        }
    }

    @Override
    public void sendPacket(CustomPacketPayload payload) {
        send(payload);
    }

    // A serverbound payload from this player's game, as bytes
    public void queue(PayloadTypeRegistry.Encoded packet) {
        incoming.add(packet);
    }

    public void tick() {
        for (PayloadTypeRegistry.Encoded packet = incoming.poll(); packet != null; packet = incoming.poll()) {
            ServerPlayNetworking.receive(PayloadTypeRegistry.serverboundPlay().decode(packet), player);
        }
    }
}
