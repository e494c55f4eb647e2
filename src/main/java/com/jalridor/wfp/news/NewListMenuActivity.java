/*
 * Shows a small, full-width menu window for one news item, with buttons to add a favourite, delete
 * or quit. The intent carries the form document id and the sender id. A first tap on delete
 * reopens this same activity with a delConfirm flag, which swaps in the confirmation layout. A
 * second tap there runs four Retrofit calls in a fixed order: get task, save task, confirm task,
 * then submit task. Each call starts from the success callback of the one before, and the chain
 * ends at the first step that fails or reports no success; after a successful submit the static
 * doneListener is notified and the window closes.
 */
package com.jalridor.wfp.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.inter_face.DoneListener;
import com.jalridor.wfp.issuenews.IssueNewsActivity;
import com.jalridor.wfp.model.ConfirmTaskResult;
import com.jalridor.wfp.model.GetTaskRequest;
import com.jalridor.wfp.model.GetTaskResult;
import com.jalridor.wfp.model.NewsFeedFavouriteAddRequest;
import com.jalridor.wfp.model.NewsFeedFavouriteAddResult;
import com.jalridor.wfp.model.SaveTaskRequest;
import com.jalridor.wfp.model.SaveTaskResult;
import com.jalridor.wfp.model.SubmitTaskRequest;
import com.jalridor.wfpapk.R;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Listens for clicks on all of its own buttons and picks the action by view id in onClick.
 */
public class NewListMenuActivity extends Activity implements View.OnClickListener {

    private static final String TAG = IssueNewsActivity.class.getSimpleName();
    /**
     * Built in onCreate against the session's domain; the favourite call and all four delete calls
     * go through this one client.
     */
    private WPService restService;
    private String endpoint;

    private Intent intent;

    private SessionManager session;
    private String sessionId;
    private String uploadBuffer;
    /**
     * The get-task callback writes this first, then the save-task callback overwrites it; no other
     * code writes it.
     */
    private String actiontoken;
    private String wfformdocid;
    private String senderid;
    private String idUser;
    private Button button_favourite, button_del, button_report, button_quit;
    /**
     * Taken from the launching intent; it picks both the layout and what the delete button does.
     */
    private Boolean delConfirm = false;
    private LinearLayout ll_buttonDel;

    /**
     * Static, so every instance shares it, including the confirmation copy started from the first
     * menu; it must hold a listener before a delete reaches a successful submit, because that
     * callback calls it directly.
     */
    public static DoneListener doneListener;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Defaults to false when the extra is absent, so an ordinary launch shows the plain menu.
        delConfirm = intent.getBooleanExtra("delConfirm", false);
        if (delConfirm) {
            setContentView(R.layout.activity_newlist_del_menu);
        } else {
            setContentView(R.layout.activity_newlist_menu);
        }
        // Stretches the window to the full screen width and shifts it vertically before the
        // session and buttons are set up.
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        DisplayMetrics d = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(d);
        p.width = d.widthPixels;   //宽度设置为屏幕宽度
        p.y = 1500;  //距离Y轴  正的往下   负的向上
        getWindow().setAttributes(p);     //设置生效

        session = new SessionManager(getApplicationContext());
        // Domain, session id and user id all come from the stored session; the domain becomes the
        // Retrofit base endpoint, so calls go to whatever server the user signed in to.
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        idUser = session.getUserDetails().get("IdUser");

        senderid = intent.getStringExtra("senderid");
        wfformdocid = intent.getStringExtra("wfformdocid");
        RestAdapter.Builder builder = new RestAdapter.Builder();
        RestAdapter adapter = builder.
                setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(endpoint)
                .build();
        restService = adapter.create(WPService.class);

        button_favourite = (Button) findViewById(R.id.button_favourite);
        if (button_favourite != null) {
            button_favourite.setOnClickListener(this);
        }
        button_report = (Button) findViewById(R.id.button_report);
        if (button_report != null) {
            button_report.setOnClickListener(this);
        }
        ll_buttonDel = (LinearLayout) findViewById(R.id.ll_buttonDel);
        button_del = (Button) findViewById(R.id.button_del);
        // The delete row is shown only when the signed-in user id equals the sender id, e.g. "42"
        // and "42"; for any other sender the whole row is removed from the layout.
        if(!idUser.equals(senderid)){
            ll_buttonDel.setVisibility(View.GONE);
        }
        // The listener is attached even when the row is hidden, but a GONE view receives no
        // clicks.
        button_del.setOnClickListener(this);
        button_quit = (Button) findViewById(R.id.button_quit);
        button_quit.setOnClickListener(this);

    }

    /**
     * Any touch that no child view consumes closes the menu, so a tap away from the buttons
     * dismisses it.
     */
    public boolean onTouchEvent(MotionEvent event){
        finish();
        return true;
    }

    public void onClick(View v) {
        // A new intent replaces the field on each click; only the first-tap delete branch fills
        // and uses it.
        intent = new Intent();
        switch (v.getId()) {
            case R.id.button_quit:
                finish();
                break;

            case R.id.button_del:
                // The second tap, in the confirmation copy, starts the delete chain; the first tap
                // only opens that copy.
                if (delConfirm) {
                    getDocV2();
                } else {
                    intent.putExtra("delConfirm", true);
                    intent.putExtra("wfformdocid", wfformdocid);
                    intent.putExtra("senderid", senderid);
                    // Relaunches this class with the same ids plus the flag, then finishes, so
                    // only the confirmation copy stays on screen.
                    intent.setClass(this, NewListMenuActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            case R.id.button_favourite:
                favouriteAdd();
                break;

        }
    }
    private void favouriteAdd() {
        NewsFeedFavouriteAddRequest favouriteAddRequest = new NewsFeedFavouriteAddRequest();
        favouriteAddRequest.item.wfformdocid = wfformdocid;
        // On success with isSuccess the menu shows the server message and closes; otherwise it
        // stays open with the message, and a network error shows the Retrofit message.
        restService.favouriteAdd(sessionId,favouriteAddRequest, new Callback<NewsFeedFavouriteAddResult>() {
            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
            @Override
            public void success(NewsFeedFavouriteAddResult result, Response response) {
                if (result.isSuccess) {
                    Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //-----------------------------------------------------------------------------------------for JIEKOU
    private void getDocV2() {
        // Step one of the delete: fetch the task for this document to get its action token.
        GetTaskRequest getTaskRequest = new GetTaskRequest();
        getTaskRequest.docId = wfformdocid;
        restService.getTask(getTaskRequest, sessionId, new Callback<GetTaskResult>() {
            public void success(GetTaskResult getWorkResult, Response response) {
                if (getWorkResult.isSuccess) {
                    actiontoken = getWorkResult.actiontoken;
                    getDocSaveV2();
                } else {
                    Toast.makeText(getApplicationContext(), getWorkResult.message, Toast.LENGTH_SHORT).show();
                }
            }

            public void failure(RetrofitError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void getDocSaveV2() {
        SaveTaskRequest saveTaskRequest = new SaveTaskRequest();
        saveTaskRequest.docId = wfformdocid;
        // The token comes from step one; the field values are sent exactly as set here.
        saveTaskRequest.data.actiontoken = actiontoken;
        saveTaskRequest.data.UserIntField1 = "6";
        restService.saveTask(saveTaskRequest, sessionId, new Callback<SaveTaskResult>() {
            public void success(SaveTaskResult saveTaskResult, Response response) {
                // Guards against a null body; on this path the chain ends with only a debug log
                // entry and no toast.
                if (saveTaskResult != null && saveTaskResult.isSuccess) {
                    // The save result carries a new action token, which replaces the one from step
                    // one before the confirm call.
                    actiontoken = saveTaskResult.other.actionToken;
                    doConfirm();
                } else {
                    Log.d(TAG, "addDocs Error:" + saveTaskResult);
                }
            }

            // A network failure here ends the chain with nothing shown.
            public void failure(RetrofitError error) {
            }
        });
    }


    private void doConfirm(){
        // The confirm call sends only the document id; its result's submitData holds everything
        // the submit needs.
        GetTaskRequest getTaskRequest = new GetTaskRequest();
        getTaskRequest.docId = wfformdocid;
        restService.confirmTask(getTaskRequest, sessionId, new Callback<ConfirmTaskResult>(){
            public void success(ConfirmTaskResult confirmTaskResult, Response response){
                if(confirmTaskResult.isSuccess){
                    doSubmit(confirmTaskResult);
                }else{
                    Toast.makeText(NewListMenuActivity.this, confirmTaskResult.message, Toast.LENGTH_LONG).show();
                }
            }
        public void failure(RetrofitError error){
            }
        });
    }

    private void doSubmit(ConfirmTaskResult confirmTaskResult){
        SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
        // Every field is copied unchanged from submitData, including its own action token, so the
        // token stored in the field is not used at this step.
        submitTaskRequest.actionid = confirmTaskResult.submitData.actionid;
        submitTaskRequest.appid= confirmTaskResult.submitData.appid;
        submitTaskRequest.due_date= confirmTaskResult.submitData.due_date;
        submitTaskRequest.formdocid= confirmTaskResult.submitData.formdocid;
        submitTaskRequest.formtypeid= confirmTaskResult.submitData.formtypeid;
        submitTaskRequest.name= confirmTaskResult.submitData.name;
        submitTaskRequest.nextactionname= confirmTaskResult.submitData.nextactionname;
        submitTaskRequest.nextgroupid= confirmTaskResult.submitData.nextgroupid;
        submitTaskRequest.nextstateseq= confirmTaskResult.submitData.nextstateseq;
        submitTaskRequest.nextworkerid = confirmTaskResult.submitData.nextworkerid;
        submitTaskRequest.senderid= confirmTaskResult.submitData.senderid;
        submitTaskRequest.submitrmk = confirmTaskResult.submitData.submitrmk;
        submitTaskRequest.wfstateseq = confirmTaskResult.submitData.wfstateseq;
        submitTaskRequest.actiontoken = confirmTaskResult.submitData.actiontoken;

        restService.submitTask(submitTaskRequest, sessionId, new Callback<GetTaskResult>(){
            public void success(GetTaskResult getWorkResult, Response response){
                // The toast text is either a fixed success message or the server's message when
                // isSuccess is false.
                String rString="";
                if(getWorkResult.isSuccess){
                    rString = "删除成功";
                    // The listener runs before finish, while this activity is still alive.
                    doneListener.jobDone();
                    finish();
                }else{
                    rString = getWorkResult.message;
                }
                Toast.makeText(NewListMenuActivity.this, rString, Toast.LENGTH_LONG).show();
            }
            public void failure(RetrofitError error){
                // Network failures here show a fixed message instead of error.getMessage(), unlike
                // the favourite and get-task failures.
                Toast.makeText(NewListMenuActivity.this, "网络连接不给力哟！", Toast.LENGTH_LONG).show();
            }
        });
    }


}
