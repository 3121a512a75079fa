/*
 * Provides the debug logging used by the printer mixins. Lines are written at info level through
 * ShulkerVerifier.LOGGER with a fixed prefix. A per-key map of client ticks throttles repeated
 * messages. Formatting helpers turn stacks, items, held items and placement contexts into short
 * strings, with fixed fallbacks for null and empty values.
 */
package sydebex.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import me.aleksilassila.litematica.printer.implementation.PrinterPlacementContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import sydebex.ShulkerVerifier;

public final class PrinterDebugLogger {
    /**
     * Maps each caller-supplied key to the tick it was last logged at.
     */
    private static final Map<String, Long> LAST_LOG_TICK_BY_KEY = new HashMap<>();

    private PrinterDebugLogger() {
    }

    public static void log(String message, Object... args) {
        ShulkerVerifier.LOGGER.info("[printer-debug] " + message, args);
    }

    public static void logRateLimited(String key, long minTickGap, String message, Object... args) {
        long tick = getClientTick();
        Long lastTick = LAST_LOG_TICK_BY_KEY.get(key);
        // The first call for a key always logs. For example, with a gap of 20 after logging at
        // tick 100, a call at tick 110 is dropped (10 < 20) and one at tick 120 logs.
        if (lastTick != null && tick - lastTick < minTickGap) {
            return;
        }

        // The stored tick moves only when a line is actually logged, so dropped calls do not
        // extend the quiet window.
        LAST_LOG_TICK_BY_KEY.put(key, tick);
        log(message, args);
    }

    public static String describeStack(ItemStack stack) {
        if (stack == null) {
            return "null";
        }
        if (stack.isEmpty()) {
            return "empty";
        }
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // This gives the registry id and count, such as "minecraft:stone x64".
        return itemId + " x" + stack.getCount();
    }

    public static String describeStacks(List<ItemStack> stacks) {
        if (stacks == null || stacks.isEmpty()) {
            return "[]";
        }
        // Each stack is described by describeStack and the results are joined as "[a, b]".
        return stacks.stream().map(PrinterDebugLogger::describeStack).collect(Collectors.joining(", ", "[", "]"));
    }

    public static String describeItem(Item item) {
        if (item == null) {
            return "null";
        }
        return String.valueOf(BuiltInRegistries.ITEM.getKey(item));
    }

    public static String describeHeld(LocalPlayer player) {
        if (player == null) {
            return "no-player";
        }
        return describeStack(player.getMainHandItem());
    }

    public static String describeContext(PrinterPlacementContext context) {
        if (context == null) {
            return "context=null";
        }
        // canPlace is called here, so describing a context evaluates it.
        return "clickedPos=" + context.getClickedPos()
            + ", face=" + context.getClickedFace()
            + ", requiredSlot=" + context.requiredItemSlot
            + ", expected=" + describeStack(context.getItemInHand())
            + ", canPlace=" + context.canPlace();
    }

    /**
     * This uses the same fallback order as the queue mixin's tick helper: game time, then player
     * tick count, then 0.
     */
    private static long getClientTick() {
        Minecraft client = Minecraft.getInstance();
        if (client.level != null) {
            return client.level.getGameTime();
        }
        if (client.player != null) {
            return client.player.tickCount;
        }
        return 0L;
    }
}
