/*
 * Defines an empty payload whose only content is its type identifier. Receiving it is the whole
 * message, so nothing is written or read beyond the packet type.
 */
package sydebex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerSharedListRequestPayload() implements CustomPacketPayload {
    public static final Type<ShulkerSharedListRequestPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_shared_list_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerSharedListRequestPayload> CODEC =
            StreamCodec.ofMember(ShulkerSharedListRequestPayload::write, ShulkerSharedListRequestPayload::read);

    /**
     * Nothing is consumed from the buffer. A new instance is returned because the record has no
     * components.
     */
    private static ShulkerSharedListRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new ShulkerSharedListRequestPayload();
    }

    /**
     * Writes no bytes, which keeps it symmetric with read.
     */
    private static void write(ShulkerSharedListRequestPayload payload, RegistryFriendlyByteBuf buf) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
