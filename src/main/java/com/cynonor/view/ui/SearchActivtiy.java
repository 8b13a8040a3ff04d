/*
 * Search screen. Typing fetches autocomplete product names from the Api; submitting, or tapping a
 * suggestion, saves the term as a recent search and opens the product list for it. Each text
 * change clears the suggestions and sends a request tagged with the keyword it was made for. A
 * reply that arrives after the field has changed is ignored. A usable reply is parsed into
 * searchData, and a SUCCESS or FAILURE message tells the handler whether to show the suggestion
 * list or the scroll view. The adapter reads searchData directly, and onResume returns to the
 * scroll view.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.SearchGoods;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivtiy extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * scrollView and search_list are always set to opposite visibility: the list while suggestions
     * are shown, the scroll view otherwise.
     */
    private ScrollView scrollView;
    private ListView search_list;
    private EditText search_txt;
    private ImageView imv_clear;

    public static void toSearchActivtiy(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivtiy.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "搜索";
        setContentView(R.layout.activity_searcher);

        search_txt = (EditText) findViewById(R.id.search_txt);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        search_list = (ListView) findViewById(R.id.search_list);
        // The adapter reads searchData, which is already initialised by its field declaration when
        // onCreate runs.
        adapter = new AssonciationQueryApdater();
        search_list.setAdapter(adapter);
        imv_clear=(ImageView)findViewById(R.id.imv_clear);
        imv_clear.setOnClickListener(this);
        addListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //搜索列表
        scrollView.setVisibility(View.VISIBLE);
        // Coming back to this screen, for example from the product list, hides stale suggestions
        // and shows the scroll view again.
        search_list.setVisibility(View.GONE);
    }

    private AssonciationQueryApdater adapter;
    /**
     * The latest trimmed keyword. Each request captures its own copy, and replies whose copy no
     * longer matches are dropped.
     */
    private String seacher;

    //根据输入的关键字向接口查询关联信息
    private void addListener() {
        findViewById(R.id.top_search_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searcherAction();
            }
        });

        findViewById(R.id.back_imv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //关联搜索查询
        search_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                seacher = search_txt.getText().toString().trim();
                // Final copy captured by the response listener. It is compared with seacher later
                // to detect a newer keystroke.
                final String keyword = seacher;
                //加载新的关联数据
                searchData.clear();
                adapter.notifyDataSetChanged();
                Api.getProductAutocomplete(seacher, appContext, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Drops stale replies. For example, typing "ab" then "abc" sends two
                        // requests; if the "ab" reply arrives last, keyword "ab" differs from
                        // seacher "abc" and it is ignored.
                        if (!keyword.equals(seacher)) {
                            return;
                        }
                        Message message = new Message();
                        try {
                            // An empty response sends no message, so the current visibility is
                            // left as it is.
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                                // A non-normal header code means the query failed; the scroll view
                                // is shown again.
                                if (header.getCode() !=  HttpApiHeader.CODE_NORMAL) {
                                    //查询失败
                                    message.what = FAILURE;
                                    handler.sendMessage(message);
                                }else{
                                    // A missing "ProductNameList" key throws JSONException and is
                                    // reported as FAILURE. Items parsed before the throw are
                                    // dropped.
                                    JSONArray productNamesJson = jsonObject.getJSONArray("ProductNameList");
                                    int searchGoodsLength = productNamesJson.length();
                                    // Items are collected into a separate list and copied into
                                    // searchData only after every item has parsed, so a parse
                                    // error never leaves a partial list.
                                    List<SearchGoods> parsed = new ArrayList<>();
                                    for (int i = 0; i < searchGoodsLength; i++) {
                                        JSONObject item = productNamesJson.getJSONObject(i);
                                        SearchGoods goods = SearchGoods.parseJson(item);
                                        parsed.add(goods);
                                    }
                                    searchData.clear();
                                    searchData.addAll(parsed);
                                    // SUCCESS is sent even when the array is empty, which shows
                                    // the list view with zero rows.
                                    message.what = SUCCESS;
                                    handler.sendMessage(message);
                                }
                            }

                        } catch (JSONException e) {
                            message.what = FAILURE;
                            handler.sendMessage(message);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only shows a toast. No message is sent, so the views
                        // keep their current state.
                        ToastUtil.showMessage(appContext, "网路异常");
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private final int SUCCESS = 1;
    private final int FAILURE = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     * SUCCESS and FAILURE both switch visibility, but only SUCCESS refreshes the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    scrollView.setVisibility(View.GONE);
                    search_list.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;
                case FAILURE:
                    scrollView.setVisibility(View.VISIBLE);
                    search_list.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void searcherAction() {
        // Uses the untrimmed text, unlike the autocomplete path, which trims.
        String name = search_txt.getText().toString();

        // Clearing the field fires the TextWatcher, which clears the suggestions and sends an
        // autocomplete request for the empty keyword.
        search_txt.setText("");

        if (StringUtils.isNotEmpty(name)) {

            // Saves the term as a recent search before opening the product list for it; the two
            // null arguments are passed as is.
            LocalApi.getInstall(appContext).cacheSearchRecently(name);
            ProductListActivity.toActivity(this, name, null, null);
            return;
        }

        // Reached only when the entered name is empty.
        Toast.makeText(appContext, R.string.error_search_name_not_empty, Toast.LENGTH_SHORT).show();

    }

    public synchronized void loadData() {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_clear:
                // Like searcherAction, clearing here fires the TextWatcher and resets the
                // suggestions.
                search_txt.setText("");
                break;
            default:
                break;
        }
    }

    public class AssonciationQueryApdater extends BaseAdapter {
        @Override
        public int getCount() {
            return searchData.size();
        }

        @Override
        public Object getItem(int position) {
            return searchData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GHolder gHolder;
            if (convertView == null) {
                // The holder is kept in the view's tag so recycled rows skip the lookup.
                convertView = LayoutInflater.from(appContext).inflate(R.layout.association_query, null);
                gHolder = new GHolder(convertView);
                convertView.setTag(gHolder);
            } else {
                gHolder = (GHolder) convertView.getTag();
            }
            SearchGoods searchGoodsgoods = searchData.get(position);
            // Only the product name is shown. The click handler reads it back from this TextView.
            gHolder.goods_name.setText(searchGoodsgoods.getProductName());
            return convertView;
        }

        public final class GHolder {
            public TextView goods_name;

            public GHolder(View convertView) {
                goods_name = (TextView) convertView.findViewById(R.id.goods_name);
                // The listener reads the text at click time, so a recycled row searches for the
                // name it currently shows.
                goods_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = goods_name.getText().toString();
                        // Ignores rows whose name text is empty.
                        if(!name.equals("")){
                            LocalApi.getInstall(appContext).cacheSearchRecently(name);
                            ProductListActivity.toActivity(SearchActivtiy.this, name, null, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared by the adapter and the response listener. Changes are followed by
     * notifyDataSetChanged, either directly or through the handler.
     */
    List<SearchGoods> searchData = new ArrayList<>();

}
