/*
 * Signs a user in, either with account and password or through one of several third-party logins,
 * and stores the resulting session. The third-party logins are the Tencent SDK, the Weibo SDK via
 * SinaApi, WeiXinApi and an AliplayWebView screen. Password login posts to Api.loginUser. Each
 * third-party path first gets an id and a display name from its provider, then goes through
 * threeLogin, which posts to Api.loginUserToOther. Both routes end in cacheToken, which saves the
 * session, calls phoneToUserId, closes the screen and sends a login broadcast. One loadingDailog
 * field is shared across these asynchronous steps, and each step dismisses any showing dialog
 * before creating its own.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.memorymaster.MemoryLocalCache;
import cn.brisarex.memorymaster.MemoryLocalCacheLogin;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.pay.weixin.WeiXinApi;
import com.cynonor.view.threeApi.AliplayWebView;
import com.cynonor.view.threeApi.sina.sdk.AccessTokenKeeper;
import com.cynonor.view.threeApi.sina.sdk.SinaApi;
import com.cynonor.view.threeApi.sina.sdk.models.User;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.fragment.ForgetPasswordActivity;
import com.cynonor.view.ui.fragment.MeFragment;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that is also the click listener for the login button, the clear image and the four
 * third-party login buttons registered in setListener.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = LoginActivity.class.getName();
    private EditText userTxt;
    private EditText passwordTxt;
    private Tencent mTencent;
    private CheckBox cb_is_visiable_password;
    private SinaApi sinaApi;
    private LoadingDailog loadingDailog;
    /**
     * Public static so code outside this class can raise it; onResume reads it together with
     * weixingerrcode and then resets it to false.
     */
    public static boolean IS_WEIXING_LOGIN = false;
    /**
     * Authorization code passed to weiXinApi.accessToken by weixinLogin; it is only read once
     * onResume has seen IS_WEIXING_LOGIN set.
     */
    public static String weixinglogincode;
    /**
     * Result code for the WeiXin step; onResume treats 0 as success and any other value as
     * failure.
     */
    public static int weixingerrcode;
    private WeiXinApi weiXinApi;
    private MemoryLocalCache memoryLocalCache;
    /**
     * Request code for the AliplayWebView screen, matched again in onActivityResult to read its
     * result extras.
     */
    private int INTENT_ALIPLAY_LOGIN = 0x100001;
    /**
     * Request code that onActivityResult leaves out when it hands results to sinaApi; nothing in
     * this class starts an activity with it.
     */
    private int INTENT_WEIXING_LOGIN = 0x100002;
    private ImageView offImageView;

    /**
     * Convenience launcher; the caller stays on the back stack under the login screen.
     */
    public static void toLoginActivity(Activity ctx) {
        ctx.startActivity(new Intent(ctx, LoginActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView, so it exists before any view or listener setup runs.
        memoryLocalCache = new MemoryLocalCache(this);
        title = "登陆";
        setContentView(R.layout.login);
        // Order matters: initView fills the view fields that setListener then uses, and
        // offImageView would be null if setListener ran first.
        initView();
        setListener();
        initHeader();
        // The Tencent instance is built from the application context, not the activity, so it is
        // not tied to this screen's lifetime.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // weiboAuthListener is a field initializer and already exists when onCreate runs, so
        // SinaApi gets a non-null listener here.
        sinaApi = new SinaApi(this, weiboAuthListener);
        weiXinApi = new WeiXinApi(appContext);
        // The WeiXin button is hidden whenever weiXinApi.isInstall() reports false, so
        // weixingLogin can only be reached when that check passed.
        if (!weiXinApi.isInstall())
            findViewById(R.id.weixinglogin).setVisibility(View.GONE);
        else
            findViewById(R.id.weixinglogin).setVisibility(View.VISIBLE);

        TextView forget_txt = (TextView) findViewById(R.id.forget_txt);
        forget_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                // Finishing takes the login screen off the back stack, so going back from the
                // password screen does not return here.
                finish();
            }
        });
        findViewById(R.id.txt_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FastRegistrationActivity.class));
                // Same as the password link: the register screen replaces this one instead of
                // stacking on top of it.
                finish();
            }
        });
    }

    /**
     * Sets up the shared title bar: shows the title text and a back arrow that just finishes the
     * activity.
     */
    public void initHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("登录");
        textView.setVisibility(View.VISIBLE);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        userTxt = (EditText) findViewById(R.id.user_id_txt);
        passwordTxt = (EditText) findViewById(R.id.password_txt);
        offImageView = (ImageView) findViewById(R.id.offImageView);
        cb_is_visiable_password = (CheckBox) findViewById(R.id.cb_is_visiable_password);
    }

    /**
     * Wires the five login buttons and the clear image to onClick. It also adds a
     * password-visibility toggle and a watcher that shows the clear icon only while the account
     * field has text.
     */
    public void setListener() {
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.qqlogin).setOnClickListener(this);
        findViewById(R.id.zfblogin).setOnClickListener(this);
        findViewById(R.id.sinalogin).setOnClickListener(this);
        findViewById(R.id.weixinglogin).setOnClickListener(this);
        offImageView.setOnClickListener(this);
        cb_is_visiable_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cb_is_visiable_password.isChecked()) {
                    // Switching the input type between the visible and hidden password variations
                    // is what shows or masks the typed characters; the text itself is unchanged.
                    passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordTxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        userTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon tracks the account text on every change, e.g. typing "a" shows it
                // and deleting back to "" hides it.
                if (TextUtils.isEmpty(s)) {
                    findViewById(R.id.imv_close).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.imv_close).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.imv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTxt.setText("");
                findViewById(R.id.imv_close).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_btn:
            login();
            break;
        case R.id.offImageView:
            // Only the text is cleared here; the TextWatcher sees the empty text and hides
            // imv_close.
            userTxt.setText("");
            break;
        case R.id.qqlogin:
            qqlogin();
            break;
        case R.id.weixinglogin:
            weixingLogin();
            break;
        case R.id.zfblogin:
            // The AliplayWebView result comes back in onActivityResult under INTENT_ALIPLAY_LOGIN.
            startActivityForResult(new Intent(this, AliplayWebView.class), INTENT_ALIPLAY_LOGIN);
            break;
        case R.id.sinalogin:
            // SinaApi reports the outcome to weiboAuthListener; any activity result it needs is
            // forwarded from onActivityResult.
            sinaApi.login();
            break;
        }
    }

    public void weixingLogin() {
        weiXinApi.login();
    }

    /**
     * Password login: validates both fields, shows a loading dialog, and posts the credentials. On
     * success it hands the reply to cacheToken, which dismisses the dialog and closes the screen.
     */
    public void login() {
        final String userId = userTxt.getText().toString();
        String password = passwordTxt.getText().toString();
        // Account is checked before password, so at most one toast is shown; e.g. both empty shows
        // only the account message.
        if (StringUtils.isEmpty(userId)) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (StringUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            loadingDailog = LoadingDailog.createLoadingDialog(this, "登录中");
            loadingDailog.show();
            Api.loginUser(userId, password, appContext, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        if (TextUtils.isEmpty(response)) {
                            Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                            loadingDailog.dismiss();
                        } else {
                            // The raw reply is normalized by JSONUtil before parsing; a reply that
                            // still fails to parse lands in the JSONException branch.
                            response = JSONUtil.convertStandardJSONString(response);
                            JSONObject loginJson = new JSONObject(response);
                            HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(loginJson);
                            // A header code of 0 counts as success here; the dialog is then left
                            // to cacheToken to dismiss.
                            if (httpApiHeader.getCode() == 0) {
                                // The typed account is used as both user id and real name, and no
                                // icon URL is stored for password logins.
                                cacheToken(loginJson, userId, userId, CacheLoginUtil.ZHONGJIU_LOGIN, null);
                            } else {
                                ToastUtil.showMessage(appContext, httpApiHeader.getMessage());
                                loadingDailog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // cacheToken can also throw here when the reply lacks User, token or
                        // CustomerID, so those cases end with the same dismiss and error toast.
                        e.printStackTrace();
                        loadingDailog.dismiss();
                        Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDailog.dismiss();
                    Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Starts the Tencent login; the result reaches loginListener directly or through
     * Tencent.handleResultData in onActivityResult.
     */
    public void qqlogin() {
        // logout is called only when the current session is not valid; login is then requested
        // either way with the "all" scope.
        if (!mTencent.isSessionValid()) {
            mTencent.logout(this);
        }
        mTencent.login(this, "all", loginListener);
    }

    public void sinalogin() {

    }


    /**
     * Handles the Tencent login reply. It stores token and openid on mTencent, fetches the
     * profile, and reads the nickname off the main thread before calling threeLogin.
     */
    private IUiListener loginListener = new IUiListener() {
        // Kept on the listener so onPostExecute can still read the openid after the profile
        // request returns.
        private String openId;

        @Override
        public void onComplete(final Object response) {
            if (response == null) {
                ToastUtil.showMessage(LoginActivity.this, R.string.login_error);
            } else {
                final JSONObject jsonObject = (JSONObject) response;
                // An empty object is treated like a null reply and shows the error toast without
                // any dialog.
                if (jsonObject.length() == 0) {
                    ToastUtil.showMessage(LoginActivity.this, R.string.login_error);
                } else {
                    try {
                        // getString throws JSONException when any of the three keys is missing,
                        // which is handled by the outer catch below.
                        String token = jsonObject.getString("access_token");
                        String expires = jsonObject.getString("expires_in");
                        openId = jsonObject.getString("openid");
                        // The token and openid must be set before the next lines, because
                        // getQQToken carries them into the UserInfo request.
                        mTencent.setAccessToken(token, expires);
                        mTencent.setOpenId(openId);
                        if (loadingDailog != null && loadingDailog.isShowing())
                            loadingDailog.dismiss();
                        loadingDailog = LoadingDailog.createLoadingDialog(LoginActivity.this, "登录中");
                        loadingDailog.show();
                        UserInfo info = new UserInfo(appContext, mTencent.getQQToken());
                        info.getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                if (loadingDailog != null && loadingDailog.isShowing())
                                    loadingDailog.dismiss();

                                // The profile JSON is read in doInBackground, and onPostExecute
                                // runs back on the main thread to start threeLogin or show the
                                // error.
                                new AsyncTask<Object, Object, String>() {
                                    @Override
                                    protected void onPostExecute(String value) {
                                        if (value != null) {
                                            // The icon URL is read back from CacheLoginUtil, where
                                            // doInBackground just stored figureurl_qq_2 if the
                                            // profile had it; otherwise the earlier cached value
                                            // is passed.
                                            threeLogin(openId, value, CacheLoginUtil.QQ_LOGIN, CacheLoginUtil.getUserIconUrl());
                                        } else {
                                            Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }

                                    @Override
                                    protected String doInBackground(Object... params) {
                                        // params[0] is the profile response passed to execute
                                        // below.
                                        JSONObject json = (JSONObject) params[0];
                                        String userName = "";
                                        try {
                                            // A ret of -1 yields null, which onPostExecute turns
                                            // into the error toast.
                                            if (json.has("ret") && (json.getInt("ret") == -1)) {
                                                return null;
                                            }
                                            if (json.has("figureurl_qq_2")) {
                                                CacheLoginUtil.setUserIconUrl(json.getString("figureurl_qq_2"));
                                            }
                                            if (json.has("nickname")) {
                                                try {
                                                    userName = json.getString("nickname");
                                                    return userName;
                                                } catch (JSONException e) {

                                                }
                                            }
                                        } catch (JSONException e) {

                                        }
                                        // Without a readable nickname the result is "" rather than
                                        // null, so threeLogin still runs, with an empty real name.
                                        return userName;
                                    }
                                }.execute(response);
                            }

                            @Override
                            public void onError(UiError e) {
                                ToastUtil.showMessage(LoginActivity.this, R.string.login_error);
                                if (loadingDailog != null && loadingDailog.isShowing())
                                    loadingDailog.dismiss();
                            }

                            @Override
                            public void onCancel() {
                                // Cancelling the profile request only closes the dialog; no toast
                                // is shown.
                                if (loadingDailog != null && loadingDailog.isShowing())
                                    loadingDailog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        if (loadingDailog != null && loadingDailog.isShowing())
                            loadingDailog.dismiss();
                        ToastUtil.showMessage(LoginActivity.this, R.string.login_error);
                    }
                }
            }
        }

        @Override
        public void onError(UiError e) {
            ToastUtil.showMessage(LoginActivity.this, R.string.login_error);
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * Sends the customer id with the device's Android id. A normal header shows the success toast
     * and finishes the screen, and a non-normal one toasts the server's message. An empty reply
     * shows nothing.
     */
    public final void phoneToUserId(String CustomerID, String deviceID) {
        Api.phoneToUserId(CustomerID, deviceID, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed only while it is showing and the activity is not
                    // finishing.
                    if (loadingDailog.isShowing() && LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
                        loadingDailog.dismiss();
                    }
                    if (!TextUtils.isEmpty(response)) {
                        String convertStandardJSONString = JSONUtil.convertStandardJSONString(response);
                        JSONObject commentJson = new JSONObject(convertStandardJSONString);
                        HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(commentJson);
                        // Unlike login and threeLogin, this check compares the code with equals.
                        if (!HttpApiHeader.CODE_NORMAL.equals(httpApiHeader.getCode())) {
                            Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Saves a successful login, then closes the screen. It throws JSONException when User, token
     * or CustomerID is missing, before anything is cached, so callers must catch it.
     */
    private void cacheToken(JSONObject loginJson, String userID, String realName, int loginType, String userIconUrl) throws JSONException {
        JSONObject user = loginJson.getJSONObject("User");
        String token = user.getString("token");
        String CustomerID = user.getString("CustomerID");
        // All session values go into CacheLoginUtil before the follow-up request, so they are
        // already stored when phoneToUserId runs.
        CacheLoginUtil.setLoginType(loginType);
        CacheLoginUtil.setToken(token);
        CacheLoginUtil.cacheUserId(userID);
        CacheLoginUtil.cacheCustomerId(CustomerID);
        CacheLoginUtil.setRealName(realName);
        CacheLoginUtil.setUserIconUrl(userIconUrl);
        // Fire-and-forget: the screen is finished a few lines below without waiting for this
        // reply.
        phoneToUserId(CustomerID, appContext.getAndroidId());
        MemoryLocalCacheLogin loginCache = new MemoryLocalCacheLogin(this);
        // A second copy of the name, icon and ids is written to MemoryLocalCacheLogin for this
        // device.
        loginCache.setMessage(userID, userIconUrl, realName, CustomerID);
        if (loadingDailog != null && loadingDailog.isShowing())
            loadingDailog.dismiss();
        // finish runs before the broadcast; sendReceiver receives this activity as its argument.
        finish();
        MeFragment.LoginBroadcastReceiver.sendReceiver(this);
    }

    /**
     * Shared step for every third-party provider: posts the provider user id and login type to the
     * server and saves the session through cacheToken. The int login type is sent as its decimal
     * string.
     */
    private void threeLogin(final String userid, final String realName, final int from, final String picUrl) {
        // Any dialog from the provider step is replaced by a fresh one, so only one stays visible.
        if (loadingDailog != null && loadingDailog.isShowing())
            loadingDailog.dismiss();
        loadingDailog = LoadingDailog.createLoadingDialog(this, "登录中");
        loadingDailog.show();
        Api.loginUserToOther(userid, from + "", appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    ToastUtil.showMessage(LoginActivity.this, R.string.login_error);
                    loadingDailog.dismiss();
                } else {
                    try {
                        response = JSONUtil.convertStandardJSONString(response);
                        JSONObject commentJson = new JSONObject(response);
                        HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(commentJson);
                        // On a non-normal header the server's message is shown; cacheToken is not
                        // called.
                        if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(appContext, R.string.login_success, Toast.LENGTH_SHORT).show();
                            // The success toast comes before cacheToken, so it is shown even if
                            // cacheToken then throws and the catch below shows the error toast
                            // too.
                            cacheToken(commentJson, userid, realName, from, picUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                        loadingDailog.dismiss();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Receives the Weibo authorization result, keeps the access token, and asks SinaApi for the
     * user profile through mListener.
     */
    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {
        @Override
        public void onWeiboException(WeiboException arg0) {
            Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Bundle bundle) {
            // The parsed token is written to AccessTokenKeeper before it is checked, so an invalid
            // token is stored as well.
            accessToken = Oauth2AccessToken.parseAccessToken(bundle);
            AccessTokenKeeper.writeAccessToken(LoginActivity.this, accessToken);
            if (accessToken != null && accessToken.isSessionValid()) {
                if (loadingDailog != null && loadingDailog.isShowing())
                    loadingDailog.dismiss();
                loadingDailog = LoadingDailog.createLoadingDialog(LoginActivity.this, "登录中");
                loadingDailog.show();
                // The profile reply arrives in mListener, which dismisses this dialog.
                sinaApi.getUserInfo(mListener);
            } else {
                Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel() {
        }

        // Kept on the listener so mListener can read the uid once the profile arrives.
        private Oauth2AccessToken accessToken;
        private RequestListener mListener = new RequestListener() {
            @Override
            public void onComplete(String response) {
                // Dismissed first because threeLogin opens its own dialog; an empty reply then
                // ends with no toast at all.
                loadingDailog.dismiss();
                if (!TextUtils.isEmpty(response)) {
                    User user = User.parse(response);
                    if (user != null) {
                        CacheLoginUtil.setUserIconUrl(user.avatar_large);
                        // The Weibo uid from the token becomes the user id, and the screen name
                        // becomes the real name.
                        threeLogin(accessToken.getUid(), user.screen_name, CacheLoginUtil.SINA_LOGIN, user.avatar_large);
                    } else {
                        Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        };
    };

    /**
     * Finishes a WeiXin login when the static fields show one has returned: error code 0 goes on
     * to weixinLogin, and any other code shows the error toast.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (IS_WEIXING_LOGIN && weixingerrcode == 0) {
            // The flag is cleared before acting, so later resumes do not repeat the same login.
            IS_WEIXING_LOGIN = false;
            weixinLogin();
        } else if (IS_WEIXING_LOGIN) {
            IS_WEIXING_LOGIN = false;
            if (loadingDailog != null && loadingDailog.isShowing())
                loadingDailog.dismiss();
            Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exchanges weixinglogincode for an access token and openid, then asks for the user profile.
     */
    public void weixinLogin() {
        if (loadingDailog != null && loadingDailog.isShowing())
            loadingDailog.dismiss();
        loadingDailog = LoadingDailog.createLoadingDialog(LoginActivity.this, "登录中");
        loadingDailog.show();
        weiXinApi.accessToken(weixinglogincode, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsoninfo = new JSONObject(response);
                        // Both keys are required; if either is missing the JSONException branch
                        // dismisses the dialog and shows the error.
                        final String openid = jsoninfo.getString("openid");
                        String access_token = jsoninfo.getString("access_token");
                        getWeixinUserInfo(access_token, openid);
                    } catch (JSONException e) {
                        loadingDailog.dismiss();
                        Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingDailog.dismiss();
                    Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the WeiXin profile for the token and openid, caches the avatar URL, and passes the
     * nickname to threeLogin with WX_LOGIN.
     */
    private void getWeixinUserInfo(String access_token, final String openid) {
        weiXinApi.getUserInfo(access_token, openid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsoninfo = new JSONObject(response);
                        String name = jsoninfo.getString("nickname");
                        // The nickname is turned back into bytes as ISO-8859-1 and rebuilt with
                        // the platform default charset before being used as the real name.
                        String temp = new String(name.getBytes("iso-8859-1"));
                        String headimgurl = jsoninfo.getString("headimgurl");
                        CacheLoginUtil.setUserIconUrl(headimgurl);
                        threeLogin(openid, temp, CacheLoginUtil.WX_LOGIN, headimgurl);
                    } catch (JSONException | UnsupportedEncodingException e) {
                        loadingDailog.dismiss();
                        Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingDailog.dismiss();
                    Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDailog.dismiss();
                Toast.makeText(appContext, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Routes activity results by request code to the Tencent SDK, the AliplayWebView handling, or
     * SinaApi.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_LOGIN) {
            // Only a RESULT_LOGIN outcome is passed to the SDK, which then calls loginListener;
            // other outcomes are dropped silently.
            if (resultCode == Constants.RESULT_LOGIN) {
                Tencent.handleResultData(data, loginListener);
            }
        } else if (requestCode == INTENT_ALIPLAY_LOGIN) {
            if (resultCode == RESULT_OK) {
                // The AliplayWebView screen is expected to return these two extras; they become
                // the user id and real name, with no icon URL.
                String userid = data.getStringExtra("userid");
                String realname = data.getStringExtra("realname");
                threeLogin(userid, realname, CacheLoginUtil.ZFB_LOGIN, null);
            }
        } else if (requestCode != INTENT_WEIXING_LOGIN) {
            sinaApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A touch that reaches the activity hides the soft keyboard whenever a view has focus. The
     * result of that hide call is returned instead of passing the event on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            ret = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

}
