/*
 * Restarts the chat service when a "com.restartxmpp" broadcast arrives. It does so only if the
 * service's static instance is already set. It reads the server name, host, port and login from
 * the "SP" shared preferences into static fields, then passes them as extras to ChatMsgService
 * through startService.
 */
package com.jalridor.wfp.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ChatMsgReceiver extends BroadcastReceiver {

    private Context context;
    private Intent i;
    public static String SERVER_NAME;
    public static String SERVER_HOST;
    public static int SERVER_PORT;
    static String username;
    static String password;

    @Override
    public void onReceive(Context context, Intent intent) {
        i = intent;
        this.context = context;

        String action = intent.getAction();
        System.out.println("NetworkReceiver StartSevice : " + action);

        // Any other action is ignored.
        if (action.equals("com.restartxmpp")) {
            startSevice(context);
        }


    }

    private void startSevice(Context ctx) {
        // When the static instance is null, the broadcast does nothing.
        if (ChatMsgService.chatMsgService != null) {
            System.out.println("NetworkReceiver StartSevice");
            SharedPreferences sp2 = ctx.getApplicationContext().getSharedPreferences("SP", Context.MODE_PRIVATE);
            // Missing keys fall back to port 0 and the text "none", and these defaults are
            // forwarded unchanged.
            SERVER_PORT = sp2.getInt("SERVER_PORT", 0);
            SERVER_HOST = sp2.getString("SERVER_HOST", "none");
            SERVER_NAME = sp2.getString("SERVER_NAME", "none");
            username = sp2.getString("username", "none");
            password = sp2.getString("password", "none");
            // The port travels as a String extra, so 5222 is sent as "5222".
            String str_port = String.valueOf(SERVER_PORT);
            // Overwrites the stored broadcast intent with the service intent.
            i = new Intent();
            i.setClass(ctx, ChatMsgService.class); // 对应ChatMsgService
            System.out.println("【**** startSevice ****】" + SERVER_NAME + "|"
                    + SERVER_HOST + "|" + SERVER_PORT + "|" + username);
            i.putExtra("SERVER_PORT", str_port); // 服务器端口
            i.putExtra("SERVER_HOST", SERVER_HOST); // 服务器IP
            i.putExtra("SERVER_NAME", SERVER_NAME); // 服务器名称

            i.putExtra("username", username); // 用户名
            i.putExtra("password", password); // 密码
            ctx.startService(i);
        }
    }

}
