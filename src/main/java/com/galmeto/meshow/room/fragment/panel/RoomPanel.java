/*
 * Opens a bottom-anchored chat dialog over the room, built once from a layout and reused on every
 * later open. showInput and atUser set the target user and the opening text. send wraps the text
 * in a socket chat message for the RoomController and closes the dialog.
 */
package com.galmeto.meshow.room.fragment.panel;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.socket.SocketMessageFormer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.fragment.widget.overlay.InputHost;
import com.galmeto.meshow.room.overlay.PkPropsController;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;

/**
 * The bottom panel of a landscape room: the gift panel, and the chat input that opens over the
 * room (showInput, or atUser to address a user) and sends the line to the room's socket.
 */
public class RoomPanel extends RoomGiftPopup implements InputHost {

    private final Context panelContext;
    private final RoomController roomSender;
    private Dialog inputDialog;
    private EditText inputEdit;
    /**
     * The user that send addresses; -1 is a line to the whole room. It keeps its value until the
     * next showInput or atUser.
     */
    private long toUserId = -1;

    public RoomPanel(Context context, View rootView, PkPropsController callback, PopupLayer popupManager, Dialog dialog,
                     long roomId, int roomType, RoomController roomSender) {
        super(context, rootView, callback, popupManager, dialog, roomId, roomType, roomSender);
        this.panelContext = context;
        this.roomSender = roomSender;
    }

    /** Opens the chat input for a line to the whole room. */
    public void showInput() {
        toUserId = -1;
        openInput("");
    }

    /** Opens the chat input addressed to a user, the text starting with "@nickname ". */
    public void atUser(long userId, String nickname, String familyName) {
        toUserId = userId;
        openInput("@" + nickname + " ");
    }

    @Override
    public void hideSoftInput() {
        // Before the first open there is no field, so there is no keyboard to hide.
        if (inputEdit != null) {
            AppUtil.hideSoftInput(panelContext, inputEdit);
        }
    }

    private void openInput(String text) {
        // The dialog and inputEdit are made together on the first open. send and hideSoftInput
        // rely on that, since send is only reached from this dialog's button.
        if (inputDialog == null) {
            View content = LayoutInflater.from(panelContext).inflate(R.layout.kk_room_hori_input, null);
            inputEdit = (EditText) content.findViewById(R.id.kk_hori_input_edit);
            content.findViewById(R.id.kk_hori_input_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });
            inputDialog = new Dialog(panelContext);
            inputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            inputDialog.setContentView(content);
            Window window = inputDialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
            }
        }
        inputEdit.setText(text);
        // The caret goes after the opening text, e.g. "@Ann " has length 5, so it sits at 5, ready
        // for the message.
        inputEdit.setSelection(text.length());
        inputDialog.show();
        inputEdit.requestFocus();
        AppUtil.showSoftInput(panelContext);
    }

    private void send() {
        String content = inputEdit.getText().toString();
        // A blank or whitespace-only line returns here and leaves the dialog open.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        if (roomSender != null) {
            // The untrimmed text is sent, with toUserId as the addressee. Without a RoomController
            // nothing is sent, but the input still clears and closes.
            roomSender.onMessage(SocketMessageFormer.formatChat(0, toUserId, content, 0, 0));
        }
        inputEdit.setText("");
        // The keyboard is hidden while the field is still in the dialog, before the dialog is
        // dismissed.
        hideSoftInput();
        inputDialog.dismiss();
    }
}
