/*
 * Builds and drives a non-cancelable dialog that shows an incoming PK invitation with the
 * inviter's avatar and name, an accept button and a refuse button that counts down. Builder.build
 * inflates the layout and wires the buttons. setInviteInfo and the countdown methods write into
 * those views, so they must run after build; show calls build if it has not run yet. Countdown
 * ticks run once per second on the supplied Handler and call onRefuse when time runs out.
 * Accepting, refusing and dismissing all stop the countdown first, and the button clicks only
 * report to the InviteCallback, leaving it to the caller to close the dialog.
 */
package com.galmeto.meshow.push.pk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.meshow.push.bottombar.HappyPkManager;
import com.galmeto.meshow.push.R;

public class PkAcceptDialog extends Dialog {

	public PkAcceptDialog(Context context) {
		super(context, com.galmeto.meshow.room.R.style.Theme_KKDialog);
	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		super.setCanceledOnTouchOutside(cancel);
	}

	public static class Builder {
		private TextView acceptView, refuseView, contentView, nameView;
		private ImageView avatarView;
		/**
		 * Seconds shown on the refuse button; each tick decrements it before deciding whether to
		 * post again.
		 */
		private int remainingSeconds;
		/**
		 * Created lazily by either start method and cleared by cancelCountdown, so a later start
		 * builds a fresh task.
		 */
		private Runnable countdownTask;
		private Handler handler;
		private Context context;
		private PkAcceptDialog dialog;
		private DialogInterface.OnDismissListener dismissListener;
		private HappyPkManager.InviteCallback callback;
		private boolean isThreePk = false;

		public Builder(Context context, Handler handler, HappyPkManager.InviteCallback callback) {
			this.context = context;
			this.handler = handler;
			this.callback = callback;
		}

		public Builder build() {
			dialog = new PkAcceptDialog(context);
			View view = LayoutInflater.from(context).inflate(R.layout.kk_push_room_happy_pk_accept_pop_layout, null);
			view.setFocusable(true);
			avatarView = view.findViewById(R.id.head);
			nameView = view.findViewById(R.id.name);
			contentView = view.findViewById(R.id.content);
			acceptView = view.findViewById(R.id.accept);

			refuseView = view.findViewById(R.id.refuse);
			// Seeds the label with 59, the same value startCountdown begins from.
			refuseView.setText(context.getString(R.string.kk_happy_pk_btn_refuse_2, "59"));

			// 设置按钮点击事件
			acceptView.setOnClickListener(v -> {
				cancelCountdown();
				if (callback != null) {
					callback.onAccept(isThreePk);
				}
			});
			refuseView.setOnClickListener(v -> {
				cancelCountdown();
				if (callback != null) {
					callback.onRefuse(isThreePk);
				}
			});

			// Dismissing by any route stops pending ticks, so no timed-out onRefuse fires after
			// the dialog is gone; the outer listener receives this PkAcceptDialog, not the lambda
			// argument.
			dialog.setOnDismissListener((dialog1) -> {
				cancelCountdown();
				if (dismissListener != null) {
					dismissListener.onDismiss(dialog);
				}
			});

			dialog.setCancelable(false);
			dialog.setContentView(view);

			return this;
		}

		public void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		public boolean isShowing() {
			return dialog != null && dialog.isShowing();
		}

		public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
			this.dismissListener = listener;
			return this;
		}

		/**
		 * Fills nameView, contentView and avatarView, so build must have run. A three-person PK
		 * formats the nickname into an HTML string resource; otherwise the raw nickname is shown.
		 * A null or empty name becomes an empty string in both cases.
		 */
		public Builder setInviteInfo(String nickName, String portrait, boolean isThreePk) {
			this.isThreePk = isThreePk;
			if (isThreePk) {
				String nameStr = nickName;
				if (TextUtils.isEmpty(nickName)) {
					nameStr = "";
				}
				String html = context.getResources().getString(R.string.kk_meshow_three_pk_accept_nick_name, nameStr);
				nameView.setText(Html.fromHtml(html));
			}else {
				nameView.setText(nickName != null ? nickName : "");
			}
			contentView.setText(isThreePk ? R.string.kk_three_pk_accept_invite_tip : R.string.kk_happy_pk_accept_invite_tip);

			if (!TextUtils.isEmpty(portrait)) {
				ImageLoader
						.with(context.getApplicationContext())
						.asBitmap()
						.load(portrait)
						.placeholder(R.drawable.app_avatar_place_holder)
						.into(avatarView);
			} else {
				avatarView.setImageResource(R.drawable.app_avatar_place_holder);
			}

			return this;
		}

		public Builder show() {
			if (dialog != null) {
				dialog.show();
			}else {
				build();
				dialog.show();
			}
			return this;
		}

		/**
		 * Starting from 59, the first tick runs after one second and shows 58. The tick that
		 * brings the count to 0 calls onRefuse instead of posting again, about 59 seconds after
		 * the start. Calling removeCallbacks first keeps a restart from leaving two ticks queued.
		 */
		public Builder startCountdown() {
			if (countdownTask == null) {
				countdownTask = () -> {
					remainingSeconds--;
					if (remainingSeconds > 0 && handler != null) {
						handler.postDelayed(countdownTask, 1000);
						refuseView.setText(context.getString(R.string.kk_happy_pk_btn_refuse_2, String.valueOf(remainingSeconds)));
					} else {
						if (callback != null) {
							callback.onRefuse(isThreePk);
						}
					}
				};
			}

			if (handler != null) {
				handler.removeCallbacks(countdownTask);
				handler.postDelayed(countdownTask, 1000);
			}
			remainingSeconds = 59;
			refuseView.setText(context.getString(R.string.kk_happy_pk_btn_refuse_2, String.valueOf(remainingSeconds)));
			return this;
		}

		public Builder startCountdownMillis(long millisUntilFinished) {
			if (countdownTask == null) {
				countdownTask = () -> {
					remainingSeconds--;
					if (remainingSeconds > 0 && handler != null) {
						handler.postDelayed(countdownTask, 1000);
						refuseView.setText(context.getString(R.string.kk_happy_pk_btn_refuse_2, String.valueOf(remainingSeconds)));
					} else {
						if (callback != null) {
							callback.onRefuse(isThreePk);
						}
					}
				};
			}

			if (handler != null) {
				handler.removeCallbacks(countdownTask);
				handler.postDelayed(countdownTask, 1000);
			}
			// Integer division drops the fraction, so 15500 ms gives 15 seconds. Values under 2000
			// ms give 0 or 1, so the first tick already reaches 0 or below and calls onRefuse
			// after one second.
			remainingSeconds = (int)(millisUntilFinished / 1000);
			refuseView.setText(context.getString(R.string.kk_happy_pk_btn_refuse_2, String.valueOf(remainingSeconds)));
			return this;
		}

		public void cancelCountdown() {
			// Without a handler nothing was posted, so the task is kept as it is.
			if (countdownTask != null && handler != null) {
				handler.removeCallbacks(countdownTask);
				countdownTask = null;
			}
		}
	}
}
