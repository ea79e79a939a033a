/*
 * Serializable holder of a type code and a user id, set as public fields.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PropsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public long userId;
}
