/*
 * Asks the server for the contents of the container at a position in a given dimension, with an
 * optional facing direction name. The wire order is dimension, position, then a flag and the
 * direction, and read decodes in that same order. The record's component order differs from the
 * wire order, so keep read and write in step when changing fields.
 * ShulkerClientNetworking.requestContents builds it.
 */
package sydebex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerContentsRequestPayload(BlockPos pos, Identifier dimension, String directionName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShulkerContentsRequestPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_contents_request"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerContentsRequestPayload> CODEC =
            StreamCodec.ofMember(ShulkerContentsRequestPayload::write, ShulkerContentsRequestPayload::read);

    private static ShulkerContentsRequestPayload read(RegistryFriendlyByteBuf buf) {
        Identifier dimension = buf.readIdentifier();
        BlockPos pos = buf.readBlockPos();
        boolean hasDirection = buf.readBoolean();
        // A direction name longer than 16 characters fails to decode.
        String directionName = hasDirection ? buf.readUtf(16) : null;
        return new ShulkerContentsRequestPayload(pos, dimension, directionName);
    }

    private static void write(ShulkerContentsRequestPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeIdentifier(payload.dimension());
        buf.writeBlockPos(payload.pos());
        if (payload.directionName() != null) {
            buf.writeBoolean(true);
            buf.writeUtf(payload.directionName());
        } else {
            buf.writeBoolean(false);
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
