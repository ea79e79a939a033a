package com.galmeto.kkcommon.util.holder;

/**
 * One value handed between the screens of a room.
 */
public class SharedHolder {
    private static final SharedHolder instance = new SharedHolder();
    private Object value;

    public static SharedHolder getInstance() {
        return instance;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
