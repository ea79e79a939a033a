/*
 * Manages the emoticon panel inside a room view. It inflates the panel layout once, builds an
 * EmoPanelManager for it, and forwards refresh, pause, resume, reload and tab calls to that
 * manager while it exists. Setup waits for the application to be ready, and happens either in the
 * constructor or in a delayed retry from onRoomChanged. loadEmoFiles queues a download for each
 * listed file not yet on disk and keeps the requests so destroy can cancel them. The callback
 * passed in is handed to the manager and is told when the saved emoticon list is empty.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.SessionInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmoticonLayoutHolder extends BaseRoomView {

    private View rootView;
    private BottomResultCallback listener;
    private Context context;
    private LinearLayout emoLayout;

    public EmoticonLayoutHolder(Context context, View rootView, BottomResultCallback listener) {
        this.context = context;
        // The list is created before the null check, so loadEmoFiles and destroy still work when
        // the root view was null.
        emoItems = new ArrayList<>();

        // With a null root nothing else is set up, so listener and emoManager stay null.
        if (rootView == null) {
            return;
        }

        this.rootView = rootView;
        this.listener = listener;
        // When the application is not ready yet, the layout and manager are built later by the
        // delayed task in onRoomChanged.
        if (KKCommonApplication.getInstance().isReady()) {
            initEmoLayout();
        }
    }

    private void initEmoLayout() {
        if (rootView == null) {
            return;
        }
        ViewStub emoStub = (ViewStub) rootView.findViewById(R.id.stub_emo_layout);
        if (emoStub != null) { //non-null indicates this has not been inflated
            View emoInflatedView = emoStub.inflate();
            emoLayout = (LinearLayout) emoInflatedView.findViewById(R.id.muc_emo_layout);
        } else {
            emoLayout = (LinearLayout) rootView.findViewById(R.id.muc_emo_layout);
        }

        // The manager null check stops a repeated init from replacing a manager that was already
        // built.
        if (emoLayout != null && emoManager == null) {
            emoManager = new EmoPanelManager(context, emoLayout);
            emoManager.setCallback(listener);
        }
    }

    private List<DownloadRequest> emoItems;
    private EmoPanelManager emoManager;

    private DownloadRequest currentEmo;

    private void addEmoItem(String url, String fileName) {
        // currentEmo holds only the most recent request; every request also stays in emoItems for
        // cancelling.
        currentEmo = new DownloadRequest(url, fileName);
        DownloadManager.getInstance().addTask(currentEmo);
        emoItems.add(currentEmo);
    }

    private Handler handler = new Handler();

    private void refreshEmo() {
        // This fires on a null or empty list, and the manager refresh below runs in either case.
        if (CommonSetting.getInstance().getEmoList() == null || CommonSetting.getInstance().getEmoList().size() == 0) {
            if (listener != null) {
                listener.onEmoListEmpty();
            }
        }

        if (emoManager != null) {
            emoManager.refresh();
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        if (KKCommonApplication.getInstance().isReady()) {
            refreshEmo();
        } else {
            // This retries once after 1000 ms without checking readiness again. Every room change
            // made while not ready posts another init, and an init builds an EmoPanelManager only
            // when none exists yet and the layout is found.
            handler.postDelayed(() -> {
                initEmoLayout();
                refreshEmo();
            }, 1000);
        }
    }

    @Override
    public void destroy() {
        // Cancels every queued download.
        NullSafe.ifPresent(emoItems, items -> {
            for (DownloadRequest item : emoItems) {
                DownloadManager.getInstance().cancelTask(item);
            }
        });
        NullSafe.ifPresent(emoManager, e -> emoManager.release());
        // Removing the handler's callbacks stops a pending delayed init and refresh from running
        // after destroy.
        NullSafe.ifPresent(handler, e -> handler.removeCallbacksAndMessages(null));
    }

    public void loadEmoFiles(ArrayList<SessionInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) != null) {
                // The download url is read from getCity and the target path from getSignature. A
                // path that already exists is skipped, so a repeated call queues only the files
                // still missing.
                String url = data.get(i).getCity();
                String fileName = data.get(i).getSignature();
                File file = new File(fileName);
                if (!file.exists()) {
                    addEmoItem(url, fileName);  //下载表情
                }
            }
        }
    }

    public void pauseEmo() {
        if (emoManager != null) {
            emoManager.pause();
        }
    }

    public void resumeEmo() {
        if (emoManager != null) {
            emoManager.resume();
        }
    }

    @Override
    public void onKeyboardShown(int status) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK, including a cancel, leaves the panel unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only request codes 1, 2 and 4 reload the panel; all other codes are ignored.
        if ((requestCode == 1 || requestCode == 2 || requestCode == 4) && emoManager != null) {
            emoManager.reload();
        }
    }

    public void refreshEmoOnMain() {
        // The refresh goes through runOnMainThread, so it runs at once on the UI thread or is
        // posted there from any other thread.
        NullSafe.ifPresent(emoManager, m -> runOnMainThread(() -> emoManager.refresh()));
    }

    public void submitEmo() {
        if (emoManager != null) {
            emoManager.reload();
        }
    }

    public void setEmoTab(int tab) {
        if (emoManager != null) {
            emoManager.selectTab(tab);
        }
    }
}
