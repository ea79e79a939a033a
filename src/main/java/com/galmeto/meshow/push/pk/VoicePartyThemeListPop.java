/*
 * Holds two theme pages, the host's own and the store, both built in the constructor with the same
 * listener. It swaps their views into one content frame below two equal-width tabs. select records
 * the chosen page as current even before any view exists, but getView always starts on the
 * own-themes page, so an earlier showMore does not last. refresh reloads whichever page is
 * current, and release passes on to both pages.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.push.widgets.MyThemePage;
import com.galmeto.meshow.push.widgets.ThemePage;

/**
 * The theme list of the voice party host: the host's own themes and the theme store, one tab
 * each. "Get more" in the own themes opens the store.
 */
public class VoicePartyThemeListPop implements PopupContent {

    private final Context context;
    private final ThemePage myThemes;
    private final ThemePage store;
    private String fromPageId;
    private LinearLayout rootView;
    private FrameLayout content;
    private TextView myTab;
    private TextView storeTab;
    private ThemePage current;

    public VoicePartyThemeListPop(Context context, ThemePage.ThemeListener listener) {
        this.context = context;
        myThemes = new MyThemePage(context, listener);
        store = new ThemePage(context, listener);
    }

    public void setFromPageId(String fromPageId) {
        this.fromPageId = fromPageId;
    }

    public String getFromPageId() {
        return fromPageId;
    }

    /**
     * Opens the store tab.
     */
    public void showMore() {
        select(store);
    }

    /**
     * Reloads the tab on show from its first page.
     */
    public void refresh() {
        // Before any select, current is null and nothing reloads.
        if (current != null) {
            current.loadThemes(false);
        }
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = new LinearLayout(context);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setBackgroundColor(Color.WHITE);
            LinearLayout tabs = new LinearLayout(context);
            tabs.setOrientation(LinearLayout.HORIZONTAL);
            myTab = createTab(myThemes);
            storeTab = createTab(store);
            // Zero width with weight 1 splits the row evenly between the two tabs.
            tabs.addView(myTab, new LinearLayout.LayoutParams(0, AppUtil.dpToPx(44), 1));
            tabs.addView(storeTab, new LinearLayout.LayoutParams(0, AppUtil.dpToPx(44), 1));
            rootView.addView(tabs);
            content = new FrameLayout(context);
            // Zero height with weight 1 lets the frame take all the height left under the tabs.
            rootView.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            select(myThemes);
        }
        return rootView;
    }

    private TextView createTab(ThemePage page) {
        TextView tab = new TextView(context);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(15);
        tab.setText(page.getTitle());
        tab.setOnClickListener(v -> select(page));
        return tab;
    }

    private void select(ThemePage page) {
        current = page;
        // Until getView has built the frame and tabs, only the current page is recorded; the tab
        // colors below need those views too.
        if (content == null) {
            return;
        }
        content.removeAllViews();
        View pageView = page.getView();
        // A view can have only one parent, so any earlier parent must let go of it before addView,
        // or addView throws.
        if (pageView.getParent() instanceof ViewGroup) {
            ((ViewGroup) pageView.getParent()).removeView(pageView);
        }
        content.addView(pageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Both tabs are colored on each select, so a switch also resets the tab that was
        // highlighted before.
        myTab.setTextColor(page == myThemes ? Color.parseColor("#FFFF6A8B") : Color.parseColor("#FF999999"));
        storeTab.setTextColor(page == store ? Color.parseColor("#FFFF6A8B") : Color.parseColor("#FF999999"));
    }

    @Override
    public int getPopHeight() {
        return AppUtil.dpToPx(480);
    }

    @Override
    public void release() {
        // Both pages are released, not only the current one.
        myThemes.release();
        store.release();
    }
}
