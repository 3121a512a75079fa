// Stand-in for malilib's ConfigBoolean: an on/off option of a mod's config.
package fi.dy.masa.malilib.config.options;

public class ConfigBoolean {
    private boolean value;

    public ConfigBoolean(boolean defaultValue) {
        this.value = defaultValue;
    }

    public boolean getBooleanValue() {
        return value;
    }

    public void setBooleanValue(boolean value) {
        this.value = value;
    }
}
