/*
 * Broadcast receiver that starts the XMPP chat service. It reloads the saved XMPP settings and
 * continues only when the logout flag is "0". It then passes the server domain, host, port and
 * user name from those settings, plus the password stored in SessionManager, as extras to
 * ChatMsgService. Any exception is swallowed, so a failure leaves the service unstarted and
 * nothing is reported.
 */
package com.jalridor.wfp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalridor.wfp.xmpp.ChatMsgService;
import com.jalridor.wfp.xmpp.XmppRelate;

/**
 * 开机后启动xmpp消息服务
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startXmppService(context);
	}

	/**
	 * 启动接收xmpp消息的服务
	 * 
	 * @param context
	 */
	public void startXmppService(Context context) {
		try {
			// Must run first: it fills the static XmppParam fields read below.
			XmppRelate.getXmppInfo();
			// If logout_flag is null, the equals call throws and the catch below drops it, so the
			// service is not started.
			if (XmppRelate.XmppParam.logout_flag.equals("0")) {
			String server_name = XmppRelate.XmppParam.xmpp_domain;
			String server_host = XmppRelate.XmppParam.xmpp_host;
			String server_port = XmppRelate.XmppParam.xmpp_port;
			String username = XmppRelate.XmppParam.xmpp_username;
			// The password comes from the session store rather than from XmppParam.
			String password = new SessionManager(context).getUserDetails().get(SessionManager.XMPP_PASSWORD);
			// 开启服务，用于接受xmpp消息
			Intent intent = new Intent();
			intent.setClass(context, ChatMsgService.class);
			System.out
					.println("【**** startSevice ****】" + "" + server_name + "|" + server_host + "|"
							+ server_port
							+ "|" + username);
			intent.putExtra("SERVER_PORT", server_port);
			intent.putExtra("SERVER_HOST", server_host);
			intent.putExtra("SERVER_NAME", server_name);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			context.startService(intent);
			}
			
		} catch (Exception e) {
		}

	}

}
