/*
 * Keeps the XMPP chat service alive. onStartCommand saves the incoming intent, builds a
 * SessionManager, and when no ChatMsgService is found among running services it starts a thread
 * that reads XMPP settings from the session, saves them with XmppRelate, prepares XmppConnection
 * and starts ChatMsgService with them as extras. While ChatMsgService.chatMsgService is null it
 * also sets a repeating alarm that restarts this service every five minutes. The intent field is
 * shared: onStartCommand stores the incoming intent, startXmppSevice later replaces it with the
 * ChatMsgService intent, and onDestroy starts whichever was stored last.
 */
package com.jalridor.wfp.xmpp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.jalridor.wfp.SessionManager;

import java.util.List;

public class TheHmcService extends Service {

    private Intent intent;
    private SessionManager session;
    /**
     * Set in onCreate, which runs before onStartCommand, so onStartCommand can take the
     * application context from it.
     */
    public static TheHmcService theHmcService;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        theHmcService = this;
    }

    @Override
    public void onDestroy() {
        // Restarts from the intent stored last, so destruction leads straight into another start.
        if (intent != null) {
            startService(intent);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.intent = intent;
        session = new SessionManager(theHmcService.getApplicationContext());
        // The check matches ChatMsgService, not this service, so a second connect thread is
        // started only when the chat service is absent.
        if (!isServiceRunning()) {
            new Thread(Thread_doConnect).start();
        }
        intent = initAlarmManager(intent);
        // The base implementation returns a sticky start mode, so the system recreates the service
        // after killing it.
        return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
    }

    //定时器，每隔一段时间重新启动本service
    private Intent initAlarmManager(Intent intent) {
        // The alarm is set only while ChatMsgService has no static instance, and a null intent
        // skips it.
        if (ChatMsgService.chatMsgService == null) {
            if (intent != null) {
                // The intent is redirected to this class, so each alarm restarts TheHmcService
                // rather than the original target.
                intent.setClass(this, this.getClass());
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so repeated
                // calls replace the same alarm instead of adding more.
                PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                long now = SystemClock.elapsedRealtime();

                // The first run is immediate, then every 300 * 1000 = 300000 ms, five minutes;
                // ELAPSED_REALTIME does not wake a sleeping device.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, now, 300 * 1000, pendingIntent);
            }
        }
        return intent;
    }

    //用于判断当前Service是否运行的方法
    private boolean isServiceRunning() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Service class names are compared as plain strings, so renaming or moving ChatMsgService
        // would make this always report false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < serviceList.size(); i++) {
            if ("com.jalridor.wfp.xmpp.ChatMsgService".equals(serviceList
                    .get(i).service.getClassName()) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    Runnable Thread_doConnect = new Runnable() {
        @Override
        public void run() {
            doConnect();
        }
    };

    /**
     * Runs on the worker thread; any exception is only printed, so the start attempt is dropped
     * until the next alarm.
     */
    private void doConnect() {
        try {

            //创建intent启动服务
            startXmppSevice();
        } catch (Exception e) {
            System.out.println("连接状态：" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void startXmppSevice(){
        try {
            //创建intent启动服务
            intent = new Intent();
            intent.setClass(this.getApplicationContext(), ChatMsgService.class);
            // Each value is looked up from a fresh getUserDetails call; a missing key yields null,
            // which is passed on as the extra.
            String xmpp_port = session.getUserDetails().get("xmppPort");
            String xmpp_host = session.getUserDetails().get("xmppHost");
            String xmpp_domain = session.getUserDetails().get("xmppDomain");
            String xmpp_userName = session.getUserDetails().get("xmppUsername");
            String xmpp_password = session.getUserDetails().get("xmppPassword");

            //保存到文件,备用
            XmppRelate.saveXmppInfo(session, 0);

            intent.putExtra("SERVER_PORT", xmpp_port);
            intent.putExtra("SERVER_HOST", xmpp_host);
            intent.putExtra("SERVER_NAME", xmpp_domain);
            intent.putExtra("username", xmpp_userName);
            intent.putExtra("password", xmpp_password);
            intent.putExtra("islogin", 1);
            XmppConnection.getInstance(xmpp_domain, xmpp_host, xmpp_port, 1);
            System.out.println("HMC启动XMPP服务");
            startService(intent);//已经启动就是执行onstartcommand,未启动就是先create再start
        } catch (Exception e) {
        }
    }

}
