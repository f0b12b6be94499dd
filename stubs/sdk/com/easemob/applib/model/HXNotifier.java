/*
 * Stand-in for the Easemob demo's applib: shows a plain system notification for new chat messages
 * (texts, title, icon and tap intent from the app's HXNotificationInfoProvider when it gives them)
 * and vibrates.
 */
package com.easemob.applib.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds a single system notification for incoming chat messages, filling each text, the icon and
 * the tap intent from the app's HXNotificationInfoProvider and falling back to defaults wherever
 * it returns null or 0.
 */
public class HXNotifier {

	/** The app's texts for a notification; null (or 0) means "use the default". */
	public interface HXNotificationInfoProvider {
		String getDisplayedText(EMMessage message);

		String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

		String getTitle(EMMessage message);

		int getSmallIcon(EMMessage message);

		Intent getLaunchIntent(EMMessage message);
	}

	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat_messages";

	private final Context appContext;
	private final HXSDKModel model;
	private HXNotificationInfoProvider infoProvider;

	public HXNotifier(Context context, HXSDKModel model) {
		this.appContext = context.getApplicationContext();
		this.model = model;
	}

	public void setNotificationInfoProvider(HXNotificationInfoProvider provider) {
		this.infoProvider = provider;
	}

	public synchronized void onNewMsg(EMMessage message) {
		if (message != null) {
			sendNotification(message, 1, 1);
		}
	}

	public synchronized void onNewMesg(List<EMMessage> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		Set<String> froms = new HashSet<String>();
		for (EMMessage msg : messages) {
			froms.add(msg.getFrom());
		}
		sendNotification(messages.get(messages.size() - 1), froms.size(), messages.size());
	}

	private void sendNotification(EMMessage message, int fromUsersNum, int messageNum) {
		if (model != null && !model.getSettingMsgNotification()) {
			return;
		}
		String ticker = infoProvider == null ? null : infoProvider.getDisplayedText(message);
		if (ticker == null) {
			ticker = message.getBody() instanceof TextMessageBody
					? message.getFrom() + ": " + ((TextMessageBody) message.getBody()).getMessage()
					: message.getFrom() + ": [消息]";
		}
		String text = infoProvider == null ? null : infoProvider.getLatestText(message, fromUsersNum, messageNum);
		if (text == null) {
			text = messageNum == 1 ? ticker : fromUsersNum + "个联系人发来" + messageNum + "条消息";
		}
		String title = infoProvider == null ? null : infoProvider.getTitle(message);
		if (title == null) {
			title = appContext.getPackageManager().getApplicationLabel(appContext.getApplicationInfo()).toString();
		}
		int icon = infoProvider == null ? 0 : infoProvider.getSmallIcon(message);
		if (icon == 0) {
			icon = appContext.getApplicationInfo().icon;
		}
		if (icon == 0) {
			icon = android.R.drawable.stat_notify_chat;
		}
		Intent intent = infoProvider == null ? null : infoProvider.getLaunchIntent(message);
		if (intent == null) {
			intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		}

		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		builder.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFY_ID, builder.build());
	}

	/** Vibrates for a new message or invitation (message may be null). */
	public void viberateAndPlayTone(EMMessage message) {
		// Only vibrates; unlike the Easemob demo's version, no ringtone is played, despite the
		// method's name.
		if (model != null && !model.getSettingMsgVibrate()) {
			return;
		}
		Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
	}
}
