/*
 * Serializable wrapper of one userId, built empty (userId 0) or from the given id.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class WheelPlayer implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;

    public WheelPlayer() {
    }

    public WheelPlayer(long userId) {
        this.userId = userId;
    }
}
