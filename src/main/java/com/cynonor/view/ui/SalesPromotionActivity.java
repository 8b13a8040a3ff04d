/*
 * Shows a list of goods read from the app context's cached browsing history, under a header titled
 * for promotions, with an empty-state panel when there is nothing to list. onCreate looks up the
 * views, then loadData shows a loading dialog and reads the cache on a background thread. The
 * result is posted to a Handler on the main looper, which swaps the list the adapter reads and
 * toggles the empty panel and the close button. The adapter and its row holder read the activity's
 * cacheGoodsDetailList field directly, so replacing that field and calling notifyDataSetChanged is
 * how the list refreshes. Tapping a row opens the goods detail screen.
 */
package com.cynonor.view.ui;

import android.app.Activity;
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

public class SalesPromotionActivity extends BaseActivity implements View.OnClickListener {

    private ListView sales_lv;
    private HistoryApdater apdater;
    /**
     * The handler replaces this list rather than changing it in place. It starts empty so getCount
     * returns 0 before the cache read finishes.
     */
    private List<Goods> cacheGoodsDetailList;
    /**
     * Created in loadData and dismissed by the handler on the next message, so the handler depends
     * on loadData having run first.
     */
    private LoadingDailog loadingDailog;
    private LinearLayout no_sales_ll;
    private TextView gotoshoppingtxt;
    /**
     * Close button in the header. The handler shows it only while the list has data.
     */
    private TextView rightText;

    public static void toSalesPromotionActivity(Activity activity) {
        Intent intent = new Intent(activity, SalesPromotionActivity.class);
        activity.startActivity(intent);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "浏览历史";
        setContentView(R.layout.activity_sales_promition);
        // Must be assigned before initView attaches the adapter, because the ListView may call
        // getCount, which dereferences this list, as soon as the adapter is set.
        cacheGoodsDetailList = new ArrayList<>();
        initView();

        setListener();
        initHeader();
        // Runs after initView and initHeader, so the views the handler touches (no_sales_ll,
        // rightText, apdater) are already assigned when the result arrives.
        loadData();

    }
    public void initHeader() {
        TextView titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText("促销活动");
        titleTxt.setVisibility(View.VISIBLE);

        rightText = (TextView) findViewById(R.id.right_txt);
        rightText.setText("关闭");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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


    /**
     * Message code for a cleared cache. loadData sends a new Message whose what keeps its default
     * of 0, so cache results always take the else branch below.
     */
    private final int CLEAR_CACH = 1;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the loading dialog first, whichever branch follows.
            loadingDailog.dismiss();

            if (msg.what == CLEAR_CACH) {
                no_sales_ll.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                cacheGoodsDetailList = new ArrayList<>();
                apdater.notifyDataSetChanged();
            } else {
                // Starts from the empty state and switches to the list only when the cache
                // returned a non-null list. A non-null but empty list still hides the empty panel
                // and shows zero rows.
                no_sales_ll.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                if (msg.obj != null){
                    no_sales_ll.setVisibility(View.GONE);
                    rightText.setVisibility(View.VISIBLE);
                    // The unchecked cast relies on loadData posting the List<Goods> from
                    // getCacheHistoryGoods as msg.obj.
                    cacheGoodsDetailList = (List<Goods>) msg.obj;
                    apdater.notifyDataSetChanged();
                }
            }
        }
    };

    public final void loadData() {
        loadingDailog = LoadingDailog.createLoadingDialog(this);
        loadingDailog.show();

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The cache is read off the main thread. The Handler, bound to the main looper,
                // applies the result, so views are touched only on the UI thread.
                List<Goods> cacheList = appContext.getCacheHistoryGoods();
                Message msg = new Message();
                msg.obj = cacheList;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    public final void initView() {
        sales_lv = (ListView) findViewById(R.id.sales_lv);
        apdater = new HistoryApdater();
        sales_lv.setAdapter(apdater);

        no_sales_ll = (LinearLayout) findViewById(R.id.no_sales_ll);
        gotoshoppingtxt = (TextView) findViewById(R.id.gotoshoppingtxt);
        gotoshoppingtxt.setOnClickListener(this);
    }

    public void setListener() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gotoshoppingtxt:
                finish();
                // After finishing this screen, asks the main activity, through its static
                // reference, to act as if its home tab had been clicked.
                MainActivity.activity.tabOnClick(MainActivity.activity.findViewById(R.id.tab_home));
                break;
        }
    }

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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GHolder gHolder;
            if (convertView == null) {
                // Inflates a new row only when no recycled view is offered. The holder is kept in
                // the view's tag so later calls skip the findViewById lookups.
                convertView = LayoutInflater.from(appContext).inflate(R.layout.goods_history_list_item, null);
                gHolder = new GHolder(convertView);
                convertView.setTag(gHolder);
            } else {
                gHolder = (GHolder) convertView.getTag();
            }
            Goods goods = cacheGoodsDetailList.get(position);
            gHolder.goods_imv.setImageUrl(goods.getImg(), appContext.getImageLoader());

            gHolder.title_txt.setText(goods.getProduct_Name());
            String price = goods.getProduct_VipPrice();
            gHolder.price_txt.setText(price);
            // Stored on the holder because the click listener is created once per inflated view.
            // Updating this field on every bind makes a recycled row open the goods it currently
            // shows.
            gHolder.goods =goods;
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
                // Reads the holder's goods field at click time, not at construction, so it always
                // matches the last bind.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // GoodsDetailActivity receives the product code and discount under the
                        // keys "code" and "discount".
                        intent.putExtra("code", goods.getProduct_Code());
                        intent.putExtra("discount", goods.getDiscount());
                        intent.setClass(v.getContext(),GoodsDetailActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }

}
