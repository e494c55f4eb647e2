/*
 * Shows the user's task list, fetched from a REST server, and opens a task's details when a row is
 * tapped. onCreate reads the toolbar colour, server domain and session id from SessionManager,
 * builds a Retrofit client for that domain and, on first creation only, adds PlaceholderFragment
 * with the client and session id. On every resume the fragment posts a "task" list request, stores
 * a successful result in CommonField.listTaskResult_temp, and binds that shared result to the
 * ListView through MsgAdapter. Row clicks read the same shared result to find the docId to pass to
 * TaskInfoActivity. Separately, the activity binds to MainService from onStart to onStop.
 */
package com.jalridor.wfp.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.jalridor.wfp.MainService;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.model.ListTaskRequest;
import com.jalridor.wfp.model.ListTaskResult;
import com.jalridor.wfp.ui.adapter.MsgAdapter;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("ValidFragment")
public class ListTaskActivity extends Activity implements LocationListener {
	
	private static final String TAG = ListTaskActivity.class.getSimpleName();
	
	private ShareActionProvider mShareActionProvider;
	
	/**
	 * Holds the bound service only between onServiceConnected and onServiceDisconnected, and is
	 * null before the first connection and after a disconnect.
	 */
	private MainService mainService;
	private SessionManager session;
	private String to;
	private String endpoint;
	private String sessionId;
	private WPService restService;

	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * The cast to MainService.LocalBinder assumes the service answering the CONNECT action returns
	 * that binder type; any other binder throws ClassCastException.
	 */
	private final ServiceConnection mMainServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,IBinder service) {
			Log.d(TAG, "MainActivity: MainService connected");

			MainService.LocalBinder binder = (MainService.LocalBinder) service;
			mainService = binder.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "mainActivity: MainService disconnected");

			mainService = null;
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		Intent intent = new Intent("com.jalridor.wfp.action.CONNECT");
		intent.setPackage(getPackageName()); // Android 5+ binds only explicit intents
		// BIND_AUTO_CREATE starts MainService if it is not already running; each bind here is
		// paired with the unbind in onStop.
		bindService(intent, mMainServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Unbinding in onStop keeps exactly one binding per start/stop cycle, so a restart does
		// not stack connections.
		unbindService(mMainServiceConnection);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_task);		
		
		Intent intent = getIntent();
		
		to=intent.getStringExtra("to");
		
		// Session class instance
		session = new SessionManager(getApplicationContext());
		
		/*
		 * set actionbar
		 */
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(session.getUserDetails().get("TBBGColor"))));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		/*
		 * create restService
		 */
		endpoint=session.getUserDetails().get("Domain");
		sessionId=session.getUserDetails().get("SessionId");
		
		
		// The endpoint comes from the session's "Domain". Requests and responses are not logged.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.setEndpoint(endpoint)
				.build();
		// This client and sessionId are the instances the fragment falls back to in onResume when
		// it was recreated without arguments.
		restService = restAdapter.create(WPService.class);
		
		
		// After a recreation the framework restores the fragment itself through its no-arg
		// constructor, so adding another one here would stack two lists in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(restService,sessionId)).commit();
		}		
	}

	
	/**
	 * A placeholder fragment containing a simple view.
	 */
	@SuppressLint("ValidFragment")
	public static class PlaceholderFragment extends Fragment implements View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor>{

		protected final static int LISTMSG = 0;
		protected final static String TAG = null;
		
		View rootView;
		private MenuItem listTaskItem;
		private ListView msg_listView;
		private MsgAdapter adapter;
		
		Activity activity;
		GestureDetector mGesture = null;
		Intent intent;
		
		/*
		 * variables for request
		 */
		private WPService restService_fram;
		private String sessionId_fram;
		private SessionManager session;
		
		/**
		 * Used by the framework on re-creation; leaves restService_fram and sessionId_fram null,
		 * which onResume detects and fills from the host activity.
		 */
		public PlaceholderFragment() {
			super();
		}

		/**
		 * Used only on first creation from onCreate; these values are lost if the framework later
		 * recreates the fragment.
		 */
		public PlaceholderFragment(WPService restService, String sessionId) {
			super();
			this.sessionId_fram=sessionId;
			this.restService_fram=restService;
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager attaches the returned view to the
			// container.
			rootView = inflater.inflate(R.layout.frament_list_task, container, false);
			activity = getActivity();
			/*
			 * initialize the view
			 */
			initView();
			Intent intent = getActivity().getIntent();
			return rootView;
		}



		private void initView() {
			msg_listView = (ListView)rootView.findViewById(R.id.msg_listView);
			msg_listView.setOnItemClickListener(onItemClickListener);
		}
		
		// The list is fetched each time it shows, so a task sent on leaves it.
		@Override
		public void onResume() {
			super.onResume();
			if (restService_fram == null) {
				ListTaskActivity host = (ListTaskActivity) getActivity();
				restService_fram = host.restService;
				sessionId_fram = host.sessionId;
			}
			ListTaskRequest listTaskRequest = new ListTaskRequest();
			// Asks for list type "task" with an empty docIds array rather than null.
			listTaskRequest.listType = "task";
			listTaskRequest.docIds = new String[0];
			restService_fram.listTask(listTaskRequest, sessionId_fram, new Callback<ListTaskResult>() {
				@Override
				public void success(ListTaskResult result, Response response) {
					// A reply the server marks unsuccessful keeps the previous list on screen and
					// only shows the server's message.
					if (result.isSuccess) {
						CommonField.listTaskResult_temp = result;
						initList(msg_listView);
					} else {
						Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// Network or conversion errors show a fixed message and leave the current list
					// unchanged.
					Toast.makeText(activity, "网络连接不给力哟！", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		private void initList(ListView listView) {
			// A new adapter is built from the shared result on each load instead of refreshing the
			// old one.
			adapter = new MsgAdapter(activity, CommonField.listTaskResult_temp); 
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position indexes the shared result's list, the same object the
				// adapter was built from in initList.
				String docID=CommonField.listTaskResult_temp.list.get(position).docId;
				intent = new Intent();
				intent.setClass(activity, TaskInfoActivity.class);
				intent.putExtra("docID",docID);
				startActivity(intent);
				
			}
		};
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves every touch event unconsumed so normal list handling still
			// runs.
			return false;
		}

		/**
		 * The returned interceptor logs msg followed by the request's string form each time a
		 * request passes through it.
		 */
		public RequestInterceptor getRequestInterceptor(final String msg) {
			
			return new RequestInterceptor() {

				@Override
				public void intercept(RequestFacade request) {
					Log.d(TAG,msg+request.toString());
				}
				
			};
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// No loader is created, so any initLoader call with this fragment gets no cursor.
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			
		}

	}

}
