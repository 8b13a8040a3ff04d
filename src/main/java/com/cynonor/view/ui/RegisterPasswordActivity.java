/*
 * Second registration step: takes the password twice for the number passed in the "mobile" extra,
 * registers the account, then logs in and links the account to the device. submit shows a loading
 * dialog and calls regUser, and its success callback sets FINISH_RESULT and chains into login.
 * login caches the token and ids and chains into phoneToUserId. Most failures after registration
 * fall back to toLogin, which sends the user to the login screen. All steps share the single
 * loadingDailog field, and several callbacks dismiss it again.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPasswordActivity extends BaseActivity implements
        OnClickListener {
    private EditText password_txt;
    private EditText re_password_txt;
    private Button submit;
    private LoadingDailog loadingDailog;
    /**
     * Number carried over from the first step; it is sent to both registration and login.
     */
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_password);
        // A missing extra leaves mobile null, and the requests receive that null as it is.
        mobile = getIntent().getStringExtra("mobile");
        initView();
        setListener();
        initHeader();
    }

    public void initHeader() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("注册");
        title_txt.setVisibility(View.VISIBLE);

        ImageView back_imv = (ImageView) findViewById(R.id.back_imv);
        back_imv.setVisibility(View.VISIBLE);
        back_imv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // BACK_RESULT leaves the first step open, so the user can change the number or the
                // code.
                setResult(RegisterFirstActivity.BACK_RESULT);
                finish();
            }
        });
    }

    public void initView() {
        password_txt = (EditText) findViewById(R.id.password_txt);
        re_password_txt = (EditText) findViewById(R.id.re_password_txt);
        submit = (Button) findViewById(R.id.submit);
    }

    public void setListener() {
        findViewById(R.id.agreement_txt).setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                String password = password_txt.getText().toString();
                String repassword = re_password_txt.getText().toString();
                // Only emptiness and equality of the two entries are checked here.
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showMessage(appContext, "请输入密码");
                } else if (!password.equals(repassword)) {
                    ToastUtil.showMessage(appContext, "两次输入密码不一致");
                } else {
                    // The first screen has already compared the code locally, so an empty string
                    // is passed as the code argument.
                    submit(password, "");
                }
                break;
            case R.id.agreement_txt:
                startActivity(new Intent(this, ProtocolActiviy.class));
                break;
        }
    }

    public final void submit(final String password, String code) {
        // A new dialog is created on every submit and kept in the field, so the chained login and
        // device-link callbacks can dismiss it.
        loadingDailog = LoadingDailog.createLoadingDialog(this, "注册中...");
        loadingDailog.show();
        // The mobile number is passed as both the first and the third argument.
        Api.regUser(mobile, password, mobile, code,
                appContext, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so the dialog closes whatever the response
                            // contains.
                            loadingDailog.dismiss();
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject jsonObject = new JSONObject(response);
                                HttpApiHeader result = HttpApiHeader.parseObject(jsonObject);
                                if (result.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(appContext,
                                            result.getMessage(), Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // The reply must contain a User object; if it is missing, the
                                    // JSONException is caught below, so neither setResult nor
                                    // login runs and the screen stays open.
                                    jsonObject.getJSONObject("User");
                                    // Set before logging in, so the first step closes once this
                                    // activity finishes, whether login succeeds or falls back to
                                    // toLogin.
                                    setResult(RegisterFirstActivity.FINISH_RESULT);
                                    login(mobile, password);
                                }

                            }
                        } catch (JSONException e) {
                            // A parse failure only prints the stack trace; the dialog is already
                            // gone and no message is shown.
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

    public final void login(final String userName, String password) {
        Api.loginUser(userName, password,
                appContext, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            loadingDailog.dismiss();
                            if (TextUtils.isEmpty(response)) {
                                toLogin();
                            } else {
                                // The raw response goes through JSONUtil before it is parsed.
                                String jsonStr = JSONUtil
                                        .convertStandardJSONString(response);
                                JSONObject resultObject = new JSONObject(jsonStr);
                                HttpApiHeader result = HttpApiHeader.parseObject(resultObject);
                                // Any code other than 0 falls back to the manual login screen,
                                // because the account already exists by now.
                                if (result.getCode() != 0) {
                                    toLogin();
                                } else {
                                    JSONObject jsonObject = resultObject.getJSONObject("User");
                                    String token = jsonObject.getString("token");
                                    String CustomerID = jsonObject.getString("CustomerID");
                                    CacheLoginUtil.setToken(token);
                                    // The user id cached here is the login name passed in, which
                                    // in this flow is the mobile number.
                                    CacheLoginUtil.cacheUserId(userName);
                                    CacheLoginUtil.cacheCustomerId(CustomerID);
                                    // Links the new customer id to this device's Android id.
                                    phoneToUserId(CustomerID, appContext.getAndroidId());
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
                });
    }

    public final void phoneToUserId(String userId, String deviceId) {
        Api.phoneToUserId(userId, deviceId,
                appContext, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            loadingDailog.dismiss();
                            if (TextUtils.isEmpty(response)) {
                                toLogin();
                            } else {
                                String jsonStr = JSONUtil
                                        .convertStandardJSONString(response);
                                JSONObject loginJson = new JSONObject(jsonStr);
                                HttpApiHeader result = HttpApiHeader.parseObject(loginJson);
                                // A non-normal result only shows the server's message; the screen
                                // stays open and toLogin is not called.
                                if (result.getCode() != HttpApiHeader.CODE_NORMAL) {
                                    Toast.makeText(appContext,
                                            result.getMessage(), Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(appContext,
                                            R.string.login_success, Toast.LENGTH_SHORT)
                                            .show();
                                    // Finishing here delivers the FINISH_RESULT set earlier, so
                                    // both registration screens close.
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

    public final void toLogin() {
        // Every caller here runs after registration has succeeded, so the message tells the user
        // to log in by hand; FINISH_RESULT closes the first step as well.
        ToastUtil.showMessage(appContext, "亲,注册成功,请登录");
        setResult(RegisterFirstActivity.FINISH_RESULT);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
