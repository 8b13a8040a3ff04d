/*
 * The last password-recovery step: its single button opens LoginActivity and then finishes the
 * hosting ForgetPasswordMainActivity. Finishing the host also removes all four steps, since they
 * live in its pager.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseFragment;

public class ForgetPasswordFragment4 extends BaseFragment implements View.OnClickListener{
    private View view;
    private Button next_btn;
    private ForgetPasswordMainActivity forgetPasswordMainActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=View.inflate(appContext,R.layout.forget_password_4,null);
        next_btn=(Button)view.findViewById(R.id.next_btn);
        next_btn.setOnClickListener(this);
        // The cast requires ForgetPasswordMainActivity as host so this step can close it below.
        forgetPasswordMainActivity=(ForgetPasswordMainActivity)activity;
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_btn:
                // Login is started from the host activity before that activity is finished.
                startActivity(new Intent(activity,LoginActivity.class));
                forgetPasswordMainActivity.finish();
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
