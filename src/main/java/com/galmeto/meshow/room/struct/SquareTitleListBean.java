package com.galmeto.meshow.room.struct;

import java.util.ArrayList;

/**
 * The home screen's channel tabs (SquareTitleRequest), in the order they are shown.
 */
public class SquareTitleListBean {
    public ArrayList<PlateListBean> plateList;

    /**
     * One channel tab: its id and name, and how it is shown (titleType picks the fragment: 1
     * discovery, 2 recommend, 3 image cards, else the plain or popular list by isFirst).
     */
    public static class PlateListBean {
        public int titleId;
        public String titleName;
        public int position;
        /** 1 for the tab selected first. */
        public int isFirst;
        public int showType;
        public int titleType;
        /** The featured-rooms list of a recommend tab. */
        public int recommendTitleId;
    }
}
