/*
 * Serializable type with no fields; ContactGroup keeps a list of them.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ContactEntry implements Serializable {

    private static final long serialVersionUID = 1L;
}
