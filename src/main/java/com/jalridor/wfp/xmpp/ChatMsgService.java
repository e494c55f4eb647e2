/*
 * Keeps an XMPP login alive in a started service and turns each pushed message whose body is JSON
 * with a docId into an in-app broadcast, a notification and a refresh of the chat list.
 * onStartCommand stores the server and account in shared preferences and logs in on a new thread.
 * login attaches the stanza listener under the service's lock; the listener parses on Smack's
 * thread and posts onPush to the main looper. The static chatMsgService marks the live instance:
 * disconnect clears it, and a login that finishes after that does not attach its listener. A
 * "com.stopservice" broadcast cancels the TheHmcService alarm, disconnects and stops the service.
 */
package com.jalridor.wfp.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 接收xmpp消息的服务：登录xmpp服务器，把推送的聊天消息变成"com.getcomingchat"广播和通知。
 * 注销时收到"com.stopservice"后断开并停止。
 */
public class ChatMsgService extends Service {

	/**
	 * Set in onCreate and cleared by disconnect; login compares it with this to tell whether the
	 * service was stopped while it was logging in.
	 */
	public static ChatMsgService chatMsgService;
	public static Context ReceiverContext;

	public static final String GET_COMING_CHAT = "com.getcomingchat";
	public static final String STOP_SERVICE = "com.stopservice";

	/**
	 * Bound to the main looper, so onPush runs on the main thread, where it touches the chat list
	 * fragment.
	 */
	private Handler handler;
	/**
	 * Set in login together with connection, so disconnect can reach it whenever connection is
	 * non-null.
	 */
	private XmppConnection xmpp;
	private XMPPTCPConnection connection;

	/** The JSON body of a pushed message. */
	static class PushMessage {
		/**
		 * Gson fills these fields by name; any key missing from the JSON stays null, and onPush
		 * relies on docId being present.
		 */
		String docId, token, userid, fromName, message, appid, icon, subject;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		chatMsgService = this;
		handler = new Handler(Looper.getMainLooper());
		IntentFilter filter = new IntentFilter(STOP_SERVICE);
		// From API 33, registering for a broadcast that is not a system one must state whether it
		// is exported; NOT_EXPORTED keeps other apps from stopping the service.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(stopReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, and that case skips login while the service
		// keeps running.
		if (intent != null && intent.getStringExtra("username") != null) {
			final String port = intent.getStringExtra("SERVER_PORT");
			final String host = intent.getStringExtra("SERVER_HOST");
			final String name = intent.getStringExtra("SERVER_NAME");
			final String username = intent.getStringExtra("username");
			final String password = intent.getStringExtra("password");
			final int islogin = intent.getIntExtra("islogin", 0);
			// 保存，供ChatMsgReceiver和NetworkReceiver重启服务
			getApplicationContext().getSharedPreferences("SP", MODE_PRIVATE).edit()
					.putInt("SERVER_PORT", Integer.parseInt(port))
					.putString("SERVER_HOST", host)
					.putString("SERVER_NAME", name)
					.putString("username", username)
					.putString("password", password)
					.commit();
			// XmppConnection.login blocks on the network, so it must run off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// getInstance keeps one shared connection per domain, host and port and
					// disconnects the old one when any of the three changes; islogin does not
					// change which instance is returned.
					login(XmppConnection.getInstance(name, host, port, islogin), username, password);
				}
			}).start();
		}
		return START_STICKY;
	}

	private void login(XmppConnection xmpp, String username, String password) {
		try {
			// If the shared connection is already authenticated as this user, the same connection
			// comes back, so repeated start commands reuse it.
			XMPPTCPConnection c = xmpp.login(username, password);
			synchronized (this) {
				// Null means the service was stopped, so the fresh connection is dropped. Another
				// instance means a newer service owns the shared connection, so it is left alone.
				if (chatMsgService != this) {
					// stopped while logging in
					if (chatMsgService == null) {
						xmpp.disconnect();
					}
					return;
				}
				this.xmpp = xmpp;
				// Only a connection not seen before gets the listener, after the listener is taken
				// off the previous one, so messages never arrive through two connections.
				if (c != connection) {
					if (connection != null) {
						connection.removeAsyncStanzaListener(messageListener);
					}
					c.addAsyncStanzaListener(messageListener, StanzaTypeFilter.MESSAGE);
					connection = c;
				}
			}
		} catch (Exception e) {
			System.out.println("xmpp登录失败：" + e);
		}
	}

	private final StanzaListener messageListener = new StanzaListener() {
		@Override
		public void processStanza(Stanza stanza) {
			String body = ((Message) stanza).getBody();
			// Message stanzas without a body are ignored.
			if (body == null) {
				return;
			}
			final PushMessage msg;
			try {
				msg = new Gson().fromJson(body, PushMessage.class);
			} catch (Exception e) {
				System.out.println("xmpp消息无法解析：" + body);
				return;
			}
			// Gson returns null for an empty body; docId is required because it names the chat and
			// becomes the notification id.
			if (msg == null || msg.docId == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					onPush(msg);
				}
			});
		}
	};

	/** 通知聊天页面、弹出通知、刷新会话列表（在主线程） */
	private void onPush(PushMessage msg) {
		Intent chat = new Intent(GET_COMING_CHAT);
		// setPackage keeps the broadcast inside this app.
		chat.setPackage(getPackageName());
		chat.putExtra("token", msg.token);
		chat.putExtra("docId", msg.docId);
		chat.putExtra("userid", msg.userid);
		chat.putExtra("fromName", msg.fromName);
		chat.putExtra("message", msg.message);
		sendBroadcast(chat);

		// 点击通知经ToActivityReceiver打开聊天页面，带上ChatActivity读取的参数
		Intent open = new Intent("com.toactivity");
		open.setPackage(getPackageName());
		open.putExtra("toChatActivity", "1");
		open.putExtra("to", msg.docId);
		open.putExtra("icon", msg.icon);
		open.putExtra("name", msg.subject);
		open.putExtra("actionbar_name", msg.subject);
		open.putExtra("appid", msg.appid);
		open.putExtra("userid", msg.userid);
		open.putExtra("flag", "1");
		open.putExtra("htmlContent", "");
		open.putExtra("msg", "");
		open.putExtra("appName", "");
		String content = msg.fromName + " : " + msg.message;
		// docId is parsed as an int for the notification id, so it must be numeric.
		AndroidMethod.createNotification(this, content, "影视小助手新消息", content, open,
				Integer.parseInt(msg.docId), 2);
		// The fragment is static and is null whenever the chat list has not been created.
		if (CommonField.chatNewFrangment != null) {
			CommonField.chatNewFrangment.reloadBuddyList();
		}
	}

	private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			XmppRelate.saveXmppInfo(new SessionManager(getApplicationContext()), 1);
			// TheHmcService's alarm would start the service again
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getService(ChatMsgService.this, 0,
					new Intent(ChatMsgService.this, TheHmcService.class), PendingIntent.FLAG_IMMUTABLE));
			// Disconnect runs before stopSelf; the later call from onDestroy then finds no
			// connection and does nothing.
			disconnect();
			stopSelf();
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(stopReceiver);
		disconnect();
		super.onDestroy();
	}

	private void disconnect() {
		// Cleared only while it still points to this service, so a newer instance keeps its
		// reference.
		if (chatMsgService == this) {
			chatMsgService = null;
		}
		XMPPTCPConnection c;
		// The connection is taken and cleared under the lock, so only one caller removes the
		// listener and closes it.
		synchronized (this) {
			c = connection;
			connection = null;
		}
		if (c != null) {
			c.removeAsyncStanzaListener(messageListener);
			xmpp.disconnect();
		}
	}
}
