package com.jalridor.wfp.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens.
 */
public class AndroidMethod {

	// ids of the chat notifications shown, cleared at log-out
	public static List<Integer> listNotificationId = new ArrayList<Integer>();

	/**
	 * 弹出通知。kind 1: a tap starts the intent's activity; any other kind: a tap sends the
	 * intent as a broadcast.
	 */
	public static void createNotification(Context context, String ticker, String title, String content,
			Intent intent, int id, int kind) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pending = kind == 1 ? PendingIntent.getActivity(context, id, intent, flags)
				: PendingIntent.getBroadcast(context, id, intent, flags);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("chat", "聊天消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "chat");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setTicker(ticker).setContentTitle(title)
				.setContentText(content).setContentIntent(pending).setAutoCancel(true);
		manager.notify(id, builder.getNotification());
		if (!listNotificationId.contains(id)) {
			listNotificationId.add(id);
		}
	}

	public static void clearNotificationById(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		listNotificationId.remove(Integer.valueOf(id));
	}

	/**
	 * 清除所有聊天通知（注销时）
	 */
	public static void clearNotification(Activity activity) {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Integer id : listNotificationId) {
			manager.cancel(id);
		}
		listNotificationId.clear();
	}

	/**
	 * 验证邮箱格式
	 */
	public static boolean checkEmail(String email) {
		Pattern p = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
		Matcher m = p.matcher(email);
		return m.matches();
	}
}
