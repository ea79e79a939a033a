/*
 * Builds and shows a dialog for finding a user by numeric id and inviting them to a PK, with an
 * entry that opens a friends list. createDialog inflates the layout, binds every view, loads the
 * stored search history into searchResults and wires the listeners; show creates the dialog when
 * needed and fetches the friend count each time. Pressing Enter with a numeric id runs searchUser,
 * which puts the found user at the front of searchResults, saves it through CommonSetting and
 * redraws up to three result rows. Row i of the layout always shows searchResults entry i, and
 * each invite button hands that entry's userId and nickname to the PkSearchListener.
 */
package com.galmeto.meshow.push.pk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.PKSearchInfoBean;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.bottombar.HappyPkManager;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

import java.util.ArrayList;

/**
 * Dialog with the Theme_KKDialog style; all of its content is built by SearchInviteBuilder.
 */
public class PkInviteDialog extends Dialog {

    public PkInviteDialog(Context context){
        super(context, R.style.Theme_KKDialog);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Holds every view reference and the dialog state, all set in createDialog, so the key
     * listener, refreshResultViews and the click handlers only work after createDialog has run;
     * show calls it when no dialog exists yet.
     */
    public static class SearchInviteBuilder{

        private Context context;
        private HappyPkManager.PkSearchListener inviteListener;
        private EditText searchEdit;
        private ImageView searchClearView;
        private ImageView avatarView;
        private TextView nameView;
        private Button inviteButton;
        private ImageView avatarView2;
        private TextView nameView2;
        private Button inviteButton2;
        private ImageView avatarView3;
        private TextView nameView3;
        private Button inviteButton3;
        private View resultLayout;
        private View inviteFriendsLayout;
        private TextView inviteFriendsCountView;
        private PkInviteDialog dialog;
        /**
         * List loaded from the stored history in createDialog; the rows and the invite buttons
         * both read it by index.
         */
        private ArrayList<PKSearchInfoBean> searchResults;

        private View inviteResultLayout;

        private View inviteResultLayout2;

        private View inviteResultLayout3;
        /**
         * Stays 0 until a friends-list request succeeds, so a tap on the friends entry before then
         * shows the no-friends toast.
         */
        private int friendsCount;

        public SearchInviteBuilder(Context context, Handler handler, HappyPkManager.PkSearchListener inviteListener){
            this.context = context;
            this.inviteListener = inviteListener;
        }

        // Moves the bean to the front of the history, which holds at most three entries
        private void addToHistory(final PKSearchInfoBean bean){
            // searchResults is only assigned in createDialog, so before that, or if the stored
            // history is null, a found user is neither shown nor saved.
            if(searchResults == null){
                return;
            }
            // contains and remove use PKSearchInfoBean's equals, so a repeated search moves the
            // old entry to the front only when the new bean compares equal to the stored one.
            if(searchResults.contains(bean)){
                searchResults.remove(bean);
                searchResults.add(0, bean);
                CommonSetting.getInstance().addPkSearchKeyword(bean);
            }else {
                // Full history drops its last entry: with [A, B, C] and a new D the list becomes
                // [D, A, B].
                if(searchResults.size() == 3){
                    searchResults.remove(2);
                    searchResults.add(0, bean);
                    CommonSetting.getInstance().addPkSearchKeyword(bean);
                }else {
                    searchResults.add(0, bean);
                    CommonSetting.getInstance().addPkSearchKeyword(bean);
                }
            }
        }

        /**
         * Asks for the current user's friends list with both trailing arguments set to 1; only the
         * reply's count field is used.
         */
        private void requestFriendsCount(){
            KkApiClient.getInstance().getFriendsList(CommonSetting.getInstance().getCurrentUserId(), 1, 1, new ResponseCallback<FriendsListBean>() {
                @Override
                public void onSuccess(FriendsListBean friendsListBean) {
                    // If the reply or the count view is null nothing changes, including
                    // friendsCount.
                    NullSafe.ifPresent(friendsListBean, (result) -> {
                        NullSafe.ifPresent(inviteFriendsCountView, view -> {
                            friendsCount = result.count;
                            view.setText(AppUtil.getFormattedString(com.galmeto.meshow.push.R.string.kk_pk_invite_friends_count, result.count));
                            view.setVisibility(View.VISIBLE);
                        });
                    });
                }

                @Override
                public void onError(long code, String msg) {

                }
            });
        }

        private ArrayList<PKSearchInfoBean> getHistory(){
             return CommonSetting.getInstance().getPkSearchHistory();
        }

        // Enter searches for the user id typed into the search box
        private View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter is handled; every other key and the key-up return
                // false, so the EditText still processes them as typing.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    String key = searchEdit.getText().toString().trim();
                    // Empty or non-numeric input falls through to return false with no toast; for
                    // example "10086" is searched as id 10086, while "abc" does nothing.
                    if(!TextUtils.isEmpty(key) && AppUtil.isNumeric(key)){
                        long userId = Long.valueOf(key);
                        // Searching one's own id shows a toast and never sends a request.
                        if(userId == LocalSettings.getInstance().getUserId()){
                            AppUtil.showToastMessage(context.getString(com.galmeto.meshow.push.R.string.kk_invite_tip_self));
                            return false;
                        }
                        searchUser(userId);
                        EventReporter.reportEvent("pk_search_page", "search_click");
                        // Returning true consumes the Enter so it is not also handled by the
                        // EditText.
                        return true;
                    }
                }
                return false;
            }
        };


        private void searchUser(long userId) {
            // Sent through RequestDispatcher with the tag "BaseKKRoom"; the callback runs the UI
            // updates below.
            RequestDispatcher.getInstance().submitByTag(new UserInfoRequest(context, userId, true, new Callback2<UserProfileParser>() {
                @Override
                public void onResult2(UserProfileParser result) throws Exception {
                    // On success the bean is filled from the profile exactly as mapped below, and
                    // addToHistory puts it at index 0, so the new user appears in the first row.
                    if(result.isSuccess()){
                        PKSearchInfoBean bean = new PKSearchInfoBean();
                        bean.avatar = result.profile.getOccupation();
                        bean.nickName = result.profile.getProvince();
                        bean.userId = result.profile.getSessionStart();
                        bean.gender = result.profile.getState();
                        addToHistory(bean);
                        resultLayout.setVisibility(View.VISIBLE);
                        refreshResultViews();
                    }else {
                        // On failure only a toast is shown; the history and the rows stay as they
                        // were.
                        AppUtil.showToastResId(com.galmeto.meshow.push.R.string.kk_invite_no_reslt_tip);
                    }
                }
            }),"BaseKKRoom");
        }

        private void refreshResultViews(){
            // Each row's visibility follows the list size, for example size 2 shows rows one and
            // two and hides row three; a size other than 0 to 3 leaves the rows' visibility
            // unchanged.
            int size = searchResults.size();
            if(size == 0){
                resultLayout.setVisibility(View.GONE);
            }else {
                resultLayout.setVisibility(View.VISIBLE);
                switch (size){
                    case 1:
                        inviteResultLayout.setVisibility(View.VISIBLE);
                        inviteResultLayout2.setVisibility(View.GONE);
                        inviteResultLayout3.setVisibility(View.GONE);
                        break;
                    case 2:
                        inviteResultLayout.setVisibility(View.VISIBLE);
                        inviteResultLayout2.setVisibility(View.VISIBLE);
                        inviteResultLayout3.setVisibility(View.GONE);
                        break;
                    case 3:
                        inviteResultLayout.setVisibility(View.VISIBLE);
                        inviteResultLayout2.setVisibility(View.VISIBLE);
                        inviteResultLayout3.setVisibility(View.VISIBLE);
                        break;
                }
                // Each row is filled only when its index exists and the entry is non-null; avatars
                // are loaded at 45dp with the entry's gender passed to the loader.
                if(searchResults.get(0) != null){
                    AvatarImageLoader.loadResizedAvatar(context, searchResults.get(0).gender, AppUtil.dpToPx(45), searchResults.get(0).avatar, avatarView);
                    nameView.setText(searchResults.get(0).nickName);
                }
                if(size >= 2 && searchResults.get(1) != null){
                    AvatarImageLoader.loadResizedAvatar(context, searchResults.get(1).gender, AppUtil.dpToPx(45), searchResults.get(1).avatar, avatarView2);
                    nameView2.setText(searchResults.get(1).nickName);
                }
                if(size >= 3 && searchResults.get(2) != null){
                    AvatarImageLoader.loadResizedAvatar(context, searchResults.get(2).gender, AppUtil.dpToPx(45), searchResults.get(2).avatar, avatarView3);
                    nameView3.setText(searchResults.get(2).nickName);
                }
            }
        }

        /**
         * Each call builds a new dialog and reloads the history from storage, replacing the
         * earlier views and list.
         */
        public PkInviteDialog.SearchInviteBuilder createDialog(){
            dialog = new PkInviteDialog(context);
            searchResults = getHistory();
            View layout = LayoutInflater.from(context).inflate(com.galmeto.meshow.push.R.layout.kk_push_room_happy_pk_invite_pop_layout, null);
            layout.setFocusable(true);
            resultLayout = layout.findViewById(com.galmeto.meshow.push.R.id.result_ly);
            inviteResultLayout = layout.findViewById(com.galmeto.meshow.push.R.id.invite_result_ly);
            inviteResultLayout2 = layout.findViewById(com.galmeto.meshow.push.R.id.invite_result_ly2);
            inviteResultLayout3 = layout.findViewById(com.galmeto.meshow.push.R.id.invite_result_ly3);
            avatarView = layout.findViewById(com.galmeto.meshow.push.R.id.avatar);
            nameView = layout.findViewById(com.galmeto.meshow.push.R.id.name);
            inviteButton = layout.findViewById(com.galmeto.meshow.push.R.id.invite_btn);
            avatarView2 = layout.findViewById(com.galmeto.meshow.push.R.id.avatar2);
            nameView2 = layout.findViewById(com.galmeto.meshow.push.R.id.name2);
            inviteButton2 = layout.findViewById(com.galmeto.meshow.push.R.id.invite_btn2);
            avatarView3 = layout.findViewById(com.galmeto.meshow.push.R.id.avatar3);
            nameView3 = layout.findViewById(com.galmeto.meshow.push.R.id.name3);
            inviteButton3 = layout.findViewById(com.galmeto.meshow.push.R.id.invite_btn3);
            inviteFriendsLayout = layout.findViewById(com.galmeto.meshow.push.R.id.invite_friends_rl);
            inviteFriendsCountView = layout.findViewById(com.galmeto.meshow.push.R.id.invite_friends_count_tv);

            // With friendsCount at 0, including before the count request returns, the tap only
            // shows a toast; otherwise the listener, if set, is told.
            inviteFriendsLayout.setOnClickListener((v) -> {
                if(friendsCount == 0){
                    AppUtil.showToastResId(com.galmeto.meshow.push.R.string.kk_pk_no_friend_to_invite);
                }else {
                    if(inviteListener != null){
                        inviteListener.onFriendsClick();
                    }
                }
            });
            // Hidden here and then re-evaluated by refreshResultViews at the end, which shows it
            // again when history is non-empty.
            resultLayout.setVisibility(View.GONE);

            searchEdit = layout.findViewById(com.galmeto.meshow.push.R.id.search_edit);
            // Only the no-suggestions flag is set, so the keyboard does not restrict input to
            // digits; the numeric check happens in keyListener.
            searchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            searchEdit.setOnKeyListener(keyListener);
            searchEdit.setOnClickListener((v) -> {
            });
            // Invites the user in row one when its userId is non-zero and a listener is set; a
            // RoomRank with that id and nickname is passed along and the invite is reported with
            // the id.
            inviteButton.setOnClickListener((view) -> {
                if(inviteButton.isEnabled() && searchResults.get(0).userId != 0 && inviteListener != null){
                    RoomRank roomRank = new RoomRank();
                    roomRank.setUserId(searchResults.get(0).userId);
                    roomRank.setNickName(searchResults.get(0).nickName);
                    inviteListener.onInvite(searchResults.get(0).userId, roomRank);
                    EventReporter.reportEventWithParams("pk_search_page", "invite","invite_id:", searchResults.get(0).userId + "");
                }
            });
            inviteButton2.setOnClickListener((view) -> {
                if(inviteButton.isEnabled() && searchResults.get(1).userId != 0 && inviteListener != null){
                    RoomRank roomRank = new RoomRank();
                    roomRank.setUserId(searchResults.get(1).userId);
                    roomRank.setNickName(searchResults.get(1).nickName);
                    inviteListener.onInvite(searchResults.get(1).userId, roomRank);
                    EventReporter.reportEventWithParams("pk_search_page", "invite","invite_id:", searchResults.get(1).userId + "");

                }
            });

            inviteButton3.setOnClickListener((view) -> {
                if(inviteButton.isEnabled() && searchResults.get(2).userId != 0 && inviteListener != null){
                    RoomRank roomRank = new RoomRank();
                    roomRank.setUserId(searchResults.get(2).userId);
                    roomRank.setNickName(searchResults.get(2).nickName);
                    inviteListener.onInvite(searchResults.get(2).userId, roomRank);
                    EventReporter.reportEventWithParams("pk_search_page", "invite","invite_id:", searchResults.get(2).userId + "");
                }
            });

            searchClearView = layout.findViewById(com.galmeto.meshow.push.R.id.search_clear);
            searchClearView.setOnClickListener((v) -> {
                // Clearing only empties the search box; the result rows stay as they are.
                searchEdit.setText("");
            });

            // In Android's Dialog, setCanceledOnTouchOutside(true) also switches cancelable back
            // on, so after these two calls in this order the dialog can be cancelled both by an
            // outside tap and by the back key.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            // Shows the stored history rows as soon as the dialog opens.
            refreshResultViews();
            return this;
        }

        /**
         * Does nothing before createDialog has run.
         */
        public void dismiss(){
            if(dialog != null){
                dialog.dismiss();
            }
        }

        public boolean isShowing(){
            return dialog != null && dialog.isShowing();
        }

        /**
         * Reuses an existing dialog, so its rows and search text keep their earlier state, then
         * refreshes the friend count on every show.
         */
        public PkInviteDialog.SearchInviteBuilder show(){
            if(dialog != null){
                dialog.show();
            }else {
                createDialog();
                dialog.show();
            }
            requestFriendsCount();
            return this;
        }

        // The listener is not used
        public PkInviteDialog.SearchInviteBuilder setOnDismissListener(final DialogInterface.OnDismissListener listener){
            return this;
        }
    }
}
