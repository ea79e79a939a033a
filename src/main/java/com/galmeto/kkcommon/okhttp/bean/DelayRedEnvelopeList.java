/*
 * A BaseResponse subclass with a list of DelayRedEnvelopeInfo entries and one systemTime of its
 * own, beside the systemTime each entry also holds.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DelayRedEnvelopeList extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<DelayRedEnvelopeInfo> list;
    public long systemTime;
}
