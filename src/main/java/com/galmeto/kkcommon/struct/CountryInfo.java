/*
 * Serializable country entry: display name, icon, string code and numeric id.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class CountryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String icon;
    public String code;
    public long id;
}
