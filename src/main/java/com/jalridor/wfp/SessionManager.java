package com.jalridor.wfp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.jalridor.wfp.model.LoginResult;

import java.util.HashMap;

/**
 * Stores login and UI state in the private preference file WorkFlowPref. Every method writes
 * through one shared editor and commits synchronously before returning.
 */
public class SessionManager {	
	// Shared Preferences
	SharedPreferences pref;	
	// Editor for Shared preferences
	SharedPreferences.Editor editor;	
	// Context
	Context context;	
	// Shared pref mode
	int PRIVATE_MODE = 0;	
	// Sharedpref file name
	private static final String PREFER_NAME = "WorkFlowPref";	
	// All Shared Preferences Keys
	private static final String IS_USER_LOGIN = "IsUserLoggedIn";	
	// Domain
	public static final String KEY_DOMAIN = "Domain";	

	// User name
	public static final String KEY_USERNAME = "Username";	
	
	// User password
	public static final String KEY_PASSWORD = "Password";
	
	//IS_SET_PASSWORD
	public static final String IS_SET_PASSWORD = "isSetPassWord";
	
	//headerIcon
	public static final String KEY_HEADER_ICON = "HeaderIcon";
			
	//headerTitle
	public static final String KEY_HEADER_TITLE = "HeaderTitle";
	
	//header background color
	public static final String KEY_TB_BG_COLOR = "TBBGColor";

	public static final String KEY_SESSIONID = "SessionId";
	public static final String KEY_IDUSER = "IdUser";
	public static final String KEY_LOGINNAME = "USERNAME";
	public static final String KEY_HEADICON = "ICON";
	public static final String KEY_BG_ICON = "bgIcon";
	
	//xmpp login Params
	public static final String XMPP_PORT = "xmppPort";
	public static final String XMPP_HOST = "xmppHost";
	public static final String XMPP_DOMAIN = "xmppDomain";
	public static final String XMPP_PASSWORD = "xmppPassword";
	public static final String XMPP_USERNAME = "xmppUsername";
	
	//device params
	public static final String KEY_DEVICEHEIGHT = "deviceheight";
	public static final String KEY_DEVICEWIDTH = "devicewidth";
	
	
	
	//loginToURL
	public static final String LOGIN_TO_URL = "loginToUrl";
	
	public static final String KEY_NOREAD_DRAFT_NUM = "noReadDraftNum";
	
	//增加页面地址的存储
	public static final String KEY_FIRST_PAGE_URL = "firstPageUrl";
	
	public static final String KEY_ASSIST_PAGE_URL = "assistPageUrl";
	
	// Constructor
	public SessionManager(Context context){
		this.context = context;
		pref = this.context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
		// One editor serves the whole object. Puts left uncommitted by a call that throws are
		// written by the next commit from any method.
		editor = pref.edit();
	}
	
	/**
	 *  Create user login session
	 **/
	public void createUserLoginSession(String username, String password, LoginResult lr){
		// Storing login value as TRUE
		editor.putBoolean(IS_USER_LOGIN, true);		
		// Storing name in pref
		editor.putString(KEY_USERNAME, username);		
		// Storing password in pref
		editor.putString(KEY_PASSWORD, password);		
		// commit changes
		editor.commit();
	}
	
	/**
	 * Unlike the three-argument overload, this one also stores the domain and the header and user
	 * fields of lr. If getOther, getNative_header or getUser returns null, it throws before commit
	 * and leaves earlier puts pending.
	 */
	public void createUserLoginSession(String domain, String username, String password, LoginResult lr){

		// Storing login value as TRUE
		editor.putBoolean(IS_USER_LOGIN, true);		
		// Storing domain in pref
		editor.putString(KEY_DOMAIN, domain);
				
		editor.putString(KEY_USERNAME, username);		
		// Storing password in pref
		editor.putString(KEY_PASSWORD, password);
		
		editor.putString(KEY_TB_BG_COLOR, lr.getOther().getNative_header().getHeader_background_color());
		
		//HeaderTitle
		editor.putString(KEY_HEADER_TITLE, lr.getOther().getNative_header().getHeader_title());
		
		//HeaderIcon
		editor.putString(KEY_HEADER_ICON, lr.getOther().getNative_header().getHeader_icon());

		//SessionId
		editor.putString(KEY_SESSIONID, lr.getOther().getSession_id());
		//IdUser
		editor.putString(KEY_IDUSER, lr.getOther().getUser().getId_user());
		//USERNAME
		editor.putString(KEY_LOGINNAME, lr.getOther().getUser().getUsername());
		//icon
		editor.putString(KEY_HEADICON, lr.getOther().getUser().getIcon());
		//bgicon
		editor.putString(KEY_BG_ICON, lr.getOther().getUser().getBgIcon());
		
		// commit changes
		editor.commit();
	}
	
	/**
	 *  putXmpploginInfo
	 **/
	public void putXmpploginInfo(String domain, String host, String port, String userName, String password){
		// domain
		editor.putString(XMPP_DOMAIN, domain);		
		// host
		editor.putString(XMPP_HOST, host);	
		//password
		editor.putString(XMPP_PASSWORD, password);	
		//port
		editor.putString(XMPP_PORT, port);	
		//username
		editor.putString(XMPP_USERNAME, userName);
		// commit changes
		editor.commit();
	}
	
	/**
	 *  put other Info
	 **/
	public void putOtherInfo(String deviceWidth, String deviceHeight){
		// device height
		editor.putString(KEY_DEVICEHEIGHT, deviceHeight);		
		// device width
		editor.putString(KEY_DEVICEWIDTH, deviceWidth);	

		// commit changes
		editor.commit();
	}
	
	/**
	 * Only KEY_DOMAIN, KEY_HEADICON, KEY_LOGINNAME and KEY_BG_ICON are stored. Any other key
	 * writes nothing, though commit still runs; a null key throws.
	 */
	public void putSessionInfo(String key, String value){
		if (key.equals(KEY_DOMAIN)) {
			editor.putString(KEY_DOMAIN, value);
		}
		if (key.equals(KEY_HEADICON)) {
			editor.putString(KEY_HEADICON, value);	
		} 
		if (key.equals(KEY_LOGINNAME)) {
			editor.putString(KEY_LOGINNAME, value);	
		} 
		if (key.equals(KEY_BG_ICON)) {
			editor.putString(KEY_BG_ICON, value);	
		} 
		// commit changes
		editor.commit();
	}
	
	/**
	 *  putUrlToSession
	 **/
	public void putUrlToSession(String url, String type){
		// Storing type
		if (type.equals("firstPage")) {
			// type picks the slot: "firstPage" or "assistPage". Any other value stores nothing,
			// and a null type throws.
			editor.putString(KEY_FIRST_PAGE_URL, url);	
		}
		
		// Storing type
		if (type.equals("assistPage")) {
			editor.putString(KEY_ASSIST_PAGE_URL, url);	
		}
		// commit changes
		editor.commit();
	}
	
	/**
	 * Check login method will check user login status
	 * If false it will redirect user to login page
	 * Else do anything
	 * */
	public boolean checkLogin(){
		// Check login status
		if(this.isUserLoggedIn()){
			// The return value is inverted from the name: false means logged in, true means
			// LoginActivity was just started.
			return false;
					
		}else{
			// user is not logged in redirect him to Login Activity
			Intent i = new Intent(context, LoginActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
			// Staring Login Activity
			context.startActivity(i);
			
			return true;
		}
		
	}
	
	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails(){
		// Each key maps to its stored string or null, and the login flag is not included. Device
		// sizes and IS_SET_PASSWORD are stored as strings, so only getString reads them.
		HashMap<String, String> user = new HashMap<String, String>();
		// user domain
		user.put(KEY_DOMAIN, pref.getString(KEY_DOMAIN, null));
		// username
		user.put(KEY_USERNAME, pref.getString(KEY_USERNAME, null));
		// password
		user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
		// TBBGColor
		user.put(KEY_TB_BG_COLOR, pref.getString(KEY_TB_BG_COLOR, null));
		// headerTitle
		user.put(KEY_HEADER_TITLE, pref.getString(KEY_HEADER_TITLE, null));
		// headerIcon
		user.put(KEY_HEADER_ICON, pref.getString(KEY_HEADER_ICON, null));
		//SessionId
		user.put(KEY_SESSIONID, pref.getString(KEY_SESSIONID, null));
		//IdUser
		user.put(KEY_IDUSER, pref.getString(KEY_IDUSER, null));
		//USERNAME
		user.put(KEY_LOGINNAME, pref.getString(KEY_LOGINNAME, null));
		//ICON
		user.put(KEY_HEADICON, pref.getString(KEY_HEADICON, null));
		//bgIcon
		user.put(KEY_BG_ICON, pref.getString(KEY_BG_ICON, null));
		//xmppDomain
		user.put(XMPP_DOMAIN, pref.getString(XMPP_DOMAIN, null));
		//xmppHost
		user.put(XMPP_HOST, pref.getString(XMPP_HOST, null));
		//xmppPassword
		user.put(XMPP_PASSWORD, pref.getString(XMPP_PASSWORD, null));
		//xmppPort
		user.put(XMPP_PORT, pref.getString(XMPP_PORT, null));
		//xmppUsername
		user.put(XMPP_USERNAME, pref.getString(XMPP_USERNAME, null));
		//devicewidth
		user.put(KEY_DEVICEWIDTH, pref.getString(KEY_DEVICEWIDTH, null));
		//deviceheight
		user.put(KEY_DEVICEHEIGHT, pref.getString(KEY_DEVICEHEIGHT, null));
		//firstPageUrl
		user.put(KEY_FIRST_PAGE_URL, pref.getString(KEY_FIRST_PAGE_URL, null));
		//assistPageUrl
		user.put(KEY_ASSIST_PAGE_URL, pref.getString(KEY_ASSIST_PAGE_URL, null));
		//IS_SET_PASSWORD
		user.put(IS_SET_PASSWORD, pref.getString(IS_SET_PASSWORD, null));
		//LOGIN_TO_URL
		user.put(LOGIN_TO_URL, pref.getString(LOGIN_TO_URL, null));
		//noReadDraftNum
		user.put(KEY_NOREAD_DRAFT_NUM, pref.getString(KEY_NOREAD_DRAFT_NUM, null));
		
		// return user
		return user;
	}
	
	/**
	 * Returns null when the login flag is false, even if a name is stored.
	 */
	public String getUsername(){
		if(this.isUserLoggedIn()){  
			return this.getUserDetails().get(KEY_USERNAME);
		} else	return null;
	}
	
	public String getPassword(){
		if(this.isUserLoggedIn()){  
			return this.getUserDetails().get(KEY_PASSWORD);
		} else return null;
	}
	
	/**
	 * Clear session details
	 * */
	public void logoutUser(){
		// Clearing all data from Shared Preferences
		editor.clear();
		// Clears every key, including domain, device size and XMPP settings, so the next
		// LoginActivity shows an empty form.
		editor.commit();
		
		// After logout redirect user to Login Activity
		Intent i = new Intent(context, LoginActivity.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// Add new Flag to start new Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Toast.makeText(context, "Logout success", Toast.LENGTH_LONG).show();
		// Staring Login Activity
		context.startActivity(i);
	}
	
	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isUserLoggedIn(){
		// Set only by createUserLoginSession and cleared only by logoutUser; false when never set.
		return pref.getBoolean(IS_USER_LOGIN, false);
	}

	public void setIsSetPasswordToSession(Boolean b){
		if(b){
			// The encoding is inverted: true is stored as "0", false as "1".
			editor.putString(IS_SET_PASSWORD, "0");
		}else{ 
			editor.putString(IS_SET_PASSWORD, "1");
		}
		editor.commit();
	}
	
	public void setLoginToUrlToSession(String url){
		// A null or blank url leaves any stored value unchanged.
		if ((url!=null) && (url.trim().length()>0)) {
			editor.putString(LOGIN_TO_URL, url);
		}
		editor.commit();
	}

	public void setNoReadDraftNumToSession(String num){
		// On Android, putString with null removes the key, so a null num clears the count.
		editor.putString(KEY_NOREAD_DRAFT_NUM, num);
		editor.commit();
	}
	
}
