/*
 * Re-syncs the cached recommended-friend rows with the server when the "com.donerecommendfriend"
 * broadcast arrives. Each `onReceive` rebuilds the session values and the Retrofit service, then
 * reads the cached rows for the login. If the network is up, it starts a thread that sends the
 * contacts stored in `CommonField.mobileContactDetails`. On success it reconciles the table: with
 * equal counts it inserts server users the table lacks and deletes rows the server no longer
 * returns; otherwise it deletes all cached rows and stores the reply. It only writes to the
 * database and updates no screen.
 */
package com.jalridor.wfp.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.dao.Dao;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.entity.RecommendFriendResponse;
import com.jalridor.wfp.entity.UsersByContactsRequest;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecommendFriendReceiver extends BroadcastReceiver {
	/**
	 * Equals the action string that `RecommendFriendActivity` broadcasts.
	 */
	public static final String UPDATE_RECOMMENDFRIENDLIST = "com.donerecommendfriend";
	private SessionManager session;
	private String sessionId, loginId;
	private Context context;
	private Intent intent;
	private Dao<RecommendFriend, Integer> stuDao;
	List<RecommendFriend> students;
	private WPService restService;
	List<RecommendFriendResponse.UserItem> result;
	private String login_id;
	private String endpoint;


	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		session = new SessionManager(context);
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginId = session.getUserDetails().get("IdUser");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		login_id =  session.getUserDetails().get("IdUser");
		
		 try {
			 stuDao = RecmmendFriendDatabaseHelper.getDatabaseHelper(context).getStudentDao();
			    // Loads the cached rows for `loginId` before the action check, so the sync branch
			    // compares against the current table.
			    students = queryListViewItem();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		
		// Any other action is ignored, as is a broadcast received without a network connection.
		if (intent.getAction().equals(UPDATE_RECOMMENDFRIENDLIST)) {
            if (!AndroidMethod.isNetworkConnected(context)) {
                return;
            }
            
            new Thread(doneDb).start();
		} else {
			return;
		}
	}
	
	/**
	 * Reads rows by the "login_id" column; on SQLException it returns the previous `students`
	 * value.
	 */
	protected List<RecommendFriend> queryListViewItem()
	{
		 try {
			    students = stuDao.queryForEq("login_id", loginId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		return students;
	}
	
	 Runnable doneDb = new Runnable() {
		@Override
		public void run() {
			initData();
		}
	 };
	  
	  
	protected void initData()
	{
		UsersByContactsRequest uus = new UsersByContactsRequest();
		setDate(uus);
		restService.getRecommendFriend(sessionId, uus, new Callback<RecommendFriendResponse>() {
			@Override
			public void failure(RetrofitError error) {
		 	}
			@Override
			public void success(RecommendFriendResponse result, Response response) {
					RecommendFriendReceiver.this.result = result.getItems();
					// Equal counts: a row-by-row diff on `id_user`. Example: table {1,2,3} and
					// server {2,3,4} gives an insert of 4 and a delete of 1.
					if (RecommendFriendReceiver.this.result != null
							&& RecommendFriendReceiver.this.result.size() == RecommendFriendReceiver.this.students.size()) {
						// 个数相同时按id_user逐个同步
						List<String> list_resultStr = new ArrayList<String>();
						for (RecommendFriendResponse.UserItem itemtemp : RecommendFriendReceiver.this.result) {
							list_resultStr.add(itemtemp.getId_user());
						}
						
						List<String> list_stuStr = new ArrayList<String>();
						for (RecommendFriend itemstutemp : RecommendFriendReceiver.this.students) {
							list_stuStr.add(itemstutemp.getId_user());
						}
						
						// 查看服务器返回的数据中有没有数据库中不包含的id_user
						for (RecommendFriendResponse.UserItem item : RecommendFriendReceiver.this.result) {
							if( !list_stuStr.contains(item.getId_user()) ){
								try {
									saveSingleDb(item);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}else{
								continue;
							}
						}
						
						// 查看数据库返回的数据中有没有服务器中不包含的id_user
						for (RecommendFriend item_friend : RecommendFriendReceiver.this.students) {
							if( !list_resultStr.contains(item_friend.getId_user()) ){ // 如果服务器中不包含这个id_user，那么我就删除
								// 删除 它们
								try {
									RecommendFriendReceiver.this.stuDao.delete(item_friend);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}else{
								continue;
							}
						}
					}else{ // 个数不同时清空数据库后重新入库
							try {
							    stuDao.delete(students);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						  if (RecommendFriendReceiver.this.result != null && RecommendFriendReceiver.this.result.size() > 0) {
							  doneResult();
						  }
					}
				}
		});
	}
	
	/**
	 * Stores every item of `result`; the first SQLException stops the loop and leaves the earlier
	 * inserts in place.
	 */
	protected void doneResult() {
		try {
			for (RecommendFriendResponse.UserItem item : result) {
				saveSingleDb(item);
		    }
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps one `UserItem` to a row the same way the activity's `doneResult` does: avatar URL with
	 * size parameters, id, name and `login_id`. It throws SQLException to its caller.
	 */
	private void saveSingleDb(RecommendFriendResponse.UserItem item) throws SQLException
	{
			RecommendFriend recommendFriend = new RecommendFriend();
			String headurl = item.getProfilePic();
			if (headurl != null && ! headurl.equals("") ) {
				headurl = headurl + "&height=120&width=120"; 
			} 
			String id_user = item.getId_user();
			String name = item.getUsername();
			recommendFriend.setHeadurl(headurl);
			recommendFriend.setId_user(id_user);
			recommendFriend.setName(name);
			recommendFriend.setLogin_id(login_id);
			if(recommendFriend!=null){
				//将该好友添加到数据库
				this.stuDao.create(recommendFriend);
			}
	}
	
	/**
	 * Reads contacts from `CommonField.mobileContactDetails`, which the activity sets before it
	 * broadcasts, and builds one `MobileContact` per contact.
	 */
	private void setDate(UsersByContactsRequest uus) {
		final List<UsersByContactsRequest.MobileContact> list = new ArrayList<UsersByContactsRequest.MobileContact>();
		for (Contacts item : CommonField.mobileContactDetails) {
			final UsersByContactsRequest.MobileContact c = new UsersByContactsRequest.MobileContact();
			c.setContact_id(item.getContact_id().trim());
			final List<String> emails = new ArrayList<String>();
			c.setPersonalemails(emails);
			c.setName(item.getName());
			final List<String> mobiles = new ArrayList<String>();
			mobiles.add(item.getNumber());
			c.setMobilenums(mobiles);
			list.add(c);
		}
		uus.setContacts(list);
	}

}
