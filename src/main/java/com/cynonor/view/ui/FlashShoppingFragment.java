/*
 * Shows a pull-to-refresh list of flash-sale goods in three sections, each filled by its own
 * request whose type code picks the section. Each response rebuilds its own section list (a Header
 * marker followed by goods) and then rebuilds the shared groups list from all three section lists
 * in fixed order; the adapter renders each entry by checking whether it is a Header. A background
 * Timer posts a tick every second to a main-thread Handler, which counts down the two end times
 * and writes hh:mm:ss into the section headers. When a count reaches -1, all sections are
 * reloaded. Tapping a row opens the goods detail page, and tapping its cart icon sends an add
 * request behind a loading dialog.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.FlashShoppingGoods;
import com.cynonor.view.common.NumMath;
import com.cynonor.view.common.ToastUtil;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.cynonor.view.ui.weget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashShoppingFragment extends BaseFragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private Activity activity;
    private AppContext appContext;
    private ListAdapter adapter;
    /**
     * Flattened rows the adapter shows, holding Header markers and FlashShoppingGoods items; after
     * each response it is rebuilt from onelist, twolist and lastlist in that order.
     */
    private List<Object> groups;
    private FlashShopping oneHourShopping;//一个小时
    private FlashShopping twoHourShopping;//两个小时
    private FlashShopping noTimeShopping;//没有时间
    private PullToRefreshView pull_refresh_view;
    private ListView listView;
    private LinearLayout float_layout;
    private HomeCallBack callBack;

    //第一个小时倒计时
    private ClockTimeTask clockTimeTask;
    /**
     * Daemon timer (created with true in onCreate) that drives the one-second countdown; onDestroy
     * sets it to null, after which startTimer schedules nothing.
     */
    private Timer timer;
    /**
     * Message code posted by ClockTimeTask and matched by the handler.
     */
    private final int TIMER = 1;



    /**
     * Rows for each section: the section's Header first, then its goods; a countdown section with
     * no goods stays empty.
     */
    private List<Object> onelist;
    private List<Object> twolist;
    private List<Object> lastlist;

    /**
     * Request type codes for Api.getSGList. getData stores TWO_HOUR_SHOPPING results in the
     * one-hour fields, CRAZY_HOUR_SHOPPING results in the two-hour fields and ONE_HOUR_SHOPPING
     * results in the section without a countdown.
     */
    private static final int ONE_HOUR_SHOPPING = 0;
    private static final int TWO_HOUR_SHOPPING = 1;
    private static final int CRAZY_HOUR_SHOPPING = 2;

    private Header oneHourHeader;
    private Header twoHourHeader;
    private Header noTimeHeader;

    /**
     * Remaining seconds of the first and second countdown sections; parsed from each response's
     * end time and decremented once per tick.
     */
    private int endtime1;
    private int endtime2;

    public void setOnTabOnClickListener( HomeCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Caches the activity and AppContext used by requests and toasts, and creates the timer before
     * any view exists so startTimer has something to schedule on.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        appContext = (AppContext) activity.getApplication();
        timer = new Timer(true);
    }

    /**
     * Replaces all four lists with new empty ones; because it runs on every onCreateView, rows
     * from an earlier view are dropped before loadData refills them.
     */
    public void initList(){
        groups= new ArrayList<Object>();
        onelist = new ArrayList<Object>();
        twolist = new ArrayList<Object>();
        lastlist= new ArrayList<Object>();
    };

    /**
     * Root view kept across onCreateView calls so it is inflated only once; onDestroy detaches it
     * from its parent.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_flash_shopping, container, false);
        }
        // The lists must exist before the adapter asks for groups.size() and before any response
        // fills them.
        initList();
        initView(view);
        initHeader(view);
        pull_refresh_view = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
        // Only the header (pull-down) listener is registered, so the empty onFooterRefresh is not
        // reached through this view.
        pull_refresh_view.setOnHeaderRefreshListener(this);
        loadData();
        return view;
    }

    public void initHeader(View view) {
        TextView textView = (TextView) view
                .findViewById(R.id.title_txt);
        textView.setText("速购");
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the list to a new ListAdapter that reads groups directly; the scroll listener does
     * nothing.
     */
    private final void initView(View view) {
        listView = (ListView) view.findViewById(R.id.list_lv);
        float_layout = (LinearLayout) view.findViewById(R.id.float_layout);
        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Requests one unit ("1") of the goods by product code and flash id. When offline it only
     * shows a toast, and a null goodsDetail does nothing. A normal response code plays the
     * AddSukAmin animation from the tapped view and shows a success toast. Any other code shows
     * the server message, and a JSON parse failure shows the add-error toast.
     */
    public final void addSuk(final View view,
                             final ImageView shopping_imv,
                             FlashShoppingGoods goodsDetail) {
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(appContext, R.string.net_work_error,
                    Toast.LENGTH_SHORT).show();
        } else if (goodsDetail != null) {
            final LoadingDailog dialog = LoadingDailog.createLoadingDialog(activity,
                    R.string.adding);
            dialog.show();
            LocalApi.getInstall(appContext).addSkuNoShoppingCar(goodsDetail.getProductCode(), "1", "17", goodsDetail.getId(),
                    appContext, new LocalApi.Listener() {

                        @Override
                        public void onResponseResult(JSONObject jsonObject) {
                            try {
                                // Dismissed first so the dialog closes even when header parsing
                                // throws.
                                dialog.dismiss();
                                HttpApiHeader header = HttpApiHeader
                                        .parseObject(jsonObject);
                                if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(appContext,
                                            header.getMessage(),
                                            Toast.LENGTH_SHORT
                                    ).show();
                                } else {

                                    final AddSukAmin amin = new AddSukAmin(appContext, getActivity(), view);
                                    amin.setAnim();
                                    ToastUtil.showMessage(appContext, R.string.add_success);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(appContext,
                                        R.string.add_suk_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The dialog is also closed on network error, so it never stays open
                            // after a reply or a failure.
                            dialog.dismiss();
                            Toast.makeText(appContext, R.string.add_suk_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Sends three independent requests whose replies can arrive in any order; because each reply
     * rebuilds groups from all three lists, the section order stays first, second, then the one
     * without a countdown.
     */
    public void loadData(){
        getData(TWO_HOUR_SHOPPING);
        getData(CRAZY_HOUR_SHOPPING);
        getData(ONE_HOUR_SHOPPING);
    }

    /**
     * Parses the "SGTotalList" array into FlashShopping objects and uses only the first entry. An
     * empty or non-normal reply leaves result empty. In that case TWO_HOUR_SHOPPING requests
     * CRAZY_HOUR_SHOPPING, that type requests ONE_HOUR_SHOPPING, and the chain stops there.
     */
    public void getData(final int type){
        Api.getSGList(type, -1,appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                List<FlashShopping> result =new ArrayList<>();
                try {
                    // An empty body skips parsing, so result stays empty and the fallback branch
                    // below runs.
                    if(!TextUtils.isEmpty(s)) {
                        Log.d("FlashShoppingFragment",s);
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("SGTotalList");
                            int length = jsonArray.length();
                            for (int index = 0; index < length; index++) {
                                result.add(FlashShopping.parse(jsonArray.getJSONObject(index)));
                            }
                        }
                    }
                    Header headerObj=new Header();
                    View headerView=null;
                    // result is created just above and never null, so only its size decides the
                    // branch.
                    if(result!=null&&result.size()>0){
                        if(type==TWO_HOUR_SHOPPING){
                            oneHourShopping=result.get(0);

                            String et1 = oneHourShopping.getSGEndTime();
                            // An empty end time leaves endtime1 at its previous value, so the
                            // countdown continues from where it was.
                            if(!TextUtils.isEmpty(et1)){
                                endtime1=Integer.valueOf(et1);
                            }

                            // The section and groups are cleared before refilling, so a repeated
                            // refresh does not duplicate rows.
                            onelist.clear();
                            groups.clear();

                            headerView=LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
                                oneHourHeader=headerObj;
                                headerObj.initHeader(headerView);
                                headerObj.title.setText("一小时");
                            headerObj.type=TWO_HOUR_SHOPPING;

                            // The header is added only when the section has goods; an empty
                            // section contributes no rows, and the handler's size check then stops
                            // counting it down.
                            if(oneHourShopping !=null
                                    && oneHourShopping.getSGList()!=null
                                    &&oneHourShopping.getSGList().size()!=0){
                                onelist.add(headerObj);
                                onelist.addAll(oneHourShopping.getSGList());
                            }

                            groups.addAll(onelist);
                            if(twolist!=null) {
                                groups.addAll(twolist);
                            }
                            if(lastlist!=null) {
                                groups.addAll(lastlist);
                            }


                        }else if(type==CRAZY_HOUR_SHOPPING){
                            twoHourShopping=result.get(0);

                            String et2 = twoHourShopping.getSGEndTime();
                            if(!TextUtils.isEmpty(et2)){
                                endtime2=Integer.valueOf(et2);
                            }

                            twolist.clear();
                            groups.clear();

                            headerView=LayoutInflater.from(appContext).inflate(R.layout.sg_list_group_item, null);
                                twoHourHeader=headerObj;
                                headerObj.initHeader(headerView);
                            headerObj.title.setText("两小时");
                            headerObj.type=CRAZY_HOUR_SHOPPING;

                            if(twoHourShopping !=null
                                    && twoHourShopping.getSGList()!=null
                                    &&twoHourShopping.getSGList().size()!=0){
                                twolist.add(headerObj);
                                twolist.addAll(twoHourShopping.getSGList());
                            }

                            if(onelist!=null){
                                groups.addAll(onelist);
                            }

                            groups.addAll(twolist);

                            if(lastlist!=null) {
                                groups.addAll(lastlist);
                            }



                        }else if(type==ONE_HOUR_SHOPPING){
                            noTimeShopping=result.get(0);
                            lastlist.clear();
                            headerView=LayoutInflater.from(appContext).inflate(R.layout.sg_list_no_time_group_item, null);
                                noTimeHeader=headerObj;
                            // Type 3 marks the header without a countdown. initHeader is not
                            // called for this layout, so its TextView fields stay null.
                            headerObj.type=3;//没有倒计时的分组
                            lastlist.add(headerObj);
                            lastlist.addAll(noTimeShopping.getSGList());

                            groups.clear();
                            groups.addAll(onelist);
                            groups.addAll(twolist);
                            groups.addAll(lastlist);

                        }
                        // Every section's header keeps its inflated view, which the adapter
                        // returns unchanged for header rows.
                        headerObj.headerView=headerView;

                    }else{

                        // Example: if the TWO_HOUR_SHOPPING reply is empty, CRAZY_HOUR_SHOPPING is
                        // requested again; if that reply is empty too, ONE_HOUR_SHOPPING follows.
                        // These run in addition to the three requests from loadData.
                        if(type==TWO_HOUR_SHOPPING){
                                getData(CRAZY_HOUR_SHOPPING);
                        }else if(type==CRAZY_HOUR_SHOPPING){
                                getData(ONE_HOUR_SHOPPING);
                        }else if(type==ONE_HOUR_SHOPPING){

                        }
                    }
                    // Redraws after every reply; startTimer schedules only on the first call,
                    // because isstart stays true afterwards.
                    synchronized (listView) {
                        adapter.notifyDataSetChanged();
                        startTimer();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (AppException e) {
                    e.printStackTrace();
                }
            };
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }

    /**
     * Header rows return their stored view. Goods rows inflate a new view on each call without
     * reusing convertView, bind the goods fields, and keep a ChildHolder whose listeners read
     * holder.goods.
     */
    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object group = groups.get(position);
            View view=null;
            if(group instanceof Header){
                    Header goods = (Header) group;
                   view=goods.headerView;

            }else{
                view=LayoutInflater.from(appContext).inflate(R.layout.sg_list_child_item, null);
                final ChildHolder holder=new ChildHolder(view);
                view.setTag(holder);

                FlashShoppingGoods goods = (FlashShoppingGoods) groups.get(position);


                // The discount text is computed by NumMath from the flash price and the regular
                // price.
                holder.discount_txt.setText(NumMath.discount(goods.getProductSGPrice(), goods.getProductPrice()));
                // The image address is a fixed prefix plus the goods' image path; the default
                // image is shown until it loads.
                holder.img.setImageUrl(("http://img1.images.example/" + goods.getProductImg()),appContext.getImageLoader());
                holder.img.setDefaultImageResId(R.drawable.default_list_100_100);
                holder.title.setText(goods.getProductName());
                holder.price_txt.setText(NumMath.fomartprice(goods.getProductSGPrice()));
                holder.shopping_count_txt.setText(goods.getBuyPerson());
                // Assigned after the listeners were built; they read this field at click time, so
                // they act on this row's goods.
                holder.goods=goods;
            }

            return view;
        }

        /**
         * Looks up the row widgets once. A row click opens the detail page, and a cart-icon click
         * calls addSuk with this holder's goods.
         */
        private class ChildHolder {
            public NetworkImageView img;// 图片
            public TextView title;// 标题
            public TextView price_txt;// 价格
            public TextView discount_txt;//  折扣
            public TextView shopping_count_txt;//购买人数
            public ImageView shopping_imv;// 购物车
            public FlashShoppingGoods goods;


            public ChildHolder(View view) {
                img = (NetworkImageView) view
                        .findViewById(R.id.img);
                title = (TextView) view.findViewById(R.id.title);
                price_txt = (TextView) view.findViewById(R.id.price_txt);
                discount_txt = (TextView) view
                        .findViewById(R.id.discount_txt);
                shopping_count_txt= (TextView) view
                        .findViewById(R.id.shopping_count_txt);
                shopping_imv = (ImageView) view.findViewById(R.id.shopping_imv);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toGoodsDetail(goods);
                    }
                });
                shopping_imv.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addSuk(v, shopping_imv,goods);
                            }
                        }
                );
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Detaches the cached root view so a later onCreateView can attach it again. It then cancels
     * the task and the timer, and nulls the timer so startTimer never schedules on a cancelled
     * Timer, which would throw IllegalStateException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(view!=null){
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent!=null){
                parent.removeView(view);
            }
        }
        if(clockTimeTask!=null){
            clockTimeTask.cancel();//取消定时器
        }
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

    }

    /**
     * Reloads all three sections and hides the refresh indicator after a fixed 1000 ms, without
     * waiting for the replies.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadData();
        pull_refresh_view.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_refresh_view.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    public final void toSearcher() {
        Intent intent = new Intent(activity, SearchActivtiy.class);
        activity.startActivity(intent);
    }

    /**
     * Passes the product code as "code" and the flash-sale id as "FlashID" to the detail screen.
     */
    public final void toGoodsDetail(FlashShoppingGoods goods) {
        Intent intent = new Intent(activity, GoodsDetailActivity.class);
        intent.putExtra("code", goods.getProductCode());
        intent.putExtra("FlashID", goods.getId());
        activity.startActivity(intent);
    }

    /**
     * Runs on the timer thread and only posts a message, so every view update happens on the main
     * thread in handler.
     */
    private class ClockTimeTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(TIMER);
        }
    }

    //接收处理的handler
    private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick decrements a countdown only when its header exists and its section has
            // rows. Example: with endtime1 = 2, two ticks show 00:00:01 and then 00:00:00, and the
            // third tick gives -1, which makes setTime call loadData.
            if(msg.what==TIMER) {
                synchronized (this) {
                    if (oneHourHeader != null && onelist != null && onelist.size() > 0) {
                        endtime1--;
                        setTime( endtime1, oneHourHeader);
                    }
                    if (twoHourHeader != null && twolist != null && twolist.size() > 0) {
                        endtime2--;
                        setTime( endtime2, twoHourHeader);
                    }
                }
            }
        }
    };

    //判断是否开启了定时器
    boolean isstart=false;
    /**
     * 开启定时器
     */
    public final void startTimer(){

        // Scheduling happens at most once per fragment, because isstart is set true and only that.
        // A null timer after onDestroy also skips scheduling.
        if(timer!=null&&!isstart) {

            if (clockTimeTask != null) {
                clockTimeTask.cancel();//取消定时器
            }
            clockTimeTask = new ClockTimeTask();
            // The first tick fires immediately, then one every 1000 ms at a fixed rate.
            timer.scheduleAtFixedRate(clockTimeTask,0,1*1000);
            isstart=true;
        }
    }

    /**
     * Splits the remaining seconds into two-digit hours, minutes and seconds. Example: 3725 gives
     * hours 1, minutes (3725−3600)/60 = 2 and seconds 5, shown as "01", "02", "05".
     */
    public void setTime( int endtime,Header header){

        if(view==null){
            return;
        }

        // When the count first goes below zero, all three sections are reloaded. endtime1 and endtime2
        // only change again when a response carries a non-empty end time.
        if(endtime<0){//倒计时结束
            // Counts of -2 and below return without a reload or display change, so the header
            // keeps its last text of 00:00:00.
            if(endtime==-1)
                loadData();
            return;
        }

        // Hours are not capped; 360000 seconds shows "100", because only one-digit values get
        // padding.
        int hours_count = (int )(endtime/3600.0);
        int minutes_count = (int)((endtime-hours_count*60*60)/ 60.0);
        int seconds_count =  endtime-hours_count*60*60-minutes_count*60;

        String hours=hours_count+"";
        // A single digit gets a "0" in front.
        if(hours.length()<2){
            hours="0"+hours_count;
        }
        String minutes=minutes_count+"";
        if(minutes.length()!=2){
            minutes="0"+minutes_count;
        }
        String seconds=seconds_count+"";
        if(seconds.length()!=2){
            seconds="0"+seconds_count;
        }


            // Each TextView is checked separately, because a layout without one of these ids
            // leaves that field null.
            if(header!=null) {
                if (header.hour != null) {
                    header.hour.setText(hours);
                }
                if (header.seconds != null) {
                    header.seconds.setText(seconds);
                }
                if(header.minutes!=null){
                    header.minutes.setText(minutes);
                }
            }


    }

    /**
     * A row marker in groups that also holds its inflated view and countdown TextViews. type
     * stores the request code, or 3 for the section without a countdown.
     */
    private class Header {
        public TextView hour;
        public TextView minutes;
        public TextView seconds;
        public TextView title;
        public ImageView flashfonticon;
        public View headerView;
        public int type;


        /**
         * Looks up the widgets in the given header view; ids absent from the layout leave the
         * matching fields null.
         */
        public void initHeader(View view) {
            flashfonticon = (ImageView) view.findViewById(R.id.flashfonticon);
            hour = (TextView) view.findViewById(R.id.hour);
            minutes = (TextView) view.findViewById(R.id.minutes);
            seconds = (TextView) view.findViewById(R.id.seconds);
            title= (TextView) view.findViewById(R.id.title);
        }


    }

}
