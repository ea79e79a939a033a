/*
 * Response bean extending BaseResponse with a season's PKSeasonRankItemInfo rows, a count, a path
 * prefix and a giveReward int.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class PKSeasonRankInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<PKSeasonRankItemInfo> list;
    public int giveReward;
    public int count;
    public String pathPrefix;
}
