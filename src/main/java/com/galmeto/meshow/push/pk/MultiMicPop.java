/*
 * Shows a bottom panel of users waiting in PkSeasonDialog's seat queue, each with an up-mic
 * button, plus a free-mic switch. The adapter keeps no data of its own and reads the seat
 * manager's waiting list on every call. getView registers the panel as a queue listener on each
 * call, and release removes it. Queue and free-mic callbacks refresh the list and the switch.
 * Turning free mic on asks for confirmation, while turning it off sends at once.
 */
package com.galmeto.meshow.push.pk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.widgets.CircleDownloadImageView;
import com.galmeto.meshow.room.multimic.PkSeasonDialog;
import com.galmeto.meshow.room.multimic.SeatManager;

import java.util.List;

public class MultiMicPop implements PopupContent, SeatManager.SeatQueueListener {
    private Context context;
    private PkSeasonDialog host;
    private View popView;
    private ListView micListView;
    private SwitchCompat micSwitch;

    /**
     * Returns null without a host; the adapter treats that as an empty list.
     */
    private List<UserInfo> getMicList() {
        if(host != null) {
            return host.getSeatManager().getWaitingUsers();
        }
        return null;
    }

    /**
     * Count, items and rows are all read from getMicList each time, so notifyDataSetChanged shows
     * the queue as it is at that moment.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            List<UserInfo> micList = getMicList();
            return micList == null ? 0 : micList.size();
        }

        @Override
        public Object getItem(int position) {
            List<UserInfo> micList = getMicList();
            // The live list can shrink between calls, so an out-of-range position gives null.
            if (micList == null || position >= micList.size()) {
                return null;
            }
            return micList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MicItemHolder holder;
            // The row is inflated once, and its holder is kept in the view's tag for reuse.
            if (convertView == null) {
                holder = new MicItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_multi_mic_list_item, parent, false);
                holder.avatarView = convertView.findViewById(R.id.head_img);
                holder.nameText = convertView.findViewById(R.id.name_text);
                holder.micUpButton = convertView.findViewById(R.id.mic_up_btn);
                convertView.setTag(holder);
            } else {
                holder = (MicItemHolder) convertView.getTag();
            }
            List<UserInfo> micList = getMicList();
            // If the list has shrunk, the recycled row is returned without being rebound.
            if (micList == null || position >= micList.size()) {
                return convertView;
            }
            UserInfo userInfo = micList.get(position);
            if (userInfo == null) {
                return convertView;
            }
            // The click listener is set again on every bind, so a recycled button acts on the user
            // now in that row.
            holder.micUpButton.setOnClickListener(v -> {
                if (host != null) {
                    host.getAudienceState().sendSeatInvite(userInfo.getSessionStart(), 0);
                }
                EventReporter.report("push_mic_list_pop", "up_mic_click", "userId", String.valueOf(userInfo.getSessionStart()));
            });
            // The avatar is loaded at 44 dp, with getState() and getDistrict() passed as given.
            AvatarImageLoader.loadAvatar(
                    context, userInfo.getState(),
                    AppUtil.dpToPx(44.0F),
                    userInfo.getDistrict(),
                    holder.avatarView);
            // The name shown is getProvince() cut down by truncateText with a limit of 8.
            holder.nameText.setText(AppUtil.truncateText(userInfo.getProvince(), 8));

            return convertView;
        }

        class MicItemHolder {
            CircleDownloadImageView avatarView;
            TextView nameText;
            TextView micUpButton;
        }
    };

    public MultiMicPop(Context context, PkSeasonDialog host) {
        this.context = context;
        this.host = host;
        Handler handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int getHeight() {
        return AppUtil.dpToPxWithContext(context, 303.0F);
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getLocationY() {
        return 0;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public View getView() {
        // The layout, list and switch are built on the first call only.
        if (popView == null) {
            popView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_multi_push_mic_pop, null);
            micListView = popView.findViewById(R.id.multi_mic_list);
            micListView.setAdapter(adapter);
            micSwitch = popView.findViewById(R.id.multi_mic_swtich_btn);
            micSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onMicSwitchChanged(isChecked));
        }
        // Registers on every call with no check on host. release has to run to remove the listener
        // again.
        host.getSeatManager().addQueueListener(this);
        // setChecked fires the switch listener, but onMicSwitchChanged returns at once because the
        // value already matches isFreeMic, so no request is sent.
        updateSwitchState();

        // Redraws the list 100 ms later, through the list view's message queue.
        micListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 100);

        return popView;
    }

    private Dialog confirmDialog;

    private void applyMicSwitch(boolean isOn) {
        // Uses host without a null check.
        host.getAudienceState().sendFreeMicToggle(isOn);
    }

    private void onMicSwitchChanged(boolean isOn) {
        // Ignores changes that already match the seat manager's state, so setChecked from
        // updateSwitchState or a cancel never sends a request.
        if(host != null && isOn == host.getSeatManager().isFreeMic()) {
            return;
        }
        if (isOn) {
            // Confirm sends free mic on. Cancel sets the switch back to off, which calls
            // onMicSwitchChanged(false); that returns early because isFreeMic is still false. The
            // dialog is then dismissed.
            confirmDialog = AppUtil.showDialogWithTwoButtons(
                    context,
                    AppUtil.getResStringApp(R.string.kk_multi_switch_mic_title),
                    AppUtil.getResStringApp(R.string.kk_multi_switch_mic_content),
                    AppUtil.getResStringApp(R.string.kk_Confirm_),
                    (dialog, which) -> applyMicSwitch(isOn),
                    AppUtil.getResStringApp(R.string.kk_cancel),
                    (dialog, which) -> {
                        micSwitch.setChecked(!isOn);
                        confirmDialog.dismiss();
                    }, true
            );
        } else {
            // Turning free mic off is sent without confirmation.
            applyMicSwitch(isOn);
        }
    }


    public void updateSwitchState() {
        if (micSwitch == null || host == null) {
            return;
        }
        micSwitch.setChecked(host.getSeatManager().isFreeMic());
    }


    @Override
    public void release() {
        // Uses host without a null check.
        host.getSeatManager().removeQueueListener(this);
    }

    @Override
    public void onQueueUserAdded(UserInfo userInfo, int reason) {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQueueUserRemoved(long userId, int reason) {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFreeMicChanged(boolean isFreeMic, int outerRoomId) {
        updateSwitchState();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSeatUserKicked(long userId) {
    }
}
