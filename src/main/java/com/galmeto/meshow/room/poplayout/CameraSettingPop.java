/*
 * Supplies the content for a 108 dp popup with two rows, a camera status row and a switch row, and
 * each row passes its tap to a CameraSettingListener. The layout is inflated on the first getView
 * call and reused after that. updateStatus repaints both rows from one flag and can be called
 * before inflation, because every view field is null-checked. On every getView call, if preview is
 * disabled in PushConfig, the rows are forced into the false state no matter which flag the
 * constructor got. release only reports the dismissal to the listener.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.room.R;

public class CameraSettingPop implements PopupContent {

    private Context context;
    private LayoutInflater inflater;

    private View rootView, statusLayout, switchLayout;
    private ImageView statusIcon, switchIcon;
    private TextView statusLabel, switchLabel;
    private CameraSettingListener listener;
    /**
     * Flag for the first paint when getView inflates the rows; updateStatus takes its own argument
     * and never changes this field.
     */
    private boolean localPreview;

    public interface CameraSettingListener{
        void onStatusClick();
        void onSwitchClick();
        void onDismiss();
    }

    public CameraSettingPop(Context context, boolean localPreview, CameraSettingListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.localPreview = localPreview;
    }

    /**
     * true selects the _off status resources, a white switch label and an enabled switch row.
     * false selects the _on status resources, the 666666 grey label and a disabled switch row, so
     * onSwitchClick cannot fire. Each view is null-checked, so calling this before getView does
     * nothing.
     */
    public void updateStatus(boolean localPreview) {
        if (null != statusIcon) {
            statusIcon.setImageResource(localPreview ? R.drawable.one2one_camera_setting_staus_off : R.drawable.one2one_camera_setting_staus_on);
        }
        if (null != statusLabel) {
            statusLabel.setText(localPreview ? R.string.one2one_camera_setting_status_off_str : R.string.one2one_camera_setting_status_on_str);
        }
        if (null != switchIcon) {
            switchIcon.setImageResource(localPreview ? R.drawable.one2one_camera_setting_switch_enable : R.drawable.one2one_camera_setting_switch_disable);
        }
        // The label colour also needs context to resolve the colour resource.
        if (null != switchLabel && null != context) {
            switchLabel.setTextColor(context.getResources().getColor(localPreview ? R.color.kk_text_white : R.color.kk_666666));
        }
        if (null != switchLayout) {
            switchLayout.setEnabled(localPreview);
        }
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getHeight() {
        // Fixed height of 108 dp, converted to pixels for the current screen density.
        return AppUtil.dpToPx(108);
    }

    @Override
    public View getView() {
        // Inflation and listener wiring happen once; later calls return the same rootView with its
        // listeners already attached.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.kk_1v1_camera_setting_pop, null);
            statusLayout = rootView.findViewById(R.id.one2one_camera_setting_status_layout);
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onStatusClick();
                    }
                }
            });
            switchLayout = rootView.findViewById(R.id.one2one_camera_setting_switch_layout);
            switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onSwitchClick();
                    }
                }
            });

            statusIcon = (ImageView) rootView.findViewById(R.id.one2one_camera_setting_status_icon);
            switchIcon = (ImageView) rootView.findViewById(R.id.one2one_camera_setting_switch_icon);
            statusLabel = (TextView) rootView.findViewById(R.id.one2one_camera_setting_status_label);
            switchLabel = (TextView) rootView.findViewById(R.id.one2one_camera_setting_switch_label);
            // Paints the rows from the constructor flag now that the views exist.
            updateStatus(localPreview);
        }
        // This check runs on every call, not just the first, so a change to the preview setting
        // after inflation shows the next time the view is requested. It can only force false; it
        // never sets the rows back to true.
        if (!PushConfig.getInstance().isPreviewEnabled()) {
            updateStatus(false);
        }
        return rootView;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public void release() {
        // The views and the listener are not cleared here, only the dismissal is reported.
        if(listener!=null){
            listener.onDismiss();
        }
    }
}
