package com.jalridor.wfp.common;

import android.app.Activity;
import android.content.Intent;

import com.jalridor.wfp.ChatNewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Global state shared by the screens: the live main screen, the XMPP log-in values of the last
 * log-in and the device size.
 */
public class CommonField {

	public static List<Activity> listActivity3 = new ArrayList<Activity>();

	// The main screen while it is alive, else null
	public static ChatNewActivity chatNewActivity;

	// The intent that asked for a chat page before log-in ("to")
	public static Intent theIntent;

	public static int deviceWidth;
	public static int deviceHeight;

	// xmpp log-in values
	public static String domain;
	public static String host;
	public static String port;
	public static String user;
	public static String pwd;
}
