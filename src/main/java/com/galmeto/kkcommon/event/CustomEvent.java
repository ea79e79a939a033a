/*
 * An event that carries a typed payload and an int type, with an optional long code and a second
 * untyped object. Its fields are public and mutable. code stays 0 and other stays null unless the
 * caller sets them.
 */
package com.galmeto.kkcommon.event;

public class CustomEvent<T> {

    public T payload;

    public int type;

    public long code;

    //有时候需要传递第二个对象
    public Object other;


    @Override
    public String toString() {
        return "CustomEvent{" +
                "t=" + payload +
                ", type=" + type +
                ", code=" + code +
                ", other=" + other +
                '}';
    }

    public CustomEvent(T t, int type) {
        payload = t;
        this.type = type;
    }

    public CustomEvent(T t, int type, long code) {
        this(t, type);
        this.code = code;
    }

    public CustomEvent(int type) {
        this.type = type;
    }
}
