/*
 * Step where the user enters the SMS code. The resend button's state and the prompt text come from
 * the hosting ForgetPasswordMainActivity, which supplies the remaining seconds and the number.
 * updateDate redraws them from there, and onResume calls it so the screen is current whenever it
 * appears. Next asks the host to check the code before storing it and advancing.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.brisarex.common.ToastUtil;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragment;

/**
 * @Description 输入验证码
 */
public class ForgetPasswordFragment2 extends BaseFragment implements View.OnClickListener {
    private final String TAG = "ForgetPasswordFragment2";
    private View view;
    private EditText code_txt;
    private TextView get_code;
    private ForgetPasswordMainActivity forgetPasswordMainActivity;
    private TextView content;
    private Button next_btn;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


            }
        }
    };

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(appContext, R.layout.forget_password_2, null);
        code_txt = (EditText) view.findViewById(R.id.code_txt);
        get_code = (TextView) view.findViewById(R.id.get_code);
        content = (TextView) view.findViewById(R.id.content);
        next_btn = (Button) view.findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        get_code.setOnClickListener(this);
        forgetPasswordMainActivity = (ForgetPasswordMainActivity) activity;
        // Keeps next enabled only while the code field is non-empty, rechecked after every edit.
        code_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)

            { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String codeString = code_txt.getText().toString();
                if (!TextUtils.isEmpty(codeString)) {
                    next_btn.setEnabled(true);
                } else {
                    next_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 0 forces a redraw from the host's current countdown whenever the fragment becomes
        // visible.
        updateDate(0);
    }

    /**
     * Types 0 and 2 redraw the resend button from the host's remaining seconds: 0 enables it with
     * the default label, and any other value disables it and shows the count, e.g. 15 gives
     * "(15)秒后重试". The prompt is refreshed for every type once the view exists, with the host's
     * number formatted in.
     */
    public void updateDate(int type) {
        super.updateDate(type);
        if (type == 0 || type == 2) {
            if (forgetPasswordMainActivity != null) {
                int seconds = forgetPasswordMainActivity.getMessageseconde();
                if (seconds == 0) {
                    get_code.setEnabled(true);
                    get_code.setText("获取验证码");
                } else {
                    get_code.setEnabled(false);
                    get_code.setText("(" + seconds + ")秒后重试");
                }
            }
        }

        if (content != null) {
            String mobile = forgetPasswordMainActivity.getMobile();
            content.setText(String.format("已向您的手机%s发送了验证码", mobile));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code:
                //重新获取验证码
                forgetPasswordMainActivity.findPwdSendPhoneMail();
                break;
            case R.id.next_btn:
                //下一步
                String code = code_txt.getText().toString();
                // The host decides whether the code is acceptable. Only then is the code stored on
                // the host for the final request and the flow advanced; otherwise a toast is shown
                // and the user stays here.
                if (forgetPasswordMainActivity.isCodeOK(code)) {
                    forgetPasswordMainActivity.setMobileCode(code);
                    forgetPasswordMainActivity.toNext();
                    break;
                } else {
                    ToastUtil.showMessage(appContext, "验证码输入不正确");
                }
                break;
        }
    }
}
