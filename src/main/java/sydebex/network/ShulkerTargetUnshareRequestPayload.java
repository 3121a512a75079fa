/*
 * Sends a single owner UUID under its own payload type. The write and read methods are linked
 * through CODEC, and each is the exact mirror of the other.
 */
package sydebex.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerTargetUnshareRequestPayload(UUID owner) implements CustomPacketPayload {
    public static final Type<ShulkerTargetUnshareRequestPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_target_unshare_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerTargetUnshareRequestPayload> CODEC =
            StreamCodec.ofMember(ShulkerTargetUnshareRequestPayload::write, ShulkerTargetUnshareRequestPayload::read);

    /**
     * Reads the 16 bytes written by writeUUID. These are the only bytes in the payload.
     */
    private static ShulkerTargetUnshareRequestPayload read(RegistryFriendlyByteBuf buf) {
        UUID owner = buf.readUUID();
        return new ShulkerTargetUnshareRequestPayload(owner);
    }

    /**
     * Any field added later must be written here and read in read in the same position.
     */
    private static void write(ShulkerTargetUnshareRequestPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeUUID(payload.owner);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
