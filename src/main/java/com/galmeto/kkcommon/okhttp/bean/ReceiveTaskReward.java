/*
 * A BaseResponse subclass with one int, rewardValue.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class ReceiveTaskReward extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int rewardValue;
}
