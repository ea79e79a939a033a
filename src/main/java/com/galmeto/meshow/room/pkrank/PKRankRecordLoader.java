package com.galmeto.meshow.room.pkrank;

import android.content.Context;

import com.galmeto.meshow.goldtask.GoldTaskBase;

/**
 * Tracks paging for the PK rank record list, 10 items a page through requestPage. reload starts at
 * page 1, and each loadNextPage moves on one page up to page 5. The next call sets loading,
 * notifies the PageLimitListener once and makes later calls return at once, until reload or
 * resetState clears loading. For example, reload asks for page 1, four loadNextPage calls ask for
 * pages 2 to 5, and the fifth call hits the limit.
 */
public class PKRankRecordLoader extends GoldTaskBase {

    private int page = 1;

    private PageLimitListener listener;

    public interface PageLimitListener{
        void onPageLimit();
    }

    public PKRankRecordLoader(Context context){

    }


    private boolean loading = false;

    public void requestPage(int page, int pageSize) {
    }

    public void loadNextPage() {
        if (loading) {
            return;
        }
        if (page < 5) {
            page++;
            requestPage(page, 10);
        } else {
            loading = true;
            if (listener != null) {
                listener.onPageLimit();
            }
        }
    }

    protected void resetState() {
        page = 1;
        loading = false;
    }

    public void reload() {
        loading = false;
        page = 1;
        requestPage(page, 10);
    }

    public void setRankId(long ownerId) {

    }

    public void setListener(PageLimitListener listener) {
        this.listener = listener;
    }

}
