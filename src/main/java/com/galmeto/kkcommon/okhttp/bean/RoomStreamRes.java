package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RoomStreamRes extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;
    public int redirect;

    /**
     * Stream addresses, one for each quality level, the lowest level first.
     */
    public ArrayList<String> urls;

    /**
     * The address for a quality level; a level past the list gives its last address, and no list
     * gives null.
     */
    public String getUrl(int level) {
        if (urls == null || urls.isEmpty()) {
            return null;
        }
        return urls.get(Math.max(0, Math.min(level, urls.size() - 1)));
    }
}
