/*
 * Reports the outcome of a withdraw: the source position, how many items moved, a Result code,
 * whether a swap happened, a slot index and an optional destination. write and read are paired
 * through CODEC. The destination is sent behind a presence flag, so the position and world are
 * either both on the wire or both absent.
 */
package sydebex.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ShulkerWithdrawResultPayload(
        BlockPos pos,
        int moved,
        Result result,
        boolean swapped,
        int replacedSlot,
        BlockPos destPos,
        Identifier destWorldId
) implements CustomPacketPayload {

    public static final Type<ShulkerWithdrawResultPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "shulker_withdraw_result"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShulkerWithdrawResultPayload> CODEC =
            StreamCodec.ofMember(ShulkerWithdrawResultPayload::write, ShulkerWithdrawResultPayload::read);

    /**
     * Fields are read in the order write emits them, and the optional destination comes last.
     */
    private static ShulkerWithdrawResultPayload read(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int moved = buf.readVarInt();
        // An id outside the known set decodes to FAIL_INVALID rather than throwing.
        Result result = Result.fromId(buf.readVarInt());
        boolean swapped = buf.readBoolean();
        int replacedSlot = buf.readVarInt();

        // This flag tells whether a position and a world identifier follow. When it is false, both
        // stay null.
        boolean hasDest = buf.readBoolean();
        BlockPos destPos = null;
        Identifier destWorldId = null;
        if (hasDest) {
            destPos = buf.readBlockPos();
            destWorldId = buf.readIdentifier();
        }

        return new ShulkerWithdrawResultPayload(pos, moved, result, swapped, replacedSlot, destPos, destWorldId);
    }

    private static void write(ShulkerWithdrawResultPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(payload.pos);
        buf.writeVarInt(payload.moved);
        buf.writeVarInt(payload.result.id());
        buf.writeBoolean(payload.swapped);
        buf.writeVarInt(payload.replacedSlot);

        // Presence depends only on destPos. A null destWorldId alone does not drop the
        // destination.
        boolean hasDest = payload.destPos != null;
        buf.writeBoolean(hasDest);
        if (hasDest) {
            buf.writeBlockPos(payload.destPos);
            // A destination without a world falls back to the overworld
            buf.writeIdentifier(payload.destWorldId == null
                    ? Identifier.fromNamespaceAndPath("minecraft", "overworld")
                    : payload.destWorldId);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    /**
     * Each constant has an explicit wire id instead of relying on ordinal, so reordering constants
     * does not change the encoding, but changing an id does.
     */
    public enum Result {
        SUCCESS_NORMAL(0),
        SUCCESS_SWAPPED(1),
        FAIL_NO_REPLACEABLE_SLOT(2),
        FAIL_NO_SHULKER_SPACE(3),
        FAIL_SOURCE_EMPTY(4),
        FAIL_NO_ACCESS(5),
        FAIL_CHUNK_NOT_LOADED(6),
        FAIL_SWAP_DISABLED(7),
        FAIL_INVALID(8);

        private final int id;

        Result(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        /**
         * Scans all constants for a matching id. For example, 3 gives FAIL_NO_SHULKER_SPACE, while
         * 9 or -1 match nothing and give FAIL_INVALID.
         */
        public static Result fromId(int id) {
            for (Result result : values()) {
                if (result.id == id) return result;
            }
            return FAIL_INVALID;
        }
    }
}
