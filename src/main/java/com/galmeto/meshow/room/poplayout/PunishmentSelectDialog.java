/*
 * Builds and runs a dialog where the user picks one of up to three punishment items or lets the
 * choice be automatic, under a 20-second countdown. Builder holds all state: build inflates the
 * layout and wires the buttons, setItems loads the items and resets the selection, so build must
 * come first, and showDialog shows the dialog and starts the countdown on the supplied Handler.
 * The OK and auto buttons send a PunishmentMessage through the RoomController, auto with -1 and OK
 * with the chosen upload id, then dismiss; the countdown dismisses when it runs out. Dismissal
 * stops the countdown and clears the items.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.message.PunishmentMessage;
import com.galmeto.kkcommon.struct.UploadItem;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class PunishmentSelectDialog extends Dialog {
    public PunishmentSelectDialog(Context context) {
        super(context, R.style.Theme_KKGiftStarDialog);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public static class Builder {

        private List<UploadItem> items = new ArrayList<UploadItem>();
        private Context context;
        /**
         * Upload id of the chosen item, or 0 after resetSelection. Deselecting leaves the old
         * value but disables OK, so OK never sends it unselected.
         */
        private int selectedId;
        private Button item1Button;
        private Button item2Button;
        private Button item3Button;
        private Button okButton;
        private RoomController callback;
        private Handler handler;
        private PunishmentSelectDialog dialog;
        private Runnable countdownTask;
        private TextView tipText;
        /**
         * Seconds left; set to 20 by startCountdown and decremented once per tick.
         */
        private int countdown;
        private DialogInterface.OnDismissListener onDismissListener;
        public Builder(Context context, RoomController callback, Handler handler) {
            this.context = context;
            this.callback = callback;
            this.handler = handler;
        }

        /**
         * Fixes the window at 295 by 433 density units, centered; with density 2.0 that is 590 by
         * 866 pixels.
         */
        private void applyDialogLayout(Dialog dialog) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            float density = AppEnvironment.screenDensity;
            lp.width = (int) (295 * density);
            lp.height = (int) (433 * density);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        
        /**
         * Creates the tick Runnable once and reuses it, so removeCallbacks always finds the
         * pending tick. Each call removes a pending tick before posting, so a second showDialog
         * restarts at 20 instead of running two countdowns. Without a handler the text is set but
         * nothing ticks.
         */
        private Builder startCountdown(){
            if(countdownTask == null){
                countdownTask = new Runnable() {
                    
                    @Override
                    public void run() {
                        // Example: starting at 20, the first tick after 1 s shows 19; the tick
                        // that takes 1 to 0 dismisses, about 20 s after showing.
                        countdown--;
                        if(countdown > 0 && handler != null){
                            handler.removeCallbacks(countdownTask);
                            handler.postDelayed(countdownTask, 1000);
                            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, countdown));
                        } else {
                            dismissDialog();
                        }
                    }
                };
            }
            if(handler != null){
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
            }
            countdown = 20;
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, countdown));
            return this;
        }
        
        /**
         * Clears any choice and disables OK until an item is picked. Buttons beyond the item count
         * are disabled and keep their earlier text; for example, two items enable only item1 and
         * item2. The tip shows 20 but the countdown is not restarted here.
         */
        private void resetSelection(){
            selectedId = 0;
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, 20));
            okButton.setEnabled(false);
            item1Button.setSelected(false);
            item2Button.setSelected(false);
            item3Button.setSelected(false);
            item1Button.setEnabled(items.size() > 0);
            item2Button.setEnabled(items.size() > 1);
            item3Button.setEnabled(items.size() > 2);
            if(items.size() > 0)
                item1Button.setText(items.get(0).filePath);
            if(items.size() > 1)
                item2Button.setText(items.get(1).filePath);
            if(items.size() > 2)
                item3Button.setText(items.get(2).filePath);
                
        }
        
        /**
         * Each call creates a new dialog and view and replaces the stored button references. The
         * dialog is not cancelable, so back does not close it; it closes through OK, auto, the
         * countdown or dismissDialog.
         */
        public Builder build(){
            dialog = new PunishmentSelectDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.kk_room_pk_punishment_select_layout, null);
            view.setFocusable(true);
            item1Button = (Button) view.findViewById(R.id.punishment_item1);
            item2Button = (Button) view.findViewById(R.id.punishment_item2);
            item3Button = (Button) view.findViewById(R.id.punishment_item3);
            Button autoButton = (Button) view.findViewById(R.id.punishment_auto);
            okButton = (Button) view.findViewById(R.id.select_ok);
            tipText = (TextView) view.findViewById(R.id.select_tip_txt);
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, 20));
            // Clicking a selected item deselects it and disables OK; clicking another selects it
            // exclusively and records its upload id. The fixed index is reachable because
            // resetSelection disables buttons beyond items.size().
            item1Button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(item1Button.isSelected()){
                        item1Button.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedId = items.get(0).uploadId;
                        item1Button.setSelected(true);
                        item2Button.setSelected(false);
                        item3Button.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            item2Button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(item2Button.isSelected()){
                        item2Button.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedId = items.get(1).uploadId;
                        item2Button.setSelected(true);
                        item1Button.setSelected(false);
                        item3Button.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            item3Button.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(item3Button.isSelected()){
                        item3Button.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedId = items.get(2).uploadId;
                        item3Button.setSelected(true);
                        item2Button.setSelected(false);
                        item1Button.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            // Sends -1 as the choice and dismisses even without a callback.
            autoButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onMessage(PunishmentMessage.create(-1));
                        EventReporter.reportEventValue("live_room", "punish_choose", "-1");
                    }
                    dismissDialog();
                }
            });
            // OK is enabled only while an item is selected, so selectedId here is an upload id
            // from items.
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null){
                        callback.onMessage(PunishmentMessage.create(selectedId));
                        EventReporter.reportEventValue("live_room", "punish_choose", ""+selectedId);
                    }
                    dismissDialog();
                }
            });
            // Removes the pending tick so it cannot call dismissDialog again, and clears the
            // items, so a later show needs setItems again for the item buttons to have data.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(countdownTask != null && handler != null){
                        handler.removeCallbacks(countdownTask);
                    }
                    items.clear();
                    if(onDismissListener != null)
                        onDismissListener.onDismiss(Builder.this.dialog);
                }
            });
            dialog.setCancelable(false);
            dialog.setContentView(view);
            applyDialogLayout(dialog);

            return this;
        }
        
        /**
         * Does nothing before build.
         */
        public void dismissDialog(){
            if (dialog != null)
                dialog.dismiss();
        }

        public boolean isDialogShowing(){
            return dialog != null && dialog.isShowing();
        }

        /**
         * Copies into the Builder's own list, so the clear on dismiss leaves the caller's list
         * alone. build must have run, since resetSelection touches the buttons and tip text.
         */
        public Builder setItems(List<UploadItem> items){
            this.items.clear();
            if(items != null && !items.isEmpty()){
                this.items.addAll(items);
            }
            resetSelection();
            return this;
        }

        /**
         * Builds only when no dialog exists yet; each call restarts the countdown at 20.
         */
        public Builder showDialog(){
            if(dialog != null){
                dialog.show();
            } else {
                build();
                dialog.show();
            }
            startCountdown();
            return this;
        }
    }

}
