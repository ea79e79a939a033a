/*
 * A BaseResponse subclass listing ValueBean entries under value.
 */
package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class VoicePartyEmojConfigBean extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<ValueBean> value;

    public static class ValueBean implements Serializable {
        public int type;
        public String animation;
        /**
         * An entry can hold further ValueBean entries in diceBeans, so the data forms a tree, and
         * serializing an entry walks the whole tree.
         */
        public ArrayList<ValueBean> diceBeans;
        public long id;
        public String icon;
    }
}
