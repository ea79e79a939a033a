/*
 * A BaseResponse subclass with one selfInfo entry beside a List of LuckyRankInfo entries and a
 * portraitPrefix.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.List;

public class LuckyRankList extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public LuckyRankInfo selfInfo;
    public List<LuckyRankInfo> rankInfo;
    public String portraitPrefix;
}
