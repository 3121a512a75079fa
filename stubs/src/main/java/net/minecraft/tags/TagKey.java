// Stand-in for Minecraft's TagKey: names a tag of a registry, e.g. the item tag minecraft:swords.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public record TagKey<T>(ResourceKey<?> registry, Identifier location) {
    public static <T> TagKey<T> create(ResourceKey<?> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }
}
