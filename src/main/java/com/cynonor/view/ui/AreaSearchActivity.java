/*
 * Fills a list from the local area database, refilled on each text change, and shows recently
 * picked city names above it. A tap on the list or on a recent city ends in selectArea. selectArea
 * adds the city to the recent set, stores its name and id with CacheDataUtil, and finishes with
 * RESULT_OK. List positions index the areas field, so areas and the adapter are always refilled
 * together.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Area;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.db.AreaDataBaseHelper;
import com.cynonor.view.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 选择城市 for the home 热销 list: lists the cities of the local area database, narrows them by
 * name or pinyin, and offers the cities picked before. The pick is stored with
 * CacheDataUtil.cacheSelectArea and the screen ends with RESULT_OK.
 */
public class AreaSearchActivity extends BaseActivity {

    /** Not 5 or 7: MainActivity and HomeFragment use them for the coupon binding after login. */
    public static final int REQUEST_CODE = 6;
    /**
     * Same order as the adapter's names; onItemClick reads it by list position.
     */
    private List<Area> areas = new ArrayList<Area>();
    private ArrayAdapter<String> adapter;

    /**
     * Leaving by back or by the back icon sets no result, so the caller then gets RESULT_CANCELED.
     */
    public static void toActivityForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, AreaSearchActivity.class), REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "选择城市";
        setContentView(R.layout.activity_area_search);
        TextView tvTitle = (TextView) findViewById(R.id.title_txt);
        tvTitle.setText(title);
        findViewById(R.id.back_imv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.area_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectArea(areas.get(position));
            }
        });

        ((EditText) findViewById(R.id.search_edt)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a keyword of only spaces lists all cities again.
                search(s.toString().trim());
            }
        });
        // A search with an empty keyword fills the list with every city when the screen opens.
        showRecentCities();
        search("");
    }

    /**
     * All cities for an empty keyword, else those whose name or pinyin holds it.
     */
    public void search(String keyword) {
        // areas is replaced before the adapter is rebuilt from it, which keeps positions aligned.
        areas = TextUtils.isEmpty(keyword) ? AreaDataBaseHelper.findAllAreas(this)
                : AreaDataBaseHelper.findAreasBy(this, keyword);
        adapter.clear();
        for (Area area : areas) {
            adapter.add(area.getCityName());
        }
        adapter.notifyDataSetChanged();
    }

    private void showRecentCities() {
        Set<String> cities = LocalApi.getInstall(appContext).getCacheSearchCity();
        // Without saved cities, the recent section is left as the layout has it.
        if (cities == null || cities.isEmpty()) {
            return;
        }
        findViewById(R.id.recent_ll).setVisibility(View.VISIBLE);
        LinearLayout cityLayout = (LinearLayout) findViewById(R.id.recent_city_ll);
        // One TextView per saved name, in the set's iteration order; padding and margin are raw
        // pixels, and the text size is in sp.
        for (final String cityName : cities) {
            TextView cityTxt = new TextView(this);
            cityTxt.setText(cityName);
            cityTxt.setTextColor(0xFF333333);
            cityTxt.setTextSize(15);
            cityTxt.setBackgroundColor(0xFFFFFFFF);
            cityTxt.setPadding(24, 12, 24, 12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 16;
            cityTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the name was saved, so it is searched again and the first area with
                    // exactly that name is picked. The keyword search may return other cities too,
                    // e.g. by pinyin. With no exact match, the tap does nothing.
                    for (Area area : AreaDataBaseHelper.findAreasBy(AreaSearchActivity.this, cityName)) {
                        if (cityName.equals(area.getCityName())) {
                            selectArea(area);
                            return;
                        }
                    }
                }
            });
            cityLayout.addView(cityTxt, lp);
        }
    }

    public void selectArea(Area area) {
        // Recorded first, so the next opening lists this city among the recent ones.
        LocalApi.getInstall(appContext).cacheSearchCity(area.getCityName());
        // The pick travels only through CacheDataUtil; the result carries no data intent.
        CacheDataUtil.cacheSelectArea(area.getCityName(), area.getCityId());
        setResult(RESULT_OK);
        finish();
    }
}
