// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type, one registry per direction.
// A payload crosses the connection as the bytes its codec writes.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry SERVERBOUND = new PayloadTypeRegistry("serverbound");
    private static final PayloadTypeRegistry CLIENTBOUND = new PayloadTypeRegistry("clientbound");
    private final String direction;
    private final Map<Identifier, StreamCodec<RegistryFriendlyByteBuf, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> CustomPacketPayload.Type<T> register(CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Packet type " + type.id() + " is already registered");
        }
        return type;
    }

    @SuppressWarnings("unchecked")
    public Encoded encode(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Packet type " + id + " is not registered for " + direction + " play");
        }
        ByteBuf buf = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(buf), payload);
        return new Encoded(id, ByteBufUtil.getBytes(buf));
    }

    public CustomPacketPayload decode(Encoded packet) {
        ByteBuf buf = Unpooled.wrappedBuffer(packet.data());
        CustomPacketPayload payload = codecs.get(packet.id()).decode(new RegistryFriendlyByteBuf(buf));
        if (buf.isReadable()) {
            throw new IllegalStateException("Packet " + packet.id() + " was larger than expected, found " + buf.readableBytes() + " bytes extra");
        }
        return payload;
    }

    public record Encoded(Identifier id, byte[] data) {
    }
}
