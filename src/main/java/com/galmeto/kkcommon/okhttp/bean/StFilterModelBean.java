/*
 * A BaseResponse subclass adding no fields; only the serialVersionUID is declared.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class StFilterModelBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;
}
