/*
 * Describes a request to move a number of one item from a block in a given dimension. The item is
 * sent as its registry identifier and looked up through item(). CODEC pairs write and read, and
 * both use the order position, dimension, item id, amount.
 */
package sydebex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public record ShulkerWithdrawRequestPayload(BlockPos pos, Identifier dimension, Identifier itemId, int amount)
        implements CustomPacketPayload {

    public static final Type<ShulkerWithdrawRequestPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_withdraw_request"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerWithdrawRequestPayload> CODEC =
            StreamCodec.ofMember(ShulkerWithdrawRequestPayload::write, ShulkerWithdrawRequestPayload::read);

    /**
     * The read order must match write exactly, because the fields are not tagged on the wire.
     */
    private static ShulkerWithdrawRequestPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        Identifier dimension = buf.readIdentifier();
        Identifier itemId = buf.readIdentifier();
        // The amount arrives as a plain VarInt. Nothing here limits its range or sign.
        int amount = buf.readVarInt();
        return new ShulkerWithdrawRequestPayload(pos, dimension, itemId, amount);
    }

    private static void write(ShulkerWithdrawRequestPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(payload.pos);
        buf.writeIdentifier(payload.dimension);
        buf.writeIdentifier(payload.itemId);
        buf.writeVarInt(payload.amount);
    }

    /**
     * The item is resolved from the built-in item registry on each call, so the payload itself
     * holds only the identifier.
     */
    public Item item() {
        return BuiltInRegistries.ITEM.getValue(itemId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
