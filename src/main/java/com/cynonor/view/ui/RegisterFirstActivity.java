/*
 * First registration step: the user requests a verification code for a mobile number, types it
 * back, and continues to the password screen. getCode starts a 60-second cooldown and sends the
 * request. On success it stores the code the server returned and starts a Timer whose task posts a
 * message every second; the handler counts seconds down and re-enables the request button at zero.
 * The next branch of onClick checks the number and the code against the stored values, then starts
 * RegisterPasswordActivity for a result, and a FINISH_RESULT reply closes this screen too.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cynonor.view.ui.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFirstActivity extends BaseActivity implements OnClickListener {
    private TextView mobile_txt;
    private EditText code_txt;
    private Button next_btn;
    private TextView get_code;
    /**
     * Number the last code request was made for; it is captured when get_code is tapped and
     * compared again when next is tapped.
     */
    private String mobile;
    /**
     * Used as the request code when starting the password screen, and as the result that screen
     * sets from its back arrow; its value 0 equals Activity.RESULT_CANCELED.
     */
    public static final int BACK_RESULT = 0;
    /**
     * Result the password screen sets once registration has gone through; onActivityResult
     * finishes this screen when it arrives.
     */
    public static final int FINISH_RESULT = 1;
    private Timer timer;
    private ClockTimeTask clockTimeTask;
    /**
     * Verification code returned by the server; it stays null until a request succeeds, so the
     * next step's comparison fails before then.
     */
    private String code;
    private final int TIMER = 1;
    /**
     * Remaining cooldown seconds; 0 means no countdown is running and a new code may be requested.
     * getCode, its callbacks and the handler all write it.
     */
    private int seconds = 0;
    /**
     * Created during activity construction without an explicit Looper, so messages posted from the
     * Timer's background thread are handled on the main thread, where get_code may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int state = msg.what;
            if (state == TIMER) {
                synchronized (this) {
                    seconds--;
                    // Example: getCode sets 60, the first tick arrives at once and shows 59, and
                    // the sixtieth tick reaches 0, stops the task and restores the button.
                    if (seconds == 0) {
                        if (clockTimeTask != null) {
                            // Only the task is cancelled; the Timer stays alive so that a later
                            // request can schedule a new task on it.
                            clockTimeTask.cancel();
                        }
                        get_code.setEnabled(true);
                        get_code.setText("获取验证码");
                    } else {
                        get_code.setText("(" + seconds + ")秒后重试");
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "注册";
        setContentView(R.layout.activity_register);
        // Daemon thread, so it does not keep the process alive; one Timer serves every countdown
        // on this screen and is cancelled in onDestroy.
        timer = new Timer(true);
        initView();
        setListener();
        initHeader();
    }

    public void initHeader() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        title_txt.setText("注册");
        title_txt.setVisibility(View.VISIBLE);

        TextView right_txt = (TextView) findViewById(R.id.right_txt);
        right_txt.setText("登录");
        right_txt.setVisibility(View.VISIBLE);
        right_txt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toLogin();
                finish();
            }
        });

        ImageView back_imv = (ImageView) findViewById(R.id.back_imv);
        back_imv.setVisibility(View.VISIBLE);
        back_imv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        get_code = (TextView) findViewById(R.id.get_code);
        mobile_txt = (TextView) findViewById(R.id.mobile_txt);
        code_txt = (EditText) findViewById(R.id.code_txt);
        next_btn = (Button) findViewById(R.id.next_btn);
    }

    public void setListener() {
        findViewById(R.id.agreement_txt).setOnClickListener(this);
        next_btn.setOnClickListener(this);
        get_code.setOnClickListener(this);
        // next is enabled only while the code field holds text.
        code_txt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String code = code_txt.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    next_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                mobile = mobile_txt.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showMessage(appContext, "亲，请输入手机号");
                    return;
                } else {
                    getCode();
                }
                break;
            case R.id.agreement_txt:
                startActivity(new Intent(this, ProtocolActiviy.class));
                break;
            case R.id.next_btn:
                String nextmobile = mobile_txt.getText().toString();
                String nextcode = code_txt.getText().toString();
                // Rejects the step when no code has been requested, which leaves mobile null, or
                // when the number field now differs from the number the code was sent to.
                if (TextUtils.isEmpty(mobile) || !mobile.equals(nextmobile)) {
                    ToastUtil.showMessage(appContext, "手机号不能为空或获取验证码手机号与当前手机号不一致");
                    return;
                } else if (!nextcode.equals(code)) {
                    ToastUtil.showMessage(appContext, "验证码输入错误");
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("mobile", mobile);
                    intent.setClass(this, RegisterPasswordActivity.class);
                    // Started for a result so that the password screen can report back through
                    // onActivityResult.
                    startActivityForResult(intent, BACK_RESULT);
                }
                break;
        }
    }

    public void getCode() {
        // Guards against repeated taps: while a countdown or a request is pending, seconds is
        // above 0 and the call does nothing.
        if (seconds == 0) {
            seconds = 60;
            get_code.setText("(" + seconds + ")秒后重试");
            get_code.setEnabled(false);
            Api.sendPhoneMail(mobile, null,
                    appContext, new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    HttpApiHeader result = HttpApiHeader.parseObject(jsonObject);
                                    if (result.getCode() != HttpApiHeader.CODE_NORMAL) {
                                        // Every failure path resets seconds to 0 and re-enables
                                        // the button, so the user can ask again at once; the timer
                                        // has not been started on these paths.
                                        seconds = 0;
                                        get_code.setText("获取验证码");
                                        get_code.setEnabled(true);
                                        Toast.makeText(appContext,
                                                result.getMessage(), Toast.LENGTH_SHORT)
                                                .show();

                                    } else {
                                        JSONObject re = jsonObject
                                                .getJSONObject("MobileShow");
                                        // Stored for the comparison in the next step, and also
                                        // shown to the user in a toast.
                                        code = re.getString("Code");
                                        Toast.makeText(appContext,
                                                code, Toast.LENGTH_SHORT)
                                                .show();
                                        // The countdown starts only after a successful response;
                                        // until then the button already shows 60 and stays
                                        // disabled.
                                        startTimer();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                seconds = 0;
                                get_code.setText("获取验证码");
                                get_code.setEnabled(true);
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            seconds = 0;
                            get_code.setText("获取验证码");
                            get_code.setEnabled(true);
                            ToastUtil
                                    .showMessage(appContext, "网络异常");
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks so that no message reaches the handler after the screen is gone; a
        // cancelled Timer cannot schedule again.
        if (clockTimeTask != null) {
            clockTimeTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    private class ClockTimeTask extends TimerTask {

        public void run() {
            // Runs on the Timer thread, so it only posts a message and leaves all view changes to
            // the handler.
            handler.sendEmptyMessage(TIMER);
        }

    }

    public final void startTimer() {
        if (timer != null) {
            if (clockTimeTask != null) {
                // Cancelling the old task before scheduling a new one keeps two tasks from
                // decrementing seconds at double speed.
                clockTimeTask.cancel();  // 将原任务从队列中移除
            }

            this.clockTimeTask = new ClockTimeTask(); // 新建一个任务
            // First tick after 0 ms, then one every 1000 ms at a fixed rate.
            timer.scheduleAtFixedRate(clockTimeTask, 0, 1000);
        }
    }

    public final void toLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only FINISH_RESULT closes this screen; any other result leaves it open with its fields
        // intact.
        if (resultCode == FINISH_RESULT) {
            finish();
        }
    }
}
