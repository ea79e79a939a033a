/*
 * Fields for a feedback submission: contact type and address, a description, attachments as one
 * string, and a type code.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class SubmitFeedbackBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int contactType;
    public String contactAddress;
    public String description;
    public String attachments;
    public int type;
}
