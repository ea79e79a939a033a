/*
 * Guide popup that shows an HTML hint and a send button. The button passes sendValue to the
 * callback, and a tap on the root area dismisses the popup.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

public class GiftGuidePop2 extends BasePopup {

    /**
     * Starts at 0. It is read at click time, so a value set with setSendValue after construction
     * is the one passed on.
     */
    private int sendValue;
    private Consumer<Integer> selectCallback;
    private View rootView;

    public GiftGuidePop2(Context context, Consumer<Integer> callback) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_gift_guide_pop_layout, null));
        rootView = getContentView();
        this.selectCallback = callback;
        setFocusable(true);
        initViews();
    }

    private void initViews() {
        if (rootView == null) {
            return;
        }
        TextView contentTv = rootView.findViewById(R.id.guide_content_tv);
        contentTv.setText(Html.fromHtml(AppUtil.getResStringApp(R.string.kk_gift_guide_content)));
        // With a null callback the button does nothing and leaves the popup open.
        rootView.findViewById(R.id.gift_guide_send_btn).setOnClickListener(v -> {
            if (selectCallback != null) {
                selectCallback.accept(sendValue);
            }
        });

        rootView.findViewById(R.id.guide_root).setOnClickListener(v -> dismiss());
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    public void setSendValue(int value) {
        this.sendValue = value;
    }

}
