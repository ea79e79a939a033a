/*
 * Describes one queued breaking-news entry: a priority plus a tie-break order for sorting, a
 * readiness check based on status info, and hooks that deliver the elements to draw through a
 * callback. The base getStatusInfo and loadElements both return null, so real content comes from
 * overriding them.
 */
package com.galmeto.meshow.room.breakingnews;

import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

public class BreakingNewsItem implements Comparable<BreakingNewsItem> {
    public int priority; // 优先级
    public int sortOrder; // 同等优先级下的排序
    public StatusCallback callback;

    public BreakingNewsItem(int priority) {
        new SpannableStringBuilder();
        new SpannableStringBuilder();
        new SpannableStringBuilder();
        this.priority = priority;
    }

    /**
     * Ready when the status has a positive timestamp, otherwise when it has a non-empty title.
     * getStatusInfo must return non-null for this to work.
     */
    public boolean isReady() {
        boolean ready = getStatusInfo().hasTimestamp();
        if (ready) return ready;
        return getStatusInfo().hasTitle();
    }

    /**
     * Equal priorities are ordered by ascending sortOrder. Otherwise an item with priority 1 sorts
     * after the other item, and any other priority sorts before it. For example, priority 1
     * against 2 gives 1, and priority 2 against 1 gives -1.
     */
    @Override
    public int compareTo(BreakingNewsItem breakingNewsItem) {
        if(priority == breakingNewsItem.priority) {
            if(sortOrder - breakingNewsItem.sortOrder > 0) {
                return 1;
            } else if(sortOrder - breakingNewsItem.sortOrder < 0) {
                return -1;
            }
            return 0;
        } else if(priority == 1) {
            return 1;
        }

        return -1;
    }


    public static interface StatusCallback {
        static class StatusInfo {
            public int type;
            public long timestamp;
            public int level;
            public String title;
            public String subtitle;

            public StatusInfo(long ts, int type, int l) {
                timestamp = ts;
                this.type = type;
                this.level = l;
            }

            public boolean hasTimestamp() {
                return timestamp > 0;
            }

            public boolean hasTitle() {
                return !TextUtils.isEmpty(title);
            }

            public StatusInfo(RoomMember roomMember, String subtitle, String title) {
                this.title = title;
                this.subtitle = subtitle;
                this.timestamp = roomMember.getStatusTimestamp();
                this.type = roomMember.getStatusType();
                this.level = roomMember.getStatusLevel();
            }
        }

        void onStatusLoaded(StatusInfo info);
    }

    public StatusCallback.StatusInfo getStatusInfo() {
        return null;
    }

    public static interface ElementsCallback {
        void onElementsLoaded(ArrayList<BreakingNewsElement> elements);
    }

    public int position;

    /**
     * The base version returns null and never calls callback. BreakingNewsTextView.show does all
     * its work inside that callback, and it keeps its previous elements when the callback passes
     * null.
     */
    public ArrayList<BreakingNewsElement> loadElements(Paint paint, ElementsCallback callback) {
        return null;
    }
}
