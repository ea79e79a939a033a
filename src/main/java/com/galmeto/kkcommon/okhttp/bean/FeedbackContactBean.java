/*
 * A contact string and an int type code, as public fields.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class FeedbackContactBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String contact;
    public int type;
}
