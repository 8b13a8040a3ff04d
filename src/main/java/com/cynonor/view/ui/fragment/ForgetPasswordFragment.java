/*
 * Collects the phone number, the first step of a reset flow hosted by ForgetPasswordMainActivity.
 * It asks for the keyboard on the number field, and on next it hands a non-empty number to the
 * host and asks the host to advance.
 */
package com.cynonor.view.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.brisarex.common.ToastUtil;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragment;

/**
 * @Description 输入手机号
 */
public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private TextView mobile_txt;
    private ForgetPasswordMainActivity forgetPasswordMainActivity;
    private View view;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(appContext, R.layout.forget_password, null);
        mobile_txt = (TextView) view.findViewById(R.id.mobile_txt);
        view.findViewById(R.id.next_btn).setOnClickListener(this);
        // The hosting activity must be a ForgetPasswordMainActivity or this cast throws; the
        // reference is kept for the click handler.
        forgetPasswordMainActivity = (ForgetPasswordMainActivity) activity;

        InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(mobile_txt, 0);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                String mobile = mobile_txt.getText().toString();
                // Only emptiness is checked here; any other text is passed on unchanged, without
                // trimming.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showMessage(activity, "请输入手机号码");
                    return;
                }
                forgetPasswordMainActivity.setMobile(mobile);
                forgetPasswordMainActivity.toNext();
                break;
        }
    }
}
