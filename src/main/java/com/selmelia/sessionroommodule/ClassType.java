package com.selmelia.sessionroommodule;

/**
 * Class types a login asks the room for; the code is the class type number the server knows.
 */
public enum ClassType {
    CLASS_TYPE_NORMAL(1),
    CLASS_TYPE_DEMO(5),
    CLASS_TYPE_LOBBY(8),
    CLASS_TYPE_PARENT_MONITOR(48);

    public final int code;

    ClassType(int code) {
        this.code = code;
    }
}
