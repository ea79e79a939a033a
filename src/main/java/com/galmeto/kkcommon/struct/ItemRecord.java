/*
 * Serializable pairing of a ChatItem with a timestamp and a selection flag.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ItemRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long timestamp;
    public ChatItem item;
    public boolean selected;
}
