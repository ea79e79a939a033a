/*
 * Response bean extending BaseResponse with a count, a path prefix and a list of past seasons,
 * each a PKSeasonHistoryItemBean.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class PKSeasonHistoryInfo extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<PKSeasonHistoryItemBean> list;
    public String pathPrefix;
    public int count;
}
