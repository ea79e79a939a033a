/*
 * Turns the PK props view into content for a shared popup layer. Tapping a prop icon installs this
 * object as the layer's content and shows it at the bottom. Resetting the buffs dismisses the
 * layer if it is showing. The popup fills the width at a fixed 84dp height and closes on an
 * outside touch. getView inflates a fresh props layout on every call, binds the recycler to it,
 * and opens the props rule text in a dialog when the rule link is tapped.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.GiftUserCallback;
import com.galmeto.meshow.room.overlay.PkPropsView;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PropsPop extends PkPropsView implements PopupContent {

    private Context popContext;
    /**
     * resetBuffs checks this for null before dismissing, while onPropIconClick uses it without a
     * check.
     */
    private PopupLayer popController;

    public PropsPop(Context context, PopupLayer popupLayer, View propField, GiftUserCallback currentCallback) {
        super(context, propField, currentCallback);
        popContext = context;
        popController = popupLayer;
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public int getLocationY() {
        return 0;
    }

    @Override
    public int getHeight() {
        return AppUtil.dpToPx(84);
    }

    @Override
    public void resetBuffs() {
        super.resetBuffs();
        // The base reset runs first; the layer is dismissed only if it is present and currently
        // showing.
        if (popController != null && popController.isShowing()) {
            popController.dismiss();
        }
    }

    @Override
    protected void onPropIconClick() {
        // The content is set before show, so the layer displays these props rather than whatever
        // it held before.
        popController.setContent(this);
        popController.show(Gravity.BOTTOM);
    }

    @Override
    public int getWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public Drawable getBackground() {
        return popContext.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public View getView() {
        // Nothing is cached: each call inflates a new layout and rebinds the recycler to it.
        View rootView = LayoutInflater.from(popContext).inflate(R.layout.kk_props_pop, null);
        initRecycler(rootView);
        rootView.findViewById(R.id.prop_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                RoomTextUtil.showTextDialog(popContext, AppUtil.getResStringApp(R.string.kk_props_rule), "");
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        return rootView;    
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    /** The view the props were tapped on. */
    public void setAnchorView(View anchor) {
        // Passes the view on to the base class's setContentView.
        setContentView(anchor);
    }

    public void refreshProps() {
        // Delegates to the base class's onRankRefresh.
        onRankRefresh();
    }

    @Override
    public void release() {

    }
}
