/*
 * Shows one workflow task in an editable form and sends edits back to a server through Retrofit.
 * The activity binds to MainService while it is started, reads the document id from its intent and
 * the domain, session id and toolbar color from SessionManager, and adds the fragment on first
 * creation only. The fragment loads the task, fills the form from the task doc and from its ui
 * field lists, which also supply the sender choices, and posts the form on save. Submit chains
 * save, confirm, a confirmation dialog and then the submit call, which finishes the activity. The
 * task result, action token and isGotFlag are shared through static CommonField fields, and the
 * chosen sender position through SingleSelectAdapter.selectIndex.
 */
package com.jalridor.wfp.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalridor.wfp.MainService;
import com.jalridor.wfp.SelectDateTimeActivity;
import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.AndroidMethod;
import com.jalridor.wfp.common.CalendarUtil;
import com.jalridor.wfp.common.CommonField;
import com.jalridor.wfp.custom.CustomDialog;
import com.jalridor.wfp.model.ConfirmTaskResult;
import com.jalridor.wfp.model.GetTaskRequest;
import com.jalridor.wfp.model.GetTaskResult;
import com.jalridor.wfp.model.SaveTaskRequest;
import com.jalridor.wfp.model.SaveTaskResult;
import com.jalridor.wfp.model.SubmitTaskRequest;
import com.jalridor.wfp.ui.adapter.SingleSelectAdapter;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressLint("ValidFragment")
public class TaskInfoActivity extends Activity implements LocationListener {
	private final static String TAG = TaskInfoActivity.class.getSimpleName();
	/**
	 * Public so that a fragment recreated through its no-argument constructor can read the task id
	 * from this activity in onCreateView.
	 */
	public String docID;
	private String to;
	private ShareActionProvider mShareActionProvider;
	/**
	 * Set by the connection below; it is null before the bind completes and after the service
	 * disconnects.
	 */
	private MainService mainService;
	private WPService restService;
	private String endpoint;
	private String sessionId;
	/**
	 * Static so the static nested fragment can reach it directly; onCreate must assign it before
	 * any fragment method that reads it runs.
	 */
	private static SessionManager session;

	private final ServiceConnection mMainServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			Log.d(TAG, "MainActivity: MainService connected");
			// The cast holds only while MainService returns its LocalBinder, which means the
			// service runs in this process.
			MainService.LocalBinder binder = (MainService.LocalBinder) service;
			mainService = binder.getService();
		};

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			Log.d(TAG, "mainActivity: MainService disconnected");

			mainService = null;
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		// The bind here is paired with the unbind in onStop, and the pair must stay balanced,
		// because unbinding a connection that is not bound throws IllegalArgumentException.
		Intent mainServiceIntent = new Intent("com.jalridor.wfp.action.CONNECT");
		mainServiceIntent.setPackage(getPackageName()); // Android 5+ binds only explicit intents
		bindService(mainServiceIntent, mMainServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();

		unbindService(mMainServiceConnection);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_task);
		Intent intent = getIntent();
		to = intent.getStringExtra("to");
		Bundle extras = intent.getExtras();
		// The caller must put docID into the extras; getExtras returns null when the intent
		// carries no extras at all.
		docID = extras.getString("docID");

		session = new SessionManager(getApplicationContext());
		HashMap<String, String> domain = session.getUserDetails();
		String TBBGColor = domain.get("TBBGColor");

		// Color.parseColor throws IllegalArgumentException unless the stored TBBGColor is a color
		// string it accepts, such as a "#RRGGBB" value.
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(TBBGColor)));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		// Builds a Retrofit 1 client for the stored domain; the fragment receives it along with
		// the session id.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);

		// On recreation the FragmentManager restores the existing fragment itself, so adding
		// another here would stack two forms in the container.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment(restService,sessionId,docID)).commit();

		}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	@SuppressLint("ValidFragment")
	public static class PlaceholderFragment extends Fragment implements
			View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener,
			SeekBar.OnSeekBarChangeListener {
		Activity activity;
		View rootView;
		private TextView tv_beginDate;
		private TextView tv_endDate;
		private EditText et_subject;
		private EditText et_body;
		private SeekBar seekbar_def;
		private ProgressBar circleProgressBar;
		private LinearLayout ll_beginDate;
		private LinearLayout ll_endDate;
		private LinearLayout ll_pass;
		private LinearLayout ll_sender;
		private Button btn_save;
		private Button btn_submit;
		private ToggleButton toggleBtn_pass;
		private RelativeLayout rl_page;
		private RelativeLayout rl_ProgressBar;
		TextView tv_sender;
		/**
		 * Used by putToHashObject as a 1-based counter over combobox entries, and by the sender
		 * dialog to hold the clicked position.
		 */
		int selectIndex;

		Intent intent;
		/**
		 * The start date as it stood before the last begin-date pick; onActivityResult hands it to
		 * CalendarUtil to derive a new end date.
		 */
		private String oldStartDate;
		/**
		 * Becomes true once the user picks an end date; after that, begin-date picks are only
		 * checked against the end and no longer recompute it.
		 */
		private boolean isChangedEndDate = false;
		private ListView lv_select;
		protected static final String TAG = null;
		private int percent = 0;
		/**
		 * Keys are a combobox field name mapped to its entry lists, "sele_" plus the name mapped
		 * to the shown label, and "sele_senderid_id" mapped to the sender id that save sends.
		 */
		HashMap<String, Object> hashObject = new HashMap<String, Object>();
		private TextView tv_percent;
		private String docID;
		private String sessionId_fram;
		private WPService restService_fram;
		/**
		 * Used when the system recreates the fragment; onCreateView then takes the task and session
		 * from the activity.
		 */
		public PlaceholderFragment() {
		}

		/**
		 * Takes the arguments used when the activity first adds this fragment; the ValidFragment
		 * lint warning is suppressed for this.
		 */
		public PlaceholderFragment(WPService restService, String sessionId, String docID) {
			this.docID = docID;
			this.sessionId_fram = sessionId;
			this.restService_fram = restService;

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.frament_task_info, container,
					false);
			activity = getActivity();
			// A null docID means the system built this fragment with the no-argument constructor,
			// so the task and session id are taken from the host activity.
			if (docID == null) {
				TaskInfoActivity host = (TaskInfoActivity) activity;
				docID = host.docID;
				sessionId_fram = host.sessionId;
			}
			// Views must be bound before the load starts, because the load callbacks write to the
			// form and disable its buttons.
			initView();
			getTaskInfo();
			Intent intent = getActivity().getIntent();

			return rootView;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK is handled; when the picker is cancelled the form stays as it was.
			switch (resultCode) {
			case Activity.RESULT_OK:
				String dateTime = data.getStringExtra("dateTime");
				if (requestCode == 1) {
					// While the end date has not been picked by the user, a new start passes the
					// old start, the new start and the current end to
					// CalendarUtil.getTimeDifference, and the result becomes the shown end.
					if (!isChangedEndDate) {
						String endDate = CalendarUtil.getTimeDifference(
								oldStartDate, dateTime, tv_endDate.getText()
										.toString());
						System.out.println(endDate);

						tv_endDate.setText(CalendarUtil.formatDateTimeStr(
								endDate, CommonField.DateTimeType.normalTime));

						oldStartDate = dateTime;
						tv_beginDate.setText(dateTime);
					} else {
						// String order matches time order only when both strings share the same
						// zero-padded, year-first layout; an equal start and end is rejected as
						// well.
						int tag = dateTime.compareTo(tv_endDate.getText()
								.toString());
						if (tag >= 0) {
							Toast.makeText(activity, "开始时间应小于结束时间", Toast.LENGTH_LONG)
									.show();
						} else {
							tv_beginDate.setText(dateTime);
						}
					}
				}
				if (requestCode == 2) {
					int tag = dateTime.compareTo(tv_beginDate.getText()
							.toString());
					// The end must be strictly later than the start; on rejection the end date and
					// the flag stay unchanged.
					if (tag <= 0) {
						Toast.makeText(activity, "结束时间应大于开始时间", Toast.LENGTH_LONG).show();
					} else {
						tv_endDate.setText(dateTime);
						isChangedEndDate = true;
					}
				}
				break;

			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save:
				doSave(false);
				break;
			case R.id.btn_submit:
				// Submit runs the same save first; doConfirm follows only after the save succeeds.
				doSave(true);
				break;
			case R.id.ll_sender:
				showSelectDialog();
				break;
			case R.id.ll_beginDate:
				// The picker opens with the current text, and its request code 1 or 2 tells
				// onActivityResult which date came back.
				intent = new Intent(activity, SelectDateTimeActivity.class);

				intent.putExtra("dateTime", tv_beginDate.getText());

				startActivityForResult(intent, 1);
				break;
			case R.id.ll_endDate:
				intent = new Intent(activity, SelectDateTimeActivity.class);
				intent.putExtra("dateTime", tv_endDate.getText());
				startActivityForResult(intent, 2);
				break;
			case R.id.ll_pass:
				// A tap anywhere on the row flips the toggle.
				if (toggleBtn_pass.isChecked()) {
					toggleBtn_pass.setChecked(false);
				} else {
					toggleBtn_pass.setChecked(true);
				}
				break;

			default:
				break;
			}
		}

		private void initView() {
			tv_beginDate = (TextView) rootView.findViewById(R.id.tv_beginDate);
			tv_endDate = (TextView) rootView.findViewById(R.id.tv_endDate);
			et_subject = (EditText) rootView.findViewById(R.id.et_subject);
			et_body = (EditText) rootView.findViewById(R.id.et_body);
			tv_sender = (TextView) rootView.findViewById(R.id.tv_sender);
			tv_percent = (TextView) rootView.findViewById(R.id.tv_percent);
			seekbar_def = (SeekBar) rootView.findViewById(R.id.seekbar_def);
			seekbar_def.setOnSeekBarChangeListener(this);
			seekbar_def.setProgress(percent);
			toggleBtn_pass = (ToggleButton) rootView
					.findViewById(R.id.toggleBtn_pass);
			boolean status = toggleBtn_pass.isChecked();

			btn_save = (Button) rootView.findViewById(R.id.btn_save);
			btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
			btn_save.setOnClickListener(this);
			btn_submit.setOnClickListener(this);

			ll_pass = (LinearLayout) rootView.findViewById(R.id.ll_pass);
			ll_pass.setOnClickListener(this);
			ll_beginDate = (LinearLayout) rootView
					.findViewById(R.id.ll_beginDate);
			ll_endDate = (LinearLayout) rootView.findViewById(R.id.ll_endDate);
			ll_beginDate.setOnClickListener(this);
			ll_endDate.setOnClickListener(this);

			ll_sender = (LinearLayout) rootView.findViewById(R.id.ll_sender);
			ll_sender.setOnClickListener(this);

		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Returns false so the touch event is not consumed.
			return false;
		}

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

			// This fragment starts no loader, so these loader callbacks do nothing.
			return null;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {

		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {

		}

		/**
		 * Loads the task with the fragment's session id. On success the result and action token
		 * are kept in CommonField for save and display. On failure the toast always shows and
		 * save and submit are disabled, since the form was not filled.
		 */
		private void getTaskInfo() {
				// The service comes from AndroidMethod with the shared session, not from the one
				// passed to the constructor.
				WPService wpService = AndroidMethod.getWpService(session,
						TAG);
				GetTaskRequest getTaskRequest = new GetTaskRequest();

				getTaskRequest.docId = docID;
				wpService.getTask(getTaskRequest, sessionId_fram,
						new Callback<GetTaskResult>() {

							@Override
							public void success(GetTaskResult result,
									Response response) {
								if (result.isSuccess) {
									CommonField.getTaskResult = result;
									CommonField.actiontoken = result.actiontoken;
									// Must run before display, which reads the sender label that
									// this call stores in hashObject.
									putToHashObject();
									display();
								} else {
									Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
								}

							}

							@Override
							public void failure(RetrofitError error) {
								Toast.makeText(activity, "网络连接不给力哟！",
										Toast.LENGTH_LONG).show();
								btn_save.setEnabled(false);
								btn_submit.setEnabled(false);

							}
						});

		}

		final void display() {
			if (CommonField.getTaskResult != null) {
				// Keeps the first 16 characters, so a "yyyy-MM-dd HH:mm:ss" value is shown as
				// "yyyy-MM-dd HH:mm"; a shorter string throws StringIndexOutOfBoundsException.
				String beginDate = CommonField.getTaskResult.doc.start_date
						.substring(0, 16);
				// Set only on the first load, so a later reload does not overwrite a start date
				// the user has already picked.
				if (oldStartDate == null) {
					oldStartDate = beginDate;
				}
				String endDate = CommonField.getTaskResult.doc.end_date
						.substring(0, 16);
				
				tv_beginDate.setText(beginDate);
				tv_endDate.setText(endDate);
				et_subject.setText(CommonField.getTaskResult.doc.msubject);
				et_body.setText(CommonField.getTaskResult.doc.message_body);
				// Requires the ui data to hold a senderid combobox with an entry that matches the
				// doc value; otherwise no label is stored.
				tv_sender.setText(hashObject.get("sele_senderid").toString());
				// Parsed as a double, then truncated, so "75.6" sets the bar to 75.
				int percent = (int) Double
						.parseDouble(CommonField.getTaskResult.doc.percentcomplete);
				seekbar_def.setProgress(percent);
				// UserIntField3 maps 2 to checked and 0 or 1 to unchecked; any other number leaves
				// the toggle as it is, and a value that fails to parse unchecks it.
				int pass = 0;
				try {
					pass = Integer
							.valueOf(CommonField.getTaskResult.doc.UserIntField3);
					if (pass == 1 || pass == 0) {
						toggleBtn_pass.setChecked(false);
					}
					if (pass == 2) {
						toggleBtn_pass.setChecked(true);
					}
				} catch (Exception e) {
					toggleBtn_pass.setChecked(false);
				}

			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.d(TAG, "seekid:" + seekBar.getId() + ", progess" + progress);
			switch (seekBar.getId()) {
			case R.id.seekbar_def:
				int progress1 = seekBar.getProgress();
				// Keeps the label in step with the bar, so progress 40 shows "40%".
				tv_percent.setText(String.valueOf(progress1 + "%"));
				break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {

		}
		
		
		private void doSave(final Boolean isSubmit) {
			// Domain and session id are read from the session again on each call, and a fresh
			// client with a logging interceptor is built for this request.
			String domain = session.getUserDetails().get("Domain");
			String session_id = session.getUserDetails().get(
					"SessionId");

			RestAdapter restAdapter = new RestAdapter.Builder()
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setRequestInterceptor(
							AndroidMethod.getRequestInterceptor(
									"SaveTaskRequest Header: ", PlaceholderFragment.TAG)).setEndpoint(domain)
					.build();
			WPService service = restAdapter.create(WPService.class);

			SaveTaskRequest saveTaskRequest = new SaveTaskRequest();
			saveTaskRequest.docId = docID;
			// Dates are sent exactly as shown, which is the 16-character form that display
			// produces.
			saveTaskRequest.data.start_date = tv_beginDate.getText().toString();
			saveTaskRequest.data.end_date = tv_endDate.getText().toString();

			saveTaskRequest.data.msubject = et_subject.getText().toString();
			saveTaskRequest.data.message_body = et_body.getText().toString();
			saveTaskRequest.data.percentcomplete = String.valueOf(seekbar_def
					.getProgress());
			// Written back as 2 for checked and 1 for unchecked, matching the values display
			// reads.
			saveTaskRequest.data.UserIntField3 = String
					.valueOf(toggleBtn_pass.isChecked() ? 2 : 1);
			// The sender id comes from putToHashObject or from the last pick in the sender dialog.
			saveTaskRequest.data.senderid = hashObject.get("sele_senderid_id")
					.toString();
			// The token from the last load or save; a successful save replaces it below, so the
			// next save sends the new one.
			saveTaskRequest.data.actiontoken = CommonField.actiontoken;

			service.saveTask(saveTaskRequest, session_id,
					new Callback<SaveTaskResult>() {

						@Override
						public void success(final SaveTaskResult result,
								Response arg1) {

							// A null isSuccess shows nothing and leaves isGotFlag unchanged.
							if (result.isSuccess != null) {
								if (!result.isSuccess) {
									Toast.makeText(activity, result.message, Toast.LENGTH_LONG)
											.show();
								} else {
									CommonField.saveTaskResult = result;
									CommonField.actiontoken = result.other.actionToken;
									CommonField.isGotFlag = true;
									Toast.makeText(activity, result.message, Toast.LENGTH_LONG)
											.show();
									if (result.isSuccess && isSubmit) {
										doConfirm();
									}
								}
							}
						}

						@Override
						public void failure(RetrofitError arg0) {
							// The network toast shows only while CommonField.listTaskResult is
							// null; isGotFlag is cleared in every case.
							if (CommonField.listTaskResult == null) {
								Toast.makeText(activity, "网络连接不给力哟！", Toast.LENGTH_LONG).show();
							}
							CommonField.isGotFlag = false;

						}
					});
		}
		
		final void doConfirm() {
			String domain = session.getUserDetails().get("Domain");
			String session_id = session.getUserDetails().get(
					"SessionId");
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setRequestInterceptor(
							AndroidMethod.getRequestInterceptor(
									"ConfirmTaskRequest Header: ", TAG))
					.setEndpoint(domain).build();
			WPService service = restAdapter.create(WPService.class);

			// The confirm call reuses GetTaskRequest and carries only the document id.
			GetTaskRequest getTaskRequest = new GetTaskRequest();
			getTaskRequest.docId = docID;

			service.confirmTask(getTaskRequest, session_id,
					new Callback<ConfirmTaskResult>() {

						@Override
						public void success(ConfirmTaskResult result,
								Response Response) {
							CommonField.isGotFlag = true;
							if (result.isSuccess) {
								// The user must accept the returned description and next user name
								// in the dialog before the submit call is made.
								showConfirmDialog(result);
							} else {
								Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void failure(RetrofitError arg0) {
							CommonField.isGotFlag = false;
						}
					});
		}
		
		final void doSubmit(final ConfirmTaskResult result) {
			String domain = session.getUserDetails().get("Domain");
			String session_id = session.getUserDetails().get(
					"SessionId");
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setLogLevel(RestAdapter.LogLevel.NONE)
					.setRequestInterceptor(
							AndroidMethod.getRequestInterceptor(
									"ConfirmTaskRequest Header: ", TAG))
					.setEndpoint(domain).build();
			WPService service = restAdapter.create(WPService.class);

			// The submit request is filled only from the confirm result's submitData, not from the
			// form.
			SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
			submitTaskRequest.actionid = result.submitData.actionid;
			submitTaskRequest.appid = result.submitData.appid;
			submitTaskRequest.due_date = result.submitData.due_date;
			submitTaskRequest.formdocid = result.submitData.formdocid;
			submitTaskRequest.formtypeid = result.submitData.formtypeid;
			submitTaskRequest.name = result.submitData.name;
			submitTaskRequest.nextactionname = result.submitData.nextactionname;
			submitTaskRequest.nextgroupid = result.submitData.nextgroupid;
			submitTaskRequest.nextstateseq = result.submitData.nextstateseq;
			submitTaskRequest.nextworkerid = result.submitData.nextworkerid;
			submitTaskRequest.senderid = result.submitData.senderid;
			submitTaskRequest.submitrmk = result.submitData.submitrmk;
			submitTaskRequest.wfstateseq = result.submitData.wfstateseq;
			submitTaskRequest.actiontoken = result.submitData.actiontoken;

			service.submitTask(submitTaskRequest, session_id,
					new Callback<GetTaskResult>() {

						@Override
						public void success(GetTaskResult result,
								Response arg1) {
							CommonField.isGotFlag = true;
							Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
							// The activity finishes after any successful response, whatever
							// message it carries.
							activity.finish();
						}

						@Override
						public void failure(RetrofitError arg0) {
							Toast.makeText(activity, "网络连接不给力哟！", Toast.LENGTH_LONG).show();
							CommonField.isGotFlag = false;
						}
					});
		}
		
		final void showConfirmDialog(final ConfirmTaskResult result) {
			LinearLayout ll_viewLayout = new LinearLayout(activity);
			ll_viewLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lp_viewLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ll_viewLayout.setGravity(Gravity.CENTER);
			ll_viewLayout.setLayoutParams(lp_viewLayout);

			LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 25-pixel bottom margin; both text views share these params.
			lp_tv.setMargins(0, 0, 0, 25);
			TextView tv1 = new TextView(activity);
			tv1.setTextSize(15);
			tv1.setText(result.description);
			tv1.setGravity(Gravity.CENTER);
			tv1.setLayoutParams(lp_tv);
			ll_viewLayout.addView(tv1);

			TextView tv2 = new TextView(activity);
			tv2.setTextSize(15);
			tv2.setText(result.nextUserName);
			tv2.setGravity(Gravity.CENTER);
			tv2.setLayoutParams(lp_tv);
			ll_viewLayout.addView(tv2);

			CustomDialog.Builder builder = new CustomDialog.Builder(activity);

			builder.setTitle("提交确认");
			builder.setContentView(ll_viewLayout);

			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog closes before submitting; the negative button only closes
							// it, and the task stays as saved.
							dialog.dismiss();
							doSubmit(result);
						}
					});

			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		
		final void putToHashObject() {
			// ui maps names to values that are cast to lists of GetTaskResult.UI; a value of
			// another type fails the cast.
			Iterator iter = CommonField.getTaskResult.ui.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				Object val = entry.getValue();

				@SuppressWarnings("unchecked")
				ArrayList<GetTaskResult.UI> al_ui = (ArrayList<GetTaskResult.UI>) val;
				for (GetTaskResult.UI ui : al_ui) {
					String field_name = ui.field_name;
					String field_type = ui.field_type;
					String field_value = ui.doc_value;
					// 如果字段为combobox
					if (field_type.equals("combobox")) {
						List<List<String>> al_combobox = ui.combobox_data;
						hashObject.put(field_name, al_combobox);
						// Reset for each combobox and incremented before the match test, so the
						// counter is 1-based: a match at list index 2 gives 3, and the adapter
						// gets 2.
						selectIndex = 0;
						for (int i = 0; i < al_combobox.size(); i++) {
							List<String> list = al_combobox.get(i);
							selectIndex++;
							// Each entry is an id and a label: the id is compared to the doc value
							// and the label is stored for display; after the loop the counter
							// equals the list size, and only the adapter index keeps the match.
							if (list.get(0).equals(field_value)) {
								hashObject.put("sele_" + field_name,
										list.get(1));
								// Only the sender field also stores its id and its adapter
								// position, which save and the selection dialog use.
								if (field_name.equals("senderid")) {
									SingleSelectAdapter.selectIndex = selectIndex - 1;
									hashObject.put("sele_" + field_name + "_id",
											list.get(0));
								}
							}
						}
					}
				}
			}
		}
		
		private void showSelectDialog() {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.dialog_single, null);
			lv_select = (ListView) view.findViewById(R.id.lv_select);

			List<String> al_departments = new ArrayList<String>();
			// Filled by putToHashObject; before a task has loaded this is null and no dialog
			// opens.
			List<List<String>> al_combobox = (List<List<String>>) hashObject
					.get("senderid");
			if (al_combobox != null) {
				final SingleSelectAdapter singleSelectAdapter = new SingleSelectAdapter(
						activity, al_combobox);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Created before the listener is attached, so the listener can dismiss it after a
				// pick.
				final Dialog dialog = builder.create();
				lv_select.setAdapter(singleSelectAdapter);
				// Marks the sender found in the loaded task or the last one picked.
				singleSelectAdapter.setSelectIndex(SingleSelectAdapter.selectIndex);
				lv_select
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								selectIndex = position;
								singleSelectAdapter.setSelectIndex(selectIndex);
								singleSelectAdapter.notifyDataSetChanged();
								List<String> workers = (List<String>) singleSelectAdapter
										.getItem(position);
								// Shows the label, and stores the id so that the next save sends
								// it.
								tv_sender.setText(workers.get(1));
								hashObject.put("sele_senderid" + "_id",
										workers.get(0));

								dialog.dismiss();
							}
						});
				// The dialog is shown first so that its own layout is already in place and the
				// next call replaces it.
				dialog.show();
				// 使用window.setContentView,替换整个对话框窗口的布局
				dialog.getWindow().setContentView(view);

			}
		}
	}

	/**
	 * This activity requests no location updates here, so these listener callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {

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

}
