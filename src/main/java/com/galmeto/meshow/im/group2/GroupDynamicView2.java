package com.galmeto.meshow.im.group2;

import com.galmeto.meshow.dynamic.TypedItem;

import java.util.List;

/**
 * What GroupMemberSearchPresenter hands the group's news screen: a page of news items, or the
 * message of a failed load.
 */
public interface GroupDynamicView2 {
    void showDynamicList(List<TypedItem> list, boolean loadMore, boolean hasMore);

    void showError(String msg);
}
