/*
 * Reads Litematica settings and HUD state through reflection, turning any missing class, field or
 * method into false or ItemStack.EMPTY instead of an exception. Both config checks share one lazy
 * init that resolves the easy place and highlight-in-inventory config objects plus a single
 * boolean getter, then read them through getBooleanValue. The looked-at item lookup has its own
 * lazy field resolution and flag, so either part can fail without affecting the other.
 */
package sydebex.litematica;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.item.ItemStack;

import sydebex.ShulkerVerifier;

// EasyPlace API class
// Handles all EasyPlace-related API calls
public final class LitematicaBridge {
    /**
     * Set before the lookup runs, so init runs at most once; a failed lookup is never retried, and
     * both config checks then return false for the rest of the session.
     */
    private static boolean initAttempted = false;
    private static Object easyPlaceConfig;
    private static Object highlightBlockConfig;
    /**
     * A single Method, found on the easy place config's class (or the highlight config's class
     * when easy place is null), is invoked on both configs; if the other config's class lacks it,
     * invoke throws and getBooleanValue returns false.
     */
    private static Method booleanGetter;
    private static boolean available;

    /**
     * Kept apart from initAttempted so the HUD field lookup neither depends on nor triggers the
     * config lookup.
     */
    private static boolean lastLookedAtInit = false;
    private static Field lastLookedAtField;

    private LitematicaBridge() {}

    public static boolean isEasyPlaceEnabled() {
        if (!initAttempted) {
            init();
        }
        return getBooleanValue(easyPlaceConfig);
    }

    public static boolean isHighlightBlockInInventoryEnabled() {
        if (!initAttempted) {
            init();
        }
        return getBooleanValue(highlightBlockConfig);
    }

    public static ItemStack getLastLookedAtBlocksItem() {
        if (!lastLookedAtInit) {
            initLastLookedAtField();
        }
        if (lastLookedAtField == null) {
            return ItemStack.EMPTY;
        }
        try {
            // get(null) reads the field as a static; a value that is not an ItemStack, or any
            // throw, falls through to EMPTY, so callers never receive null.
            Object value = lastLookedAtField.get(null);
            if (value instanceof ItemStack stack) {
                return stack;
            }
        } catch (Throwable ignored) {
        }
        return ItemStack.EMPTY;
    }

    private static boolean getBooleanValue(Object config) {
        if (!available || config == null || booleanGetter == null) {
            return false;
        }
        try {
            Object value = booleanGetter.invoke(config);
            // Only a Boolean true counts; a getter that returns any other type, such as a
            // non-boolean getValue result, yields false.
            return value instanceof Boolean enabled && enabled;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void init() {
        initAttempted = true;
        try {
            Class<?> genericClass = Class.forName("fi.dy.masa.litematica.config.Configs$Generic");
            Object easyPlace = genericClass.getField("EASY_PLACE_MODE").get(null);
            Object highlightBlock = genericClass.getField("HIGHLIGHT_BLOCK_IN_INV").get(null);

            Object configForGetter = easyPlace != null ? easyPlace : highlightBlock;
            Method getter = configForGetter != null ? findBooleanGetter(configForGetter.getClass()) : null;

            if (getter == null || configForGetter == null) {
                available = false;
                ShulkerVerifier.LOGGER.info("EasyPlace API init: FAILED (no boolean getter)");
                return;
            }

            easyPlaceConfig = easyPlace;
            highlightBlockConfig = highlightBlock;
            booleanGetter = getter;
            available = true;
            ShulkerVerifier.LOGGER.info("EasyPlace API init: OK");
        } catch (Throwable t) {
            available = false;
            ShulkerVerifier.LOGGER.info("EasyPlace API init: FAILED");
        }
    }

    private static Method findBooleanGetter(Class<?> configClass) {
        try {
            return configClass.getMethod("getBooleanValue");
        } catch (NoSuchMethodException ignored) {
        }
        try {
            return configClass.getMethod("getValue");
        } catch (NoSuchMethodException ignored) {
        }
        return null;
    }

    private static void initLastLookedAtField() {
        lastLookedAtInit = true;
        try {
            Class<?> hudClass = Class.forName("fi.dy.masa.litematica.materials.MaterialListHudRenderer");
            Field field = hudClass.getDeclaredField("lastLookedAtBlocksItem");
            field.setAccessible(true);
            lastLookedAtField = field;
        } catch (Throwable t) {
            lastLookedAtField = null;
        }
    }
}
