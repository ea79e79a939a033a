/*
 * Supplies popup content of full width and wrapped height at offset 0,0, with a copy row and a
 * cancel row. getView inflates a new layout on every call and wires both rows. The copy row reads
 * copyText and the extra listener when it is clicked, so they may be set later. The cancel row is
 * bound to whatever extra listener is set at the moment getView runs.
 */
package com.galmeto.meshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 复制文本的 popup window
 */
public class CopyTextPopup implements PopupContent {

    /**
     * Used both to inflate the layout and to load the background drawable.
     */
    private Context context;
    private View.OnClickListener extraClickListener;
    private String copyText;
    private FrameLayout copyLayout;
    private FrameLayout cancelLayout;

    public CopyTextPopup(Context context) {
        this.context = context;
    }

    public void setExtraClickListener(View.OnClickListener extraClickListener) {
        this.extraClickListener = extraClickListener;
    }

    public void setCopyText(String copyText) {
        this.copyText = copyText;
    }

    @Override
    public int getWidth() {
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_background_white);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    /**
     * Inflated with a null parent, so the popup that hosts this view supplies the layout params
     * through getWidth and getHeight.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView() {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_copytext_popup_window,null);
        copyLayout = (FrameLayout) view.findViewById(R.id.rootfirst);
        cancelLayout = (FrameLayout) view.findViewById(R.id.rootsecond);
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instrumentation enter and exit calls bracket the handler body, so any new
                // click work belongs between them.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                AppUtil.copyToClipboard(copyText);
                // The extra listener runs after the copy, so the copied text is on the clipboard
                // before it runs, for example to dismiss the popup.
                if (extraClickListener != null)
                    extraClickListener.onClick(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Uses the listener set at the moment getView runs. A later setExtraClickListener does not
        // reach the cancel row until getView is called again.
        cancelLayout.setOnClickListener(extraClickListener);
        return view;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    @Override
    public int getLocationY() {
        return 0;
    }

    /**
     * Nothing is released here. The views are rebuilt on each getView call.
     */
    @Override
    public void release() {

    }
}
