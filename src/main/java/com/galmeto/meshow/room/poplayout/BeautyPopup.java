/*
 * Hosts a three-tab panel for beauty levels, filters and pasters, passing each child layout's
 * changes on to one BeautyListener. getView inflates the layout on its first call and wires the
 * tab texts and child listeners. Every getView call then resets the selection by performing a
 * click on the beauty or paster tab, chosen by beautyFirst. onClick swaps tab colours, underlines
 * and content layouts, and loads emotion data on a paster-tab visit when none is held yet. The
 * save-index flag reaches the emotion layout only at inflation, so it must be set before the first
 * getView.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.RoomBeautyChangeLayout;
import com.galmeto.meshow.room.widget.RoomBeautyFliterLayout;
import com.galmeto.meshow.room.widget.RoomDynamicEmotionLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class BeautyPopup implements PopupContent, View.OnClickListener {

    /**
     * Null until the first getView; after that the same inflated tree and child views are reused.
     */
    private View rootView;
    private RoomBeautyChangeLayout beautyLayout;
    private RoomBeautyFliterLayout filterLayout;
    private RoomDynamicEmotionLayout emotionLayout;

    private TextView beautyNavText;
    private TextView filterNavText;
    private TextView pasterNavText;

    private View navLayout;
    private View beautyNavLine;
    private View filterNavLine;
    private View pasterNavLine;

    private BeautyListener listener;
    private Context context;

    /**
     * Picks the tab that each getView call opens: true for beauty, false for paster. The filter
     * tab is never opened first.
     */
    private boolean beautyFirst = true;
    private boolean needSaveIndex = false;

    /**
     * Read only while the view is inflated, so a call after the first getView does not change the
     * emotion layout.
     */
    public void setSaveSelectedIndex(boolean needSaveIndex) {
        this.needSaveIndex = needSaveIndex;
    }

    /**
     * Callbacks for the host, fed by the three inner listener fields below. None of them fires
     * while the listener is null.
     */
    public interface BeautyListener {
        void onBeautyChanged(int type, int value);
        void onFilterChanged(String FilterName, int value);
        void onEmotionSelected(EmoticonInfo item);
    }

    /**
     * The listener may be null, since every forwarding call checks it first.
     */
    public BeautyPopup(Context context, BeautyListener listener, boolean beautyFirst) {
        this.context = context;
        this.listener = listener;
        this.beautyFirst = beautyFirst;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    public void onShow(boolean show) {

    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public View getView() {
        // Runs once. Later calls skip the lookups and listener setup and only redo the tab
        // selection below.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_mic_room_beauty_pop_layout, null);
            beautyNavLine = rootView.findViewById(R.id.beauty_nav_line);
            filterNavLine = rootView.findViewById(R.id.filter_nav_line);
            pasterNavLine = rootView.findViewById(R.id.beauty_paster_nav_line);

            beautyLayout = (RoomBeautyChangeLayout) rootView.findViewById(R.id.mic_room_beauty_layout);
            // The listener fields are assigned by field initializers, which run before the
            // constructor body, so they are non-null here.
            beautyLayout.setListener(beautyChangeListener);
            filterLayout = (RoomBeautyFliterLayout) rootView.findViewById(R.id.mic_room_filter_layout);
            filterLayout.setListener(filterListener);

            emotionLayout = (RoomDynamicEmotionLayout) rootView.findViewById(R.id.mic_room_emotion_layout);
            emotionLayout.setIsNeedSaveSelectedIndex(needSaveIndex);
            emotionLayout.setListener(emotionListener);
            navLayout = rootView.findViewById(R.id.nav_layout);
            beautyNavText = (TextView) rootView.findViewById(R.id.beauty_nav_text);
            filterNavText = (TextView) rootView.findViewById(R.id.filter_nav_text);
            pasterNavText = (TextView) rootView.findViewById(R.id.beauty_paster_nav_text);
            beautyNavText.setOnClickListener(this);
            filterNavText.setOnClickListener(this);
            pasterNavText.setOnClickListener(this);
        }
        // The emotion layout is shown first, but the click below hides it again when the beauty
        // tab is chosen.
        navLayout.setVisibility(View.VISIBLE);
        emotionLayout.setVisibility(View.VISIBLE);
        // performClick runs onClick at once, so each getView resets the popup to its first tab and
        // drops the tab the user last chose.
        if (beautyFirst) {
            beautyNavText.performClick();
        } else {
            pasterNavText.performClick();
        }
        return rootView;
    }

    @Override
    public void release() {

    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The three ids differ, so at most one branch runs. Each branch colours its tab with the
        // theme colour, greys the other two, and shows only its own underline and content layout.
        if (v.getId() == R.id.beauty_nav_text) {
            beautyNavText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
            pasterNavText.setTextColor(context.getResources().getColor(R.color.kk_C2C2C2));
            filterNavText.setTextColor(context.getResources().getColor(R.color.kk_C2C2C2));
            filterNavLine.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            beautyNavLine.setVisibility(View.VISIBLE);
            beautyLayout.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(View.GONE);
            pasterNavLine.setVisibility(View.GONE);
            // Reports an analytics event when the beauty tab is shown. The filter branch reports
            // none.
            EventReporter.reportEvent("403", "40300");
        }

        if (v.getId() == R.id.filter_nav_text) {
            beautyNavText.setTextColor(context.getResources().getColor(R.color.kk_C2C2C2));
            pasterNavText.setTextColor(context.getResources().getColor(R.color.kk_C2C2C2));
            filterNavText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
            beautyNavLine.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            pasterNavLine.setVisibility(View.GONE);
            filterNavLine.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);
        }

        if (v.getId() == R.id.beauty_paster_nav_text) {
            beautyNavText.setTextColor(context.getResources().getColor(R.color.kk_C2C2C2));
            filterNavText.setTextColor(context.getResources().getColor(R.color.kk_C2C2C2));
            pasterNavText.setTextColor(context.getResources().getColor(R.color.kk_color_theme));
            beautyNavLine.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            filterNavLine.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.VISIBLE);
            pasterNavLine.setVisibility(View.VISIBLE);
            // Emotion data loads the first time the paster tab opens. If getEmotionData still
            // returns null on a later visit, the load runs again.
            if (emotionLayout.getEmotionData() == null) {
                emotionLayout.loadEmotionData();
            }
            EventReporter.reportEvent("407", "40700");
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Passes the child's mode on as the listener's type argument, unchanged.
     */
    private RoomBeautyChangeLayout.OnBeautyChangeListener beautyChangeListener = new RoomBeautyChangeLayout.OnBeautyChangeListener() {
        @Override
        public void onBeautyChanged(int mode, int value) {
            if (listener != null) {
                listener.onBeautyChanged(mode, value);
            }
        }
    };

    /**
     * Forwards the filter name and value unchanged.
     */
    private RoomBeautyFliterLayout.OnFilterChangeListener filterListener = new RoomBeautyFliterLayout.OnFilterChangeListener() {
        @Override
        public void onFilterChanged(String filterName, int value) {
            if (listener != null) {
                listener.onFilterChanged(filterName, value);
            }
        }
    };

    /**
     * Forwards the picked emoticon item as is.
     */
    private RoomDynamicEmotionLayout.OnEmotionSelectedListener emotionListener = new RoomDynamicEmotionLayout.OnEmotionSelectedListener() {

        @Override
        public void onEmotionSelected(EmoticonInfo item) {
            if (listener != null) {
                listener.onEmotionSelected(item);
            }
        }

    };
}
