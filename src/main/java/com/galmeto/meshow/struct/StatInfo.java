/*
 * A count with a boxed Long total, where total may be null and unboxing a null total throws
 * NullPointerException.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class StatInfo implements Serializable {

    private static final long serialVersionUID = -7208923933295024453L;

    public int count;

    public Long total;

}
