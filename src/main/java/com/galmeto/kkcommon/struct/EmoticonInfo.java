package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class EmoticonInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long emoticonId;
    public String url;
    public String previewUrl;
    public long dtime;
    public boolean downloading;
    public int downloadState;
    public boolean selected;
    public int type;
    public String keyword;
    public long startTime;
    public long endTime;
    public ArrayList<String> urls;

    public long getEmoticonId() {
        return emoticonId;
    }

    public String getUrl() {
        return url;
    }
}
