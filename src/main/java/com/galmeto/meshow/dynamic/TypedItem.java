/*
 * Pairs a data object with an int type tag; TopicActivity tags posts 1 and its header 4.
 */
package com.galmeto.meshow.dynamic;

public class TypedItem<T> {

    public int type;

    public T data;

    public TypedItem(T data, int type) {
        this.data = data;
        this.type = type;
    }

}
