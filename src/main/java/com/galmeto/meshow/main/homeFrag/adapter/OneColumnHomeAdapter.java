/*
 * A room list adapter in single-column style: it sets listStyle to 1, declares five view types and
 * reports type 2 from getViewTypes.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.widget.ListView;

public class OneColumnHomeAdapter extends RoomListAdapter {

    public OneColumnHomeAdapter(Context c, ListView listView) {
        super(c, listView);
        this.listStyle = 1;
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
