/*
 * Empty client-to-server request for the shared-by list. It has no body, so write emits nothing
 * and read returns a new instance without consuming bytes.
 * ShulkerClientNetworking.requestSharedByList sends it, and the reply arrives as a
 * ShulkerSharedByListPayload.
 */
package sydebex.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerSharedByListRequestPayload() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShulkerSharedByListRequestPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_shared_by_list_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerSharedByListRequestPayload> CODEC =
            StreamCodec.ofMember(ShulkerSharedByListRequestPayload::write, ShulkerSharedByListRequestPayload::read);

    private static ShulkerSharedByListRequestPayload read(RegistryFriendlyByteBuf buf) {
        return new ShulkerSharedByListRequestPayload();
    }

    /**
     * Nothing is written; the payload's type id alone carries the request.
     */
    private static void write(ShulkerSharedByListRequestPayload payload, RegistryFriendlyByteBuf buf) {
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
