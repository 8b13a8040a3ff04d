/*
 * Runs a single-screen password reset. On creation it asks the server whether an image check code
 * is needed and shows that row if so. A code request starts a 60-second countdown and sends the
 * SMS code request. Submit validates the new password and posts it with the SMS code. The
 * countdown runs on a background AsyncTask that lowers the shared messageseconde field and posts
 * to a main-thread Handler, which redraws the get-code button through updateDate; server replies
 * are JSON whose header is parsed by HttpApiHeader before any payload field is read.
 */
package com.cynonor.view.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.ui.LoginActivity;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText mobile_txt, code_txt, password_txt, re_password_txt,imagecode;
    private TextView get_code;
    private Button submit;
    private AsyncTask asyncTask;
    /**
     * Seconds left before another code request is allowed; 0 means idle. The background countdown
     * and the send-code response write it, and updateDate reads it on the main thread. Setting it
     * to 0 also ends the countdown loop at its next check.
     */
    private int messageseconde = 0;
    private LoadingDailog loadingDailog;
    private LinearLayout imageLLayout;
    private NetworkImageView netImageView;
    private final int HANDLER_CODE = 1;
    /**
     * code receives the Code value from a successful send reply and isload holds the isshow flag.
     * mobile is the number captured on the last get-code click, and submit sends it rather than
     * the field's current text; it stays null until get-code is clicked with a non-empty number.
     */
    private String code,isload,mobile;
    /**
     * Bound to the main looper so countdown messages are handled on the UI thread, where views may
     * be touched. It reads messageseconde when a message is handled, not when it was sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_CODE:
                    updateDate(2);
                    break;
            }
        }
    };

    /**
     * Only type 2 does anything: 0 seconds left re-enables the button with its default label, and
     * any other count disables it and shows the count, e.g. 42 gives "(42)秒后重试".
     */
    public void updateDate(int type) {
        if (type == 2) {
            if (messageseconde == 0) {
                get_code.setEnabled(true);
                get_code.setText("获取验证码");
            } else {
                get_code.setEnabled(false);
                get_code.setText("(" + messageseconde + ")秒后重试");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initHeader();
        initView();
        setListener();
        // Runs after initView so imageLLayout and netImageView exist before the reply can touch
        // them.
        isLoadYanzhengma();
    }

    /**
     * Asks, keyed by the device's Android id, whether an image check code must be shown. An empty
     * reply changes nothing, a header code other than CODE_NORMAL shows the server message, and a
     * JSON error shows a failure toast.
     */
    public void isLoadYanzhengma() {
        Api.LoadfindPwdWindows(AppContext.appContext.getAndroidId(), appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject MobileShow = jsonObject.getJSONObject("MobileShow");
                            isload = MobileShow.getString("isshow");
                            // Only the exact string "1" shows the row and loads the image; any
                            // other value hides it.
                            if ("1".equals(isload)) {
                                imageLLayout.setVisibility(View.VISIBLE);
                                loadYanzhengma();
                            } else {
                                imageLLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showMessage(appContext, "获取图片验证码失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showMessage(appContext, "网络异常");
            }
        });
    }

    /**
     * Points the NetworkImageView at the check-code URL using the app's shared ImageLoader. It is
     * also called when the image is tapped and when a send reply requires an image code.
     */
    private void loadYanzhengma() {
        netImageView.setImageUrl(Api.getCheckCodeUrl(), AppContext.getAppContext().getImageLoader());
    }

    public void initView() {
        mobile_txt = (EditText) findViewById(R.id.mobile_txt);
        code_txt = (EditText) findViewById(R.id.code_txt);
        password_txt = (EditText) findViewById(R.id.password_txt);
        re_password_txt = (EditText) findViewById(R.id.re_password_txt);
        get_code = (TextView) findViewById(R.id.get_code);
        submit = (Button) findViewById(R.id.submit);
        imagecode= (EditText)findViewById(R.id.imagecode);
        netImageView = (NetworkImageView) findViewById(R.id.netImageView);
        netImageView.setOnClickListener(this);
        imageLLayout = (LinearLayout) findViewById(R.id.imageLLayout);
    }

    public void setListener() {
        get_code.setOnClickListener(this);
        submit.setOnClickListener(this);
    }


    public void initHeader() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("找回密码");
        title_txt.setVisibility(View.VISIBLE);
        ImageView back_imv = (ImageView) findViewById(R.id.back_imv);
        back_imv.setVisibility(View.VISIBLE);
        back_imv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * Does nothing while a countdown runs (messageseconde above 0), so repeated calls cannot stack
     * timers. Trace: the count is set to 60, and each loop pass lowers it by one and posts a
     * message. The button shows 59 down to 1, and the 60th pass, which leaves 0, re-enables it
     * about a minute later.
     */
    private void startTask() {
        if (messageseconde == 0) {
            messageseconde = 60;
            if (asyncTask != null && !asyncTask.isCancelled()) {
                asyncTask.cancel(false);
            }
            asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    // The loop also stops once the count is set to 0 from outside, as the
                    // send-code failure branches do. Math.max keeps the count from going below 0.
                    while (messageseconde > 0 && !asyncTask.isCancelled()) {
                        messageseconde = Math.max(messageseconde - 1, 0);
                        handler.sendEmptyMessage(HANDLER_CODE);
                        try {
                            // An interrupt from cancel(true) in onDestroy lands here; the loop
                            // then sees isCancelled and exits.
                            Thread.sleep(1 * 1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return null;
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * 发送短信验证码
     */
    public void findPwdSendPhoneMail(String mobile,String codeiamge) {
        // The countdown starts before the request is sent, so the button is locked while waiting.
        // The failure branches below undo this by zeroing the count and restoring the button.
        startTask();
        Api.NewSendPhoneFindPwd(mobile, AppContext.appContext.getAndroidId(),codeiamge, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        // Code 106 is handled apart from other failures: besides resetting the
                        // countdown, it reveals and loads the image check code if that row was
                        // hidden, so the next attempt can include it.
                        if(header.getCode().toString().trim().equals("106")){
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                            messageseconde = 0;
                            get_code.setEnabled(true);
                            get_code.setText("获取验证码");
                            if(imageLLayout.getVisibility() == View.GONE){
                                imageLLayout.setVisibility(View.VISIBLE);
                                loadYanzhengma();
                            }
                        }else {
                            // On success only the returned Code is stored, and the countdown keeps
                            // running.
                            if (header.isSuccess()) {
                                JSONObject MobileShow = jsonObject.getJSONObject("MobileShow");
                                code = MobileShow.getString("Code");
                            } else {
                                Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                                messageseconde = 0;
                                get_code.setEnabled(true);
                                get_code.setText("获取验证码");
                            }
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

    /**
     * Get-code requires a non-empty number and passes the trimmed image code, which may be empty;
     * submit validates and posts the reset; tapping the image reloads it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                mobile = mobile_txt.getText().toString();
                String codeiamge= imagecode.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showMessage(appContext, "手机号码不能为空");
                    return;
                }
                findPwdSendPhoneMail(mobile,codeiamge);
                break;
            case R.id.submit:
                String newcode = code_txt.getText().toString().trim();
                String pw = password_txt.getText().toString();
                String repw = re_password_txt.getText().toString();
                // Checks run in order and stop at the first failure: empty, then shorter than 6
                // ("abc12" fails, "abc123" passes), then a mismatch with the confirmation.
                if (TextUtils.isEmpty(pw)) {
                    ToastUtil.showMessage(appContext, "请输入密码");
                    return;
                }
                if (pw.length() < 6) {
                    ToastUtil.showMessage(appContext, "密码请输入6-16位数字或字母");
                    return;
                }
                if (!pw.equals(repw)) {
                    ToastUtil.showMessage(appContext, "两次密码输入不一致");
                    return;
                }
                // Kept in a field so each callback path can dismiss it.
                loadingDailog = LoadingDailog.createLoadingDialog(ForgetPasswordActivity.this, "密码修改中...");
                loadingDailog.show();

                Api.forgetPwd(mobile, pw, newcode, appContext, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        loadingDailog.dismiss();
                        try {
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject jsonObject = new JSONObject(s);
                                HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                                // Any header code other than CODE_NORMAL shows the server message
                                // and keeps the user here. Success closes this screen and opens
                                // the login screen.
                                if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(appContext, "密码修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                    LoginActivity.toLoginActivity(ForgetPasswordActivity.this);
                                }
                            }
                        } catch (JSONException e) {
                            loadingDailog.dismiss();
                            ToastUtil.showMessage(appContext, "密码修改失败");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDailog.dismiss();
                        ToastUtil.showMessage(appContext, "密码修改失败");
                    }
                });

                break;
            case R.id.netImageView:
                loadYanzhengma();
                break;
        }
    }


    /**
     * Cancels the countdown with interruption so its background loop stops once the activity is
     * gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
    }
}
