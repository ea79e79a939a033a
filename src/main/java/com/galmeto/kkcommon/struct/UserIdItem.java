/*
 * Serializable wrapper of a single userId, built empty (userId 0) or with the given id.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UserIdItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;

    public UserIdItem() {
    }

    public UserIdItem(long userId) {
        this.userId = userId;
    }
}
