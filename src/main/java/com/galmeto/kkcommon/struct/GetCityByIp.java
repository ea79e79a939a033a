/*
 * Serializable result carrying a single int city value.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class GetCityByIp implements Serializable {

    private static final long serialVersionUID = 1L;

    public int city;
}
