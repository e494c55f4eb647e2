/*
 * Lets the user pick a country, province, city and district on four wheels, starting from the ids
 * passed in the Intent, and returns the chosen ids and names to the caller. Region lists come from
 * the server through Retrofit callbacks. The first load chains getCountry into getArea for types
 * 11, 12 and 13, each step recording the list index of the incoming id, and ends by posting
 * message 0 so that setData fills the wheels top-down. Later scrolls of the province or city wheel
 * fetch that level's children and refresh the wheels below through the handler. The save action in
 * the title bar reads the ids and the names at the stored indexes.
 */
package com.jalridor.wfp.myaddress;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.wfp.SessionManager;
import com.jalridor.wfp.WPService;
import com.jalridor.wfpapk.R;

import java.util.ArrayList;
import java.util.List;

import com.jalridor.wfp.widget.wheelview.OnWheelChangedListener;
import com.jalridor.wfp.widget.wheelview.OnWheelScrollListener;
import com.jalridor.wfp.widget.wheelview.WheelView;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateMyCityActivity extends Activity implements View.OnClickListener,
        OnWheelChangedListener, OnWheelScrollListener {

    /**
     * Region levels; getArea uses the same values 11, 12 and 13 as literals to tell which level a
     * reply belongs to.
     */
    private static final int TYPE_COUNTRY = 11;
    private static final int TYPE_PROVINCE = 12;
    private static final int TYPE_CITY = 13;
    private static final int TYPE_DISTRICT = 14;

    private WheelView wheelView_country;
    private WheelView wheelView_province;
    private WheelView wheelView_city;
    private WheelView wheelView_district;
    /**
     * List positions of the incoming ids, found on the first load. Each stays 0 when its id is not
     * in the list, so the first entry is preselected. Example: province_id 5 at provinceItems
     * index 2 gives p_id 2.
     */
    private int co_id;
    private int p_id;
    private int ci_id;
    private int d_id;
    /**
     * Items for each wheel; a reply replaces the whole list, and onChanged and the save action
     * index into these lists by wheel position.
     */
    List<RegionResult.item> countryItems = new ArrayList<RegionResult.item>();
    List<RegionResult.item> provinceItems = new ArrayList<RegionResult.item>();
    List<RegionResult.item> cityItems = new ArrayList<RegionResult.item>();
    List<RegionResult.item> districtItems = new ArrayList<RegionResult.item>();

    private LinearLayout back_actionBar;
    private LinearLayout title_linner;

    /**
     * Ids of the current selection, sent back on save and updated both from replies and from wheel
     * changes.
     */
    private String countryId = "";
    private String provinceId = "";
    private String cityId = "";
    private String districtId = "";


    /**
     * Set in onChanged and consumed in onScrollingFinished, so a fetch starts only when a scroll
     * ends, not on every step.
     */
    private boolean isCountry_Changed = false;
    private boolean isProvince_Changed = false;
    private boolean isCity_Changed = false;
    private boolean isDistrict_Changed = false;

    /**
     * True until that level's first update, which preselects the incoming id instead of position
     * 0.
     */
    private boolean is_country_First = true;
    private boolean is_province_First = true;
    private boolean is_city_First = true;
    private boolean is_district_First = true;

    /**
     * Ids the caller passed in, used only to find the initial positions.
     */
    private int country_id;
    private int province_id;
    private int city_id;
    private int district_id;

    /**
     * Wheel positions last chosen or preselected; save reads the names at these positions.
     */
    private int countryIndex;
    private int provinceIndex;
    private int cityIndex;
    private int districtIndex;

    /**
     * Set when a province change triggers a city reload. It makes the reloaded list's first city
     * get its districts fetched, and it stops a city change seen meanwhile from starting its own
     * district fetch.
     */
    private boolean change_province = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_my_city);

        setActionBar();
        setListener();

        Intent intent = getIntent();
        // All four extras must be integer strings; a missing or non-numeric one makes parseInt
        // throw, and the activity does not start.
        country_id = Integer.parseInt(intent.getStringExtra("country_id"));
        province_id = Integer.parseInt(intent.getStringExtra("province_id"));
        city_id = Integer.parseInt(intent.getStringExtra("city_id"));
        district_id = Integer.parseInt(intent.getStringExtra("district_id"));
        // Starts the first-load chain; nothing shows on the wheels until its last step posts
        // message 0.
        getCountry(0);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        if (wheel == wheelView_country) {
            isCountry_Changed = true;
            countryId = countryItems.get(newValue).region_id;
            countryIndex = newValue;
        } else if (wheel == wheelView_province) {
            isProvince_Changed = true;
            provinceId = provinceItems.get(newValue).region_id;
            provinceIndex = newValue;
        } else if (wheel == wheelView_city) {
            isCity_Changed = true;
            cityId = cityItems.get(newValue).region_id;
            cityIndex = newValue;
        } else if (wheel == wheelView_district) {
            isDistrict_Changed = true;
            districtId = districtItems.get(newValue).region_id;
            districtIndex = newValue;
        }
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    public void loading(){

    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        if (isCountry_Changed) {
            isCountry_Changed = false;
            getCountry(Integer.parseInt(countryId));
        }
        if (isProvince_Changed) {
            isProvince_Changed = false;
            change_province = true;
            getArea(12, Integer.parseInt(provinceId));
        }
        if (isCity_Changed) {
            isCity_Changed = false;
            // Skipped while a province reload is pending, since updateCities fetches districts for
            // its own first city.
            if (!change_province){
                getArea(13,Integer.parseInt(cityId));
            }
        }
        if (isDistrict_Changed) {
            isDistrict_Changed = false;
        }
    }

    /**
     * Only the province, city and district wheels get listeners; the country wheel shows one item
     * and reports no changes, so the country stays the preselected one.
     */
    public void setListener() {
        wheelView_country = (WheelView) findViewById(R.id.id_country);
        wheelView_province = (WheelView) findViewById(R.id.id_province);
        wheelView_city = (WheelView) findViewById(R.id.id_city);
        wheelView_district = (WheelView) findViewById(R.id.id_district);

        wheelView_province.addChangingListener(this);
        wheelView_city.addChangingListener(this);
        wheelView_district.addChangingListener(this);

        wheelView_province.addScrollingListener(this);
        wheelView_city.addScrollingListener(this);
        wheelView_district.addScrollingListener(this);

        wheelView_country.setVisibleItems(1);
        wheelView_province.setVisibleItems(7);
        wheelView_city.setVisibleItems(7);
        wheelView_district.setVisibleItems(7);
    }

    /**
     * Runs once, from message 0 after the first district list arrives, when all four lists and
     * preselected positions are known; each first-time update calls the next level down.
     */
    public void setData() {
        wheelView_country.setViewAdapter(new ListWheelAdapter(this,
                countryItems));
        // the pre-selection sets the indexes the save reads, and is no change of the user's
        wheelView_country.setCurrentItem(co_id);
        countryIndex = co_id;
        updateProvinces();
    }

    /**
     * Created as a field on the main thread, so wheel adapters are replaced there; messages 1, 2
     * and 3 refresh one level each, and 0 runs the first fill.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setData();
                    break;
                case 1:
                    updateProvinces();
                    break;
                case 2:
                    updateCities();
                    break;
                case 3:
                    updateAreas();
                    break;
            }
        }
    };


    /**
     * The first call, from setData, preselects p_id and continues to the cities; later calls,
     * after a type 11 reply, only reset the wheel to position 0.
     */
    private void updateProvinces() {
        wheelView_province.setViewAdapter(new ListWheelAdapter(this,
                provinceItems));

        if (is_province_First){
            wheelView_province.setCurrentItem(p_id);
            provinceIndex = p_id;
            isProvince_Changed = false;
            is_province_First = false;
            updateCities();
        }else{
            wheelView_province.setCurrentItem(0);
        }

    }

    /**
     * The first call preselects ci_id and continues to the districts. Later calls, after a
     * province change, move to the first city; if the province reload flag is set and the list is
     * not empty, they fetch that city's districts, then clear the flag.
     */
    private void updateCities() {


        wheelView_city.setViewAdapter(new ListWheelAdapter(this,
                cityItems));

        if (is_city_First){
            wheelView_city.setCurrentItem(ci_id);
            cityIndex = ci_id;
            isCity_Changed = false;
            is_city_First = false;
            updateAreas();
        }else{
            wheelView_city.setCurrentItem(0);
            // Clears any city change recorded while the list was swapped, so the next scroll end
            // does not fetch again.
            isCity_Changed = false;
            if (change_province){
                if (cityItems.size() != 0) {
                    getArea(13, Integer.parseInt(cityItems.get(wheelView_city.getCurrentItem()).region_id));
                }
                change_province = false;
            }

        }

    }

    /**
     * Last level: the first call preselects d_id and takes its id; later calls return to position
     * 0, whose id the type 13 reply already stored.
     */
    private void updateAreas() {
        wheelView_district.setViewAdapter(new ListWheelAdapter(this,
                districtItems));


        if (is_district_First){
            wheelView_district.setCurrentItem(d_id);
            districtIndex = d_id;
            // Guards an empty district list: d_id is 0 then, and 0 < 0 fails, so districtId keeps
            // its previous value.
            if (d_id < districtItems.size()) {
                districtId = districtItems.get(d_id).region_id;
            }
            isDistrict_Changed = false;
            is_district_First = false;
        }else{
            wheelView_district.setCurrentItem(0);
        }


    }

    /**
     * Sends region_type in the request; the stored session supplies the endpoint domain and the
     * session id passed with the call.
     */
    public void getCountry(final int region_type) {
        SessionManager session = new SessionManager(getApplicationContext());
        String domain = session.getUserDetails().get("Domain");
        String sessionId = session.getUserDetails().get("SessionId");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(domain)
                .build();

        RegionRequest regionRequest = new RegionRequest();
        String emptyString = new String();
        regionRequest.setRegion_type(String.valueOf(region_type));

        WPService serviceMethodGetRegionInfoByType = restAdapter
                .create(WPService.class);
        serviceMethodGetRegionInfoByType.getCountry(sessionId, regionRequest,
                new Callback<RegionResult2>() {

                    @Override
                    public void success(RegionResult2 regionResult, Response arg1) {
                        // The reply's list replaces countryItems even on later calls; the index
                        // search runs only while is_country_First is set.
                        countryItems = regionResult.item;

                        if (is_country_First){

                            for (int i = 0;i<countryItems.size();i++){
                                if (countryItems.get(i).region_id.equals(country_id+"")){
                                    co_id = i;
                                    break;
                                }
                            }
                        }
                        // Always continues with the incoming country_id, not the selected one,
                        // fetching its provinces as type 11.
                        getArea(11, country_id);

                    }
                    /**
                     * get region info of Failure.
                     */
                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("result", "failure");
                    }
                });
    }

    /**
     * Fetches one region and its children by id; type says which level the reply fills. During the
     * first load, each level finds the incoming id's position and requests the next level, and the
     * district level posts message 0. Afterwards, each reply posts the message that refreshes its
     * own wheel.
     */
    public void getArea(final int type, int region_id) {

        SessionManager session = new SessionManager(getApplicationContext());
        String domain = session.getUserDetails().get("Domain");
        String sessionId = session.getUserDetails().get("SessionId");
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(domain)
                .build();

        RegionRequest regionRequest = new RegionRequest();
        String emptyString = new String();
        regionRequest.setRegion_id(String.valueOf(region_id));

        WPService serviceMethodGetRegionInfoById = restAdapter
                .create(WPService.class);
        serviceMethodGetRegionInfoById.getArea(sessionId, regionRequest, new Callback<RegionResult>() {

            @Override
            public void success(RegionResult regionResult, Response arg1) {

                // Type 11 carries provinces, 12 cities and 13 districts, as child_items of the
                // parent region held in item.
                if (type == 11) {
                    countryId = regionResult.item.region_id;

                    provinceItems = regionResult.child_items;

                    if (is_province_First){
                        for (int i = 0;i<provinceItems.size();i++){
                            if (provinceItems.get(i).region_id.equals(province_id+"")){
                                p_id = i;
                                break;
                            }
                        }
                        getArea(12, province_id);
                    }else{
                        handler.sendEmptyMessage(1);
                    }


                } else if (type == 12) {
                    provinceId = regionResult.item.region_id;
                    cityItems = regionResult.child_items;

                    if (is_city_First){
                        for (int i = 0;i<cityItems.size();i++){
                            if (cityItems.get(i).region_id.equals(city_id+"")){
                                ci_id = i;
                                break;
                            }
                        }
                        getArea(13, city_id);
                    }else{
                        handler.sendEmptyMessage(2);
                    }

                } else if (type == 13) {
                    cityId = regionResult.item.region_id;
                    districtItems = regionResult.child_items;
                    if (is_district_First){
                        for (int i = 0;i<districtItems.size();i++){
                            if (districtItems.get(i).region_id.equals(district_id+"")){
                                d_id = i;
                                break;
                            }
                        }
                        handler.sendEmptyMessage(0);
                    }else{
                        // After a city change the first district becomes the selection, or -1 when
                        // the city has none.
                        if (districtItems.size() != 0) {
                            districtId = districtItems.get(0).region_id;
                        } else {
                            districtId = "-1";
                        }
                        handler.sendEmptyMessage(3);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only logged; the wheels keep their last lists and the chain
                // stops there.
                Log.e("result", "failure");
            }
        });
    }

    /**
     * Custom title bar: back closes with no result, and the save area returns the selection.
     */
    public void setActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        int resId = R.layout.actionbar_common6;
        actionBar.setCustomView(resId);
        TextView textView_title = (TextView) actionBar.getCustomView()
                .findViewById(R.id.textView_title);
        textView_title.setText("所在地区");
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

        TextView textView11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
        textView11.setText("保存");

        title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
        title_linner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to save when a stored position is outside its list, for example
                // cityIndex 4 with three cities; the district position is used only when districts
                // exist.
                if (countryIndex >= countryItems.size() || provinceIndex >= provinceItems.size()
                        || cityIndex >= cityItems.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("countryId", countryId);
                intent.putExtra("provinceId", provinceId);
                intent.putExtra("cityId", cityId);
                // The names are read from the lists at the saved indexes, set by the pre-selection
                // and by each wheel change.
                intent.putExtra("country", countryItems.get(countryIndex).region_name);
                intent.putExtra("province", provinceItems.get(provinceIndex).region_name);
                intent.putExtra("city", cityItems.get(cityIndex).region_name);
                // With no districts, the district id and name go back as empty strings.
                if (districtItems.size() != 0) {
                    intent.putExtra("districtId", districtId);
                    intent.putExtra("district", districtItems.get(districtIndex).region_name);
                } else {
                    intent.putExtra("districtId", "");
                    intent.putExtra("district", "");
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }
}
