/*
 * Carries one container's item stacks and an optional color name from server to client under
 * shulkerverifier:shulker_contents. The wire order is block position, stack count as a VarInt,
 * each stack through the optional stack codec so empty slots are allowed, then a presence flag and
 * the color name. read decodes the same sequence that write produces, and
 * ShulkerClientNetworking.handleContents consumes the result.
 */
package sydebex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public record ShulkerContentsPayload(BlockPos pos, NonNullList<ItemStack> stacks, String colorName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ShulkerContentsPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_contents"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerContentsPayload> CODEC =
            StreamCodec.ofMember(ShulkerContentsPayload::write, ShulkerContentsPayload::read);

    private static ShulkerContentsPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int size = buf.readVarInt();
        // Each stack takes at least one byte, its count
        NonNullList<ItemStack> stacks = NonNullList.withSize(Math.min(size, buf.readableBytes()), ItemStack.EMPTY);
        // Slots are filled in wire order, so index i holds the server's i-th stack.
        for (int i = 0; i < size; i++) {
            stacks.set(i, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
        // A false flag means the color is null; on read the name is limited to 32 characters.
        boolean hasColor = buf.readBoolean();
        String colorName = hasColor ? buf.readUtf(32) : null;
        return new ShulkerContentsPayload(pos, stacks, colorName);
    }

    private static void write(ShulkerContentsPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(payload.pos());
        // The count goes first so read knows how many stacks follow.
        buf.writeVarInt(payload.stacks().size());
        for (ItemStack stack : payload.stacks()) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
        }
        if (payload.colorName() != null) {
            buf.writeBoolean(true);
            buf.writeUtf(payload.colorName());
        } else {
            buf.writeBoolean(false);
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
