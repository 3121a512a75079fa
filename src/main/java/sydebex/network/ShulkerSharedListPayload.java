/*
 * Carries a list of player entries, each a UUID, a name and an online flag, as one network
 * payload. The write and read methods are paired through CODEC and must keep the same field order.
 * The wire layout is a VarInt count followed by that many entries.
 */
package sydebex.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerSharedListPayload(List<SharedPlayerEntry> entries) implements CustomPacketPayload {
    public static final Type<ShulkerSharedListPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_shared_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerSharedListPayload> CODEC =
            StreamCodec.ofMember(ShulkerSharedListPayload::write, ShulkerSharedListPayload::read);

    private static ShulkerSharedListPayload read(RegistryFriendlyByteBuf buf) {
        // The count comes from the sender, so the reader checks it before using it to size or
        // drive anything.
        int size = buf.readVarInt();
        if (size < 0) {
            throw new IllegalArgumentException("Negative entry count: " + size);
        }
        // Each entry takes at least 18 bytes: UUID (16), name length (1), online flag (1)
        ArrayList<SharedPlayerEntry> entries = new ArrayList<>(Math.min(size, buf.readableBytes() / 18));

        // The loop still runs the full declared count even when the list capacity was capped. If
        // the bytes run out first, the buffer read throws. For example, a count of 1000 with 180
        // readable bytes starts with capacity 10 and fails partway through.
        for (int i = 0; i < size; i++) {
            UUID uuid = buf.readUUID();
            // Names longer than 64 characters are rejected on read.
            String name = buf.readUtf(64);
            boolean online = buf.readBoolean();
            entries.add(new SharedPlayerEntry(uuid, name, online));
        }

        return new ShulkerSharedListPayload(entries);
    }

    private static void write(ShulkerSharedListPayload payload, RegistryFriendlyByteBuf buf) {
        // The count goes first so read knows how many UUID, name and flag triples follow.
        buf.writeVarInt(payload.entries.size());

        for (SharedPlayerEntry entry : payload.entries) {
            buf.writeUUID(entry.uuid);
            buf.writeUtf(entry.name);
            buf.writeBoolean(entry.online);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public record SharedPlayerEntry(UUID uuid, String name, boolean online) {
    }
}
