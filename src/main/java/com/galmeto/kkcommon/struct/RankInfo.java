/*
 * A serializable type with no fields, only its serialVersionUID.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RankInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
