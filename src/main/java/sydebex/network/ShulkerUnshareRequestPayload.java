/*
 * Wraps one target UUID as a payload of its own type. The write and read methods are paired
 * through CODEC and transfer only those 16 bytes.
 */
package sydebex.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerUnshareRequestPayload(UUID target) implements CustomPacketPayload {
    public static final Type<ShulkerUnshareRequestPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_unshare_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerUnshareRequestPayload> CODEC =
            StreamCodec.ofMember(ShulkerUnshareRequestPayload::write, ShulkerUnshareRequestPayload::read);

    /**
     * Decoding is a single UUID read, mirroring write exactly.
     */
    private static ShulkerUnshareRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new ShulkerUnshareRequestPayload(buf.readUUID());
    }

    /**
     * The target is the only field on the wire. Any added field needs a matching read in the same
     * order.
     */
    private static void write(ShulkerUnshareRequestPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeUUID(payload.target);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
