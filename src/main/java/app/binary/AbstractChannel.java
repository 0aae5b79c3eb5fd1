/*
 * Base for Channel implementations that holds a fixed name and enabled flag plus a level that
 * starts at 5 and only subclasses can change; the update and event callbacks do nothing unless
 * overridden.
 */
package app.binary;

import java.util.Map;

public abstract class AbstractChannel implements Channel {

    private final String name;
    private final boolean enabled;
    private int level = 5;

    public AbstractChannel(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    protected final void setLevel(int value) {
        this.level = value;
    }

    public void onUpdate(Map<String, Object> feature) {
    }

    public void onEvent(String callback, boolean command, Object data) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }
}
