/*
 * Shows the user's poster photos in a grid and lets them add, set, delete or re-upload one.
 * Loading, setting and deleting go through the presenter. Its callbacks (onGetPosters,
 * onSetPosterSuccess, onDeletePosterSuccess, onRequestFailed) refresh the grid and set the
 * activity result. New photos come from a PhotoPicker built on first use and are queued with the
 * shared upload manager. The upload result comes back through the event manager into onMessage,
 * which closes the progress dialog and reloads the list on success. The fields isReupload,
 * reuploadPosterId and selectedPosterId carry state from a menu choice to the presenter callback
 * that follows it.
 */
package com.galmeto.meshow.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;
import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.upload.UploadTask;
import com.galmeto.kkcommon.ui.ActivityConfig;
import com.galmeto.bangim.common.util.LogUtil;
import com.galmeto.kkcommon.util.PhotoPicker;
import com.galmeto.kkcommon.util.StatUtil;
import com.galmeto.kkcommon.util.Util;
import com.galmeto.kkcommon.widget.ActionSheet;
import com.galmeto.kkcommon.widget.KKDialog;
import com.galmeto.kkcommon.widget.KKProgressDialog;
import com.galmeto.meshow.MeshowSetting;
import com.galmeto.meshow.room.struct.PosterInfo;
import com.galmeto.meshow.util.CustomGridView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig
@NBSInstrumented
public class PostersListActivity extends BaseMvpActivity<PostersListView, PostersListPresenter>
        implements EventManager.Listener, PostersListView {
    private final String TAG = PostersListActivity.class.getSimpleName();
    private CustomGridView gridView;
    private PostersAdapter adapter;
    private String eventKey;
    /**
     * Last list handed over by the presenter; null until the first onGetPosters. The same list
     * object is given to the adapter and changed in place by onSetPosterSuccess.
     */
    private ArrayList<PosterInfo> posters;
    private long reuploadPosterId;
    /**
     * Written by the set-poster menu just before the request, and read back by onSetPosterSuccess
     * to find which item to mark.
     */
    private long selectedPosterId;
    private KKProgressDialog progressDialog;
    private PhotoPicker photoPicker;
    /**
     * True from a re-upload choice until the next delete success or request failure; while true,
     * the delete-success toast is not shown.
     */
    private boolean isReupload = false;

    /**
     * Called from onCreate after setContentView, so the grid view can be found. Ends by asking the
     * presenter for the first list.
     */
    private void initViews() {
        initTitleBar(getString(R.string.kk_poster_me));
        // Registered before any upload can start, so upload results reach onMessage. The key is
        // released in onDestroy.
        eventKey = EventManager.getInstance().register(this);
        gridView = (CustomGridView) findViewById(R.id.posters_list);
        adapter = new PostersAdapter(this);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnAddClickListener(addClickListener);
        gridView.setAdapter(adapter);

        // The grid stays empty until the presenter answers through onGetPosters.
        loadPosters();
    }

    /**
     * The stat event is recorded before the guards, so blocked attempts are counted too. The
     * guards run in order (SD card, logged-in user, network), and the first that fails shows its
     * toast and returns without opening the picker.
     */
    private void pickPhoto() {
        statAction("poster_pop");
        if (!Util.hasSdcard()) {
            Util.showToast(R.string.kk_no_sdcard);
            return;
        }
        if (MeshowSetting.getInstance().getUser() == null) {
            Util.showToast(R.string.kk_login_not_yet);
            return;
        }
        if (Util.getNetworkType(this) == 0) {
            Util.showToast(R.string.kk_error_no_network);
            return;
        }
        // The picker is built once and reused for later picks; cropping is on, so a result carries
        // a cut path.
        if (photoPicker == null) {
            photoPicker = new PhotoPicker(this);
            photoPicker.setCrop(true);
            photoPicker.setCallback(new PhotoPicker.Callback() {
                @Override
                public void onFailed() {
                    Util.showToastText(Util.getString(com.galmeto.bangim.R.string.kk_upload_failed));
                }

                @Override
                public void onItemClick(int index) {
                    // Index 0 and 1 only record which source was chosen; any other index is
                    // ignored, and the picker itself handles opening the source.
                    switch (index) {
                        case 0:
                            statEvent("poster_action_sheet", "poster_pop_camrea");
                            break;
                        case 1:
                            statEvent("poster_action_sheet", "poster_pop_albums");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onResult(List<LocalMedia> medias) {
                    // Only the first picked item is used. Its cropped file is uploaded with 1, the
                    // value onUploadResult's log prints as the upload type and the only arg that
                    // triggers a reload there.
                    uploadPoster(medias.get(0).getCutPath(), 1);
                }
            });
        }
        photoPicker.show();
    }

    private void statAction(String actionName) {
        StatUtil.onEvent("my_poster_page", actionName);
    }

    /**
     * A null or empty path shows a file-not-found toast and queues nothing; otherwise the dialog
     * is shown first and the task is queued.
     */
    private void uploadPoster(String path, int uploadType) {
        if (TextUtils.isEmpty(path)) {
            Util.showToast(R.string.kk_error_file_not_found);
            return;
        }
        // The dialog is handed to the task and closed in onMessage when the upload result (type
        // 206) comes.
        showProgressDialog();
        final UploadTask task = new UploadTask(path, uploadType);
        task.setContext(this);
        task.setProgressDialog(progressDialog);
        com.galmeto.kkcommon.upload.UploadManager.getInstance().addTask(task);
    }

    /**
     * One dialog is created and reused for every upload. It is shown only if it is not already
     * showing and the activity is alive, so repeated calls do not stack dialogs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = Util.createProgressDialog(this, getResources().getString(com.galmeto.bangim.R.string.kk_uploading));
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            if (Util.isActivityAlive(this)) {
                progressDialog.show();
            }
        }
    }

    /**
     * An rc of 0 is the success path, but null data still counts as a failure. On success, only
     * arg 1 sets result 17, toasts, reloads the list and resets the picker; a success with any
     * other arg shows nothing.
     */
    private void onUploadResult(AppMessage msg) {
        long rc = msg.getRc();
        LogUtil.info(TAG, "uploadRc=" + rc);
        if (rc == 0L) {
            LogUtil.debug(TAG, "upload success->");
            com.galmeto.kkcommon.struct.UploadedPhoto result = (com.galmeto.kkcommon.struct.UploadedPhoto) msg.getData();
            if (result == null) {
                LogUtil.error(TAG, "no photo data");
                Util.showToast(R.string.kk_poster_upload_failed);
                return;
            }
            LogUtil.debug(TAG, "uploadtask.getUploadType()=" + msg.getArg());
            if (1 == msg.getArg()) {
                setResult(17);
                Util.showToast(R.string.kk_poster_upload_success);
                loadPosters();
                photoPicker.reset();
            }
        } else {
            Util.showToast(R.string.kk_poster_upload_failed);
        }
    }

    @Override
    public void onMessage(AppMessage msg) {
        // Only an upload result closes the upload dialog, whatever its code.
        if (msg.getType() == 206) {
            dismissDialog();
        }
        LogUtil.debug(TAG, "onMsg->" + msg.getType());
        if (msg.getRc() != 30001005L && msg.getRc() != 30001007L) {
            if (msg.getRc() == 20001006L && Util.isForeground(this)) {
                Util.showNetworkValidationDialog(this);
                return;
            }
            if (msg.getType() == 206) {
                onUploadResult(msg);
            }
            return;
        }
        if (!isFinishing()) {
            Util.showMessageDialog(this, getString(com.lxj.xpopup.R.string.app_name),
                    getString(com.galmeto.bangim.R.string.kk_error_http_invalid_token), false);
        }
    }

    /**
     * Does nothing if no upload has created the dialog yet or the activity is no longer alive.
     */
    private void dismissDialog() {
        if (progressDialog != null && Util.isActivityAlive(this)) {
            progressDialog.dismiss();
        }
    }

    /**
     * Each grid cell's tag holds its PosterInfo. State 2 offers set and delete, state 1 offers
     * only delete, and state 3 opens the error dialog. Any other state, such as the 4 written by
     * onSetPosterSuccess, ignores the click.
     */
    View.OnClickListener itemClickListener = v -> {
        final PosterInfo poster = (PosterInfo) v.getTag();
        switch (poster.state) {
            case 2:
                showSetPosterMenu(poster);
                break;
            case 1:
                showDeleteMenu(poster);
                break;
            case 3:
                // 上传异常
                showErrorDialog(poster);
                break;
        }
    };

    /**
     * Choosing delete clears isReupload, so the later delete success shows its toast.
     */
    private void showDeleteMenu(final PosterInfo poster) {
        final ActionSheet dialog = new ActionSheet(this);
        dialog.addColoredItem(com.galmeto.bangim.R.string.kk_delete, com.galmeto.bangim.R.color.kk_ff0000, v -> {
            dialog.dismiss();
            isReupload = false;
            showDeleteDialog(poster);
        });
        dialog.show();
    }

    private void showSetPosterMenu(final PosterInfo poster) {
        final ActionSheet dialog = new ActionSheet(this);
        dialog.addItem(R.string.kk_set_poster, v -> {
            // The id is stored in selectedPosterId before the request is sent, so
            // onSetPosterSuccess can find this poster.
            setPoster(selectedPosterId = poster.id);
            dialog.dismiss();
        });
        dialog.addColoredItem(com.galmeto.bangim.R.string.kk_delete, com.galmeto.bangim.R.color.kk_ff0000, v -> {
            dialog.dismiss();
            isReupload = false;
            showDeleteDialog(poster);
        });
        dialog.show();
    }

    private void showErrorDialog(final PosterInfo poster) {
        Util.showChoiceDialog(this, getString(R.string.kk_poster_error_title),
                poster.message, getString(R.string.kk_poster_reupload),
                (dialog, which) -> {
                    dialog.dismiss();
                    // isReupload is set before the delete request, so its success stays silent.
                    // The picker opens at once, without waiting for the delete to finish.
                    isReupload = true;
                    reuploadPosterId = poster.id;
                    mPresenter.deletePoster(reuploadPosterId);
                    pickPhoto();
                },
                getString(R.string.kk_poster_delete),
                (dialog, which) -> {
                    dialog.dismiss();
                    mPresenter.deletePoster(poster.id);
                }, false);
    }

    private void showDeleteDialog(final PosterInfo poster) {
        KKDialog.Builder builder = new KKDialog.Builder(this);
        builder.setMessage(R.string.kk_poster_delete_ensure);
        // The presenter is asked to delete only after the positive button; cancel just closes the
        // dialog.
        builder.setPositiveButton(R.string.kk_poster_sure,
                (dialog, which) -> mPresenter.deletePoster(poster.id));
        builder.setNegativeButton(R.string.kk_Cancel_,
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * The add cell opens the same picker flow as re-upload, but deletes nothing.
     */
    View.OnClickListener addClickListener = v -> pickPhoto();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PostersListActivity.class.getName());
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the grid.
        setContentView(R.layout.kk_posters);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        com.galmeto.kkcommon.activity.PageTracker.Record.currentPage = "my_poster_page";
        super.onBackPressed();
    }
    @Override
    public void onRequestFailed(final long rc) {
        setResult(18);
        Util.showToastText(com.galmeto.kkcommon.sns.ErrorCodes.getErrorMessage(rc));
        isReupload = false;
    }

    @Override
    public void onGetPosters(ArrayList<PosterInfo> list) {
        // The reference is kept so onSetPosterSuccess can change item states in this same list.
        posters = list;
        adapter.setData(posters);
    }

    @Override
    public void onSetPosterSuccess() {
        // Result 17 is set even when there is no list to update.
        setResult(17);
        PosterInfo poster = new PosterInfo();
        poster.id = selectedPosterId;
        if (posters == null) {
            return;
        }
        // The lookup uses indexOf with a probe that has only its id set, so a match depends on how
        // PosterInfo defines equals.
        int index = posters.indexOf(poster);
        if (index != -1) {
            // The first poster in state 4 goes back to 2, then the selected one becomes 4.
            // Example: states [4,2,1] with index 1 selected become [2,4,1]. If the poster is not
            // found, no state changes, but the adapter is still refreshed.
            for (int n = 0; n < posters.size(); n++) {
                if (posters.get(n).state == 4) {
                    posters.get(n).state = 2;
                    break;
                }
            }
            posters.get(index).state = 4;
        }
        adapter.setData(posters);
    }


    @Override
    public void onDeletePosterSuccess() {
        setResult(17);
        if (!isReupload) {
            Util.showToast(R.string.kk_poster_delete_success);
        }
        loadPosters();

        isReupload = false;
    }

    private void loadPosters() {
        mPresenter.getPosters();
    }


    private void statEvent(String page, String action) {
        StatUtil.onEvent(page, action);
    }

    private void setPoster(long id) {
        mPresenter.setPoster(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the picker so camera and album results reach its callback; they
        // are dropped if no picker was ever built.
        super.onActivityResult(requestCode, resultCode, data);
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        // Tracing hooks bracket each lifecycle call here. The page name is set again on resume,
        // matching onBackPressed.
        NBSAppInstrumentation.activityResumeBeginIns(PostersListActivity.class.getName());
        com.galmeto.kkcommon.activity.PageTracker.Record.currentPage = "my_poster_page";
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, ">>>onDestroy");
        // Releases the key taken in initViews; nulling it makes a repeated call do nothing.
        if (eventKey != null) {
            EventManager.getInstance().unregister(eventKey);
            eventKey = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PostersListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PostersListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PostersListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PostersListActivity.class.getName());
        super.onStop();
    }
}
