// Stand-in for Litematica's Configs: the generic options the mod reads, Easy Place and "Highlight block in inventory".
package fi.dy.masa.litematica.config;

import fi.dy.masa.malilib.config.options.ConfigBoolean;

public class Configs {
    public static class Generic {
        public static final ConfigBoolean EASY_PLACE_MODE = new ConfigBoolean(false);
        public static final ConfigBoolean HIGHLIGHT_BLOCK_IN_INV = new ConfigBoolean(false);
    }
}
