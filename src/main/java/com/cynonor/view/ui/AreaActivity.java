/*
 * A three-step picker for province, city and county, drawing each level from the local database
 * through AreaDataBaseHelper.findAreas by parent id. step records which level is shown. Each tap
 * stores the chosen Area, shows the path so far in txt_area, and loads the children of the chosen
 * id into areaList. The third tap returns all three Area objects as the result and finishes. Every
 * load runs in an AsyncTask, and the adapter shows whatever areaList holds when it redraws.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.bean.Area;
import com.cynonor.view.db.AreaDataBaseHelper;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<Area> areaList;
    private AreaAdapter adapter;
    /**
     * 0 while choosing a province, 1 for a city, 2 for a county.
     */
    private int step = 0;
    private Area province;
    private Area city;
    private Area county;
    private TextView txt_area;
    /**
     * From the "TYPE" extra; 0 adds "Edit" = true to the result.
     */
    private int type;
    private ListView rv_list;
    /**
     * Overwritten by every loadData call; each task dismisses whatever dialog the field holds when
     * that task finishes.
     */
    private LoadingDailog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        areaList = new ArrayList<Area>();
        setHeader();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 is the parent id used for the first (province) level. Because this runs in onResume,
        // that level is reloaded on every resume while no province has been chosen.
        if (step == 0) {
            loadData(-1);
        }
    }

    /**
     * The database query runs off the UI thread. A null result keeps the previous list on screen,
     * but the dialog is still dismissed.
     */
    public final void loadData(final Integer parentId) {
        loadingDialog = LoadingDailog.createLoadingDialog(AreaActivity.this, "加载中...");
        loadingDialog.show();
        new AsyncTask<Object, Object, List<Area>>() {

            @Override
            protected void onPostExecute(List<Area> as) {
                loadingDialog.dismiss();
                if (as != null) {
                    areaList = as;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected List<Area> doInBackground(Object... params) {
                // parentId is -1 for the top level and a parsed cityId for deeper levels.
                return AreaDataBaseHelper.findAreas(AreaActivity.this, parentId);
            }
        }.execute();
    }


    private final void initView() {
        txt_area = (TextView) findViewById(R.id.txt_area);
        rv_list = (ListView) findViewById(R.id.rv_list);
        adapter = new AreaAdapter();
        rv_list.setAdapter(adapter);
        rv_list.setOnItemClickListener(this);
        type = getIntent().getIntExtra("TYPE", 0);
    }

    private final void setHeader() {
        final TextView title_txt = (TextView) findViewById(R.id.txt_title);
        title_txt.setText("收货地址");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (step == 0) {
            province = areaList.get(position);
            txt_area.setText(province.getCityName());
            txt_area.setVisibility(View.VISIBLE);
            // cityId is parsed with Integer.parseInt, so a non-numeric id throws
            // NumberFormatException. The notify that follows redraws the old list, and the child
            // list appears only when the load finishes.
            loadData(Integer.parseInt(province.getCityId()));
            adapter.notifyDataSetChanged();
            // step moves forward as soon as the load starts, so a tap before the new list arrives
            // is read as a pick at the next level from the old list.
            step = 1;
        } else if (step == 1) {
            city = areaList.get(position);
            txt_area.setText(province.getCityName() + city.getCityName());
            loadData(Integer.parseInt(city.getCityId()));
            adapter.notifyDataSetChanged();
            step = 2;
        } else if (step == 2) {
            county = areaList.get(position);
            txt_area.setText((province.getCityName() + city.getCityName() + county.getCityName()));
            Intent intent = new Intent();
            intent.putExtra("province", province);
            intent.putExtra("city", city);
            intent.putExtra("county", county);
            // Any other TYPE value returns the same three areas without the "Edit" flag.
            if (type == 0) {//type=0代表编辑收货地址
                intent.putExtra("Edit", true);
            }
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class AreaAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads areaList directly, so the count follows each replacement once
            // notifyDataSetChanged runs.
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled through the view tag, so each row view is looked up only once.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(appContext).inflate(R.layout.area_item, null);
                holder.txt_name = ((TextView) convertView.findViewById(R.id.txt_name));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txt_name.setText(areaList.get(position).getCityName());
            // The text view also carries the area's cityId as its tag.
            holder.txt_name.setTag(areaList.get(position).getCityId());
            return convertView;
        }

        class ViewHolder {
            TextView txt_name;
        }
    }
}
