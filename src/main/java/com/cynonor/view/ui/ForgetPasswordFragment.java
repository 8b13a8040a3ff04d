/*
 * First step of password recovery: shows a mobile-number field and asks for the soft keyboard on
 * it. On the next button, a non-empty number is passed to the host ForgetPasswordMainActivity,
 * which is then told to advance. Empty input shows a prompt instead. The host activity must be a
 * ForgetPasswordMainActivity, or the cast in onCreateView throws.
 */
package com.cynonor.view.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cynonor.view.R;
import com.cynonor.view.common.ToastUtil;
import com.cynonor.view.ui.base.BaseFragment;

/**
 * 忘记密码第一步界面
 */
public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener{
    private TextView mobile_txt;
    private  View view;
    private ForgetPasswordMainActivity forgetPasswordMainActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated again on every call with no parent, using appContext and activity, which the
        // base fragment provides.
        view=View.inflate(appContext, R.layout.forget_password,null);
        mobile_txt= (TextView) view.findViewById(R.id.mobile_txt);
        view.findViewById(R.id.next_btn).setOnClickListener(this);
        forgetPasswordMainActivity=(ForgetPasswordMainActivity)activity;
        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard for the mobile field as soon as the view is built.
        im.showSoftInput(mobile_txt, 0);
        return view;
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.next_btn:{

                // The text is not trimmed, so input made only of spaces passes the empty check and
                // is sent on.
                String mobile=mobile_txt.getText().toString();
                if(TextUtils.isEmpty(mobile)){
                    ToastUtil.showMessage(activity,"请输入手机号码");
                }else{
                    forgetPasswordMainActivity.setMobile(mobile);
                    forgetPasswordMainActivity.toNext();
                }
            }break;
        }
    }
}
