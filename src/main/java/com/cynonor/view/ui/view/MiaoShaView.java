/*
 * Shows a flash-sale countdown with up to two products. updateData fetches CMS module 1417.
 * bindData treats the first entry's submit date as the server clock, keeps the entries whose hour
 * window in their tags contains that time, fills the product slots, and sets endTime to the
 * seconds left in the window. A one-second Timer posts to a Handler that counts endTime down and
 * currentTime up; when the countdown reaches zero, bindData runs again to move on to the next
 * window. stopTime ends the ticking for good.
 */
package com.cynonor.view.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.ui.GoToActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class MiaoShaView extends BaseLinearLayoutView {

    public MiaoShaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor hides the view, finds the clock digits and starts the timer. A view
     * built through the attribute constructor has no Timer, so startTime does nothing for it.
     */
    public MiaoShaView(Context context)
    {
        super(context);
        view.setVisibility(GONE);
        txt_h = (TextView)findViewById(R.id.txt_h);
        txt_m = (TextView)findViewById(R.id.txt_m);
        txt_s = (TextView)findViewById(R.id.txt_s);
        timer = new Timer();
        // Ticking starts before any data arrives. Until bindData gives endTime a positive value,
        // each tick returns early in setTime without touching the digits.
        startTime();
    }

    public static MiaoShaView install(Activity activity){
        MiaoShaView miaoShaView = new MiaoShaView(activity);
        return miaoShaView;
    }



    @Override
    protected View getView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_miaosha,null);
    }

    @Override
    public void bindData() {


        // A null or empty module list hides the view. Otherwise the entries are filtered afresh
        // into a new dataList on every call.
        if(cmsModuleList!=null  && cmsModuleList.size()>0) {
            dataList = new ArrayList<CmsModule>();

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            try {
                // The server clock is read from the first entry's submit date only while
                // currentTime is 0. After that the Handler advances it by one per tick, so later
                // rebinds compare windows against this running clock rather than device time.
                if(currentTime == 0)
                    currentTime = formatter.parse(cmsModuleList.get(0).getSubmitDate()).getTime() / 1000;
                int s=0;
                for(CmsModule info : cmsModuleList){


                    // Tags hold an hour range such as "10-12". The next lines turn it into the
                    // window 10:00:00 to 11:59:59 on the entry's own day, using the first 11
                    // characters of its submit date (the yyyy/MM/dd part and its space).
                    String[] strs = info.getTags().split("-");
                    // A missing start hour leaves sh at 0, so the window has no lower bound. A
                    // missing end hour leaves eh at 0, which is below any parsed current time, so
                    // such an entry is always skipped.
                    long sh = 0,eh=0;
                    if(strs.length>0&&!TextUtils.isEmpty(strs[0]))
                    {
                        sh = formatter.parse(info.getSubmitDate().substring(0, 11) +strs[0]+":00:00").getTime() / 1000;
                    }
                    if(strs.length>1&&!TextUtils.isEmpty(strs[1]))
                    {

                        // Integer.parseInt throws NumberFormatException on a non-numeric end hour,
                        // and the ParseException catch does not handle it.
                        eh = formatter.parse(info.getSubmitDate().substring(0, 11) +String.valueOf(Integer.parseInt(strs[1])-1)+":59:59").getTime() / 1000;
                    }
                    if(sh>currentTime||eh<currentTime) {
                        // s counts the entries whose window excludes the current time.
                        s++;
                        continue;
                    }
                    //当前时间在控制列表内
                    isHaveData=true;
                    // Only the first two matching entries are kept. endTime ends up as the seconds
                    // left for the last entry added.
                    if(dataList.size()<2) {
                        if(view.getVisibility()==GONE)
                            view.setVisibility(VISIBLE);
                        endTime = eh - currentTime;
                        dataList.add(info);
                        if(dataList.size()==2)
                            break;
                    }
                }
                // When no entry matches, currentTime is reset so the next bind reads the server
                // time again from a fresh list, and the view is hidden.
                if(s==cmsModuleList.size())
                {
                    isHaveData=false;
                    currentTime=0;
                    view.setVisibility(GONE);
                }

            }catch (ParseException e)
            {
                // A parse failure stops the filtering, but any entries already collected are still
                // bound below.
                System.out.println("==============时间转换错误");
            }

            // Slot one is filled when at least one entry matched. Its image URL is the fixed image
            // host followed by the entry's picture path.
            if(dataList.size()>=1)
            {
                NetworkImageView imv1=(NetworkImageView)findViewById(R.id.imv_1);
                imv1.setImageUrl("http://img.shop.example" + dataList.get(0).getPicURL(),  AppContext.getAppContext().getImageLoader());
                TextView txt_price_1=(TextView)findViewById(R.id.txt_price_1);
                txt_price_1.setText("￥"+dataList.get(0).getSouce());
                TextView txt_title_1=(TextView)findViewById(R.id.txt_title_1);
                // Appending "" turns a null title into the text "null" rather than passing null.
                txt_title_1.setText(dataList.get(0).getTitle()+"");
                imv1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener reads dataList at tap time, so after a rebind it opens the
                        // entry now in that slot. The cast requires the view's context to be an
                        // Activity, which install provides.
                        GoToActivity.toCmsView((Activity) getContext(), dataList.get(0));
                    }
                });
            }
            if(dataList.size()>=2) {

                NetworkImageView imv2 = (NetworkImageView) findViewById(R.id.imv_2);
                imv2.setImageUrl("http://img.shop.example" + dataList.get(1).getPicURL(),AppContext.getAppContext().getImageLoader());
                TextView txt_price_2 = (TextView) findViewById(R.id.txt_price_2);
                txt_price_2.setText("￥"+dataList.get(1).getSouce());
                TextView txt_title_2 = (TextView) findViewById(R.id.txt_title_2);
                txt_title_2.setText(dataList.get(1).getTitle() + "");

                imv2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GoToActivity.toCmsView((Activity) getContext(), dataList.get(1));
                    }
                });
            }

        }else {
            view.setVisibility(GONE);
        }
    }

    @Override
    public void updateData()
    {

        // Fetches CMS module 1417 asynchronously. An empty body is ignored, and a header code
        // other than CODE_NORMAL shows the server message and keeps the previous list.
        Api.getCMS("1417", AppContext.getAppContext(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                                if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(AppContext.getAppContext(), httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                 // Replaces the stored list and rebinds at once. currentTime is
                                 // kept if already known, so the running clock survives a refresh.
                                 cmsModuleList = CmsModule.parseJsonArrayObject(jsonObject);
                                bindData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and the view keeps its current content.
                        Log.e(TAG, "加载秒杀失败:" + error.getMessage(), error);
                    }
                });
    }


    private String  TAG=MiaoShaView.class.getSimpleName();
    private List<CmsModule> cmsModuleList;
    private List<CmsModule> dataList;
    private TextView txt_h,txt_m,txt_s;
    private Timer timer;
    /**
     * Seconds left in the current sale window; the Handler counts it down and stops at 0.
     */
    private long endTime;
    private TimerTask timerTask;

    /**
     * Server time in epoch seconds, where 0 means not yet known; bindData resets it to 0 when no
     * entry matches.
     */
    private long currentTime=0;
    /**
     * True while the last bind found a matching entry; setTime checks it to decide whether
     * reaching zero should trigger a rebind.
     */
    private boolean isHaveData=false;

    /**
     * Cancels any earlier task before scheduling a new one, so only one task ticks; it fires at
     * once and then every 1000 ms. Once stopTime has cleared timer this does nothing, because
     * nothing else creates a Timer.
     */
    public void startTime() {
        if(timer!=null) {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            timerTask = new TimerTask();
            timer.scheduleAtFixedRate(timerTask, 0,
                    1000);
        }
    }

    /**
     * Cancels the task and the timer and drops both references. A cancelled Timer cannot schedule
     * again, so this view cannot resume ticking.
     */
    public void stopTime()
    {
        if(timerTask!=null)
        {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer!=null) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Runs on the Timer's own background thread, so it only posts an empty message and leaves all
     * field and view updates to the Handler.
     */
    private class TimerTask extends java.util.TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created without a Looper argument, so it handles messages on the thread that constructs the
     * view, which is where the text views get updated.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (this) {

                // endTime stops at 0 instead of going negative. currentTime advances only once it
                // is known, which keeps it in step with the server clock.
                if (endTime > 0) {
                    endTime--;
                }
                if (currentTime != 0) {
                    currentTime++;
                }
                setTime(endTime);
            }

        }
    };

    public void setTime(long endtime) {

        // When the countdown reaches zero while ticking, the digits are left as they are. If the
        // last bind found data, bindData reruns with the advanced clock to pick the entries of the
        // next window.
        if (endtime <= 0 && timerTask!=null) {
            if(isHaveData)
                bindData();
            return;
        }

         // Splits the seconds into hours, minutes and seconds. For example, 3725 gives 1 hour,
         // (3725 - 3600) / 60 = 2 minutes and 3725 - 3600 - 120 = 5 seconds, shown as 01:02:05.
         int hourInt = (int) (endtime / 3600.00);
        int min = (int) ((endtime - (hourInt * 60 * 60)) / 60.00);
        int sec = (int) (endtime - (hourInt * 60 * 60) - (min * 60));

        String h = ""+hourInt;
        // A single-digit value gets a leading zero, so 5 is shown as "05".
        if (h.length() != 2)
            h ="0" + hourInt;

        String m = ""+min;
        if (m.length() != 2)
            m = "0" + min;

        String s = ""+sec;
        if (s.length() != 2)
            s = "0" + sec;

        if (txt_h != null) {

            txt_h.setText(h);
        }
        if (txt_m != null) {

            txt_m.setText(m);
        }
        if (txt_s != null) {
            txt_s.setText(s);
        }

    }

}
