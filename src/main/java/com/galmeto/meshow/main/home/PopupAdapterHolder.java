/*
 * Holds a popup layer and a comment-data adapter, and pushes product lists into the adapter only
 * while the popup is showing. updateItems returns early when either reference is null.
 */
package com.galmeto.meshow.main.home;

import android.content.Context;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.meshow.struct.ProductInfo;
import com.galmeto.meshow.widget.CommentDataCallback;

import java.util.List;

public class PopupAdapterHolder {
    private CommentDataCallback listAdapter;
    private PopupLayer popupManager;

    public interface Callback {
    }

    public PopupAdapterHolder(Context context, PopupLayer popupManager
            , Callback handler) {
        this.popupManager = popupManager;
    }

    public void updateItems(List<ProductInfo> items) {
        if (null == popupManager || null == listAdapter) return;
        if (popupManager.isShowing()) {
            listAdapter.setData(items);
        }
    }
}
