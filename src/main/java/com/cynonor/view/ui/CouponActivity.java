/*
 * Shows the coupon list and lets the user activate a new coupon by typing its code. loadData shows
 * a loading dialog and requests the list through LocalApi. parse turns the JSON into Coupen
 * objects on a worker thread and posts them to handler, which runs on the main looper, dismisses
 * the dialog, swaps couponList and refreshes the adapter. activeCoupon sends the typed code
 * through Api and reloads the list when the reply's code is zero. When started with the TYPE extra
 * equal to FROM_ORDER, tapping a coupon whose used flag is nonzero returns its CardNum as the
 * activity result.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.Coupen;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券列表页
 */
public class CouponActivity extends BaseActivity implements OnClickListener {
    /**
     * Value of the TYPE intent extra that makes rows selectable, so that the chosen card number is
     * returned to the caller.
     */
    public static final int FROM_ORDER = 1;

    /**
     * Launch mode read from the TYPE extra in onCreate. It stays 0 when the extra is absent, as
     * with toCouponActivity, which leaves rows view only.
     */
    private int FROME_TYPE = 0;
    private EditText code_txt;
    /**
     * Backing list of the adapter. handler replaces it as a whole on the main thread, and nothing
     * here modifies it in place.
     */
    private List<Coupen> couponList;
    /**
     * Bound to the main looper, so the list swap and notifyDataSetChanged run on the UI thread
     * even though parse posts from a worker thread. Each message dismisses the dialog, but a null
     * obj (failed parse or nonzero response code) leaves the current list on screen.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDailog != null) {
                loadingDailog.dismiss();
            }
            List<Coupen> tempData = (List<Coupen>) msg.obj;
            if (tempData != null) {
                couponList = tempData;
                adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Holds the most recently created dialog. activeCoupon and loadData each replace it, so the
     * callbacks dismiss whichever one was created last.
     */
    private LoadingDailog loadingDailog;
    private ListView listView;
    private CouponListAdapter adapter;

    /**
     * 开启当前activity
     *
     * @param activity
     */
    public static void toCouponActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CouponActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "优惠券";
        setContentView(R.layout.activity_coupon);
        FROME_TYPE = getIntent().getIntExtra("TYPE", 0);
        // Order matters: initView creates couponList and the adapter before loadData can lead to
        // handler calling adapter.notifyDataSetChanged.
        initView();
        setListener();
        initHeader();
        loadData();
    }

    public final void initHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("我的优惠券");
        textView.setVisibility(View.VISIBLE);
        TextView right_txt = (TextView) findViewById(R.id.right_txt);
        right_txt.setText("帮助");
        right_txt.setVisibility(View.VISIBLE);
        right_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponActivity.this, CouponsHelpActiviy.class));

            }
        });
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void initView() {
        // Starts empty so that getCount returns 0 until the first load finishes.
        couponList = new ArrayList<Coupen>();
        code_txt = (EditText) findViewById(R.id.code_txt);
        listView = (ListView) findViewById(R.id.coupon_lv);
        adapter = new CouponListAdapter();
        listView.setAdapter(adapter);
    }

    public final void setListener() {
        findViewById(R.id.active_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.active_btn:
                activeCoupon();
                break;
        }

    }

    /**
     * 激活优惠券
     */
    public final void activeCoupon() {
        // The dialog is shown before the request goes out and is dismissed in both the success and
        // the error listener.
        loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.activing);
        loadingDailog.show();
        String code = code_txt.getText().toString();
        Api.activeCoupen(CacheLoginUtil.getToken(),
                code,
                appContext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            loadingDailog.dismiss();
                            // An empty reply only dismisses the dialog and shows no toast.
                            if (!TextUtils.isEmpty(response)) {
                                // The reply is normalized by JSONUtil before parsing. A nonzero
                                // header code shows the server's message; zero shows success and
                                // reloads the list so the new coupon appears.
                                String json = JSONUtil.convertStandardJSONString(response);
                                JSONObject loginJson = new JSONObject(json);
                                HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(loginJson);
                                if (httpApiHeader.getCode() != 0) {
                                    Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(appContext, R.string.active_success, Toast.LENGTH_SHORT).show();
                                    loadData();
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is reported with the same message as a network
                            // failure.
                            e.printStackTrace();
                            Toast.makeText(appContext, R.string.active_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(appContext, R.string.active_error, Toast.LENGTH_SHORT).show();
                        loadingDailog.dismiss();
                    }
                });
    }

    public final void loadData() {
        loadingDailog = LoadingDailog.createLoadingDialog(this, R.string.loading);
        loadingDailog.show();
        // On success the JSON goes to parse, which dismisses the dialog through handler. The error
        // path has no such route, so it must dismiss the dialog directly.
        LocalApi.getInstall(appContext).requestCoupenListByToken(appContext, new LocalApi.Listener() {
            @Override
            public void onResponseResult(JSONObject jsonObject) {
                parse(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                loadingDailog.dismiss();
            }
        });
    }

    public final void parse(final JSONObject jsonObject) {
        // Parsing runs off the main thread, and results reach the UI only through handler.
        new Thread() {
            @Override
            public void run() {
                // Keeps a null obj unless the whole array parses, so handler keeps the old data on
                // any failure or nonzero code.
                Message message = new Message();

                try {
                    HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                        /*优惠券解析*/
                    if (httpApiHeader.getCode() == 0) {
                        // getJSONArray throws JSONException when CoupenList is missing or is not
                        // an array, which sends control to the catch block.
                        JSONArray couponArrayJson = jsonObject.getJSONArray("CoupenList");
                        if (couponArrayJson != null) {
                            int length = couponArrayJson.length();
                            List<Coupen> tempData = new ArrayList<Coupen>();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = couponArrayJson.getJSONObject(i);
                                Coupen coupen = Coupen.parseJson(item);
                                tempData.add(coupen);
                            }
                            message.obj = tempData;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Toast 只能在主线程显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Sent in finally so the dialog is dismissed whether parsing succeeded or
                    // threw.
                    handler.sendMessage(message);
                }


            }
        }.start();
    }

    /**
     * Reads the activity's couponList field on every call, so replacing the list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    public final class CouponListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            return couponList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CoupenHolder holder;
            // Rows are recycled: a new row inflates coupon_item and stores its holder in the tag,
            // and a reused row reads the holder back.
            if(convertView == null){
                convertView = LayoutInflater.from(appContext).inflate(R.layout.coupon_item,null);
                holder = new CoupenHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = ((CoupenHolder)convertView.getTag());
            }
            Coupen coupen = couponList.get(position);
            holder.content_layout.setPadding(20,20,0,20);
            // CardMoney is parsed as a double and truncated to int, so "12.9" shows as 12. A
            // non-numeric string throws NumberFormatException.
            double amount = Double.valueOf(coupen.getCardMoney());
            holder.amount_txt.setText(""+(int)amount);
            holder.coupon_code.setText(coupen.getCardNum());
            String rule = coupen.getCardRule();
            String limit = coupen.getCardLimit();
            // An empty rule or limit clears the text so that a recycled row does not keep another
            // coupon's values.
            if (StringUtils.isNotEmpty(rule)) {
                holder.rule_txt.setText(rule);
            } else {
                holder.rule_txt.setText("");
            }
            if(StringUtils.isNotEmpty(limit)){
                holder.desc_txt.setText(limit);
            } else {
                holder.desc_txt.setText("");
            }
            String endDateStr = coupen.getCardEndDate();
            // The first ten characters are taken as the date part, and the coupon counts as
            // expired once the current time passes 23:59:59 of that day. A valid coupon shows
            // begin-end with dots in place of dashes, or only the end date when there is no begin
            // date. A missing end date shows as expired.
            if(endDateStr != null) {
                endDateStr = endDateStr.substring(0, 10);
                Date endDate1 = StringUtils.toDate(endDateStr + " 23:59:59");
                 //优惠券结束时间与当前时间进行比较,判断结束日期是否在当前日期之后
                if(endDate1.compareTo(new Date()) < 0){
                    endDateStr = "已过期";
                }else{
                    endDateStr = endDateStr.replace("-", ".");
                    String beginDateStr = coupen.getCardBeginDate();
                     if(!TextUtils.isEmpty(beginDateStr)){
                         beginDateStr = beginDateStr.substring(0, 10);
                         beginDateStr = beginDateStr.replace("-", ".");
                         endDateStr = beginDateStr +"-"+endDateStr;
                     }
                }

            }else{
                endDateStr = "已过期";
            }
            //如果优惠券已经过期
            if("已过期".equals(endDateStr)){
                holder.content_layout.setPadding(20,20,0,20);
            }
            //对于优惠券是否使用进行判断
            int isUsed = coupen.getIsUsed();
            if(isUsed == 0){
                holder.content_layout.setPadding(20,20,0,20);
            }

            holder.end_date_txt.setText(endDateStr);


            // Rebinding the holder's coupon lets the listener, which is set once per view, act on
            // whichever coupon the recycled row now shows.
            holder.coupen = coupen;
            return convertView;
        }

        /**
         * Caches the row's child views and the bound coupon. Its constructor installs the row's
         * click listener once.
         */
        public final class CoupenHolder {

            public TextView amount_txt;
            public TextView desc_txt;
            public TextView rule_txt;
            public TextView coupon_code;
            public TextView end_date_txt;
            public RelativeLayout content_layout;
            public Coupen coupen;

            public CoupenHolder(View view) {
                this.amount_txt = (TextView) view.findViewById(R.id.amount_txt);
                this.desc_txt = (TextView) view.findViewById(R.id.desc_txt);
                this.rule_txt = (TextView) view.findViewById(R.id.rule_txt);
                this.coupon_code = (TextView) view.findViewById(R.id.coupon_code);
                this.end_date_txt = (TextView) view.findViewById(R.id.end_date_txt);
                this.content_layout = (RelativeLayout) view.findViewById(R.id.content_layout);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only in FROM_ORDER mode and only for a nonzero used flag: the card
                        // number is put on the intent this activity was started with and returned
                        // as RESULT_OK.
                        if(coupen.getIsUsed() != 0 && FROME_TYPE == FROM_ORDER){
                            Intent intent = getIntent();
                            intent.putExtra("CardNum",coupen.getCardNum());
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                });
            }
        }
    }

}
