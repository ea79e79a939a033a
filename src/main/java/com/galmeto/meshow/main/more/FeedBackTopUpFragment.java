/*
 * Gives two support actions: one button opens an app that can handle the feedback address URI with
 * ACTION_SENDTO, and the other opens Facebook through AppUtil.
 */
package com.galmeto.meshow.main.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.galmeto.future.R;
import com.galmeto.kkcommon.y.BaseFragment;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.AppUtil;

public class FeedBackTopUpFragment extends BaseFragment {
    @Override
    protected void initViews() {
        findView(R.id.kk_btn_cs).setOnClickListener(v->{
            // If no installed app handles ACTION_SENDTO for this URI, the exception is caught and
            // only its stack trace is printed, so the tap has no visible effect.
            try {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(ServerUrl.FEEDBACK_EMAIL_LINK.getUrl())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });

        findView(R.id.kk_btn_fb).setOnClickListener(v->{
            AppUtil.openFacebook(getContext());
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_fragment_feed_back_top_up;
    }
}
