/*
 * Serializable holder of kbiCount, minKbiCount and state, all public ints set directly.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class QueryIfSignedTalentBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int kbiCount;
    public int minKbiCount;
    public int state;
}
