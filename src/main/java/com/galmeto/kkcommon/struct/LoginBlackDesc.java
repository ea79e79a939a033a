/*
 * Serializable login lock texts: description, tip, violation note and note.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class LoginBlackDesc implements Serializable {

    private static final long serialVersionUID = 1L;

    public String lockDesc;
    public String lockTip;
    public String violationNote;
    public String note;
}
