/*
 * Shows the goods the user has viewed, read from the local cache, as a list, and lets the user
 * clear them. onCreate starts the adapter on an empty list and wires the header. loadData then
 * reads the cache on a background thread and posts the result to the main-looper handler. The
 * handler swaps in the new list and toggles the empty-state layout and the clear button. A
 * confirmed clear empties the cache and reaches the same handler with what set to CLEAR_CACH.
 * Tapping a row opens the detail screen for the item that row currently shows.
 */
package com.cynonor.view.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.R;
import com.cynonor.view.bean.Goods;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.List;

public class LookHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ListView history_lv;
    /**
     * Backing list the adapter reads on every call; the handler replaces it outright rather than
     * mutating it, so every replacement must be followed by notifyDataSetChanged.
     */
    private List<Goods> cacheGoodsDetailList;
    private HistoryApdater apdater;

    private TextView rightText;

    private LoadingDailog loadingDailog;
    /**
     * Message code for a finished clear; the message from loadData leaves what at its default 0,
     * which the handler treats as a load result.
     */
    private final int CLEAR_CACH = 1;

    private LinearLayout no_goods_ll;
    private TextView gotoshoppingtxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "浏览历史";
        setContentView(R.layout.look_history_activity);
        // Starts empty so the adapter attached in initView reports zero rows until the load result
        // arrives.
        cacheGoodsDetailList = new ArrayList<>();
        initView();
        setListener();
        initHeader();
        // Must come after initView and initHeader, because the handler touches no_goods_ll,
        // rightText and apdater when the result lands.
        loadData();
    }

    public void initHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("浏览历史");
        textView.setVisibility(View.VISIBLE);

        rightText = (TextView) findViewById(R.id.right_txt);
        rightText.setText("清除");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The positive button is labelled no and only dismisses; the negative button,
                // labelled yes, does the clearing.
                new AlertDialog.Builder(LookHistoryActivity.this)
                        .setTitle("温馨提示")
                        .setPositiveButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cache is cleared on the UI thread; the handler message then shows
                        // the empty state and drops the in-memory list.
                        appContext.clearCacheHistoryGoods();
                        handler.sendEmptyMessage(CLEAR_CACH);
                    }
                }).setMessage("确认清除所有商品吗？").show();
            }
        });

        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void loadData() {
        // The handler dismisses this dialog on every message, including a later clear, so it
        // relies on this method having created it during onCreate.
        loadingDailog = LoadingDailog.createLoadingDialog(this);
        loadingDailog.show();
        new Thread() {
            public void run() {
                // The cache is read off the main thread; the result goes back through the
                // main-looper handler because views may only be changed there.
                List<Goods> cacheList = appContext.getCacheHistoryGoods();

                // what stays 0, so the handler takes its load branch.
                Message msg = new Message();
                msg.obj = cacheList;
                handler.sendMessage(msg);
            }
        }.start();
    }

    public final void initView() {
        history_lv = (ListView) findViewById(R.id.history_lv);
        apdater = new HistoryApdater();
        history_lv.setAdapter(apdater);

        no_goods_ll = (LinearLayout) findViewById(R.id.no_goods_ll);
        gotoshoppingtxt = (TextView) findViewById(R.id.gotoshoppingtxt);
        // Clicks are routed to this activity's onClick.
        gotoshoppingtxt.setOnClickListener(this);
    }

    public void setListener() {
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gotoshoppingtxt:
                // Closes the history screen and switches the main screen to its home tab through
                // the static MainActivity reference.
                finish();
                MainActivity.activity.tabOnClick(MainActivity.activity.findViewById(R.id.tab_home));
                break;

            default:
                break;
        }

    }

    /**
     * Reads the outer cacheGoodsDetailList field on each call, so replacing that field and then
     * calling notifyDataSetChanged is enough to rebind the rows.
     */
    public class HistoryApdater extends BaseAdapter {

        @Override
        public int getCount() {
            return cacheGoodsDetailList.size();
        }

        @Override
        public Object getItem(int position) {
            return cacheGoodsDetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GHolder holder;
            if (convertView == null) {
                // Inflated without a parent; a recycled convertView skips inflation and reuses the
                // holder stored in its tag.
                convertView = LayoutInflater.from(appContext).inflate(R.layout.goods_history_list_item, null);
                holder = new GHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GHolder) convertView.getTag();
            }
            Goods goods = cacheGoodsDetailList.get(position);
            holder.goods_imv.setImageUrl(goods.getImg(), appContext.getImageLoader());
            holder.title_txt.setText(goods.getProduct_Name());
            String price = goods.getProduct_VipPrice();
            holder.price_txt.setText(price);
            // Stores the bound item on the holder so that the click listener, set once in GHolder,
            // opens whatever item a recycled row shows at click time.
            holder.goods = goods;

            return convertView;
        }


        public final class GHolder {
            public NetworkImageView goods_imv;
            public TextView title_txt;
            public TextView price_txt;
            public Goods goods;

            public GHolder(View convertView) {
                goods_imv = (NetworkImageView) convertView.findViewById(R.id.goods_imv);
                title_txt = (TextView) convertView.findViewById(R.id.title_txt);
                price_txt = (TextView) convertView.findViewById(R.id.price_txt);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the product code and discount of the currently bound item to the
                        // detail screen.
                        Intent intent = new Intent();
                        intent.putExtra("code", goods.getProduct_Code());
                        intent.putExtra("discount", goods.getDiscount());
                        intent.setClass(v.getContext(), GoodsDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Bound to the main looper so the background load thread can post to it safely.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            loadingDailog.dismiss();
            if (msg.what == CLEAR_CACH) {
                no_goods_ll.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                cacheGoodsDetailList = new ArrayList<>();
                apdater.notifyDataSetChanged();
            } else {
                // Defaults to the empty state; only a non-null list switches to showing rows and
                // the clear button, so a null cache result leaves the placeholder visible.
                no_goods_ll.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                if (msg.obj != null) {
                    no_goods_ll.setVisibility(View.GONE);
                    rightText.setVisibility(View.VISIBLE);
                    // Unchecked cast; the load thread puts the List<Goods> returned by the cache
                    // into obj.
                    cacheGoodsDetailList = (List<Goods>) msg.obj;
                    apdater.notifyDataSetChanged();
                }
            }

        }
    };

}
