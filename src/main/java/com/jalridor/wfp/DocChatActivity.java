package com.jalridor.wfp;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalridor.wfp.chatforum.db.ChatForumInfo;
import com.jalridor.wfp.rest.ChatForumRequest;
import com.jalridor.wfp.rest.ChatForumResponse;
import com.jalridor.wfp.ui.adapter.ChatArrayAdapter;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocChatActivity extends Activity {

	private WPService restService;
	static final String TAG = DocChatActivity.class.getSimpleName();
	public static final String ARG_DOC_ID= "docId";
	    
	private MainService mainService;
	// session manager class
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private String username;
	private String id_user;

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
		setContentView(R.layout.activity_doc_chat);

		session = new SessionManager(getApplicationContext());
        // Set the color of Titlebar
        getActionBar().setBackgroundDrawable( new ColorDrawable(Color.parseColor(session.getUserDetails().get("TBBGColor"))));
        getActionBar().setDisplayHomeAsUpEnabled(true);

		// Now get some variables cached locally
		HashMap<String, String> user = session.getUserDetails();
		endpoint = user.get("Domain");
		sessionId = user.get("SessionId");
		id_user = user.get("IdUser");

		// The Domain value from the session must be a valid base URL, because every WPService call
		// is resolved against it. Request and response logging is turned off.
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint).build();

		restService = restAdapter.create(WPService.class);
		username = user.get("Username");
		
        // On recreation the FragmentManager restores the existing fragment, so adding another here
        // would stack two copies in the container.
        if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment(restService,sessionId,username,id_user)).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.doc_chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here without any further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {
		private TextView textViewFont;
		private TextView textViewContent_chat;
		private TextView textLastMsg;
		private List<ChatForumInfo> mDocs ;
		ChatArrayAdapter adapter ;
		private ListView listView_chat;
	    private String sessionId_fram ;
	    private WPService restService_fram;
	    private String username_fram ;
	    private String id_user;

		public PlaceholderFragment() {
			mDocs = new ArrayList<ChatForumInfo>();
		}
		
		/**
		 * Captures the service and user values for the fragment's adapter. The no-argument
		 * constructor leaves them null; onCreateView then takes them from the host activity.
		 */
		public PlaceholderFragment(WPService restService,String sessionId,String username,String id_user) {
			sessionId_fram = sessionId;
			restService_fram = restService;
			username_fram =username;
			this.id_user = id_user;
			mDocs = new ArrayList<ChatForumInfo>();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_doc_chat, container, false);
			if (username_fram == null || id_user == null) {
				DocChatActivity host = (DocChatActivity) getActivity();
				restService_fram = host.restService;
				sessionId_fram = host.sessionId;
				username_fram = host.username;
				id_user = host.id_user;
			}
			Intent intent = getActivity().getIntent();
			String docId = intent.getStringExtra(ARG_DOC_ID);
			String htmlContent = intent.getStringExtra("htmlContent");
			String appName = intent.getStringExtra("appName");
			String msg = intent.getStringExtra("msg");
			
			// set text for title textbox
			textViewFont = (TextView) rootView.findViewById(R.id.textViewFont);
			textViewFont.setText(appName);

			textViewContent_chat = (TextView) rootView.findViewById(R.id.textViewContent_chat);
			textViewContent_chat.setText(htmlContent);
			
			textLastMsg = (TextView) rootView.findViewById(R.id.textLastMsg);
			textLastMsg.setText(msg);
			
			// load the chat list and bind the adapter to the listview
			getchat(restService_fram, sessionId_fram,docId);
		    // The adapter is created after getchat starts the request. Retrofit delivers the
		    // callback later on the main thread, so the adapter exists by the time success uses
		    // it.
		    adapter = new ChatArrayAdapter(getActivity(), mDocs,id_user, ((DocChatActivity) getActivity()).session.getUserDetails().get("ICON"), username_fram);
		    
			listView_chat = (ListView) rootView.findViewById(R.id.listView_chat);
			// The list always scrolls to its last row when data changes, so after the ascending
			// sort the newest message stays in view.
			listView_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listView_chat.setAdapter(adapter);

			return rootView;
			
		}

	    /**
	     * Fetches the chat forum for the document and replaces the adapter contents. The doc id,
	     * service and session come from the host activity and its intent, not from the arguments
	     * passed in.
	     */
	    private void getchat(final WPService restService, String sessionId, String docId) {
	    	DocChatActivity activity = (DocChatActivity) getActivity();
	    	ChatForumRequest request = new ChatForumRequest();
			request.setDocId(activity.getIntent().getStringExtra(ARG_DOC_ID));
	    	
			activity.getRestService().getChatForum(activity.getSessionId(), request,	new Callback<ChatForumResponse>() {
						@Override
						public void success(ChatForumResponse getChatResponse, Response arg1) {
				    		if (getChatResponse != null){
				    			// Old entries are cleared before the new ones are added, so
				    			// repeated loads do not duplicate rows.
				    			adapter.clear();
				    			
				    			// add order by ascending in chat forums
				    			Comparator<ChatForumInfo> comparator = new Comparator<ChatForumInfo>(){
				    			    @Override
				    			    public int compare(ChatForumInfo s1, ChatForumInfo s2) 
				    			    {
				    			        // Ids are parsed as ints, so a non-numeric id throws
				    			        // NumberFormatException inside the callback. Sorting
				    			        // ascending puts the oldest message first. For example,
				    			        // ids "12", "3" and "7" are shown as 3, 7, 12.
				    			        return Integer.parseInt(s1.getId()) - Integer.parseInt(s2.getId());
				    			    }
				    			};

				    			List<ChatForumInfo> chatInfoList = getChatResponse.getOther().getChatList();
				    			Collections.sort(chatInfoList, comparator);
				    			adapter.addAll(chatInfoList);
				    			
				    			adapter.notifyDataSetChanged();
				    	       	} else { // error!
				    	       		Log.d(TAG, "getDocs Error:"+ arg1.toString());
				    	       	}
						}

						@Override
						public void failure(RetrofitError error) {
				 			// A network or conversion failure is only logged, and the list is left
				 			// unchanged.
				 			Log.d(TAG, "getDocs failure: "+ error.toString());
						}				
			   	});

		}	    
	}

}
