/*
 * A SignInInfo under its own type; TaskGroupInfo extends it further.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class TaskStatus extends SignInInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
