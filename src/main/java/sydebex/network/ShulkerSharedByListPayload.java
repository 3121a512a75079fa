/*
 * Sends the client the list of players who shared containers with it. On the wire, a VarInt count
 * is followed by entries, each holding a UUID, a name and an online flag, written and read in the
 * same order. ShulkerClientNetworking.handleSharedByList turns the entries into SharedPlayer
 * records.
 */
package sydebex.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerSharedByListPayload(List<SharedPlayerEntry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShulkerSharedByListPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_shared_by_list"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerSharedByListPayload> CODEC =
            StreamCodec.ofMember(ShulkerSharedByListPayload::write, ShulkerSharedByListPayload::read);

    private static ShulkerSharedByListPayload read(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // Each entry takes at least 18 bytes: UUID (16), name length (1), online flag (1)
        List<SharedPlayerEntry> entries = new ArrayList<>(Math.min(size, buf.readableBytes() / 18));
        for (int i = 0; i < size; i++) {
            UUID uuid = buf.readUUID();
            // A name longer than 64 characters fails to decode.
            String name = buf.readUtf(64);
            boolean online = buf.readBoolean();
            entries.add(new SharedPlayerEntry(uuid, name, online));
        }
        return new ShulkerSharedByListPayload(entries);
    }

    private static void write(ShulkerSharedByListPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(payload.entries().size());
        for (SharedPlayerEntry entry : payload.entries()) {
            buf.writeUUID(entry.uuid());
            buf.writeUtf(entry.name());
            buf.writeBoolean(entry.online());
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public record SharedPlayerEntry(UUID uuid, String name, boolean online) {
    }
}
