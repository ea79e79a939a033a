/*
 * Response bean extending BaseResponse with the current season's name, the next season's name and
 * an isOngoing int.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import java.io.Serializable;

public class CurrentSeasonInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int isOngoing;
    public String seasonName;
    public String nextSeasonName;
}
