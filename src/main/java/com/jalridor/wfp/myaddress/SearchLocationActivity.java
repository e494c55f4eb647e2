/*
 * Looks up places as the user types and returns the chosen place's area code and coordinates to
 * the calling activity. Each text change asks the AMap input-tip service for suggestions, then
 * sends one asynchronous geocode query per suggestion. onGeocodeSearched appends each accepted
 * result to four parallel lists (name, area code, formatted address, point) that share one index.
 * Once every query of the current batch has been sent, each further accepted result rebuilds the
 * list adapter and marks the list as new. A tap is honoured only while the list is marked new, and
 * typing clears that mark again.
 */
package com.jalridor.wfp.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索返回地址名称和经纬度数组
 */
public class SearchLocationActivity extends Activity implements GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener, View.OnClickListener {

    private EditText search_content;
    private TextView search_cancel;
    private ListView listView;
    private SearchAdapter adapter;
    /**
     * name and district are overwritten from the lists on a tap; district also serves as the city
     * of every geocode query built in the tip callback.
     */
    private String name = "";
    private String adCode = "";
    private String district = "";
    private GeocodeSearch geocoderSearch;
    private GeocodeQuery query;
    /**
     * Set once the tip loop has issued its last query; until then, arriving results are stored but
     * do not refresh the list.
     */
    private boolean isLast = false;
    /**
     * Parallel lists filled in result order: index i of each describes the same place, and the
     * adapter shows names and districts at those same positions, so a tapped position selects
     * matching entries in all four.
     */
    private List<String> listNames;
    private List<String> listAdCodes;
    private List<String> listDistricts;
    private List<double[]> listPoints;
    /**
     * Queries of the current batch still awaiting a result; a result is used only if its query can
     * be removed from here, so a result whose query is not in the current list is dropped.
     */
    private List<GeocodeQuery> listQueries = new ArrayList<GeocodeQuery>();
    /**
     * True only after a refreshed list has been shown and until the text changes again; taps are
     * refused while it is false.
     */
    private boolean isNew = false;

    private LinearLayout back_actionBar;
    private LinearLayout title_linner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);

        //创建检索类，设置监听事件
        geocoderSearch = new GeocodeSearch(this);
        // Geocode results come back through this activity's onGeocodeSearched.
        geocoderSearch.setOnGeocodeSearchListener(this);


        search_content = (EditText) findViewById(R.id.search_content);
        search_cancel = (TextView) findViewById(R.id.search_cancel);
        search_cancel.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.search_listView);

        setActionBar();

        //编辑框键入文字事件
        search_content.addTextChangedListener(new TextWatcher() {
            // Every edit starts a new tip request; its callback discards all earlier lists, so
            // only the latest batch to answer survives.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString();
                //输入提示类
                Inputtips inputtips = new Inputtips(SearchLocationActivity.this,
                        new Inputtips.InputtipsListener() {
                            @Override
                            public void onGetInputtips(List<Tip> tipList, int rCode) {
                                // Cleared before the new batch is sent, so results of this batch
                                // do not refresh the list until all its queries are out.
                                isLast = false;

                                //初始化
                                listNames = new ArrayList<String>();
                                listAdCodes = new ArrayList<String>();
                                listDistricts = new ArrayList<String>();
                                listPoints = new ArrayList<double[]>();
                                listQueries = new ArrayList<GeocodeQuery>();

                                // One geocode query per tip, named after the tip with district as
                                // city. With an empty tip list no query is sent, isLast stays
                                // false and the previous adapter stays on screen.
                                for (int i = 0; i < tipList.size(); i++) {
                                        query = new GeocodeQuery(tipList.get(i).getName(), district);
                                        listQueries.add(query);
                                        geocoderSearch.getFromLocationNameAsyn(query);
                                    if (i == tipList.size() - 1) {
                                        isLast = true;
                                    }
                                }

                            }
                        });

                // A failed request is only logged, leaving the previous list on screen and isNew
                // false.
                try {
                    //key是词汇，city是城市
                    inputtips.requestInputtips(newText, "");
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
            // Any edit marks the shown list stale before the new tips arrive.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                isNew = false;
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //设置ListView点击事件
        listView.setOnItemClickListener(this);
    }


    //设置ActionBar
    public void setActionBar() {
        // Replaces the title bar with a custom view whose back area closes the search without a
        // result.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        int resId = R.layout.actionbar_common7;
        actionBar.setCustomView(resId);
        TextView textView_title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.textView_title);
        textView_title.setText("位置搜索");
        back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);

        back_actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.back_actionBar:
                        finish();
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cancel:
                finish();
                break;
        }
    }

    /**
     * Back closes the search with no result set; returning false reports every key, back included,
     * as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Positions beyond listNames are ignored; for example, tapping position 3 while listNames
     * holds 3 names does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isNew){
            Toast.makeText(getApplicationContext(), "地址列表更新中...", Toast.LENGTH_SHORT).show();
        }

        if (isNew) {
            if (listNames.size() > position) {

                name = listNames.get(position);
                adCode = listAdCodes.get(position);
                district = listDistricts.get(position);

                Intent intent = new Intent();
                intent.putExtra("adCode", adCode);
                // doubles is a two-element array of latitude then longitude, taken from the first
                // address of that place's geocode result. name and district are kept in fields,
                // but only adCode and the point are returned.
                intent.putExtra("doubles", listPoints.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only rCode 0 is handled; any other code drops the result silently.
        if (rCode == 0) {
            // The remove call both checks that this result belongs to the current batch and
            // consumes its entry.
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0
                    && listQueries.remove(result.getGeocodeQuery())) {

                // Only the first address of each result is used.
                GeocodeAddress geocodeAddress = result.getGeocodeAddressList().get(0);
                double[] doubles = new double[]
                        {geocodeAddress.getLatLonPoint().getLatitude(),geocodeAddress.getLatLonPoint().getLongitude()};
                listNames.add(result.getGeocodeQuery().getLocationName());
                listAdCodes.add(geocodeAddress.getAdcode());
                listPoints.add(doubles);
                listDistricts.add(result.getGeocodeAddressList().get(0).getFormatAddress());
                // After the whole batch is issued, each accepted result builds a fresh adapter
                // over the same lists, so the list grows as results arrive.
                if (isLast){
                    isNew = true;
                    adapter = new SearchAdapter(getApplicationContext(), listNames, listDistricts);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
