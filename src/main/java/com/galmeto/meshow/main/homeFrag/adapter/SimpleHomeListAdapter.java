/*
 * A room list adapter that keeps the parent's default style, declares five view types and reports
 * type 2 from getViewTypes.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.widget.ListView;

public class SimpleHomeListAdapter extends RoomListAdapter {

    public SimpleHomeListAdapter(Context c, ListView listView) {
        super(c, listView);
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{2};
    }


}
