/*
 * Serializable stage record of stageId, duration and count, all public fields set directly.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class SunshineStage implements Serializable {

    private static final long serialVersionUID = 1L;

    public long stageId;
    public long duration;
    /** The stage's "getNum". */
    public int count;
}
