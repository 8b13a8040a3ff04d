/*
 * The second password-recovery step, where the user types the SMS verification code. Typing
 * enables the next button only when the field is non-empty. Pressing next checks the entry against
 * the code held by the hosting ForgetPasswordMainActivity; on a match it stores the code there and
 * advances the pager. The get-code link asks the activity to send another message. updateDate
 * redraws that link from the activity's countdown and is called on resume and by the activity's
 * timer.
 */
package com.cynonor.view.ui;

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

import com.cynonor.view.R;
import com.cynonor.view.common.ToastUtil;
import com.cynonor.view.ui.base.BaseFragment;

public class ForgetPasswordFragment2 extends BaseFragment implements View.OnClickListener{
    private View view;
    private final String TAG=ForgetPasswordFragment2.class.getSimpleName();
    private TextView get_code;
    private TextView content;
    private EditText code_txt;
    private Button next_btn;
    private ForgetPasswordMainActivity forgetPasswordMainActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=View.inflate(appContext,R.layout.forget_password_2,null);
        // Views are looked up once here and kept in fields for later use by updateDate and
        // onClick.
        code_txt=(EditText)view.findViewById(R.id.code_txt);
        get_code=(TextView)view.findViewById(R.id.get_code);
        content=(TextView)view.findViewById(R.id.content);
        next_btn=(Button)view.findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        get_code.setOnClickListener(this);
        // The cast assumes this fragment is hosted only by ForgetPasswordMainActivity; any other
        // host would throw ClassCastException here.
        forgetPasswordMainActivity=(ForgetPasswordMainActivity)activity;
        // enable the next button only when a code has been entered
        code_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Reading the field after each change means deleting the last character disables
                // the button again.
                String code=code_txt.getText().toString();
                if(!TextUtils.isEmpty(code)){
                    next_btn.setEnabled(true);
                }else{
                    next_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 0 redraws the countdown link and the phone-number line each time this step becomes
        // visible again.
        updateDate(0);
    }

    @Override
    public void updateDate(int type) {
        super.updateDate(type);
        // Types 0 and 2 redraw the link. A countdown of 0 re-enables it; any other value keeps it
        // disabled and shows the seconds left, so 42 shows 42 inside the retry text.
        if((type==0 || type==2) && forgetPasswordMainActivity!=null){
            int secode=forgetPasswordMainActivity.getMessageseconde();
            if(secode==0){
                get_code.setEnabled(true);
                get_code.setText("获取验证码");
            }else{
                get_code.setEnabled(false);
                get_code.setText("("+secode+")秒后重试");
            }
        }
        // The phone-number line is refreshed for every type. content is null only until
        // onCreateView has run.
        if(content!=null){
            String mobile=forgetPasswordMainActivity.getMobile();
            content.setText(String.format("已向您的手机%s发送了验证码",mobile));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_code:
                // The activity jumps to this step, restarts the countdown if it has reached 0, and
                // sends the request again.
                forgetPasswordMainActivity.findPwdSendPhoneMail();
                break;
            case R.id.next_btn:
                String code=code_txt.getText().toString();
                // isCodeOK is false until a code has arrived from the server, so pressing next
                // before the reply shows the mismatch toast.
                if( forgetPasswordMainActivity.isCodeOK(code)){
                    // The code is stored before toNext so that step three can submit it with the
                    // new password.
                    forgetPasswordMainActivity.setMobileCode(code);
                    forgetPasswordMainActivity.toNext();
                }else{
                    ToastUtil.showMessage(appContext,"验证码输入不正确");
                }
                break;
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what=msg.what;
        }
    };
}
