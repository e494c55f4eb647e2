/*
 * Opens a page in response to the "com.toactivity" broadcast, reusing the received intent so its
 * extras reach the page. With no chat list page in CommonField it always opens ChatNewActivity;
 * otherwise appid "3" opens FriendsRequestActivity, "2" opens ChatActivity for private chat, and
 * any other value opens ChatNewActivity. Any exception, such as a null action or a null appid, is
 * caught and nothing opens.
 */
package com.jalridor.wfp.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.FriendsRequestActivity;
import com.jalridor.wfp.common.CommonField;

/**
 * 接收跳转广播，打开对应的页面
 */
public class ToActivityReceiver extends BroadcastReceiver {

    private Intent intent;
    static String username;
    static String password;
    public static int SERVER_PORT;
    public static String SERVER_HOST;
    public static String SERVER_NAME;
    private String appid;
    public static final String TO_ACTIVITY = "com.toactivity";
    @Override
    public void onReceive(Context context, Intent intent){
        try {
            if (intent.getAction().equals(TO_ACTIVITY)){
                intent.getStringExtra("toChatActivity");
                System.out.println("{ToActivity}"+intent.getStringExtra("appid"));
                appid = intent.getStringExtra("appid");
                // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
                // brings an existing instance forward and closes pages above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // This test comes first, so appid is not read and a null appid does no harm here.
                if(CommonField.chatNewActivity == null){
                    intent.setClass(context, ChatNewActivity.class);
                }else if(appid.equals("3")){
                    intent.setClass(context,FriendsRequestActivity.class);
                }else if(appid.equals("2")){//私聊
                    intent.setClass(context,ChatActivity.class);
                }else{
                    intent.setClass(context,ChatNewActivity.class);
                }
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.getMessage();
        }

    }
}
