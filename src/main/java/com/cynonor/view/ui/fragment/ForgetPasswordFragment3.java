/*
 * Step that validates a new password typed twice and sends it with the number and SMS code saved
 * on the hosting ForgetPasswordMainActivity by earlier steps. A loading dialog covers the request.
 * Only a reply whose header code is CODE_NORMAL asks the host to advance; other replies, JSON
 * errors and network errors leave the user here with a toast.
 */
package com.cynonor.view.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.ui.base.BaseFragment;
import com.cynonor.view.ui.weget.LoadingDailog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 重置密码
 */
public class ForgetPasswordFragment3 extends BaseFragment implements View.OnClickListener {

    private View view;
    private EditText password_txt, re_password_txt;
    private Button next_btn;
    private ForgetPasswordMainActivity forgetPasswordMainActivity;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {


            }
        }
    };
    private LoadingDailog loadingDailog;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(appContext, R.layout.forget_password_3, null);
        password_txt = (EditText) view.findViewById(R.id.password_txt);
        re_password_txt = (EditText) view.findViewById(R.id.re_password_txt);
        next_btn = (Button) view.findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        // The host must be a ForgetPasswordMainActivity; the cast throws otherwise.
        forgetPasswordMainActivity = (ForgetPasswordMainActivity) activity;
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next_btn:
                //下一步
                String pw = password_txt.getText().toString();
                String repw = re_password_txt.getText().toString();
                // Checks stop at the first failure: empty, then fewer than 6 characters ("12345"
                // fails, "123456" passes), then a mismatch with the confirmation field.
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

                // Stored in a field so both the success and error callbacks can dismiss it.
                loadingDailog = LoadingDailog.createLoadingDialog(activity, "密码修改中...");
                loadingDailog.show();
                // Number and code are read from the host at click time, so they reflect whatever
                // the earlier steps last set.
                Api.forgetPwd(
                        forgetPasswordMainActivity.getMobile(),
                        pw,
                        forgetPasswordMainActivity.getMobileCode(),
                        appContext,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // Dismissed first so the dialog closes whatever the reply holds;
                                // an empty reply then does nothing more.
                                loadingDailog.dismiss();
                                try {
                                    if (!TextUtils.isEmpty(s)) {
                                        JSONObject jsonObject = new JSONObject(s);
                                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                                        // A non-normal header code shows the server's message and
                                        // keeps this step on screen.
                                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                                        } else {
                                            forgetPasswordMainActivity.toNext();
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
        }
    }
}
