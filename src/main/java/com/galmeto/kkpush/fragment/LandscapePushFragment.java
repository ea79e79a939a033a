/*
 * Wires eight buttons in its inflated layout to push and camera actions once the base fragment's
 * view setup has run: seven go to the room activity and one goes to the presenter. It answers
 * engine and room callbacks by showing a toast for flash, flip, background and foreground changes,
 * and leaves the other void callbacks empty. It supplies a RoomEventListener bound to itself as
 * the room message adapter. It reports 0 for room type and flag, a null region for every user, and
 * false from applyMirror.
 */
package com.galmeto.kkpush.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkpush.R;
import com.galmeto.kkpush.event.listener.RoomEventListener;
import com.galmeto.kkpush.room.BaseKKPushFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import io.agora.rtc.IRtcEngineEventHandler;

public class LandscapePushFragment extends BaseKKPushFragment {

    /**
     * Looks each button up in rootView, not in the view passed to onViewCreated. The layout from
     * getLayoutId must contain all eight ids, because findViewById returns null for a missing id
     * and calling setOnClickListener on that null would throw.
     */
    private void bindControls() {
        rootView.findViewById(R.id.start_push_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click handler brackets its action between the instrumentation enter and
                // exit calls, passing the clicked view and the anonymous listener itself.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Start, stop and restart go straight to the room activity, which is fetched on
                // each click rather than cached.
                getRoomActivity().startPush();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.stop_push_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getRoomActivity().stopPushing();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.restart_push_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getRoomActivity().restartPush();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.switch_cmera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getRoomActivity().switchCamera();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.switch_flash_on_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getRoomActivity().toggleFlash();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.switch_mic_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getRoomActivity().toggleMic();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.switch_flip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                getRoomActivity().toggleFlip();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rootView.findViewById(R.id.switch_hv_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Only this button goes to presenter instead of the room activity.
                presenter.switchOrientation();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Called last, once all eight listeners are set.
        notifyViewCreated();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout parameters and the returned
        // view is left for the fragment to attach.
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * A subclass that overrides this changes the layout that createContentView inflates; the
     * replacement must carry the same eight button ids.
     */
    protected int getLayoutId() {
        return R.layout.kk_push_hori_fragment;
    }

    @Override
    public void onFlipOff() {
        // Each toast is shown against the room activity, using the string resource for that state.
        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_push_filp_off);
    }

    /**
     * Going to the background is shown with the mic-off text, and returning to the foreground with
     * the mic-on text.
     */
    @Override
    public void onPushBackground() {
        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_push_mic_off);
    }

    @Override
    public void onPushForeground() {
        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_push_mic_on);
    }

    @Override
    public void onFlashOff() {
        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_push_camera_flash_off);
    }

    @Override
    public void onFlashOn() {
        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_push_camera_flash_on);
    }

    /**
     * Empty, like the other void callbacks here, so events routed to them have no effect in this
     * fragment.
     */
    @Override
    public void onRemoteStatus(String error, int what) {

    }

    @Override
    public MessageListener createRoomAdapter() {
        // Builds a new listener bound to this fragment on every call.
        return new RoomEventListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base setup runs before bindControls, which reads rootView and finishes with
        // notifyViewCreated.
        super.onViewCreated(view, savedInstanceState);
        bindControls();
    }

    @Override
    public void onFlipOn() {
        AppUtil.showToastByResId(getRoomActivity(), R.string.kk_push_filp_on);
    }

    @Override
    protected void onRoomRefresh() {

    }

    @Override
    protected void onRoomReady() {

    }

    @Override
    public void onDurationUpdate(long duration) {

    }

    @Override
    public void toggleMute() {

    }

    @Override
    public void onUserJoined(long k, int value) {

    }

    @Override
    public void onPreviewStateChanged(int previewState) {

    }

    @Override
    public void onAudioJoined() {

    }

    @Override
    public void onBitrateChanged(int rate) {

    }

    @Override
    public void onNearbyUserChanged(int uid, int nearby) {

    }

    @Override
    public void onPointerTap(float x, float y) {

    }

    @Override
    public void onSocketLost() {

    }

    @Override
    public void onVideoReady() {

    }

    @Override
    public void onPushAborted() {

    }

    @Override
    public int getRoomFlag() {
        // Always 0 here, as is getRoomType.
        return 0;
    }

    @Override
    public void onAudioLeft() {

    }

    @Override
    public void setMicEnabled(boolean enable) {

    }

    @Override
    public Region getRegion(long uin) {
        // Returns null for every uin, so callers get no region from this fragment.
        return null;
    }

    @Override
    public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {

    }

    public void onChannelStats(int userCount, boolean inChannel, long duration, int level) {

    }

    @Override
    public void onAudioStarted() {

    }

    @Override
    public void onMirrorChanged() {

    }

    @Override
    public void onRoomIntent(Intent data, boolean isCancel) {

    }

    @Override
    public void onPushTypeChanged(int status) {

    }

    @Override
    public void onRemoteVideoRemoved(long uid, SurfaceView surfaceView) {

    }

    @Override
    public void onRoomReset() {

    }

    @Override
    public void onNetStateShake() {

    }

    @Override
    public void onLinkApplied() {

    }

    @Override
    public void onRoomTypeChanged(int currentRoomType) {

    }

    @Override
    public void onLinkCanceled() {

    }

    @Override
    public void onLinkEnded() {

    }

    @Override
    public void onSwitchCamera() {

    }

    @Override
    public void onAutoStartPush() {

    }

    @Override
    public void onVideoLost() {

    }

    @Override
    public void onAudioStopped() {

    }

    @Override
    public void onSurfaceReady(long uid, SurfaceView surfaceView) {

    }

    @Override
    public boolean applyMirror(boolean mirror) {
        // Reports that no mirror was applied, whatever value mirror has.
        return false;
    }

    @Override
    public void onPopupShown() {

    }

    @Override
    public void onRoomClose() {

    }

    @Override
    public void onStopPush() {

    }

    @Override
    public int getRoomType() {
        return 0;
    }

    @Override
    public void onRoomStart() {

    }

    @Override
    public void onUserListUpdated() {

    }

    @Override
    public void onSocketReady() {

    }

    @Override
    public void onStreamReady() {

    }

    @Override
    public void onPushFailed() {

    }

    @Override
    public void onPushSuccess() {

    }

    @Override
    public void onRoomStop() {

    }

    @Override
    public void onError(int error) {

    }
}
