/*
 * Refreshes the chat list page whenever a broadcast arrives while some network is connected.
 * onReceive stores its context in ChatMsgService.ReceiverContext, scans every NetworkInfo for a
 * CONNECTED state, and on the first match asks the activity held in CommonField.chatNewActivity to
 * requery its message records. startSevice reads server settings and credentials from the "SP"
 * preferences into static fields and starts ChatMsgService with them as string extras, but only
 * when ChatMsgService.chatMsgService already exists.
 */
package com.jalridor.wfp.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.common.CommonField;

/**
 * 接收网络变化的广播
 */
public class NetworkReceiver extends BroadcastReceiver {

    private Intent intent;
    static String username;
    static String password;
    public static int SERVER_PORT;
    public static String SERVER_HOST;
    public static String SERVER_NAME;
    @Override
    public void onReceive(Context context, Intent intent){
        // The context is stored before any network check, so the static field is updated even when
        // no network is connected.
        ChatMsgService.ReceiverContext = context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //获取手机所有连接管理对象(包括对wi-fi,net等连接的管理)
        if (connectivityManager != null) {
            //获取所有网络连接的信息
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            //判断当前网络是否已经连接
            for (int i = 0; i < info.length; i++) {
                // The first CONNECTED entry ends the scan, so with Wi-Fi and mobile both up the
                // refresh still runs once; if none is connected only the log line below prints.
                NetworkInfo.State state = info[i].getState();
                if (NetworkInfo.State.CONNECTED == state) {
                    System.out.println("------------> Network is ok");
                    saveNewsLogInfo();
                    return;
                }
            }
            System.out.println("------------>No NetWork");
        }
    }

    private void sendMsg() {
        ChatNewActivity chatNewActivity = CommonField.chatNewActivity;
    }

    //通知聊天页面重新查询消息记录列表
    private void saveNewsLogInfo() {
        // The page is reached through a static reference; when it is null no chat page is
        // registered and nothing is refreshed.
        if(CommonField.chatNewActivity != null){
            CommonField.chatNewActivity.queryListLogInfoItem();
        }
    }

    private void startSevice(Context context){
        // The settings are read and the service started only when ChatMsgService already has a
        // static instance.
        if (ChatMsgService.chatMsgService != null) {
            System.out.println("NetworkReceiver StartSevice");
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("SP",
                    Context.MODE_PRIVATE);
            // Missing keys give port 0 and the string "none", and these defaults are passed on as
            // extras unchanged.
            SERVER_PORT = sp.getInt("SERVER_PORT", 0);
            SERVER_HOST = sp.getString("SERVER_HOST", "none");
            SERVER_NAME = sp.getString("SERVER_NAME", "none");
            username = sp.getString("username", "none");
            password = sp.getString("password", "none");

            // The port travels as a String extra, so a stored 0 is sent as "0", the same string
            // form TheHmcService puts under "SERVER_PORT".
            String str_port = String.valueOf(SERVER_PORT);
            //创建intent启动服务
            intent = new Intent();
            intent.setClass(context, ChatMsgService.class);
            // The password is masked in this log line while the other settings print in full.
            System.out.println("【**** startSevice ****】"+ SERVER_NAME +"|"+  SERVER_HOST +"|"+ SERVER_PORT +"|"+  username +"|"+ "******");

            intent.putExtra("SERVER_PORT", str_port);
            intent.putExtra("SERVER_HOST", SERVER_HOST);
            intent.putExtra("SERVER_NAME", SERVER_NAME);
            intent.putExtra("username", username);
            intent.putExtra("password", password);
            context.startService(intent);
        }
    }
}
