/*
 * Fills a room header with the host's avatar, a shortened name, an online count and a follow
 * button, and forwards taps on those views to a RoomPanelCallback. bindViews must run before any
 * setter, since the setters use the found views without null checks. The follow button is hidden
 * when a login token exists and the host is either followed or is the logged-in user, and shown
 * otherwise.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomPanelCallback;

public class BaseRoomInfoView implements RoomInfoView {
    /**
     * Public so subclasses such as LuckyShovelInfoView can change their text, visibility and
     * listeners after the base setup.
     */
    public TextView nameView;
    public TextView onlineInfoView;
    public CommonAvatarView avatarView;
    public View followView;


    @Override
    public void setOnlineNum(int number) {
        // The count is passed as text into the kk_onlive_num format string; for example, 1234 is
        // inserted as "1234".
        onlineInfoView.setText(ResourceUtil.getString(R.string.kk_onlive_num, String.valueOf(number)));
    }

    @Override
    public void setRoomInfo(LiveRoomInfo roomInfo) {
        // A null room leaves every view as it was.
        if (roomInfo == null) {
            return;
        }
        avatarView.setAvatarWithWide(roomInfo.getSex(), AppUtil.dpToPx(32), roomInfo.getPortraitUrl());
        avatarView.setAvatarBg(roomInfo.getSex(), roomInfo.getAvatarBgType(), roomInfo.getAvatarBg());
        String name = roomInfo.getNickName();

        // The nickname goes through AppUtil.truncateText with a limit of 5 before display.
        name = AppUtil.truncateText(name,5);
        nameView.setText(name);
        // Without a token the button always shows, even for a followed host. With a token it hides
        // for followed hosts and for the viewer's own room.
        if (!TextUtils.isEmpty(LocalSettings.getInstance().getToken())
                && (LocalSettings.getInstance().isFollowed(roomInfo.getUserId())
                || LocalSettings.getInstance().getUserId() == roomInfo.getUserId())) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFollow() {
        // Reports an event carrying AppEnvironment.currentRoomId as text before hiding; showFollow
        // sends no matching report.
        EventReporter.reportWithParam("300", "30006","roomId",""+AppEnvironment.currentRoomId);
        followView.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(Context context, View rootView, final RoomPanelCallback listener) {
        // The casts assume these ids exist with these view types. A missing id gives a null view,
        // and setting its listener below throws.
        nameView = (TextView) rootView.findViewById(R.id.name);
        onlineInfoView = (TextView) rootView.findViewById(R.id.online_info);
        avatarView = (CommonAvatarView) rootView.findViewById(R.id.avatar);
        followView = rootView.findViewById(R.id.follow);
        // Name taps go to onTitleClick, avatar and online taps to onAvatarClick, and follow taps to onFollowClick.
        nameView.setOnClickListener(v -> listener.onTitleClick());
        avatarView.setOnClickListener(v -> listener.onAvatarClick());
        onlineInfoView.setOnClickListener(v -> listener.onAvatarClick());
        followView.setOnClickListener(v -> listener.onFollowClick());
    }

    @Override
    public void showFollow() {
        followView.setVisibility(View.VISIBLE);
    }

}
