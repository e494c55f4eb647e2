/*
 * When the broadcast arrives, it fetches the friend list from the server at the session's domain,
 * using the session id. On success it replaces this login's rows in the MyFriend table and reads
 * them back into students. It then sets isBlock and asks the open group-member picker to fill its
 * list. On failure it only hides the picker's progress bar. The picker is reached through
 * CommonField.remindGroupActivity, so this does nothing to the screen when no picker is open.
 */
package com.jalridor.wfp.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.ormlite.news.DatabaseHelper;
import com.jalridor.wfp.rest.ContactListNewResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * On "com.getcontactlist": fetches the user's friends (getContactList, the second group of its
 * list), keeps them in the MyFriend table and has the group-member picker show them.
 */
public class ContactOperReceiver extends BroadcastReceiver {

	/**
	 * This login's friends as last read back from the table; if the refresh throws first, the
	 * earlier value stays.
	 */
	public static List<MyFriend> students;
	/**
	 * Set to true after every successful response, even when storing the friends failed.
	 */
	public static boolean isBlock;

	@Override
	public void onReceive(final Context context, Intent intent) {
		SessionManager session = new SessionManager(context);
		final String loginId = session.getUserDetails().get("IdUser");
		WPService restService = new RestAdapter.Builder().setEndpoint(session.getUserDetails().get("Domain")).build()
				.create(WPService.class);
		restService.getContactList(session.getUserDetails().get("SessionId"), new Callback<ContactListNewResponse>() {
			@Override
			public void failure(RetrofitError error) {
				if (CommonField.remindGroupActivity != null) {
					CommonField.remindGroupActivity.hideProgressBar();
				}
			}

			@Override
			public void success(ContactListNewResponse response, Response r) {
				try {
					Dao<MyFriend, Integer> dao = DatabaseHelper.getDatabaseHelper(context).getStudentDao();
					// Deleting this login's rows before inserting keeps a refresh from duplicating
					// friends; rows of other logins stay untouched.
					dao.delete(dao.queryForEq("login_id", loginId));
					// Only the list at index 1 of the total list is stored; other groups in the
					// response are ignored.
					for (ContactListNewResponse.User u : response.getTotalList().get(1).getList()) {
						MyFriend f = new MyFriend();
						f.setLogin_id(loginId);
						f.setId_user(u.getId_user());
						f.setName(u.getUserName());
						f.setHeadurl(u.getIcon());
						f.setLastMsg(u.getLastChatMessage());
						f.setDocId(u.docId);
						dao.create(f);
					}
					students = dao.queryForEq("login_id", loginId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even after an exception, so the picker is told to fill its list from
				// whatever students holds at that point.
				isBlock = true;
				if (CommonField.remindGroupActivity != null) {
					CommonField.remindGroupActivity.setContactToList(1);
				}
			}
		});
	}
}
