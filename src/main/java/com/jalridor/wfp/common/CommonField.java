package com.jalridor.wfp.common;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;

import com.jalridor.wfp.ChatNewActivity;
import com.jalridor.wfp.ChatNewFrangment;
import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfp.contact.Contacts;
import com.jalridor.wfp.inter_face.ChatListener;
import com.jalridor.wfp.issuenews.RemindGroupActivity;
import com.jalridor.wfp.inter_face.ChatMsgGroupListener;
import com.jalridor.wfp.inter_face.GroupPhotoListener;
import com.jalridor.wfp.model.GetTaskResult;
import com.jalridor.wfp.model.ListTaskResult;
import com.jalridor.wfp.model.SaveTaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Global state shared by the screens: the live main screen, the XMPP log-in values of the last
 * log-in and the device size.
 */
public class CommonField {

	/**
	 * Every field is static: one copy per process. An Activity held here stays reachable until the
	 * field is set back to null or it is removed from its list.
	 */
	public static List<Activity> listActivity3 = new ArrayList<Activity>();

	// The main screen while it is alive, else null
	public static ChatNewActivity chatNewActivity;

	// The intent that asked for a chat page before log-in ("to")
	public static Intent theIntent;

	/**
	 * Both are 0, the int default, until something assigns them.
	 */
	public static int deviceWidth;
	public static int deviceHeight;

	// xmpp log-in values
	public static String domain;
	public static String host;
	public static String port;
	public static String user;
	public static String pwd;

	// the city the user picked last (personinfo.EditCityActivity)
	public static String userCity;

	// ---- chat pages and the screens they open

	// The chats page while it is alive, else null
	public static ChatNewFrangment chatNewFrangment;
	// The open chat screen (forwarding a message sends through it)
	public static ChatListener chatListener;
	// The messages of the open chat screen
	public static List<ChatForumInfo> list_chatInfo = new ArrayList<ChatForumInfo>();
	// Emoticon texts of messages already drawn, by their text
	public static HashMap<String, SpannableString> HashMap_font = new HashMap<String, SpannableString>();
	// What the last tapped chat row opened ("to", "icon", "appid", "name", "flag")
	public static Intent intent = new Intent();
	// Screens closed together: the chat screens, the group-info screens, the forward screens
	public static List<Activity> listActivity = new ArrayList<Activity>();
	public static List<Activity> listActivity1 = new ArrayList<Activity>();
	public static List<Activity> listActivity2 = new ArrayList<Activity>();
	public static ContactListActivity contactListActivity;
	/** The phone book RecommendFriendActivity read, for RecommendFriendReceiver's request. */
	public static List<Contacts> mobileContactDetails;
	/** The open group-member picker, which ContactOperReceiver fills. */
	public static RemindGroupActivity remindGroupActivity;
	public static ChatMsgGroupListener chatMsgGroupListener;
	public static GroupPhotoListener groupPhotoListener;
	// The friend-request task in progress and whether its last call went through
	public static SaveTaskResult saveTaskResult;
	public static ListTaskResult listTaskResult;
	// The task list on show, and the task open on the task screen
	public static ListTaskResult listTaskResult_temp;
	public static GetTaskResult getTaskResult;
	public static String actiontoken;
	public static boolean isGotFlag;

	// ---- feed page
	// The feed page while it is alive, else null
	public static com.jalridor.wfp.news.NewsListFragment newsListFragment;

	// How CalendarUtil writes a date: "yyyy-MM-dd HH:mm" or "HH:mm"
	public static enum DateTimeType {
		/**
		 * In CalendarUtil, any value other than shortTime formats as normalTime.
		 */
		normalTime, shortTime
	}
}
