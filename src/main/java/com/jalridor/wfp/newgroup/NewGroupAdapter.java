/*
 * Binds each group entry to a row with an avatar and a name, and chooses what a tap does from
 * text_font. If text_font is null, a tap opens ChatActivity for that group. If it is non-empty, a
 * tap asks for confirmation, stores the text and the group's docId in ContactListActivity's static
 * fields, and then either hands off to CommonField.chatListener or sends directly through its own
 * WPService. The direct path uploads ContactListActivity.base64string when img is non-empty and
 * otherwise posts text_font as a comment. After a confirmed send, CommonField.listActivity1 is
 * passed to AndroidMethod.finish.
 */
package com.jalridor.wfp.newgroup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.wfp.ChatActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.contact.ContactListActivity;
import com.jalridor.wfp.entity.UsersGroupResponse;
import com.jalridor.wfp.inter_face.ChatListener;
import com.jalridor.wfp.rest.CommentRequest;
import com.jalridor.wfp.rest.CommentResponse;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;
import com.xiawenquan.demo.image.ImageLoader;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewGroupAdapter extends BaseAdapter {
	Context context;

	private ImageLoader imageLoader;
	LayoutInflater inflater;
	List<UsersGroupResponse.UserInfo> list;
	/**
	 * Set only through getListner, from CommonField.chatListener, at the moment a forward is
	 * confirmed.
	 */
	private ChatListener chatListener;
	private String text_font;
	private NewGroupActivity newGroupActivity;
	private String img;

	//用于发送新图片
	private String endpoint;
	private String sessionId;
	private WPService restService;


	/**
	 * list must be non-null, because getCount calls size() on it directly. text_font null means
	 * chat mode and non-empty means forward mode. img non-empty selects the image path.
	 */
	public NewGroupAdapter( Context context, List<UsersGroupResponse.UserInfo> list,String text_font,
							NewGroupActivity newGroupActivity,String img) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
		this.text_font=text_font;
		this.newGroupActivity=newGroupActivity;
		this.img=img;

		// The adapter builds its own Retrofit service the same way NewGroupActivity does, from the
		// same stored Domain and SessionId, so it can send without going through the activity.
		SessionManager session = new SessionManager(context.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId =session.getUserDetails().get("SessionId");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		// The field is still null when the constructor runs, so every adapter creates its own
		// ImageLoader.
		if (imageLoader == null) {
			imageLoader = new ImageLoader(context);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A new view is inflated only when convertView is null, and its child
		// views are cached in a viewHolder stored as the view's tag.
		viewHolder holder;
		final UsersGroupResponse.UserInfo doc = (UsersGroupResponse.UserInfo) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.newgroup_list_item, parent,
					false);
			holder = new viewHolder();
			holder.vip_friend_item_name2 = (TextView)convertView.findViewById(R.id.vip_friend_item_name2);
			holder.vip_friend_item_logo2 = (RoundImageView)convertView.findViewById(R.id.vip_friend_item_logo2);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		final String icon = doc.getIcon();
		final String name=doc.getPublishedname();
		// The avatar in the list goes through ImageLoader, while the confirmation dialog loads the
		// same icon with Picasso.
		imageLoader.displayImage(icon, holder.vip_friend_item_logo2);
		// A null published name shows a fixed placeholder label. An empty string is shown as it
		// is.
		if(name==null){
			holder.vip_friend_item_name2.setText("未命名");
		}else {
			holder.vip_friend_item_name2.setText(name);
		}

		// text_font must be both non-null and non-empty to enable forward mode. A non-null empty
		// value sets no click listener in this branch.
		if(text_font!=null){
			if(text_font.length()>0){
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout loginLayout = (LinearLayout)newGroupActivity.getLayoutInflater()
								.inflate(R.layout.zhuanfa_msg_dialog, null);
						TextView zhuanfa_name=(TextView)loginLayout.findViewById(R.id.zhuanfa_name);  //名称
						zhuanfa_name.setText(name);
						ImageView zhuanfa_headicon=(ImageView)loginLayout.findViewById(R.id.zhuanfa_headicon);  //头像
						// An empty or null icon skips Picasso and shows the placeholder drawable.
						// A failed load falls back to the same drawable.
						if(TextUtils.isEmpty(icon)){
							zhuanfa_headicon.setImageResource(R.drawable.contact_picture_placeholder);
						}else{
							Picasso.with(context).load(icon)
									.placeholder(R.drawable.contact_picture_placeholder)
									.error(R.drawable.contact_picture_placeholder)
									.into(zhuanfa_headicon);
						}
						new AlertDialog.Builder(context)
								.setTitle("确定发送给")
								.setView(loginLayout)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int whichButton) {
												// These static fields are the hand-off point. The
												// chat listener and the direct upload both read the
												// target docId from ContactListActivity.docId_wp
												// rather than from doc.
												ContactListActivity.text_font=text_font;
												ContactListActivity.docId_wp=doc.getDocId();
												// The listener is read from the shared static only
												// now, so whichever listener is registered at
												// confirm time receives the flush.
												getListner(CommonField.chatListener);
												if(chatListener!=null) {
													// With a listener, img decides the call: for
													// example, img "x" calls flushChatImg, while img
													// null or "" calls flushChat.
													if(img!=null&&img.length()>0){
														chatListener.flushChatImg();
													}else{
														chatListener.flushChat();
													}
												}else if(img!=null&&img.length()>0){
													// With no chat listener, the base64 image held by
													// ContactListActivity is uploaded directly under a
													// fixed file name.
													String fileName="images.jpeg";
													CommentRequest commentresuest = new CommentRequest();
													commentresuest.setImageData(ContactListActivity.base64string);
													doneSendPic1(ContactListActivity.docId_wp,fileName,commentresuest);
												}else {
													// With no chat listener, text goes out as a plain comment.
													restService.addComment(sessionId, text_font, ContactListActivity.docId_wp, new Callback<CommentResponse>(){
														@Override
														public void failure(RetrofitError error) {
															Toast.makeText(context,"发送失败！",Toast.LENGTH_LONG).show();
														}
														@Override
														public void success(CommentResponse commentResponse, Response response) {
															if(commentResponse != null&&commentResponse.getIsSuccess()){
																Toast.makeText(context,"发送成功！",Toast.LENGTH_LONG).show();
															}
														}
													});
												}
												// This runs right after the send starts, without
												// waiting for the upload or comment callback. The
												// toasts use context and may fire after those
												// activities are gone.
												AndroidMethod.finish(CommonField.listActivity1);
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int whichButton) {
											}
										}).show();
					}
				});
			}
		}else {
			// Chat mode passes the group docId as "to", along with the icon, user name and
			// published name. It also sets fixed appid and flag values of "1".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, ChatActivity.class);
					intent.putExtra("to", doc.getDocId());
						intent.putExtra("icon", doc.getIcon());
						intent.putExtra("name", doc.getUserName());
						intent.putExtra("actionbar_name",doc.getPublishedname());
					intent.putExtra("appid", "1");
					intent.putExtra("flag", "1");
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Stores the given listener into the field. The confirm handler tests that field for null to
	 * pick its branch.
	 */
	private void getListner(ChatListener chatListener){
		this.chatListener=chatListener;
	}

	/**
	 * Sends the image data held in commentresuest to the target docId under the given file name.
	 * Failures and successful responses each show a toast, and an unsuccessful response shows
	 * nothing.
	 */
	private void doneSendPic1(String to,String fileName,CommentRequest commentresuest){
		restService.uploadComment(sessionId, to,fileName,commentresuest,new Callback<CommentResponse>(){
			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(context,"发送图片失败！",Toast.LENGTH_LONG).show();
			}
			@Override
			public void success(CommentResponse commentResponse, Response response) {
				if(commentResponse != null&&commentResponse.getIsSuccess()){
					Toast.makeText(context,"发送图片成功！",Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * Caches the two row views looked up in getView, so recycled rows skip findViewById.
	 */
	public class viewHolder {
		RoundImageView vip_friend_item_logo2;
		TextView vip_friend_item_name2;
	}
}
