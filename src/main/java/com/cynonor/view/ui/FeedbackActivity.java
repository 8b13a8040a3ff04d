/*
 * A feedback form screen where the user picks a feedback type in a full-screen popup, types a
 * message, a phone number and an optional order id, then submits from the header's right-hand
 * text. The popup's radio group writes a pending label into feedbacktype. The popup's confirm
 * button copies that label onto the feedtype row, and its close controls reset it to the label
 * already shown. On submit the form is checked, the label is mapped to a numeric code and posted
 * with device details through Api.FeedBack, and the reply is shown as a toast. The popup-view
 * fields are only set once showFeedPop has inflated and bound the popup.
 */
package com.cynonor.view.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.ui.base.BaseFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

    private PopupWindow feedbackPopupWindow;
    private LinearLayout feedback_type;
    private LinearLayout offLinearLayout;
    private ImageView offImageView;
    private LinearLayout linearLayout;
    private EditText feedEdit;
    private EditText phoneNumber;
    private Button submit;
    private TextView countText;
    /**
     * Used only to work out the remaining count shown in countText.
     */
    private int total = 200;
    private RadioGroup feedback_group;
    private TextView feedtype;
    /**
     * Holds the label of the chosen type: pending while the popup is open, confirmed after the
     * confirm button is tapped.
     */
    private String feedbacktype;
    private String mobile;//手机号
    private String desc;
    private EditText orderid;
    private LinearLayout orderidLLayout; // 提交订单号的输入框
    private TextView footTextView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "意见反馈";
        setContentView(R.layout.feedback);
        initHeader();
        initView();
    }

    private void initView() {
        feedback_type = (LinearLayout) findViewById(R.id.feedback_type);
        footTextView = (TextView) findViewById(R.id.footTextView);
        feedback_type.setOnClickListener(this);
        feedEdit = (EditText) findViewById(R.id.feedEdit);
        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        countText = (TextView) findViewById(R.id.countText);
        feedtype = (TextView) findViewById(R.id.feedtype);
        orderidLLayout = (LinearLayout) findViewById(R.id.orderidLLayout);
        orderid = (EditText) findViewById(R.id.orderid);
        feedEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows typed/remaining, so 15 characters show "15/185".
                countText.setText(s.length() + "/" + (total - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void initHeader() {
        TextView textView = (TextView) findViewById(R.id.title_txt);
        textView.setText("意见反馈");
        textView.setVisibility(View.VISIBLE);
        TextView rightTV = (TextView) findViewById(R.id.right_txt);
        rightTV.setVisibility(View.VISIBLE);
        rightTV.setText("提交");
        // This header text is the submit control, handled in the R.id.right_txt branch of onClick.
        rightTV.setOnClickListener(this);
        ImageView backImv = (ImageView) findViewById(R.id.back_imv);
        backImv.setVisibility(View.VISIBLE);
        backImv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A single listener serves the type row, the header submit text and the popup controls;
        // popup ids reach here only after initPopView registers them. linearLayout also calls here
        // but matches no case, so tapping it leaves the popup open.
        switch (v.getId()) {
            case R.id.feedback_type:
                showFeedPop();
                break;
            case R.id.offImageView:
                // Closing drops any radio choice that was not confirmed by putting back the label
                // currently on screen.
                feedbacktype = feedtype.getText().toString();
                dismissPopupWindow(feedbackPopupWindow);
                break;
            case R.id.offLinearLayout:

                feedbacktype = feedtype.getText().toString();
                dismissPopupWindow(feedbackPopupWindow);
                break;
            case R.id.submit:
                // Confirming commits the pending label to the visible row, and only the two
                // order-related types reveal the order id field.
                dismissPopupWindow(feedbackPopupWindow);
                feedtype.setText(feedbacktype);
                if ("订单意见".equals(feedbacktype) || "物流配送意见".equals(feedbacktype)) {
                    orderidLLayout.setVisibility(View.VISIBLE);
                } else {
                    orderidLLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.right_txt:
                mobile = phoneNumber.getText().toString();
                // The screen size is sent as width_height, for example "1080_1920".
                DisplayMetrics dm = appContext.getScreenSize();
                desc = feedEdit.getText().toString().trim();

                // The checks run in order (type, then text, then phone), and only the first
                // failure is reported before returning.
                if (TextUtils.isEmpty(feedbacktype)) {
                    ToastUtil.showMessage(appContext, "请选择反馈类型");
                    return;
                }
                if (TextUtils.isEmpty(desc)) {
                    ToastUtil.showMessage(appContext, "请输入您的反馈意见");
                    return;
                }
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showMessage(appContext, "请输入手机号码");
                    return;
                }
                // Anything other than exactly 11 digits is rejected, and the number is not trimmed.
                if (mobile.length() != 11 || !TextUtils.isDigitsOnly(mobile)) {
                    ToastUtil.showMessage(appContext, "请输入正确的手机号码");
                    return;
                }
                // The numeric code for the chosen label goes into typeCode, so feedbacktype keeps
                // its label for the label checks in the confirm branch and for repeat taps.
                String typeCode = feedbacktype;
                // A label that matches none of the five is sent unchanged as typeCode.
                if (feedbacktype.equals("功能意见")) {
                    typeCode = "1";
                } else if (feedbacktype.equals("页面意见")) {
                    typeCode = "2";
                } else if (feedbacktype.equals("订单意见")) {
                    typeCode = "3";
                } else if (feedbacktype.equals("物流配送意见")) {
                    typeCode = "4";
                } else if (feedbacktype.equals("其他意见")) {
                    typeCode = "5";
                }

                // The system type is fixed at "0". The order id is sent whatever its field's
                // visibility, so it may be empty.
                feedBack(CacheLoginUtil.getCustomerId(), "0", "" + AppContext.appContext.getVersion(), "" + Build.VERSION.SDK_INT, dm.widthPixels + "_" + dm.heightPixels, mobile, "" + orderid.getText().toString(), typeCode, desc);
                break;
        }

    }

    /**
     * 提交反馈并提示结果
     */
    private void feedBack(String userid, String systemtype, String appversion, String mobileversion, String mobilesize, String mobile, String ordercode, String feedbacktype, String feedbackcontent) {
        // Api.FeedBack is handed this screen's appContext and both listeners, and the result
        // reaches the user only as a toast.
        Api.FeedBack(userid, systemtype, appversion, mobileversion, mobilesize, mobile, ordercode, feedbacktype, feedbackcontent, appContext, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // An empty response body produces no message at all.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonObject = new JSONObject(response);
                        HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                        // Any code other than CODE_NORMAL shows the server's own message.
                        if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            ToastUtil.showMessage(appContext, "反馈成功");
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is reported as a failed submission.
                    ToastUtil.showMessage(appContext, "反馈失败");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Request-level errors get one generic network message, whatever their cause.
                ToastUtil.showMessage(appContext, "网络异常");
            }

        });
    }

    private void showFeedPop() {
        // This footer stays visible until dismissPopupWindow hides it.
        footTextView.setVisibility(View.VISIBLE);
        View view = View.inflate(this, R.layout.popupwindow_feedback, null);
        initPopView(view);
        // Each opening inflates a new view and popup, so the popup fields and listeners are
        // rebound every time. The popup fills the parent and has a transparent background.
        feedbackPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        feedbackPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Placed at offset 0,0 from the top-left, so the popup covers the whole window.
        feedbackPopupWindow.showAtLocation(feedback_type, Gravity.LEFT | Gravity.TOP, 0, 0);
        // The entry animation plays on the popup's content view.
        bofangdonghua(view);
    }

    private void initPopView(View view) {
        feedback_group = (RadioGroup) view.findViewById(R.id.feedback_group);
        offLinearLayout = (LinearLayout) view.findViewById(R.id.offLinearLayout);
        offLinearLayout.setOnClickListener(this);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
        linearLayout.setOnClickListener(this);
        offImageView = (ImageView) view.findViewById(R.id.offImageView);
        offImageView.setOnClickListener(this);
        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);

        feedback_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the label changes here; the visible row and the order id field wait for the
                // confirm button.
                int groupid = group.getCheckedRadioButtonId();
                switch (groupid) {
                    case R.id.feedback_function:
                        feedbacktype = "功能意见";
                        break;
                    case R.id.feedback_page:
                        feedbacktype = "页面意见";
                        break;
                    case R.id.feedback_order:
                        feedbacktype = "订单意见";
                        break;
                    case R.id.feedback_logistics:
                        feedbacktype = "物流配送意见";
                        break;
                    case R.id.feedback_other:
                        feedbacktype = "其他意见";
                        break;
                }
            }
        });

    }

    /**
     * 播放动画
     */
    private void bofangdonghua(View c) {
        // 透明度从半透明变为全不透明
        // 第一个参数：开始的值 第二个参数：结束值
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1f);
        aa.setDuration(500);
        // Scales from half size to full size about the view's centre.
        ScaleAnimation sa = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setDuration(500);
        // With false, the alpha and scale animations each keep their own interpolator.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(aa);
        set.addAnimation(sa);
        c.startAnimation(set);
    }

    /**
     * 弹出框消失
     */
    private void dismissPopupWindow(PopupWindow pw) {
        // The footer is hidden even if the popup is not showing. The null check covers calls made
        // before the popup has first been created.
        footTextView.setVisibility(View.GONE);
        if (null != pw && pw.isShowing()) {
            pw.dismiss();
        }
    }

}
