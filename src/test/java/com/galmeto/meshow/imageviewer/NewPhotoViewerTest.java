package com.galmeto.meshow.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.future.R;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.main.freshdesk.FeedbackDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The photo viewer as a feedback's attachments open it: the feedback details (opened from the
 * feedback records with the record as JSON, as FeedbackRecordFragment opens them) show the
 * attached pictures, and a tap on one opens the viewer on it, with the picture to save.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPhotoViewerTest {

    /** A feedback record with two attachments, and the one at the position tapped: what it opens. */
    private static Intent attachmentTapped(int position) {
        Intent record = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailsActivity.class)
                .putExtra("data", "{\"feedbackId\":5,\"type\":1,\"createTime\":1700000000000,\"description\":\"Crash\","
                        + "\"attachments\":\"[\\\"/fb/1.jpg\\\",\\\"/fb/2.jpg\\\"]\"}");
        FeedbackDetailsActivity details = Robolectric.buildActivity(FeedbackDetailsActivity.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView attachments = details.findViewById(R.id.kk_feedback_details_head_rv);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) attachments.getAdapter();
        assertEquals(2, adapter.getData().size());
        adapter.getOnItemClickListener().onItemClick(adapter, attachments, position);
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void aFeedbacksAttachmentOpensTheViewerOnIt() {
        Intent opened = attachmentTapped(1);
        assertEquals(NewPhotoViewer.class.getName(), opened.getComponent().getClassName());

        NewPhotoViewer viewer = Robolectric.buildActivity(NewPhotoViewer.class, opened).setup().get();
        ViewPager pager = viewer.findViewById(R.id.photoview_scroll);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.save_photo).getVisibility());
    }

    /** The phone turned while the viewer shows a feedback's pictures: the viewer comes back with them. */
    @Test
    public void theViewerKeepsItsPicturesWhenTheScreenTurns() {
        MeshowApp app = (MeshowApp) RuntimeEnvironment.getApplication();
        // the set-up that the splash runs once permissions are granted: the app's modules
        app.initialize(app);
        try {
            Intent opened = attachmentTapped(0);

            ActivityController<NewPhotoViewer> viewer = Robolectric.buildActivity(NewPhotoViewer.class, opened).setup();
            shadowOf(Looper.getMainLooper()).idle();
            viewer.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("the turned viewer closed", viewer.get().isFinishing());
            ViewPager pager = viewer.get().findViewById(R.id.photoview_scroll);
            assertEquals(2, pager.getAdapter().getCount());
        } finally {
            // The app's own shutdown stops what its set-up started.
            app.onAppExit();
        }
    }
}
