/*
 * Tells the client that a container was shared, carrying its position, dimension, owner, optional
 * color, container type and optional direction. The wire order follows write rather than the
 * record's components: dimension, position, owner UUID, owner name, color flag and name, type,
 * then direction flag and name. read decodes that same sequence, and handleShare uses the type to
 * choose between chest and shulker marking.
 */
package sydebex.network;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerSharePayload(BlockPos pos, Identifier dimension, String ownerName, UUID ownerUuid, String colorName, String containerType, String directionName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShulkerSharePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_share"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerSharePayload> CODEC =
            StreamCodec.ofMember(ShulkerSharePayload::write, ShulkerSharePayload::read);

    private static ShulkerSharePayload read(RegistryFriendlyByteBuf buf) {
        Identifier dimension = buf.readIdentifier();
        BlockPos pos = buf.readBlockPos();
        UUID ownerUuid = buf.readUUID();
        // Read limits are 64 characters for the owner name, 32 for the color, and 16 each for the
        // type and direction.
        String ownerName = buf.readUtf(64);
        boolean hasColor = buf.readBoolean();
        String colorName = hasColor ? buf.readUtf(32) : null;
        String containerType = buf.readUtf(16);
        boolean hasDirection = buf.readBoolean();
        String directionName = hasDirection ? buf.readUtf(16) : null;
        return new ShulkerSharePayload(pos, dimension, ownerName, ownerUuid, colorName, containerType, directionName);
    }

    private static void write(ShulkerSharePayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeIdentifier(payload.dimension());
        buf.writeBlockPos(payload.pos());
        buf.writeUUID(payload.ownerUuid());
        buf.writeUtf(payload.ownerName());
        if (payload.colorName() != null) {
            buf.writeBoolean(true);
            buf.writeUtf(payload.colorName());
        } else {
            buf.writeBoolean(false);
        }
        // A null container type goes on the wire as "shulker", so a decoded payload always has a
        // type.
        buf.writeUtf(payload.containerType() == null ? "shulker" : payload.containerType());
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
