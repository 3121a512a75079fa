/*
 * Round-trips each network payload through its StreamCodec over one in-memory buffer. A round trip
 * must rebuild an equal payload and must consume every byte that was written. One test covers the
 * request, share and list payloads, including variants with null optional fields. Others cover the
 * withdraw result with and without a destination, and the contents payload. The contents payload
 * is compared slot by slot because ItemStack has no value equality.
 */
package sydebex.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import sydebex.autowithdraw.ShulkerVerifierAutoWithdraw;

// Every payload survives its codec: written to bytes, read back whole, nothing left over
class PayloadRoundTripTest {
    /**
     * The negative x and the z of 300 make the test cover more than small positive coordinates in
     * the position encoding.
     */
    private static final BlockPos POS = new BlockPos(-12, 70, 300);
    private static final Identifier NETHER = Identifier.withDefaultNamespace("the_nether");
    /**
     * A random UUID is enough here, since each round trip compares the payload with itself.
     */
    private static final UUID ID = UUID.randomUUID();

    /**
     * Encoding advances the buffer's writer index and decoding advances its reader index over the
     * same bytes. When no readable bytes remain, the decoder read exactly what the encoder wrote:
     * no more, and no less.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(bytes), payload);
        T read = codec.decode(new RegistryFriendlyByteBuf(bytes));
        assertFalse(bytes.isReadable(), "bytes left over");
        return read;
    }

    @Test
    void requestsAndListsRoundTrip() {
        // Pairs such as the contents request with "west" and with null make both branches of each
        // optional field go through the codec.
        List<Object> payloads = List.of(
                new ShulkerContentsRequestPayload(POS, NETHER, "west"),
                new ShulkerContentsRequestPayload(POS, NETHER, null),
                new ShulkerWithdrawRequestPayload(POS, NETHER, Identifier.withDefaultNamespace("stone"), 64),
                new ShulkerSharedListRequestPayload(),
                new ShulkerSharedByListRequestPayload(),
                new ShulkerUnshareRequestPayload(ID),
                new ShulkerTargetUnshareRequestPayload(ID),
                new ShulkerUnsharePayload(POS, NETHER),
                new ShulkerSharePayload(POS, NETHER, "Alex", ID, "RED", "shulker", "north"),
                new ShulkerSharePayload(POS, NETHER, "Alex", ID, null, "chest", null),
                new ShulkerSharedListPayload(List.of(new ShulkerSharedListPayload.SharedPlayerEntry(ID, "Bob", true))),
                new ShulkerSharedByListPayload(List.of(new ShulkerSharedByListPayload.SharedPlayerEntry(ID, "Bob", false))),
                new ShulkerVerifierAutoWithdraw.GetShulkerStackPayload(3, 12));
        // The lists are compared in order, so this relies on each payload's equals comparing its
        // fields; one failing payload fails the whole test.
        assertEquals(payloads, payloads.stream().map(PayloadRoundTripTest::roundTripAny).toList());
    }

    @SuppressWarnings("unchecked")
    private static Object roundTripAny(Object payload) {
        try {
            // getField finds only a public field; the null receiver works because CODEC is static.
            // A payload class without one gives NoSuchFieldException, which becomes an
            // AssertionError below.
            StreamCodec<RegistryFriendlyByteBuf, Object> codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) payload.getClass().getField("CODEC").get(null);
            return roundTrip(codec, payload);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    void withdrawResultWithAndWithoutDestination() {
        // This has every field filled: a count of 16, the swapped flag, slot 4, and a destination
        // position and dimension.
        ShulkerWithdrawResultPayload swapped = new ShulkerWithdrawResultPayload(POS, 16,
                ShulkerWithdrawResultPayload.Result.SUCCESS_SWAPPED, true, 4, new BlockPos(1, 2, 3), NETHER);
        assertEquals(swapped, roundTrip(ShulkerWithdrawResultPayload.CODEC, swapped));

        // The failure form carries count 0, slot -1 and null destination fields, so the codec must
        // encode their absence.
        ShulkerWithdrawResultPayload plain = new ShulkerWithdrawResultPayload(POS, 0,
                ShulkerWithdrawResultPayload.Result.FAIL_NO_ACCESS, false, -1, null, null);
        assertEquals(plain, roundTrip(ShulkerWithdrawResultPayload.CODEC, plain));
    }

    @Test
    void contentsKeepSlotsCountsAndColour() {
        // With 54 slots, and items only in the first (0) and last (53), the test shows the slot
        // positions survive and not only the order of the items.
        NonNullList<ItemStack> stacks = NonNullList.withSize(54, ItemStack.EMPTY);
        stacks.set(0, new ItemStack(Items.STONE, 64));
        stacks.set(53, new ItemStack(Items.DIAMOND_SWORD));
        ShulkerContentsPayload read = roundTrip(ShulkerContentsPayload.CODEC, new ShulkerContentsPayload(POS, stacks, "LIGHT_BLUE"));

        assertEquals(POS, read.pos());
        assertEquals("LIGHT_BLUE", read.colorName());
        assertEquals(54, read.stacks().size());
        // ItemStack does not override equals, so listMatches compares item and count slot by slot
        // instead.
        assertTrue(ItemStack.listMatches(stacks, read.stacks()));
    }
}
