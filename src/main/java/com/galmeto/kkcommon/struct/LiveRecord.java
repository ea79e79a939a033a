/*
 * Serializable start, end and duration longs, stored separately and not derived here.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class LiveRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long startTime;
    public long endTime;
    public long duration;
}
