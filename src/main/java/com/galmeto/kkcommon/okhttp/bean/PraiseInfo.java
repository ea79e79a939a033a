/*
 * Serializable and without fields; it declares only its serialVersionUID.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class PraiseInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
