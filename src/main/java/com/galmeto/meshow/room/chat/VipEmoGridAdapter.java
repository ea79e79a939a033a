/*
 * Adapts one page of the shared custom emoticon list to a grid. Each adapter covers at most
 * PAGE_SIZE entries, starting at page * PAGE_SIZE. It fetches the list from CommonSetting on each
 * call and holds no list of its own. getView shows each entry's avatar image in a square
 * ImageView.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.SessionInfo;

import java.util.List;

/**
 * One page of the user's custom emoticons (CommonSetting's list), 8 a page as the scroller counts
 * them: each shows its image (avatarUrl) and is named by its nickname.
 */
public class VipEmoGridAdapter extends BaseAdapter {
    static final int PAGE_SIZE = 8;

    private final Context context;
    private final int first;
    private final int itemSize;

    public VipEmoGridAdapter(Context context, int page, int itemSize) {
        this.context = context;
        this.first = page * PAGE_SIZE;
        this.itemSize = itemSize;
    }

    private List<SessionInfo> list() {
        return CommonSetting.getInstance().getCustomEmoList();
    }

    @Override
    public int getCount() {
        // With 19 emoticons, page 2 starts at 16 and shows min(8, 3) = 3; page 3 gives -5, clamped
        // to 0.
        return Math.max(0, Math.min(PAGE_SIZE, list().size() - first));
    }

    /** The emoticon at the page's position, or null past the list. */
    public SessionInfo getEmoInfo(int position) {
        int index = first + position;
        // A negative position or an index past the end gives null instead of throwing.
        return position < 0 || index >= list().size() ? null : list().get(index);
    }

    @Override
    public Object getItem(int position) {
        return getEmoInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the whole list, so ids stay distinct across pages.
        return first + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        // Only new views are sized itemSize by itemSize; recycled ones keep their setup.
        if (view == null) {
            view = new ImageView(context);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        SessionInfo info = getEmoInfo(position);
        // A position past the list loads null instead of reading a missing entry's URL.
        Glide.with(context).load(info == null ? null : info.getAvatarUrl()).into(view);
        return view;
    }
}
