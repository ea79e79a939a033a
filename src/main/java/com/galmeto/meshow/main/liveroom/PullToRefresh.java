package com.galmeto.meshow.main.liveroom;

import android.content.Context;
import android.util.AttributeSet;

import com.galmeto.kkcommon.widget.PullToRefreshForList;

/**
 * The pull-to-refresh layout over the app's lists: PullToRefreshForList under the name these
 * screens use, with the calls they make when a load ends.
 */
public class PullToRefresh extends PullToRefreshForList {

    public PullToRefresh(Context context) {
        super(context);
    }

    public PullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ends the running refresh and shows when the list was last updated. */
    public void onRefreshComplete(String lastUpdated) {
        setUpdateTime(lastUpdated);
        finishRefresh();
    }

    /** Shows when the list was last updated. */
    public void setLastUpdatedText(String lastUpdated) {
        setUpdateTime(lastUpdated);
    }
}
