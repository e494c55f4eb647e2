/*
 * Shows another user's profile and offers a way to send that user a friend request. The activity
 * reads the endpoint and session id from SessionManager, builds the Retrofit service and exposes
 * both through getters. Its nested PlaceholderFragment reads the target user id from the
 * activity's Intent ("id_user") and asks the server for that user's account. On success it builds
 * a ListView with a header (picture, name, gender, self description), two text rows and a footer.
 * The footer holds a scrollable image strip with arrow buttons and a send-request row that opens
 * FriendVerifyActivity with the user id under "userid".
 */
package com.jalridor.wfp.bodyinfo;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.common.RoundImageView;
import com.jalridor.wfp.entity.UserAccountRequest;
import com.jalridor.wfp.entity.UserAccountResponse;
import com.jalridor.wfpapk.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BodyInfoActivity extends ActionBarActivity {
	private PlaceholderFragment placeholderFragment;
	private String sessionId,endpoint;
	private WPService restService;
	private View rootView;
	private SessionManager session;
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_actionBar:
				finish();
				break;
			}
		}
	};
	
	/**
	 * These getters let the nested fragment reach the session id and the service without a
	 * SessionManager of its own; they return null until onCreate has set the fields.
	 */
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public WPService getRestService() {
		return restService;
	}

	public void setRestService(WPService restService) {
		this.restService = restService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_body_info);
		
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Both values must be set before newPlaceholderFragment runs, because the fragment's first
		// request reads them through the getters.
		session = new SessionManager(getApplicationContext());
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        
        RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
        restService = restAdapter.create(WPService.class);
        
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title =(TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText("个人资料");
		setActionBar(actionBar);
		
		// On recreation the FragmentManager restores the earlier fragment from the saved state, so
		// adding another one here would stack a second copy in the container; the
		// placeholderFragment field is assigned only on this first-creation path.
		if (savedInstanceState == null) {
			newPlaceholderFragment();
		}
		
		CommonField.listActivity.add(this);
	}
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear =(LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		
	}
	private void newPlaceholderFragment(){
		placeholderFragment = new PlaceholderFragment();
		getFragmentManager().beginTransaction().add(R.id.container, placeholderFragment).commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the whole profile page; it works only inside BodyInfoActivity, since onCreateView
	 * casts getActivity() to that class to reach the session id, the service and the launch
	 * Intent.
	 */
	public static class PlaceholderFragment extends Fragment implements HorizontalListViewArrow.OnScrollListener, View.OnClickListener{
		BodyInfoActivity activity;
		private View headerView;
		private View footerView;
		private BodyInfoAdapter bodyInfoAdapter;
		private ListView listView;
		HorizontalListViewArrow img_List;
		HListViewAdapter checkedAdapter;
		ImageView mImagL, mImagR;
		private String id_user;
		private Intent intent;
		private ArrayList<ImgEntity> checkedList;
		View rootView;

		@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_body_info, container, false);
            // onCreateView both builds the view and starts the network load, so the account is
            // fetched again each time the fragment's view is recreated.
            activity = (BodyInfoActivity)getActivity();
            listView = (ListView)rootView.findViewById(R.id.listView_bodyinfo);
            listView.setDividerHeight(0);
            // The id of the profile to show comes from the host activity's launch Intent, not from
            // fragment arguments.
            id_user = activity.getIntent().getStringExtra("id_user");
            getFriendsAccount();
            
            return rootView;
        }
		
		private void getFriendsAccount(){
			 // The animation runs on the fragment's own inflated view, which shadows the
			 // activity's rootView field of the same name.
			 AndroidMethod.doGifView(rootView, true);
			 String session_id = activity.getSessionId();
			 UserAccountRequest userAccountRequest = new UserAccountRequest();
			 userAccountRequest.setUserid(id_user);
			 activity.getRestService().getOtherUserAccount(session_id, userAccountRequest, new Callback<UserAccountResponse>() {
	            @Override
	            public void failure(RetrofitError retrofitError) {
	            	AndroidMethod.doGifView(rootView, false);
	            }
	
	            @Override
	            public void success(UserAccountResponse userInfo, Response response) {
	            	// The animation is stopped whether or not isSuccess() is true.
	            	if(userInfo.isSuccess()){
		                // When the server reports failure nothing is added to the list, so the
		                // page stays empty, just as it does after a network failure.
		                setListView(userInfo);
	            	}
	            	AndroidMethod.doGifView(rootView, false);
	            }
	        });
		}
		
		private void makeHeader(final UserAccountResponse userInfo){
			headerView=activity.getLayoutInflater().inflate(R.layout.bodyinfo_header, null);
            RoundImageView roundImage_headicon = (RoundImageView)headerView.findViewById(R.id.roundImage_headicon);
            String icon = userInfo.getProfile().getProfilePicture();
            // An empty or null picture URL sets the placeholder directly; otherwise Picasso shows
            // the placeholder while loading and falls back to it if the load fails.
            if(!TextUtils.isEmpty(icon)){
	            Picasso.with(getActivity())
	            .load(icon)
	            .placeholder(R.drawable.contact_picture_placeholder)
	            .error(R.drawable.contact_picture_placeholder)
	            .into(roundImage_headicon);
            }else{
            	roundImage_headicon.setImageResource(R.drawable.contact_picture_placeholder);
            }
            
            TextView textView_head = (TextView)headerView.findViewById(R.id.textView_head);
            String user_name = userInfo.getProfile().getUsername();
            textView_head.setText(user_name);
            
            
            ImageView imageView_sex = (ImageView)headerView.findViewById(R.id.imageView_sex);
            String gender = userInfo.getProfile().getGender();
            // Only the exact string "1" selects the male icon; any other value, such as "0" or
            // "2", and also null, shows the female icon.
            if(gender!=null){
	            if(gender.equals("1")){
	            	imageView_sex.setImageResource(R.drawable.male);
	            }else{
	            	imageView_sex.setImageResource(R.drawable.female);
	            }
            }else{
            	imageView_sex.setImageResource(R.drawable.female);	
            }
            
            TextView textView_contenthtml = (TextView)headerView.findViewById(R.id.textView_contenthtml);
            String selfdesc = userInfo.getProfile().getSelfdesc();
            textView_contenthtml.setText(selfdesc);
            
            listView.addHeaderView(headerView);
		}
		
		private void makeFooter(final UserAccountResponse userInfo){
			footerView = activity.getLayoutInflater().inflate(R.layout.bodyinfo_footer, null);
			LinearLayout liner_sendmsg11 = (LinearLayout)footerView.findViewById(R.id.liner_sendmsg11);
			LinearLayout liner_sendmsg = (LinearLayout)footerView.findViewById(R.id.liner_sendmsg);
			img_List = (HorizontalListViewArrow)footerView.findViewById(R.id.img_List);
			mImagL = (ImageView)footerView.findViewById(R.id.dddd);
			mImagR = (ImageView)footerView.findViewById(R.id.eeeee);
	        // The fragment listens both to the arrow clicks and to the strip's scroll reports; the
	        // scroll reports set arrow visibility in reachToResult.
	        mImagL.setOnClickListener(this);
	        mImagR.setOnClickListener(this);
	        img_List.addOnScrollListener(this);
	        
	        // With a null or empty image list, the strip row liner_sendmsg11 is hidden and no
	        // adapter is set; otherwise HListViewAdapter gets the images and the id of the viewed
	        // user.
	        if(userInfo.getImages()!=null&&userInfo.getImages().size()>0){
	        	checkedAdapter = new HListViewAdapter(getActivity(), userInfo.getImages(), id_user);
	 	        img_List.setAdapter(checkedAdapter);
	        }else{
	        	liner_sendmsg11.setVisibility(View.GONE);
	        }
	        
	        final LinearLayout layout=(LinearLayout) footerView.findViewById(R.id.horizontal_list);
   		
   		liner_sendmsg.setOnClickListener(
   				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		                Intent intent = new Intent();
		                intent.setClass(activity, FriendVerifyActivity.class);
	                	// FriendVerifyActivity reads this extra under the same "userid" key to
	                	// address its request; the id comes from the loaded profile, not from
	                	// id_user.
	                	intent.putExtra("userid", userInfo.getProfile().getId_user());
	                	activity.startActivity(intent);
					}
				});
            listView.addFooterView(footerView);
		}
		
		private void initCheckedList(){
			for(int i = 0; i < 3; i++) {
	    		ImgEntity imgEntity = new ImgEntity();
				imgEntity.setId("id" + i);
				imgEntity.setName("name" + i);
				imgEntity.setTouxiang("img" + i);
				checkedList.add(imgEntity);
			}
		}
		
		/**
		 * Builds exactly two rows, status and then living location, in that order; a null value
		 * from the profile is passed on as the row content.
		 */
		private void makeListItems(UserAccountResponse userInfo){
			ArrayList<BodyInfoItem> bodyInfoItems = new ArrayList<BodyInfoItem>();
			
			String status = userInfo.getProfile().getStatusmessage();
			String address = userInfo.getProfile().getLivinglocname();
			
			BodyInfoItem item = new BodyInfoItem();
			item.title = "状态";
			item.content = status;
			bodyInfoItems.add(item);
			
			item = new BodyInfoItem();
			item.title = "地区";
			item.content = address;
			bodyInfoItems.add(item);
			
			bodyInfoAdapter = new BodyInfoAdapter(activity, bodyInfoItems);
			listView.setAdapter(bodyInfoAdapter);
			bodyInfoAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Header and footer are added before makeListItems calls setAdapter, because older
		 * ListView versions reject addHeaderView and addFooterView once an adapter is set.
		 */
		final void setListView(UserAccountResponse userInfo){
			makeHeader(userInfo);
			makeFooter(userInfo);
			makeListItems(userInfo);
		}
		
		// direction codes reported by HorizontalListViewArrow
		@Override
	    public void reachToResult(int direction) {
	        // Each known code sets both arrows: 10010 hides the left arrow and shows the right
	        // one, 10011 does the reverse, 10012 shows both and 10013 hides both; any other code
	        // leaves them as they are.
	        switch (direction) {
	            case 10010:
	                mImagL.setVisibility(View.INVISIBLE);
	                mImagR.setVisibility(View.VISIBLE);
	                break;
	            case 10011:
	                mImagL.setVisibility(View.VISIBLE);
	                mImagR.setVisibility(View.INVISIBLE);
	                break;
	            case 10012:
	                mImagL.setVisibility(View.VISIBLE);
	                mImagR.setVisibility(View.VISIBLE);
	                break;
	            case 10013:
	                mImagL.setVisibility(View.INVISIBLE);
	                mImagR.setVisibility(View.INVISIBLE);
	                break;
	        }
	    }

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
	            case R.id.dddd:
	                img_List.toRight();
	                break;
	            case R.id.eeeee:
	                img_List.toLeft();
	                break;
	        }
		}
	}
}
