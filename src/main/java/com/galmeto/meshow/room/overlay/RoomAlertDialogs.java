/*
 * Shows room dialogs and toasts from server messages, replacing the current dialog each time. Each
 * show method posts its work to mainHandler, dismisses the dialog held in the field, builds a new
 * one and stops it from closing on outside taps. The ban dialog offers a button that opens the
 * shop through whichever room fragment type the callback is. The alert dialog is shown only when
 * the event's user is the local user, and the notice path shows a toast instead of a dialog.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.sns.parser2.EmoticonEvent;
import com.galmeto.kkcommon.sns.parser2.MessageParser;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter.AbstractVertRoomFragment;
import com.galmeto.meshow.room.adapter.BaseMeshowHoriFragment;
import com.galmeto.meshow.room.chat.txt2html.HtmlConverter;
import com.galmeto.meshow.room.util.RoomTextUtil;

/**
 * Shows room dialogs and toasts built from incoming {@link MessageParser} content.
 */
public class RoomAlertDialogs extends BaseRoomView {

    /**
     * Most recent dialog shown here; each show method except the notice one replaces it, and
     * dismiss clears it.
     */
    private Dialog dialog;

    private Context context;

    public RoomAlertDialogs(BaseRoomFragment callback) {
        this.roomCallback = callback;
        // Dialogs are built on the fragment's room activity, read once at construction.
        this.context = callback.getRoomActivity();
    }

    /**
     * Room changes leave any open dialog as it is.
     */
    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {

    }

    private BaseRoomFragment roomCallback;

    /** Closes the dialog on screen, if any. */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showBanDialog(final MessageParser parser){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Message markup is converted to a CharSequence before it is shown.
                CharSequence message = HtmlConverter.convert(parser.getContent(), null, 11119017);
                // Whether the text mentions the private-chat string only decides whether an extra
                // event is reported below.
                boolean isPrivateMsg = !TextUtils.isEmpty(message) && message.toString().contains(ResourceUtil.getString(R.string.kk_private_chat));
                // The old dialog is dismissed here; the field itself is replaced a few lines
                // below.
                if (dialog != null){
                    dialog.dismiss();
                }
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        dialog1.dismiss();
                        // The shop opens only when the callback is one of the two fragment types;
                        // for any other type the button just closes the dialog.
                        if (roomCallback instanceof AbstractVertRoomFragment) {
                            ((AbstractVertRoomFragment) roomCallback).openShop(roomCallback.getRoomId(), 0);
                        } else if (roomCallback instanceof BaseMeshowHoriFragment) {
                            ((BaseMeshowHoriFragment) roomCallback).openShop(roomCallback.getRoomId(), 0);
                        }
                    }
                };
                String sure = ResourceUtil.getString(R.string.kk_know);
                String buy = ResourceUtil.getString(R.string.kk_room_force_exit_dialog_buy_vip);
                // The buy button gets the shop listener, and the acknowledge button gets no
                // listener.
                dialog = RoomTextUtil.showDialogWithTwoButtons(context, ResourceUtil.getAppName(), message.toString(), buy, listener, sure, null, true);
                // Only a returned dialog is made to ignore outside taps.
                NullSafe.ifPresent(dialog, t -> dialog.setCanceledOnTouchOutside(false));

                if (isPrivateMsg) {
                    EventReporter.reportEventWithContext(context, "8", "804");
                }
            }
        });
    }

    public void showAlertDialog(EmoticonEvent event) {
        // Events for any other user are dropped before posting, so only the local user sees this
        // alert.
        if (event.getUser().getUserId() != LocalSettings.getInstance().getUserId()) {
            return;
        }

        mainHandler.post(() -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = AppUtil.showNoticeDialog(context, event.getMessage());
            EventReporter.reportEvent("room_alert_page", "99");
            NullSafe.ifPresent(dialog, t -> dialog.setCanceledOnTouchOutside(false));
        });
    }

    public void showConfirmDialog(final MessageParser parser) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = AppUtil.showAlertMessage(context, parser.getContent());
                NullSafe.ifPresent(dialog, t -> dialog.setCanceledOnTouchOutside(false));
            }
        });
    }

    public void showNoticeDialog(final MessageParser parser) {

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String message = parser.getContent();
                // Empty content shows nothing, and this path never creates or dismisses a dialog.
                if(!TextUtils.isEmpty(message)) {
                    AppUtil.showToastMessage(message);
                }
            }
        });
    }
}
