package com.galmeto.kkcommon.room.pkrank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The PK rank screen: its title, its two rank pages under their tabs, and its question button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class PKRankActivityTest {

    @Test
    public void showsBothRankPagesAndOpensTheQuestionDialog() {
        PKRankActivity activity = Robolectric.buildActivity(PKRankActivity.class).setup().get();

        assertEquals(activity.getString(R.string.kk_pk_rank),
                ((TextView) activity.findViewById(R.id.kk_title_text)).getText().toString());
        assertEquals(activity.getString(R.string.kk_pk_rank_anchor),
                ((TextView) activity.findViewById(R.id.txt_task)).getText().toString());
        assertEquals(activity.getString(R.string.kk_pk_rank_rich),
                ((TextView) activity.findViewById(R.id.txt_sign_in)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.page);
        assertEquals(2, pager.getAdapter().getCount());

        // a tap on the second tab moves the pager to the supporters' page
        activity.findViewById(R.id.txt_sign_in).performClick();
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.right_bt).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PKRankQuestionDialog);
        assertTrue(dialog.isShowing());
    }
}
