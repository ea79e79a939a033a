package com.galmeto.bangim.app.common.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.model.BlockTipMessage;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.FileMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of one chat for its list: messages on the sender's side, tips in the middle. It counts
 * the peer's messages not yet seen until markAllRead, and a failed message of the user's own
 * offers to be sent again. Subclasses load the group a chat belongs to.
 */
public abstract class BaseGroupPanel extends BaseAdapter {

    public interface OnResendListener {
        void onResend(ChatMessage msg);
    }

    protected final Context context;
    private final List<ChatMessage> messages = new ArrayList<>();
    private final Set<String> unreadKeys = new HashSet<>();
    private OnResendListener resendListener;
    private Runnable hideKeyboardListener;
    private Runnable pendingClearedListener;
    private boolean autoScrollEnabled;
    private ProgressDialog progress;

    public BaseGroupPanel(Context context) {
        this.context = context;
    }

    /** Loads the group that this chat belongs to. */
    protected abstract void loadGroupInfo();

    protected void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(context);
            progress.setCancelable(true);
        }
        progress.show();
    }

    protected void hideProgress() {
        if (progress != null && progress.isShowing()) progress.dismiss();
    }

    public List<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * Puts a page of history, oldest first, in front of the rows shown: history arrives page by
     * page, each older than what is shown, and the caller has left out the rows already shown.
     */
    public void setMessages(List<ChatMessage> list) {
        if (list != null) messages.addAll(0, list);
        notifyDataSetChanged();
    }

    /** A message of the peer counts as unseen until markAllRead. A null row is ignored. */
    public void addMessage(ChatMessage message) {
        if (message == null) return;
        messages.add(message);
        if (message.message != null && !message.isSelf()) unreadKeys.add(message.getKey());
        notifyDataSetChanged();
    }

    public void remove(ChatMessage message) {
        messages.remove(message);
        unreadKeys.remove(message.getKey());
    }

    public void clear() {
        messages.clear();
        unreadKeys.clear();
        notifyDataSetChanged();
    }

    public boolean hasUnread() {
        return !unreadKeys.isEmpty();
    }

    /** Counts every row seen; the pending listener hears it when some were not. */
    public void markAllRead() {
        if (unreadKeys.isEmpty()) return;
        unreadKeys.clear();
        if (pendingClearedListener != null) pendingClearedListener.run();
    }

    public void setOnResendListener(OnResendListener listener) {
        this.resendListener = listener;
    }

    public void setOnHideKeyboardListener(Runnable listener) {
        this.hideKeyboardListener = listener;
    }

    public void setOnPendingCleared(Runnable listener) {
        this.pendingClearedListener = listener;
    }

    /** Whether the list should follow new rows to the bottom. */
    public void setAutoScrollEnabled(boolean enabled) {
        this.autoScrollEnabled = enabled;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage message = getItem(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        if (message.isTip()) {
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            row.addView(tipText(message.getContent(), R.color.kk_im_tip_text));
            if (message instanceof BlockTipMessage) {
                BlockTipMessage.BlockTipListener listener = ((BlockTipMessage) message).getListener();
                TextView setting = tipText(context.getString(R.string.kk_im_setting), R.color.kk_im_tip_link);
                setting.setOnClickListener(v -> listener.onSettingClick());
                TextView block = tipText(context.getString(R.string.kk_im_block), R.color.kk_im_tip_link);
                block.setOnClickListener(v -> listener.onBlockClick());
                row.addView(setting);
                row.addView(block);
            }
            return row;
        }
        boolean self = message.isSelf();
        row.setGravity(self ? Gravity.END : Gravity.START);
        if (self && message.isSendFailed()) {
            ImageView failed = new ImageView(context);
            failed.setImageResource(R.drawable.kk_base_im_send_fail);
            failed.setContentDescription(context.getString(R.string.kk_im_detail_is_resend));
            failed.setOnClickListener(v -> {
                if (resendListener != null) resendListener.onResend(message);
            });
            row.addView(failed, new LinearLayout.LayoutParams(dp(20), dp(20)));
        }
        View bubble;
        if (message instanceof FileMessage) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxWidth(dp(160));
            image.setMaxHeight(dp(160));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            Bitmap bitmap = BitmapFactory.decodeFile(((FileMessage) message).getPath(), options);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageResource(R.drawable.kk_base_im_send_fail);
            }
            bubble = image;
        } else {
            TextView text = new TextView(context);
            text.setText(message.getContent());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setTextColor(context.getResources().getColor(self ? R.color.kk_im_bubble_self_text : R.color.kk_im_bubble_peer_text));
            text.setBackgroundColor(context.getResources().getColor(self ? R.color.kk_im_bubble_self : R.color.kk_im_bubble_peer));
            text.setPadding(pad, pad / 2, pad, pad / 2);
            text.setMaxWidth(dp(240));
            bubble = text;
        }
        bubble.setOnClickListener(v -> {
            if (hideKeyboardListener != null) hideKeyboardListener.run();
        });
        row.addView(bubble);
        return row;
    }

    private TextView tipText(CharSequence text, int colorRes) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setTextColor(context.getResources().getColor(colorRes));
        view.setPadding(dp(4), 0, dp(4), 0);
        return view;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
