/*
 * Shows a fixed status dialog for an upload result. The constructor inflates the layout and wires
 * its views, and a caller then picks the failed or the successful state, which sets the icon,
 * message and button label. Both buttons only dismiss the dialog, whatever state is shown. show()
 * fixes the window width.
 */
package com.galmeto.meshow.main.skill.upload2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;

public class UploadStatusDialog extends AlertDialog {

    private ImageView closeButton;
    private TextView confirmButton;
    private ImageView statusImage;
    private TextView statusText;
    /**
     * Kept so the two state methods can resolve strings and load the icon after construction.
     */
    private Context context;

    public UploadStatusDialog(@NonNull Context context) {
        super(context);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.kk_dialog_upload_status,null);
        setView(view);
        // Back presses and outside taps are ignored, so the close and confirm buttons are the only
        // ways to leave.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.context = context;
        bindViews(view);
    }

    private void bindViews(View view) {
        closeButton = view.findViewById(R.id.kk_skill_upload_status_close);
        statusImage = view.findViewById(R.id.kk_skill_upload_status_image);
        statusText = view.findViewById(R.id.kk_skill_upload_status_text);
        confirmButton = view.findViewById(R.id.kk_skill_upload_status_confirm);

        closeButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(v -> dismiss());
    }

    public void showUploadFailed(){
        AvatarImageLoader.loadImageByResource(context, R.drawable.kk_upload_failed_icon, statusImage);
        statusText.setText(context.getString(R.string.kk_Upload_failed));
        confirmButton.setText(context.getString(R.string.kk_Try_again_));
    }

    public void showUploadSuccess(){
        AvatarImageLoader.loadImageByResource(context, R.drawable.kk_upload_successful_icon, statusImage);
        statusText.setText(context.getString(R.string.kk_Upload_successful_));
        confirmButton.setText(context.getString(com.galmeto.bangim.R.string.kk_i_know));
    }

    @Override
    public void show() {
        // The width is set after super.show(). getWindow() may return null, hence the check. The
        // height still follows the content.
        super.show();
        Window window = getWindow();
        if (window != null){
            window.setLayout(AppUtil.dpToPx(270), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
