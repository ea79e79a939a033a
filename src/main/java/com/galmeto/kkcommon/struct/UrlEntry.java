/*
 * A BaseBean with one added public url string.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class UrlEntry extends BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
}
