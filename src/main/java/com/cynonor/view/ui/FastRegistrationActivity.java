/*
 * Runs a mobile-number registration screen: the user enters a phone number, an SMS code, a
 * password twice and, when the server asks for it, an image captcha. On start it asks the server
 * whether to show the captcha. Requesting an SMS code starts a 60-second countdown, run by a
 * background task that sends ticks to a main-thread handler to update the button. Submitting
 * registers the account, logs in with the same mobile and password, caches the token and IDs,
 * binds the customer to the device id and broadcasts the login. Any failure after registration
 * falls back to toLogin, which opens the login screen.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.StringUtils;
import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NetworkImageView;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.fragment.MeFragment;
import com.cynonor.view.ui.weget.LoadingDailog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for submit, get_code, the captcha image and the agreement link. Acts as
 * text watcher on the mobile, code and both password fields so the submit button's enabled state
 * follows their contents.
 */
public class FastRegistrationActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
    private EditText password_txt;
    private EditText re_password_txt;
    private EditText mobile_txt;
    private EditText code_txt;
    private TextView agreement_txt;
    private EditText imgcode;

    /**
     * Seconds left before another SMS code may be requested; 0 means idle and get_code enabled.
     * The background task counts it down, and the SMS response handler sets it back to 0 on
     * failure, which also ends the task's loop.
     */
    private int messageseconde = 0;
    private LoadingDailog loadingDailog;
    /**
     * The running countdown task, kept so it can be cancelled before a new one starts and when the
     * activity is destroyed.
     */
    private AsyncTask asyncTask;
    private TextView get_code;
    private Button submit;
    private CheckBox cb_is_visiable_password;
    private CheckBox re_is_visiable_password;
    private String code;
    /**
     * Mobile read from the field on the last submit or get_code click; submit sends it as two of
     * its arguments and login uses it as the user name.
     */
    private String mobile;
    private LinearLayout imageLLayout;
    /**
     * Raw "isshow" value from the server; "1" shows the captcha row, anything else hides it.
     */
    private String isload;
    private NetworkImageView netImageView;

    /**
     * The what value of the countdown tick messages posted from the background task.
     */
    private final int HANDLER_CODE = 1;

    /**
     * Bound to the main looper so ticks sent from the countdown's background thread update
     * get_code on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_CODE) {
                updateDate(2);
            }
        }
    };

    /**
     * Only type 2 does anything: it renders the countdown on get_code. For example, with
     * messageseconde at 45 the button is disabled and reads "(45)秒后重试"; at 0 it is re-enabled with
     * its default label.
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



    /**
     * Order matters: the layout must be set before views are looked up, initView must run before
     * setListener because setListener uses get_code and submit, and the captcha check runs last
     * because its callback changes imageLLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastt_registration);
        initHeader();
        initView();
        this.setListener();
        isLoadYanzhengma();

    }

    /**
     * Sends the device id to ask whether the captcha is required. A non-normal header code only
     * shows the server message, and an empty response changes nothing, so imageLLayout keeps its
     * layout-defined visibility in both cases.
     */
    public void isLoadYanzhengma() {
        Api.LoadRegWindows(AppContext.appContext.getAndroidId(), appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    if (!TextUtils.isEmpty(response)) {
                        json = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(json);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Expects a MobileShow object holding an isshow string; if either is
                            // missing, a JSONException is raised and the "获取图片验证码失败" toast is
                            // shown.
                            JSONObject json1 = json.getJSONObject("MobileShow");
                            isload = json1.getString("isshow");
                            if ("1".equals(isload)) {// 1显示验证码0不显示验证码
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
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage(appContext, "网络异常");
            }
        });
    }

    /**
     * Loads a new captcha image from the server URL through the application's shared ImageLoader;
     * tapping the image calls this again to refresh it.
     */
    private void loadYanzhengma() {
        netImageView.setImageUrl(Api.getCheckCodeUrl(), AppContext.getAppContext().getImageLoader());
    }

    /**
     * Looks up the views and attaches this activity as text watcher to the four fields that gate
     * the submit button.
     */
    public void initView() {
        mobile_txt = (EditText) findViewById(R.id.mobile_txt);
        mobile_txt.addTextChangedListener(this);
        code_txt = (EditText) findViewById(R.id.code_txt);
        code_txt.addTextChangedListener(this);

        agreement_txt = (TextView) findViewById(R.id.agreement_txt);
        agreement_txt.setOnClickListener(this);
        password_txt = (EditText) findViewById(R.id.password_txt);
        password_txt.addTextChangedListener(this);
        re_password_txt = (EditText) findViewById(R.id.re_password_txt);
        re_password_txt.addTextChangedListener(this);
        get_code = (TextView) findViewById(R.id.get_code);

        submit = (Button) findViewById(R.id.submit);

        imgcode = (EditText) findViewById(R.id.imgcode);
        netImageView = (NetworkImageView) findViewById(R.id.netImageView);
        netImageView.setOnClickListener(this);

        cb_is_visiable_password = (CheckBox)findViewById(R.id.cb_is_visiable_password);
        re_is_visiable_password = (CheckBox)findViewById(R.id.re_is_visiable_password);
        imageLLayout = (LinearLayout)findViewById(R.id.imageLLayout);


        // Evaluated once here so the button starts disabled while the fields are empty; after
        // that, onTextChanged keeps it current.
        changSubmitStatus();
        // Each tap switches the password field between visible and masked input; the listener
        // below does the same for the confirmation field.
        cb_is_visiable_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb_is_visiable_password.isChecked()) {
                    password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    password_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        re_is_visiable_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (re_is_visiable_password.isChecked()) {
                    re_password_txt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    re_password_txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Enables submit only when mobile, SMS code and both passwords are non-empty after trimming.
     * The captcha field is not checked, so the button can be enabled with it blank.
     */
    private void changSubmitStatus() {
        if (!TextUtils.isEmpty(mobile_txt.getText().toString().trim()) && !TextUtils.isEmpty(code_txt.getText().toString().trim())
                && !TextUtils.isEmpty(re_password_txt.getText().toString().trim()) && !TextUtils.isEmpty(password_txt.getText().toString().trim())) {
            findViewById(R.id.submit).setEnabled(true);
        } else {
            findViewById(R.id.submit).setEnabled(false);
        }
    }

    /**
     * Wires the two buttons that initView looks up but does not register.
     */
    public void setListener() {
        this.get_code.setOnClickListener(this);
        this.submit.setOnClickListener(this);
    }

    /**
     * Sets the shared header title and makes the back arrow close this screen.
     */
    public void initHeader() {
        TextView title_txt = (TextView) this.findViewById(R.id.title_txt);
        title_txt.setText("注册");
        title_txt.setVisibility(View.VISIBLE);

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
     * Starts only when the countdown is idle, so taps during a countdown do not restart it. The
     * counter is decremented before each tick, so the label runs 59, 58, … 0 about a second apart;
     * the 0 tick re-enables the button and the loop exits.
     */
    private void startTask() {
        if (messageseconde == 0) {
            messageseconde = 60;
            // Cancelling the previous task first keeps two loops from decrementing the same
            // counter.
            if (asyncTask != null && !asyncTask.isCancelled()) {
                asyncTask.cancel(false);
            }

            asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // The loop also ends early when the response handler resets the counter to 0
                    // or the task is cancelled from onDestroy.
                    while (messageseconde > 0 && !asyncTask.isCancelled()) {
                        // Math.max keeps the counter from going below 0 if it was reset between
                        // the check and this line.
                        messageseconde = Math.max(messageseconde - 1, 0);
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
     * Starts the countdown before the request goes out, so get_code is disabled at once. It sends
     * the mobile, the device id and whatever captcha text was typed; that text is empty if the
     * captcha row was never shown.
     */
    public void findPwdSendPhoneMail(String mobile,String codeiamge) {
        startTask();
        Api.NewSendPhoneMail(mobile,AppContext.appContext.getAndroidId(),codeiamge,appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    if (!TextUtils.isEmpty(response)) {
                        json = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(json);
                        // On header code "106" the countdown is cleared and get_code restored. If
                        // the captcha row was hidden, it is shown and an image is loaded so the
                        // user can fill it in and request again.
                        if (header.getCode().toString().trim().equals("106")) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                            // Resetting to 0 both makes the background loop stop at its next check
                            // and lets startTask run again.
                            messageseconde = 0;
                            get_code.setEnabled(true);
                            get_code.setText("获取验证码");
                            if (imageLLayout.getVisibility() == View.GONE) {
                                imageLLayout.setVisibility(View.VISIBLE);
                                loadYanzhengma();
                            }
                        } else if (!header.isSuccess()) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                            messageseconde = 0;
                            get_code.setEnabled(true);
                            get_code.setText("获取验证码");
                        } else {
                            // On success the countdown keeps running. A success response without
                            // MobileShow raises a JSONException and shows the send-failed toast.
                            JSONObject json1 = json.getJSONObject("MobileShow");
                        }
                    }
                } catch (JSONException e) {
                    ToastUtil.showMessage(appContext, "发送验证码失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showMessage(appContext, "网络异常");
            }
        });
    }





    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: submit validates and registers, the image refreshes
        // the captcha, get_code requests an SMS code, and the agreement text opens the protocol
        // screen.
        switch (v.getId()){
            case R.id.submit:
                // Stored in the field rather than a local because the asynchronous submit and
                // login callbacks read it later.
                mobile = mobile_txt.getText().toString();
                String newcode = code_txt.getText().toString().trim();
                String pw = password_txt.getText().toString();
                String repw = re_password_txt.getText().toString();

                // Checks run in order and the first failure stops with a toast. For example, a
                // 5-character password is rejected here while a 6-character one passes. The SMS
                // code is not checked because the button is only enabled when it is non-empty.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showMessage(appContext, "手机号码不能为空");
                }else if (!StringUtils.isMobileNO(mobile)) {
                    ToastUtil.showMessage(appContext, "手机号码输入不正确");
                }else if (TextUtils.isEmpty(pw)) {
                    ToastUtil.showMessage(appContext, "请输入密码");
                }else if(pw.length() < 6){
                    ToastUtil.showMessage(appContext, "密码请输入6-16位数字或字母");
                }else if(!pw.equals(repw)){
                    ToastUtil.showMessage(appContext, "两次密码输入不一致");
                }else{
                    submit(pw,newcode);
                }
             break;
            case R.id.netImageView:
                loadYanzhengma();
                break;
            case R.id.get_code:
                 // Only emptiness is checked here, not the mobile format that submit checks.
                 mobile = mobile_txt.getText().toString();
                 String codeiamge = imgcode.getText().toString().trim();
                 if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showMessage(appContext, "手机号码不能为空");
                 } else {
                    findPwdSendPhoneMail(mobile,codeiamge);
                 }
                break;
            case R.id.agreement_txt:
                // Opens the protocol screen without expecting a result.
                startActivity(new Intent(this,ProtocolActiviy.class));
                break;
        }
    }


    /**
     * Shows a loading dialog and registers with the mobile passed as both the first and third
     * argument. A normal header code sets RESULT_FIRST_USER and chains straight into login with
     * the same credentials. A parse error is only printed, leaving the user on this screen.
     */
    public final void submit(String password,String newcode) {
        loadingDailog = LoadingDailog.createLoadingDialog(this, "注册中...");
        loadingDailog.show();
        Api.regUser(mobile, password,mobile,newcode, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject json;
                try {
                    loadingDailog.dismiss();
                    if (!TextUtils.isEmpty(response)) {
                        json = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(json);
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            JSONObject json1 = json.getJSONObject("User");
                            // Set before logging in, so the caller gets this result whether the
                            // chain ends in finish() or in toLogin, which sets the same code.
                            setResult(Activity.RESULT_FIRST_USER);
                            login(mobile,password);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDailog.dismiss();
                ToastUtil.showMessage(appContext, "网络异常");

            }
        });
    }


    /**
     * Logs in the newly created account. Header code 0 caches the session and starts the device
     * binding. An empty response, any other code, a parse error or a network error goes to
     * toLogin, because the account already exists at this point.
     */
    public final void login(String userName, String password) {
        Api.loginUser(userName, password, appContext,
              new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json;
                        try {
                              loadingDailog.dismiss();
                              if (TextUtils.isEmpty(response)) {
                                  toLogin();
                            } else {
                                    // The response is normalised by JSONUtil before parsing,
                                    // unlike the other responses in this class.
                                    String text = JSONUtil.convertStandardJSONString(response);
                                    json = new JSONObject(text);
                                    HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(json);

                                    if (httpApiHeader.getCode() == 0) {//0 是登陆成功
                                        JSONObject userResult = json
                                                .getJSONObject("User");
                                          String token = userResult.getString("token");
                                          String CustomerID = userResult.getString("CustomerID");

                                        CacheLoginUtil.setToken(token);
                                        // The mobile number is stored both as the cached user id
                                        // and as the real name.
                                        CacheLoginUtil.cacheUserId(userName);
                                        CacheLoginUtil.setRealName(userName);
                                        CacheLoginUtil.cacheCustomerId(CustomerID);
                                        // The binding request and the login broadcast go out
                                        // together; the broadcast does not wait for the binding to
                                        // succeed.
                                        phoneToUserId(CustomerID, appContext.getAndroidId());
                                        MeFragment.LoginBroadcastReceiver.sendReceiver(FastRegistrationActivity.this);//发广播登录成功
                                    } else {
                                          toLogin();
                                      }
                             }
                     } catch (JSONException e) {
                            toLogin();
                     }
                }
              }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        toLogin();
                  }
        }

           );
       }



       /**
        * 绑定手机与用户
        */
       public final void phoneToUserId(String userId,String phoneId){
            // Binds the customer id to the device id. A normal code shows the login-success toast
            // and closes the screen. A non-normal code only shows the server message and stays
            // here. An empty response, parse error or network error falls back to toLogin.
            Api.phoneToUserId(userId, phoneId, appContext, new Response.Listener<String>() {
                 @Override
                 public void onResponse(String response) {

                     JSONObject json;
                     try {
                          loadingDailog.dismiss();

                          if(TextUtils.isEmpty(response)){
                              toLogin();
                          }else{
                              String text = JSONUtil.convertStandardJSONString(response);
                              json = new JSONObject(text);
                              HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(json);
                              if(httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL){
                                  Toast.makeText(appContext,httpApiHeader.getMessage(),Toast.LENGTH_SHORT).show();
                              }else{


                                 Toast.makeText(appContext,R.string.login_success,Toast.LENGTH_SHORT).show();
                                 finish();
                              }
                          }

                    } catch (JSONException e) {
                          toLogin();
                     }
                 }
           }, new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError error) {
                        loadingDailog.dismiss();
                        toLogin();
                   }
           });
       }

    /**
     * 跳到登录界面
     */
    public final void toLogin(){
        // Shared exit for every failure after registration succeeded: it tells the user to log in,
        // sets the same result code as a successful chain, opens LoginActivity and closes this
        // screen.
        ToastUtil.showMessage(appContext,"亲,注册成功,请登录");
        setResult(Activity.RESULT_FIRST_USER);
        Intent intent = new Intent(this,LoginActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the one-second sleep; the loop then sees isCancelled() and ends
        // instead of posting ticks to a destroyed screen.
        if(asyncTask != null && !asyncTask.isCancelled()){
            asyncTask.cancel(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Runs on every edit of any of the four watched fields, so the submit button's state never
      // lags the input.
      changSubmitStatus();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
