/*
 * Carries a block position and a dimension identifier under the unshare payload type. CODEC ties
 * write and read together. The wire order is dimension then position, which is the reverse of the
 * record's component order.
 */
package sydebex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerUnsharePayload(BlockPos pos, Identifier dimension) implements CustomPacketPayload {
    public static final Type<ShulkerUnsharePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_unshare"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerUnsharePayload> CODEC =
            StreamCodec.ofMember(ShulkerUnsharePayload::write, ShulkerUnsharePayload::read);

    /**
     * Reads the dimension before the position to match write. The constructor call then puts them
     * back in record order, position first.
     */
    private static ShulkerUnsharePayload read(RegistryFriendlyByteBuf buf) {
        Identifier dimension = buf.readIdentifier();
        BlockPos pos = buf.readBlockPos();
        return new ShulkerUnsharePayload(pos, dimension);
    }

    /**
     * Writing pos first here without also changing read would make read misparse the bytes.
     */
    private static void write(ShulkerUnsharePayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeIdentifier(payload.dimension());
        buf.writeBlockPos(payload.pos());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
