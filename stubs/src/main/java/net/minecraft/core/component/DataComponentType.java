// Stand-in for Minecraft's DataComponentType: an id and the codec of one kind of item data.
package net.minecraft.core.component;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public record DataComponentType<T>(Identifier id, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
}
