/*
 * Saves the session's XMPP domain, host, port and username, with a logout flag in front, as one
 * comma-separated line in a local file, and reads that line back into the static XmppParam fields.
 * getXmppInfo reads what saveXmppInfo writes, so the field order in both must match. XmppParam's
 * fields are shared static state.
 */
package com.jalridor.wfp.xmpp;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.common.FileUtils;

import java.io.IOException;

public class XmppRelate {

    //用于退出登录
    public static int logoutFlag = 0;

    //本地保存xmpp相关信息 (the password stays in the session's private store only)
    public static XmppParam xmppParam = new XmppParam();

    public static class XmppParam{
        public static String xmpp_domain,xmpp_host,xmpp_port;
        public static String xmpp_username,xmpp_password;
        public static String logout_flag;
    }

    /**
     * The logoutFlag parameter, not the static field of the same name, is what gets written.
     */
    public static void saveXmppInfo(SessionManager session, int logoutFlag){
        try {
            String xmpp_port = session.getUserDetails().get("xmppPort");
            String xmpp_host = session.getUserDetails().get("xmppHost");
            String xmpp_domain = session.getUserDetails().get("xmppDomain");
            String xmpp_userName = session.getUserDetails().get("xmppUsername");

            String xmppStr = xmpp_domain + ","+
                             xmpp_host + ","+
                             xmpp_port + ","+
                             xmpp_userName;
            // Flag first, so a line reads like "0,d,h,p,u", which splits into five parts.
            String paramStr = logoutFlag + ","
                             + xmppStr;
            FileUtils.writeToLocal("other","xm.hmc",paramStr);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getXmppInfo(){
        String result = "";
        try {
            String fileDir = "other";
            String fileName = "xm.hmc";

            result = FileUtils.readFromLocal(fileDir,fileName);
            String[] sz = result.split(",");
            // Any other part count leaves the fields unchanged, though the raw text is still
            // returned.
            if (sz.length == 5){
                XmppParam.logout_flag = sz[0];
                XmppParam.xmpp_domain = sz[1];
                XmppParam.xmpp_host = sz[2];
                XmppParam.xmpp_port = sz[3];
                XmppParam.xmpp_username = sz[4];
            }
        }catch (Exception e){

        }catch (Throwable e){

        }

       return result;
    }
}
