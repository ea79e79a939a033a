/*
 * Response for a page of group news: total count, RoomInfo entries, a last-page flag, preview
 * items with url and type, and three path prefixes.
 */
package com.galmeto.kkcommon.okhttp.bean;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.struct.RoomInfo;

import java.util.List;

@Keep
public class GroupNewsListBean extends BaseResponse {
    public int count; // 总的动态数
    public List<RoomInfo> newsList; // 用户动态列表
    public boolean isLastPage;
    public List<PreviewNewsList> previewNewsList; // 动态预览列表
    public String pathPrefix;
    public String videoPathPrefix;
    public String meidaPathPrefix;

    @Keep
    public class PreviewNewsList {
        /**
         * 预览图地址
         */
        public String url;
        /**
         * 预览图类型
         */
        public int type;
    }
}
