// Stand-in for Minecraft's ClientPacketListener: the client's side of the connection to the server.
package net.minecraft.client.multiplayer;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ClientPacketListener {
    private final ServerGamePacketListenerImpl server;
    private final Queue<PayloadTypeRegistry.Encoded> incoming = new ArrayDeque<>();

    public ClientPacketListener(ServerGamePacketListenerImpl server) {
        this.server = server;
        server.setClient(this);
    }

    public void send(CustomPacketPayload payload) {
        server.queue(PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    // A clientbound payload from the server, as bytes
    public void queue(PayloadTypeRegistry.Encoded packet) {
        incoming.add(packet);
    }

    /**
     * Queued payloads reach ClientPlayNetworking only when tick runs, in arrival order; this stub
     * skips the network connection Minecraft sends them over.
     */
    public void tick() {
        for (PayloadTypeRegistry.Encoded packet = incoming.poll(); packet != null; packet = incoming.poll()) {
            ClientPlayNetworking.receive(PayloadTypeRegistry.clientboundPlay().decode(packet));
        }
    }
}
