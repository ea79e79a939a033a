/*
 * Declares one setter per entry of the room's "more" menu, through which the room wires a click
 * listener into that entry. The popup's size, place and view come from the PopupContent defaults
 * it inherits.
 */
package com.galmeto.kkcommon.pop;

import android.view.View;

/**
 * The room's "more" menu: a {@link PopupContent} with one entry per action.
 */
public interface MoreMenuPop extends PopupContent {

    /**
     * Each setter takes the listener for one entry.
     */
    void setOnMessageClick(View.OnClickListener listener);

    void setOnCollectClick(View.OnClickListener listener);

    void setOnShareClick(View.OnClickListener listener);

    void setOnFeedbackClick(View.OnClickListener listener);

    void setOnReportClick(View.OnClickListener listener);

    void setOnClearClick(View.OnClickListener listener);

    void setOnVipClick(View.OnClickListener listener);

    void setOnShopClick(View.OnClickListener listener);

    void setOnGameClick(View.OnClickListener listener);

    void setOnDownloadClick(View.OnClickListener listener);
}
