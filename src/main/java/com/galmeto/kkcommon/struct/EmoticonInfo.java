package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class EmoticonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String url;
    public boolean downloading;
    public int downloadState;
    public boolean selected;
    public long emoticonId;
    public int type;
    public String keyword;
    public long startTime;
    public long endTime;
    public ArrayList<String> urls;
    public String previewUrl;
    public long dtime;

    public String getUrl() {
        return url;
    }

    public long getEmoticonId() {
        return emoticonId;
    }

    /** The keywords that the keyword field holds, separated by commas, or null without one. */
    public String[] getKeywords() {
        if (keyword == null || keyword.trim().isEmpty()) {
            return null;
        }
        return keyword.trim().split("\\s*,\\s*");
    }

    /** Whether the item ends at endTime; without one (0) it never ends. */
    public boolean hasEndTime() {
        return endTime > 0;
    }
}
