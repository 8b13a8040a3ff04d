/*
 * Runs a four-step password recovery flow on a ViewPager that the user cannot swipe, so steps
 * change only through toNext, toBack and findPwdSendPhoneMail. Leaving step 0 asks the server for
 * a verification code, jumps to step 1 and starts a 60-second countdown on a background task. Each
 * tick is posted to a main-thread handler, which asks the current step's fragment to refresh with
 * updateDate(2). The code sent back by the server is kept in code and checked by isCodeOK. Public
 * accessors expose mobile, mobileCode and the seconds left.
 */
package com.cynonor.view.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordMainActivity extends BaseFragmentActivity{
    private ViewPager forget_vp;
    private ForgetAdapter adapter;
    private List<Fragment> fragments;
    private int currentItemIndex = 0;

    //验证码倒计时
    private volatile int messageseconde = 0;
    private AsyncTask asyncTask;
    private String mobileCode;
    private String mobile;
    private String oldMobile;
    /**
     * Value of msg.what that marks a countdown tick; the handler ignores any other message.
     */
    private final int HANDLER_CODE = 1 ;
    /**
     * Verification code read from MobileShow.Code in a successful response; it stays null until
     * then, so isCodeOK returns false before any code arrives.
     */
    private String code ;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_main);
        initHeader();
        forget_vp = (ViewPager) findViewById(R.id.forget_vp);
        initFragments();
        adapter = new ForgetAdapter(getSupportFragmentManager());
        forget_vp.setAdapter(adapter);
        forget_vp.setCurrentItem(currentItemIndex,false);
        // Returning true consumes every touch, so the pager cannot be swiped and steps change only
        // in code.
        forget_vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The order of this list fixes the step indexes 0 to 3; toBack and toNext treat index size()-1
     * as the final step.
     */
    private void initFragments(){
        fragments = new ArrayList<>();
        fragments.add(new ForgetPasswordFragment());
        fragments.add(new ForgetPasswordFragment2());
        fragments.add(new ForgetPasswordFragment3());
        fragments.add(new ForgetPasswordFragment4());
    }

    public void initHeader() {
        TextView txtTitle = (TextView) findViewById(R.id.title_txt);
        txtTitle.setText("找回密码");
        txtTitle.setVisibility(View.VISIBLE);


        ImageView iv = (ImageView) findViewById(R.id.back_imv);
        iv.setVisibility(View.VISIBLE);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });
    }

    /**
     * On the first or last step this closes the screen. Otherwise it moves back one step, for
     * example from 2 to 1, and refreshes that step with updateDate(0) before showing it.
     */
    public void toBack() {
        if (currentItemIndex == 0) {
            finish();
        } else if(currentItemIndex  == fragments.size() - 1){
           finish();
        } else {
            currentItemIndex --;
            updateFragment();
            forget_vp.setCurrentItem(currentItemIndex,false);
        }
    }

    /**
     * On step 0 a new code is requested when no number was sent yet, the number has changed, or
     * the countdown has reached 0. With the same number and, say, 40 seconds left, it only moves
     * to step 1 without sending again. updateFragment runs after the index changes, so it
     * refreshes the step being shown.
     */
    public synchronized void toNext() {
        if(currentItemIndex == fragments.size()-1)
            finish();
        else {
            if(currentItemIndex == 0) {
                if(oldMobile == null || !oldMobile.equals(mobile) || messageseconde == 0) {
                    oldMobile = mobile;
                    findPwdSendPhoneMail();
                }else{
                    currentItemIndex ++;
                    forget_vp.setCurrentItem(currentItemIndex,false);
                }
            }else{
                currentItemIndex ++;
                forget_vp.setCurrentItem(currentItemIndex,false);
            }

            updateFragment();
        }

    }


    /**
     * True only when the input equals the code from the server; null input, or no code received
     * yet, gives false.
     */
    public boolean isCodeOK(String mobileCode) {
     return mobileCode != null && mobileCode.equals(code);

    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    /**
     * Mode 0 is the step-change refresh; the countdown handler uses mode 2.
     */
    private void updateFragment(){
        ((BaseFragment)fragments.get(currentItemIndex)).updateDate(0);
    }

    public void toFinish() {
        finish();
    }

    /**
     * Serves the prebuilt fragment list, so the pages shown are the same instances that
     * updateFragment and the handler refresh.
     */
    private class ForgetAdapter extends FragmentStatePagerAdapter{

        public ForgetAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    };

    public String getMobile() {
        return mobile;
    }

    public int getMessageseconde() {
        return messageseconde;
    }

    /**
     * Synchronized on the activity, the same lock the response callback holds when it resets the
     * count, and it never goes below 0.
     */
    private synchronized void tickSecond() {
        if (messageseconde > 0)
            messageseconde--;
    }

    /**
     * Does nothing while a countdown is running, so repeated sends cannot restart it. Otherwise it
     * sets 60 seconds and cancels any earlier task first.
     */
    private void startTask(){
        if(messageseconde == 0) {
            messageseconde = 60;
            if(asyncTask != null && !asyncTask.isCancelled())
                asyncTask.cancel(false);
            asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // Decrements before posting, so the first message shows 59 and the 60th shows
                    // 0. After that the loop exits, and the UI still receives the final 0.
                    while (messageseconde != 0 && !asyncTask.isCancelled()){
                        tickSecond();
                        handler.sendEmptyMessage(HANDLER_CODE);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            };
            asyncTask.execute();
        }
    }

     /**
      * Bound to the main looper so updateDate runs on the UI thread; it refreshes whichever step
      * is current when the message is delivered.
      */
     private Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == HANDLER_CODE)
                    ((BaseFragment)fragments.get(currentItemIndex)).updateDate(2);
            }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the worker's sleep; the interrupt is caught and the loop's
        // isCancelled check then ends it.
        if(asyncTask != null && !asyncTask.isCancelled())
            asyncTask.cancel(true);
    }

    /**
     * Moves to step 1 and starts the countdown before the request, so the step shows at once. A
     * non-normal server code resets the countdown to 0, posts a tick so the step shows the reset,
     * and toasts the server message. A JSON error or network failure only toasts, and the
     * countdown keeps running. An empty response changes nothing.
     */
    public void findPwdSendPhoneMail(){
        if(currentItemIndex != 1)
            currentItemIndex =1;
        forget_vp.setCurrentItem(currentItemIndex,false);
        startTask();
        Api.findPwdSendPhoneMail(mobile, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonString) {
                try {
                    if (!TextUtils.isEmpty(jsonString)) {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        HttpApiHeader apiHeader = HttpApiHeader.parseObject(jsonObject);
                        if (apiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                            // Same lock as tickSecond, so the reset cannot interleave with a
                            // decrement.
                            synchronized (ForgetPasswordMainActivity.this) {
                                messageseconde = 0;
                            }
                            handler.sendEmptyMessage(HANDLER_CODE);
                            Toast.makeText(appContext,apiHeader.getMessage(),Toast.LENGTH_SHORT).show();
                        }else{
                            JSONObject mobileShow = jsonObject.getJSONObject("MobileShow");
                            code = mobileShow.getString("Code");
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showMessage(appContext, "发送验证码失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showMessage(appContext, "发送验证码失败");
            }
        });

    }

  //系统返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed and sent to toBack; other keys return false without
        // calling super.
        boolean isHandle = false;
        switch (keyCode) {
            //返回键
            case KeyEvent.KEYCODE_BACK:
                toBack();
                 isHandle = true;
                break;
            default:
                break;
        }
        return isHandle;
    }
}
