// Stand-in for Minecraft's DataComponents: the CONTAINER component that holds a shulker box item's contents.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * Minecraft's DataComponents defines many component types; this stub defines only CONTAINER, and
 * its byId knows no other id.
 */
public final class DataComponents {
    public static final DataComponentType<ItemContainerContents> CONTAINER = new DataComponentType<>(
            Identifier.withDefaultNamespace("container"),
            StreamCodec.ofMember((contents, buf) -> {
                buf.writeVarInt(contents.items().size());
                for (ItemStack stack : contents.items()) {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack);
                }
            }, buf -> {
                int size = buf.readVarInt();
                List<ItemStack> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    items.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
                }
                return ItemContainerContents.fromItems(items);
            }));

    private DataComponents() {
    }

    public static DataComponentType<?> byId(Identifier id) {
        if (CONTAINER.id().equals(id)) {
            return CONTAINER;
        }
        throw new IllegalArgumentException("Unknown data component " + id);
    }
}
