/*
 * Serializable holder of a private int id that only getId exposes.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class VipEmoticon implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }
}
