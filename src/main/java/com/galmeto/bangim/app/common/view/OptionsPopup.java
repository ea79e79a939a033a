/*
 * Builds the settings menu of a one-to-one chat with the peer named by identify, and turns each
 * row's tap into an action: open the peer, shield or unshield the peer, clear the conversation, or
 * report. Subclasses supply the layout, the delete row's id, the animation style and the peer's
 * profile. Each action calls the matching method on whichever of the three optional listeners are
 * set, then calls close. Close only calls the listeners, so the owner of the popup must hide it.
 */
package com.galmeto.bangim.app.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.bangim.logic.manager.ShieldManager;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.widget.DialogKit;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

/**
 * The settings menu of a one-to-one chat: open the peer's room, block or unblock the peer, clear
 * the chat's messages, report the peer, or close. Subclasses give the layout, its delete row, the
 * animation and the peer's profile. Each action is told to every listener that is set.
 */
public abstract class OptionsPopup implements PopupContent {

    /** Told when the chat list must show a change. */
    public interface OptionsListener {
        /**
         * Called by close after every completed action, after the other two listeners.
         */
        void onClose();

        /**
         * Receives the opposite of the new shield state, so it is true right after the peer is
         * unblocked.
         */
        void onBlackChanged(boolean isUnBlackUser);

        void onAttentionChanged(boolean isUnAttentionUser);
    }

    /** The chat list's handling of the menu's actions. */
    public interface ActionListener {
        /**
         * The first call that close makes.
         */
        void onCloseClick();

        /**
         * Receives the new shield state, so it is true right after the peer is blocked.
         */
        void onBlackChanged(boolean blackStatus);

        /**
         * Called only after the user confirms clearing the messages.
         */
        void onSettingHidden();

        void onReport(RoomRank user);

        void onOpenRoom(Context context, RoomRank user);
    }

    /** The chat screen's handling of the menu's actions. */
    public interface MenuCallback {
        void onClearMessages();

        /**
         * Receives the new shield state, the same flag that ActionListener.onBlackChanged gets.
         */
        void onShowNameCard(boolean show);

        void onOpenUser(Context context, RoomRank user);

        void onDismiss();

        void onReport(RoomRank user);
    }

    protected final Context context;
    /**
     * The peer's IM identifier, used as the shield key and as the C2C conversation peer when
     * clearing.
     */
    protected final String identify;
    private boolean allowSend;
    private boolean fromOtherPage;
    private OptionsListener optionsListener;
    private ActionListener actionListener;
    private MenuCallback menuCallback;
    /**
     * Built by the first getView call and reused after that.
     */
    private View view;

    public OptionsPopup(Context context, String identify) {
        this.context = context;
        this.identify = identify;
    }

    public abstract int getStyle();

    /** The peer's profile; null while it is not loaded. */
    public abstract RoomRank getUserInfo();

    public abstract int getDeleteId();

    public abstract int getLayoutId();

    public void setAllowSend(boolean allowSend) {
        this.allowSend = allowSend;
    }

    public void setFromOtherPage(boolean fromOtherPage) {
        this.fromOtherPage = fromOtherPage;
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMenuCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
    }

    @Override
    public int getAnimationStyle() {
        return getStyle();
    }

    @Override
    public View getView() {
        // The labels below are chosen only when the view is built, so they show fromOtherPage and
        // the shield state as they were at the first call; fromOtherPage must be set before that
        // call.
        if (view != null) return view;
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        TextView open = view.findViewById(R.id.kk_im_setting_open);
        // From a name card the chat was opened over the peer's page, so the row goes back there.
        open.setText(fromOtherPage ? R.string.kk_im_setting_back_to_user : R.string.kk_im_setting_open_room);
        open.setOnClickListener(v -> openUser());
        TextView block = view.findViewById(R.id.kk_im_setting_block);
        // The label names what a tap will do: unblock when the peer is already shielded.
        block.setText(ShieldManager.getInstance().isShielded(identify) ? R.string.kk_im_setting_unblock : R.string.kk_im_block);
        block.setOnClickListener(v -> toggleBlock());
        // This is the only row whose id comes from the subclass.
        view.findViewById(getDeleteId()).setOnClickListener(v -> confirmClear());
        view.findViewById(R.id.kk_im_setting_report).setOnClickListener(v -> report());
        view.findViewById(R.id.kk_im_setting_cancel).setOnClickListener(v -> close());
        return view;
    }

    private void openUser() {
        RoomRank user = getUserInfo();
        // With no profile loaded, the tap does nothing and the menu stays open, because close is
        // not reached.
        if (user == null) return;
        if (actionListener != null) actionListener.onOpenRoom(context, user);
        if (menuCallback != null) menuCallback.onOpenUser(context, user);
        close();
    }

    private void toggleBlock() {
        // blocked is the state after the toggle: a shielded peer gives false and is unshielded,
        // and an unshielded peer gives true and is shielded.
        boolean blocked = !ShieldManager.getInstance().isShielded(identify);
        if (blocked) {
            ShieldManager.getInstance().shield(identify, null);
        } else {
            ShieldManager.getInstance().unshield(identify, null);
        }
        if (actionListener != null) actionListener.onBlackChanged(blocked);
        if (menuCallback != null) menuCallback.onShowNameCard(blocked);
        // This listener gets the opposite flag, so unblocking a peer passes true here.
        if (optionsListener != null) optionsListener.onBlackChanged(!blocked);
        close();
    }

    private void confirmClear() {
        DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
        builder.setMessage(context.getString(R.string.kk_im_setting_clear_sure));
        // Cancel only dismisses the dialog; the menu stays open.
        builder.setNegativeButton(R.string.kk_Cancel_, (dialog, which) -> {
        });
        builder.setPositiveButton(R.string.kk_ok, (dialog, which) -> {
            // Removes the C2C conversation with the peer along with its locally stored messages,
            // then notifies the listeners and closes.
            TIMManager.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.C2C, identify);
            if (actionListener != null) actionListener.onSettingHidden();
            if (menuCallback != null) menuCallback.onClearMessages();
            close();
        });
        builder.create().show();
    }

    private void report() {
        RoomRank user = getUserInfo();
        // Like openUser, this is ignored until a profile is loaded.
        if (user == null) return;
        if (actionListener != null) actionListener.onReport(user);
        if (menuCallback != null) menuCallback.onReport(user);
        close();
    }

    /**
     * Notifies in a fixed order: onCloseClick, then onDismiss, then onClose.
     */
    private void close() {
        if (actionListener != null) actionListener.onCloseClick();
        if (menuCallback != null) menuCallback.onDismiss();
        if (optionsListener != null) optionsListener.onClose();
    }
}
