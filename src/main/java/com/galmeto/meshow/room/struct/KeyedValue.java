/*
 * Holds an int key and an untyped Object value; callers cast the value they read back to use it as
 * a specific type.
 */
package com.galmeto.meshow.room.struct;

public class KeyedValue {
    private int key;
    private Object value;

    public int getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
