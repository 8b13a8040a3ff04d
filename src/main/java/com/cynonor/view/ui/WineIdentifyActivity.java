/*
 * Lists authenticity-check entries from the local database and opens a web detail screen for the
 * first web entry linked to a tapped item. onCreate sets up the header, an empty list and its
 * adapter, then starts an AsyncTask that opens the database helper and queries the entries off the
 * main thread. onPostExecute adds the entries to the list. The helper stays open so that row
 * clicks can run a second query, and onDestroy or onPostExecute closes it.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.bean.IdentifyWine;
import com.cynonor.view.bean.IdentityWebFriend;
import com.cynonor.view.db.WineDataBaseHelper;
import com.cynonor.view.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 鉴别真伪
 */
public class WineIdentifyActivity extends BaseActivity {
    /**
     * Backs the adapter, and is only appended to in onPostExecute on the main thread.
     */
    private List<IdentifyWine> identifyWineList;
    private ListView listView;
    private IdentityAdapter adapter;

    /**
     * The helper is created by the background task in initData and stays open so item clicks can
     * query it. It is closed in onDestroy, or in onPostExecute when the screen was left first, and
     * is null until that task has run.
     */
    WineDataBaseHelper db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "鉴别真伪";
        setContentView(R.layout.wine_identify);
        initHeader();
        identifyWineList = new ArrayList<IdentifyWine>();
        listView = (ListView) findViewById(R.id.list_lv);
        adapter = new IdentityAdapter();
        listView.setAdapter(adapter);
        initData();
    }

    /**
     * 从数据库加载鉴别列表
     */
    public final void initData() {
        // The query runs in doInBackground and the results are applied in onPostExecute on the
        // main thread; a null result leaves the list empty.
        new AsyncTask<Object, Object, List<IdentifyWine>>() {
            @Override
            protected void onPostExecute(List<IdentifyWine> o) {
                // Left before the task ran: onDestroy found no helper, so it is closed here.
                if (isFinishing()) {
                    db.close();
                    return;
                }
                if (o != null) {
                    identifyWineList.addAll(o);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected List<IdentifyWine> doInBackground(Object... params) {
                // Assigned on the background thread, then read on the main thread by onDestroy,
                // onPostExecute and the click handlers.
                db = new WineDataBaseHelper(appContext);
                return db.queryIdentifyWine();
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
    }

    public void initHeader() {
        // 标题头部分
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText(R.string.wine_identify);
        textView.setVisibility(View.VISIBLE);
        // 回退按钮
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 跳转到鉴别详情网页界面
     */
    public final  void toIdentifyDetailActivity(IdentifyWine identifyWine) {
        // Runs the query on the main thread with the tapped item's id, and a tap on an item with
        // no linked entries does nothing.
        List<IdentityWebFriend> identityTypes = db.queryIdentityWebFriend(identifyWine.getId());
        if (identityTypes.isEmpty()) {
            return;
        }
        Intent intent = new Intent(WineIdentifyActivity.this, WineIdentifyWebActivity.class);
        // Only the first linked entry is passed, keyed by IdentityWebFriend's class name.
        intent.putExtra(IdentityWebFriend.class.getName(), identityTypes.get(0));
        startActivity(intent);
    }


    private class IdentityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return identifyWineList.size();
        }

        @Override
        public Object getItem(int position) {
            return identifyWineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, because the list is only ever appended to.
            return position;
        }

        /**
         * Recycles convertView together with its holder. The holder's identifyWine is reset on
         * every bind, so a reused row opens the item it now shows, e.g. a row first bound to
         * position 0 and reused for position 12 opens item 12.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            final IdentifyWine identifyWine = identifyWineList.get(position);

            final IdentifyHolder holder;

            if (view == null) {
                view = LayoutInflater.from(WineIdentifyActivity.this).inflate(R.layout.wine_identify_item, null);
                holder = new IdentifyHolder(view);
                view.setTag(holder);
            } else {
                holder = (IdentifyHolder) view.getTag();
            }

            // The icon is a drawable resource id stored on the bean.
            holder.icon_imv.setImageDrawable(getResources().getDrawable(identifyWine.getIcon()));
            holder.title.setText(identifyWine.getTitle());
            holder.identifyWine = identifyWine;
            return view;
        }


        /**
         * The click listener is set once per inflated row and reads the holder's identifyWine
         * field at click time, so it follows each rebind.
         */
        private class IdentifyHolder {

            public TextView title;
            public IdentifyWine identifyWine;
            public ImageView icon_imv;

            public IdentifyHolder(View view) {
                title = (TextView) view.findViewById(R.id.title);
                icon_imv = (ImageView) view.findViewById(R.id.icon_imv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到鉴别详情网页界面
                        toIdentifyDetailActivity(identifyWine);
                    }
                });
            }

        }
    }
}
