/*
 * Shows the browsing-history screen: a list with pull-to-refresh and load-more, under a custom
 * action bar with a back button. onCreate builds a Retrofit service from the domain and session id
 * stored in the session. It wires the list's refresh and load-more listeners to loadData, then
 * sends a history request covering all types. loadData runs on a worker thread that updates the
 * paging state and waits two seconds. It then posts a message to myHandler, which on the main
 * thread tells the list view to end its refresh or load-more indicator.
 */
package com.jalridor.wfp.history;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfp.common.CustomListView;
import com.jalridor.wfp.entity.HistoryRequest;
import com.jalridor.wfp.entity.HistoryResult;
import com.jalridor.wfp.favourite.Favourite;
import com.jalridor.wfp.model.GetNewsFeedListResult;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PositionListActivity extends Activity implements View.OnClickListener {
    private static final String TAG = PositionListActivity.class
            .getSimpleName();
    private HistoryAdapter historyAdapter;
    /**
     * Backing list for historyAdapter; makeListItems builds the adapter over it.
     */
    private ArrayList<Favourite> list = new ArrayList<Favourite>();
    private ArrayList<GetNewsFeedListResult.Feed> lsit_treeMap = new ArrayList<GetNewsFeedListResult.Feed>();
    private CustomListView listView;
    private SessionManager session;
    private String endpoint, sessionId;
    private WPService restService;
    /**
     * itemCount is compared with the next page's starting index to stop paging; topIndex is the
     * scroll position restored after a load-more, and a refresh resets it to 0.
     */
    private int itemCount, lastIndex, topIndex;
    /**
     * loadKey lets one load-more set the mode at a time: loadData clears it when entering
     * LOAD_MORE and makeListItems sets it back.
     */
    private Boolean isCallback = false, loadKey = true;
    /**
     * Static, so the last load mode is shared by every instance of this activity.
     */
    private static int loadMoreType;
    private static final int LOAD_DATA_FINISH = 10;
    private static final int REFRESH_DATA_FINISH = 11;
    private static final int LOAD_MORE = 20, FIRST_LOAD = 21, LOAD_REFRESH = 22;
    /**
     * Paging marker; while it is null, a load-more request ends at once without calling loadData.
     */
    private GetNewsFeedListResult.Next next;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_list);
        session = new SessionManager(getApplicationContext());
        // Both values come from the stored login session: the domain becomes the REST base URL and
        // the session id is sent with each request.
        endpoint = session.getUserDetails().get("Domain");
        sessionId = session.getUserDetails().get("SessionId");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
        restService = restAdapter.create(WPService.class);
        //设置ActionBar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_common2);
        // This must run after setCustomView, because it looks up views inside the custom action
        // bar layout.
        setActionBar(actionBar);

        listView = (CustomListView) findViewById(R.id.lv_listView);
        listView.setDividerHeight(0);
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            public void onLoadMore() {
                if (next != null) {
                    Log.e(TAG, "onLoad");
                    loadData(1);
                } else {
                    listView.onLoadMoreComplete();
                }

            }
        });
        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                loadData(0);
            }
        });

        historyGet();

    }

    private void setActionBar(ActionBar actionBar) {
        // 设置返回按钮
        LinearLayout contact_linear = (LinearLayout) actionBar
                .getCustomView().findViewById(R.id.back_actionBar); // 取得返回按钮
        contact_linear.setOnClickListener(actionBarListener);
        TextView textView_title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.textView_title);
        textView_title.setText("浏览记录");
    }

    private void historyGet() {
        HistoryRequest request = new HistoryRequest();
        // The request asks for history of every type and is sent with the session id; Retrofit
        // reports the outcome through the callback.
        request.setSearch_type("all_type");
        System.out.println("发出Rest请求");
        restService.historyGet(sessionId, request, new retrofit.Callback<HistoryResult>() {

            @Override
            public void success(HistoryResult result, Response arg1) {
                if (result != null && result.isSuccess()) {


                }
            }

            @Override
            public void failure(RetrofitError arg0) {
            }
        });
    }

    View.OnClickListener actionBarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_actionBar:
                    // The back area closes this activity and returns to the previous screen.
                    PositionListActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void makeHeader() {
        View view = this.getLayoutInflater().inflate(
                R.layout.historylist_header, null);

        // Older list views require header views to be added before setAdapter, which is why
        // setListView calls makeHeader first.
        listView.addHeaderView(view);
    }

    private void setListView(int type) {

        makeHeader();
        makeListItems();
    }

    private void makeFooter() {
    }

    private void makeListItems() {
        try {

            historyAdapter = new HistoryAdapter(PositionListActivity.this,
                    list);
            listView.setAdapter(historyAdapter);
            historyAdapter.addAll(list);
            historyAdapter.notifyDataSetChanged();
            // After a load-more, the list jumps back to topIndex so the user keeps their place; a
            // refresh leaves it at the top.
            if (loadMoreType == LOAD_MORE) {
                listView.setSelection(topIndex);
            }
            // Reopens the gate so the next load-more can set LOAD_MORE again.
            loadKey = true;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void loadData(final int type) {

        // The work runs off the main thread, and results reach the UI only through myHandler
        // messages.
        new Thread() {

            public void run() {
                switch (type) {
                    case 0:
                        // 清空数据源
                        isCallback = true;
                        topIndex = 0;

                        // A refresh empties the adapter only if one has already been created.
                        if (PositionListActivity.this.historyAdapter != null) {
                            PositionListActivity.this.historyAdapter.clear();
                        }
                        loadMoreType = LOAD_REFRESH;
                        break;

                    case 1:
                        // itemsIndexMin is parsed as an integer. Once it reaches itemCount there
                        // is nothing more to load: for example, "40" with itemCount 40 skips the
                        // mode change but still sleeps and sends LOAD_DATA_FINISH.
                        if (Integer.valueOf(next.itemsIndexMin) >= itemCount) {
                            break;
                        }
                        if (loadKey) {
                            loadMoreType = LOAD_MORE;
                            loadKey = false;
                        }
                        break;
                }
                    // 休眠2秒
                    try {
                        // Both load types wait the same fixed two seconds before the finish
                        // message is sent.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                if (type == 0) {
                    myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
                } else if (type == 1) {
                    myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
                }
            }

            ;
        }

                .start();
    }

    /**
     * Created as a field on the main thread, so its messages are handled on the main looper, where
     * touching the list view is allowed.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_DATA_FINISH:
                    listView.onLoadMoreComplete();
                    break;
                case REFRESH_DATA_FINISH:
                    listView.onRefreshComplete();
                    break;
            }
        }

        ;
    };
}
