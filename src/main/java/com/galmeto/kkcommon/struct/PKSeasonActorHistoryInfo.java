/*
 * Response bean extending BaseResponse with one anchor's portrait, gender and nickname, a count, a
 * path prefix and their per-season history items.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class PKSeasonActorHistoryInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<PKSeasonActorHistoryItemBean> list;
    public String pathPrefix;
    public String portrait;
    public int gender;
    public String nickname;
    public int count;
}
