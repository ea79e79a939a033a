/*
 * Receives Firebase Cloud Messaging callbacks: it stores and uploads refreshed tokens and turns
 * data messages into a broadcast or a system notification. A data message goes from
 * onMessageReceived to handleDataMessage, which parses the JSON under the data key, cancels an
 * earlier notification of the same kind, and then either broadcasts the parsed info or builds a
 * TransActivity intent for loadIconAndNotify. That method may fetch an avatar bitmap before
 * calling postNotification, which posts under a tag from notifyTypes and an id derived from the
 * message. The parsed notifyInfo field, the chat id list and the static request-code counter are
 * shared across these calls.
 */
package com.galmeto.meshow.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import app.fcm.FcmTopicManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.chat.ChatContentParser;
import com.galmeto.kkcommon.sns.parser.NotifyParser;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.TransActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * firebase通知
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
	//types: match FCM JSON
	private final String[] notifyTypes = {
			"activity", "private", "playing", "immsg", "dynamic", "topic", "signin"
	};
	/**
	 * Fetched lazily from the system by whichever of cancelNotification or postNotification runs
	 * first.
	 */
	private NotificationManager notificationManager;
	private AudioManager audioManager;

	/**
	 * Holds the most recently parsed message; cancelNotification reads it, and postNotification
	 * falls back to it when the intent has no mesObject extra.
	 */
	private NotifyInfo notifyInfo = new NotifyInfo();
	private int defaultNotifyId = 0x9e8;
	/**
	 * Ids of posted chat notifications in posting order; cancelNotification trims the oldest once
	 * five or more are recorded.
	 */
	private ArrayList<Integer> notifyIds = new ArrayList<>();

	private void cancelNotification(String type) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
		}

		if (type == null) {
			return;
		}
		// Private reuses one fixed id, playing is keyed by user id and activity by the message
		// hash, matching the keys postNotification uses, so the earlier notification with that key
		// is removed first.
		if (type.equals(notifyTypes[1])) {//监听
			notificationManager.cancel(notifyTypes[1], defaultNotifyId);
		} else if (type.equals(notifyTypes[2]) && notifyInfo != null) {//关注
			notificationManager.cancel(notifyTypes[2], (int) notifyInfo.userId);
		} else if (type.equals(notifyTypes[0]) && notifyInfo != null) {//活动
			notificationManager.cancel(notifyTypes[0], notifyInfo.msg.hashCode());
		} else if (notifyTypes[3].equals(type) && notifyIds.size() >= 5) {//immsg
			notificationManager.cancel(notifyTypes[3], notifyIds.get(0));
			notifyIds.remove(0);
		}
	}

	/**
	 * 判断app是否在前台
	 */
	private boolean isAppInForeground(Context context) {
		if (context == null) {
			return false;
		}

		// Get the Activity Manager
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// The app is in front when its own process has foreground importance.
		if (processes != null) {
			// A process counts only when it is this app's own package process and reports
			// foreground importance.
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& context.getPackageName().equals(process.processName)) {
					return true;
				}
			}
		}
		return false;
	}

	private void handleDataMessage(RemoteMessage remoteMessage) {
		Logger.logVerbose("FCM", "Short lived task is done.");
		Map remoteMsg = remoteMessage.getData();
		// Only the string under the data key is parsed; messages without it are ignored.
		String data = (String) remoteMsg.get("data");
		if (TextUtils.isEmpty(data)) {
			return;
		}

		NotifyParser parser = new NotifyParser();
		parser.parse(data);
		// The parsed result replaces the shared field before any check, so later calls see this
		// message even if it is then rejected.
		notifyInfo = parser.getInfo();
		if (notifyInfo == null) {
			Logger.logWarning("FCM", "can't notify..data has error");
			return;
		}

		Logger.logWarning("FCM", "notifyInfo = " + notifyInfo);

		if (TextUtils.isEmpty(notifyInfo.notifyType)) {
			Logger.logWarning("FCM", "message type is empty");
			return;
		}

		String notificationType = notifyInfo.notifyType;

		// Cancelling runs before the foreground check, so a launch message still passes through
		// cancelNotification, which has no case for it.
		cancelNotification(notificationType);

		boolean isAppInForeground = isAppInForeground(this);
        if (notificationType.equals("launch") && isAppInForeground) {//前台情况下收到激活通知不处理
            return;
        }

		// Application-wide setup is run here if it has not happened yet, before anything below
		// relies on it.
		if (!KKCommonApplication.getInstance().isInitialized()) {
			KKCommonApplication.getInstance().init(KKCommonApplication.getInstance());
		}

		// Messages flagged isNotification go to a broadcast with the parsed info attached; all
		// others become a system notification that opens TransActivity.
		if (notifyInfo.isNotification) {
			Intent it = new Intent(getPackageName() + "meshow.TransReceiver");
			it.putExtra("mesObject", notifyInfo);
			sendBroadcast(it);
		} else {
			Intent intent = new Intent(this, TransActivity.class);
			intent.putExtra("mesObject", notifyInfo);
			String message = notifyInfo.msg;

			// Chat messages use the sender's nickname plus parsed chat content as text, the room
			// name as title and the portrait as avatar; other kinds keep msg and title with no
			// avatar.
			if (notifyTypes[3].equals(notifyInfo.notifyType)) {
				String nickName = notifyInfo.imFromNick;
				ChatContentParser.init(this);
				message = nickName + ":" + ChatContentParser.parse(notifyInfo.imContent);
			}

			String title;
			if (notifyTypes[3].equals(notifyInfo.notifyType)) {
				title = notifyInfo.imRoomName;
			} else {
				title = notifyInfo.title;
			}

			String avatar = null;
			if (notifyTypes[3].equals(notifyInfo.notifyType)) {
				avatar = notifyInfo.portrait;
			}

			loadIconAndNotify(intent, title, message, avatar);
		}

		Logger.logVerbose("FCM", "remote data = " + remoteMsg);
	}

	private void saveToken(String token) {
		// The token is stored locally in every case, with LocalSettings initialized first when the
		// application is not.
		if (KKCommonApplication.getInstance().isInitialized()) {
			LocalSettings.getInstance().setFcmTokenId(token);
		} else {
			LocalSettings.init(KKCommonApplication.getInstance());
			LocalSettings.getInstance().setFcmTokenId(token);
		}

		// Upload happens only for a non-empty token that differs from the last uploaded one while
		// uploading is enabled; recording it afterwards keeps the same token from being sent and
		// subscribed again. Topics are stored as a comma-separated list.
		if (!TextUtils.isEmpty(token)) {
			if (!token.equals(LocalSettings.getInstance().getFcmRemoteTokenId())) {
				if (!LocalSettings.getInstance().isFcmUploadDisabled()) {
					FcmTopicManager.sendFcmToken(token);
					FcmTopicManager.subscribeTopics(LocalSettings.getInstance().getFcmTopics().split(","));

					LocalSettings.getInstance().setFcmRemoteTokenId(token);
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onNewToken(String token) {
		Logger.logVerbose("FCM", "Refreshed token received");
		saveToken(token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Check if message contains a data payload.
		try {
			// Any exception from parsing or posting is caught and printed here, so a bad message
			// does not escape the callback.
			Logger.logVerbose("FCM", "From: " + remoteMessage.getFrom());

			if (remoteMessage.getData().size() > 0) {
				Logger.logVerbose("FCM", "Message data payload: " + remoteMessage.getData());

				handleDataMessage(remoteMessage);
			}

			if (remoteMessage.getNotification() != null) {
				Logger.logVerbose("FCM", "Message Notification Body: " + remoteMessage.getNotification().getBody());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载远程头像显示通知
	 */
	protected void loadIconAndNotify(final Intent intent, final String title, final String text, String iconUrl) {
		//请求码
		if (requestCode > 100) {
			// The counter resets once it passes 100: after a post uses 100 it holds 101, and the
			// next call starts again from 0.
			requestCode = 0;
		}

		// With an avatar URL the notification is posted from the bitmap request's callbacks, with
		// the bitmap on success and without a large icon on failure, so it may appear after this
		// method returns; returning false leaves the request's normal handling in place.
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageLoader.with(MyFirebaseMessagingService.this)
					.asBitmap().listener(new RequestListener<Bitmap>() {
				@Override
				public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
				                 DataSource dataSource, boolean isFirstResource) {
					postNotification(intent, title, text, resource);
					return false;
				}

				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
					postNotification(intent, title, text, null);
					return false;
				}
			}).load(iconUrl).submit();
		} else {
			postNotification(intent, title, text, null);
		}

		// The event is reported on every call, even when the image request has not finished yet.
		EventReporter.report("96", "9602",
				text);
	}

	//为了保证不同通知的跳转不混乱，每个通知用getActivity要不同的requestCode
	//requestCode在0到100之间循环使用
	private static int requestCode = 0;

	protected void postNotification(Intent intent, String title, String text, Bitmap iconBitmap) {
		// The intent's mesObject extra takes precedence over the shared field, so a late image
		// callback still posts for the message it was started with.
		NotifyInfo notifyInfo = intent.hasExtra("mesObject")
				? (NotifyInfo) intent.getExtras().get("mesObject") : this.notifyInfo;
		if (notificationManager == null)
			notificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);

		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("com.thankyo.game_id", "com.thankyo.game_name",
					NotificationManager.IMPORTANCE_HIGH);

			Logger.logVerbose("FCM", mChannel.toString());

			notificationManager.createNotificationChannel(mChannel);
		}

		if (TextUtils.isEmpty(title)) {
			title = getString(com.galmeto.bangim.R.string.kk_app_name);
		}

		// Each post takes the current code and advances the shared counter, so notifications shown
		// together get distinct pending intents and FLAG_UPDATE_CURRENT does not rewrite another
		// one's extras.
		int requestCodeCur = requestCode++;
		PendingIntent contentIntent = PendingIntent.getActivity(
				this, requestCodeCur, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Notification notification;

		// From Android O the platform builder is tied to the registered channel id; older versions
		// use the compat builder and set the default notification sound explicitly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("com.thankyo.game_id", "com.thankyo.game_name",
					NotificationManager.IMPORTANCE_DEFAULT);

			Logger.logVerbose("FCM", mChannel.toString());

			notificationManager.createNotificationChannel(mChannel);
			Notification.Builder bulder = new Notification.Builder(MyFirebaseMessagingService.this)
					.setChannelId("com.thankyo.game_id")
					.setAutoCancel(true)
					.setContentText(text)
					.setSmallIcon(ResourceUtil.getNotificationIcon())
					.setContentIntent(contentIntent);

			if (iconBitmap != null) {
				bulder.setLargeIcon(iconBitmap);
			}

			if (!TextUtils.isEmpty(title)) {
				bulder.setContentTitle(title);
			}
			notification = bulder.build();
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this , "com.thankyo.game_id");

			builder.setContentText(text)
					.setSmallIcon(ResourceUtil.getNotificationIcon())
					.setAutoCancel(true)
					.setSound(sound)
					.setContentIntent(contentIntent);
			if (iconBitmap != null) {
				builder.setLargeIcon(iconBitmap);
			}

			if (!TextUtils.isEmpty(title)) {
				builder.setContentTitle(title);
			}

			notification = builder.build();
		}

		// Each kind posts under its own tag with an id taken from the message, and a post with an
		// existing tag and id replaces that notification: private keeps one, playing one per user,
		// chat one per room-id hash, dynamic and topic one per id, sign-in and the rest one per
		// text hash.
		if (notifyInfo.notifyType.equals(notifyTypes[1])) {//监听
			notificationManager.notify(notifyTypes[1], defaultNotifyId, notification);
		} else if (notifyInfo.notifyType.equals(notifyTypes[2])) {//关注
			Intent clearAllIntent = new Intent(MyFirebaseMessagingService.this, MyFirebaseMessagingService.class);
			clearAllIntent.setAction("clear_all_notify");
			clearAllIntent.putExtra("clear_all_notify", -101);
			// A follow notification also carries a delete intent with the clear_all_notify action
			// and the extra -101.
			notification.deleteIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, clearAllIntent, 0);

			notificationManager.notify(notifyTypes[2], (int) notifyInfo.userId, notification);
		} else if (notifyTypes[3].equals(notifyInfo.notifyType)) {//聊天
			String idstr = String.valueOf(notifyInfo.imRoomId);
			Logger.logDebug("FCM", "idstr = " + idstr);
			int id = idstr.hashCode();
			Logger.logDebug("FCM", "id = " + id);
			notificationManager.notify(notifyTypes[3], id, notification);
			notifyIds.add(id);
		} else if (notifyTypes[4].equals(notifyInfo.notifyType)) {
			notificationManager.notify(notifyTypes[4], (int) notifyInfo.dynamicId, notification);
		} else if (notifyTypes[5].equals(notifyInfo.notifyType)) {
			notificationManager.notify(notifyTypes[5], (int) notifyInfo.topicId, notification);
		} else if (notifyTypes[6].equals(notifyInfo.notifyType)) {
			notificationManager.notify(notifyTypes[6], text.hashCode(), notification);
		} else {//活动及系统消息
			notificationManager.notify(notifyTypes[0], text.hashCode(), notification);
		}
	}
}
