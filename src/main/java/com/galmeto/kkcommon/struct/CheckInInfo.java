package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A check-in (the daily check-in task and its week of rewards) as the task parsers read it, in the
 * sign-in fields of SignInInfo.
 */
public class CheckInInfo extends TaskStatus implements Serializable {

    private static final long serialVersionUID = 1L;
}
