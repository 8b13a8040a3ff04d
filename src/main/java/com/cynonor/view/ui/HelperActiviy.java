/*
 * Shows a help screen that fetches help topics once at creation and displays them as an expandable
 * list, with each topic title as a group and its description lines as children. loadData parses
 * the reply into the parallel lists groups and childs, then tells the inner adapter, which reads
 * those lists directly, to redraw. A loading dialog covers the request and is dismissed as soon as
 * either the reply or the error callback runs.
 */
package com.cynonor.view.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperActiviy extends BaseActivity {

    private ExpandableListView list_lv;
    private LoadingDailog loadingDailog;

    private HelperListAdapter adapter;

    /**
     * 定义一个父集合 ，集合 里边装的是String
     * 定义一个子集合
     */
    private List<String> groups;
    /**
     * childs.get(i) holds the lines for groups.get(i); both lists are filled together so their
     * sizes match.
     */
    private List<List<String>> childs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "帮助中心";
        setContentView(R.layout.helper);
        initHeader();
        // The lists are created before the adapter is set, because getGroupCount reads groups as
        // soon as the list view binds.
        groups = new ArrayList<String>();
        childs = new ArrayList<List<String>>();
        list_lv = (ExpandableListView) findViewById(R.id.list_lv);
        adapter = new HelperListAdapter();
        list_lv.setAdapter(adapter);
        loadData();
    }

    /**
     * 初始化标题
     */
    public void initHeader() {

        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText("帮助中心");

        titleTxt.setVisibility(View.VISIBLE);

        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                finish();
            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData() {
        loadingDailog = LoadingDailog.createLoadingDialog(HelperActiviy.this);
        loadingDailog.show();

        Api.getSystemHelp(appContext, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before any checks, so an empty reply or a parse exception does not
                    // leave the dialog showing.
                    loadingDailog.dismiss();
                    // An empty or null body returns with no toast and leaves the list empty.
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    JSONObject result = new JSONObject(response);
                    HttpApiHeader header = HttpApiHeader.parseObject(result);
                    if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                        Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        /*解析json*/
                        JSONArray helpesJsonArray = result.getJSONArray("Helps");
                        int size = helpesJsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject item = helpesJsonArray.getJSONObject(i);
                            String title = item.getString("Title");
                            JSONArray descsJsonArray = item.getJSONArray("desc");
                            int descsize = descsJsonArray.length();
                            List<String> childItem = new ArrayList<String>();
                            // The group and its child list are added before the inner loop fills
                            // the children, so if a desc item fails, the entries added so far stay
                            // in the lists but the adapter is not notified.
                            groups.add(title);
                            childs.add(childItem);
                            for (int k = 0; k < descsize; k++) {
                                JSONObject descJson = descsJsonArray.getJSONObject(k);
                                String itemDesc = descJson.getString("item");
                                childItem.add(itemDesc);
                            }
                        }
                        // The adapter is notified only once, after every topic has been parsed;
                        // the lists are never cleared, so another call would append to them.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError paramVolleyError) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 帮助列表的适配器
     *
     */
    private class HelperListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childs.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is consistent with hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is supplied.
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext).inflate(R.layout.help_group, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.group_item);
            item.setText(groups.get(groupPosition));

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(appContext).inflate(R.layout.help_child, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.child_item);
            item.setText(childs.get(groupPosition).get(childPosition));


            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Help lines cannot be selected, so tapping a child does nothing.
            return false;
        }
    }
}
