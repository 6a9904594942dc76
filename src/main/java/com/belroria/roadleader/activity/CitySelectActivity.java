/*
 * Lets the user pick a city from the locally stored city table and writes the choice into the
 * shared user object before finishing with RESULT_OK. onCreate builds the list over the names list
 * and reads the table through loadCities. When the table is empty, it starts GetCityListNet and
 * polls the table with the reload runnable. Both a list tap and a tap on the located-city label go
 * through select, which stores the name, code and GPS on the user and returns the name and code as
 * extras. onDestroy removes any pending poll so it cannot run after the screen is gone.
 */
package com.belroria.roadleader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.roadleader.R;
import com.belroria.roadleader.RoadApplication;
import com.belroria.roadleader.dao.CityListDao;
import com.belroria.roadleader.entity.CityEntity;
import com.belroria.roadleader.entity.User;
import com.belroria.roadleader.map.GPSHelper;
import com.belroria.roadleader.net.GetCityListNet;
import com.belroria.roadleader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the city the map screens show, from the service cities of the local table (GetCityListNet
 * fills it; it is asked for here while the table is still empty). The picked city becomes the
 * user's selected city, name, code and position; callers read it back from the user.
 */
public class CitySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView tv_location;
    private ListView lv_city;
    private User user;
    /**
     * cities and names stay index-aligned, so names[i] is always cities[i].name; onItemClick
     * relies on this to map a row position back to its entity.
     */
    private List<CityEntity> cities = new ArrayList<>();
    /**
     * This is the adapter's backing list, so loadCities clears and refills it in place instead of
     * replacing it.
     */
    private List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Handler handler = new Handler();
    /**
     * Counts reload rounds; with the limit of 10 and the 1000 ms delay, polling stops about ten
     * seconds after onCreate even if the table is still empty.
     */
    private int tries;

    // GetCityListNet posts no event, so the table is read again until the cities are in.
    private Runnable reload = new Runnable() {
        @Override
        public void run() {
            loadCities();
            // The first run comes 1 s after onCreate and makes tries 1, so another run is queued.
            // Runs continue at 2, 3, … s until tries reaches 10 after the tenth empty read, or
            // until a read finds cities.
            if (cities.isEmpty() && ++tries < 10) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        user = RoadApplication.getInstance().mUser;
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_location = (TextView) findViewById(R.id.tv_location);
        lv_city = (ListView) findViewById(R.id.lv_city);
        // With no located city, a placeholder text is shown; a tap on it then finds no table entry
        // and does nothing.
        tv_location.setText(StringUtils.isEmpty(user.getLocatedCity()) ? "未定位" : user.getLocatedCity());
        tv_location.setOnClickListener(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        lv_city.setAdapter(adapter);
        lv_city.setOnItemClickListener(this);
        // This must come after the adapter is created, because loadCities calls
        // notifyDataSetChanged on it.
        loadCities();
        if (cities.isEmpty()) {
            String gps = user.getLastGps();
            if (StringUtils.isEmpty(gps))
                gps = GPSHelper.getGPSString(user.getInitLatLon());
            new GetCityListNet(user.getUid(), gps).execute(true);
            handler.postDelayed(reload, 1000);
        }
    }

    private void loadCities() {
        // cities is replaced by the DAO's list on every call, while names is refilled to match it.
        cities = CityListDao.getCityList();
        names.clear();
        for (CityEntity city : cities) {
            names.add(city.name);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_location:
                // The located city is looked up by name in the table; when the table has no entry
                // for that name, the tap is ignored.
                CityEntity located = CityListDao.getCityEntity(user.getLocatedCity());
                if (located != null)
                    select(located);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select(cities.get(position));
    }

    private void select(CityEntity city) {
        user.setSelectedCity(city.name);
        user.setSelectedCityCode(city.code);
        user.setSelectCityGPS(city.gps);
        // Callers read the pick from the "name" and "code" extras; the same values were already
        // written to the user above.
        setResult(RESULT_OK, new Intent().putExtra("name", city.name).putExtra("code", city.code));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes a queued poll so loadCities never runs on a destroyed screen.
        handler.removeCallbacks(reload);
        super.onDestroy();
    }
}
