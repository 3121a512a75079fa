/*
 * Defines the custom play payload that carries two slot indices under the
 * shulkerverifier:get_shulker_stack identifier. Its codec writes slot and then shulkerSlot as
 * var-ints, and reads them back in the same order. type() returns the shared ID, which the
 * networking layer uses to pick this codec.
 */
package sydebex.autowithdraw;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ShulkerVerifierAutoWithdraw {
    private ShulkerVerifierAutoWithdraw() {
    }

    // Asks the server to take the stack in slot `slot` out of the shulker box item in inventory slot `shulkerSlot`
    public record GetShulkerStackPayload(int slot, int shulkerSlot) implements CustomPacketPayload {
        public static final Type<GetShulkerStackPayload> ID =
                new Type<>(Identifier.fromNamespaceAndPath("shulkerverifier", "get_shulker_stack"));

        /**
         * ofMember takes the writer first and the reader second. Changing the field order in write
         * or in read alone would swap the two indices on the other side.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, GetShulkerStackPayload> CODEC =
                StreamCodec.ofMember(GetShulkerStackPayload::write, GetShulkerStackPayload::read);

        private static GetShulkerStackPayload read(RegistryFriendlyByteBuf buf) {
            int slot = buf.readVarInt();
            int shulkerSlot = buf.readVarInt();
            return new GetShulkerStackPayload(slot, shulkerSlot);
        }

        private static void write(GetShulkerStackPayload payload, RegistryFriendlyByteBuf buf) {
            buf.writeVarInt(payload.slot);
            buf.writeVarInt(payload.shulkerSlot);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return ID;
        }
    }
}
