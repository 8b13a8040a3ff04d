/*
 * Dialog used for loading indicators and simple alerts, with static factories that inflate a
 * layout, set an optional message, and decide whether the dialog can be cancelled. Every factory
 * builds through the themed constructor, which stores the context as the Activity that show()
 * requires. show() skips display when there is no activity, when the activity is finishing, or
 * when the dialog is already up. Factories that take a false cancelable flag add a key listener
 * that finishes the activity on back; back in the others reaches onKeyDown, which dismisses.
 * dismiss swallows exceptions from the framework.
 */
package com.cynonor.view.ui.weget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynonor.view.R;

public class LoadingDailog extends Dialog {

    /**
     * Set only by the themed constructor; show() does nothing while this is null, which is the
     * case for dialogs from the one-argument constructor.
     */
    private Activity activity;

    public LoadingDailog(Context context) {
        super(context);
    }

    public LoadingDailog(Context context, int themeResId) {
        super(context, themeResId);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    /**
     * 不可以取消的对话框
     *
     * @param context context
     * @return dailog
     */
    public static LoadingDailog createLoadingDialog(Context context) {
        // 首先得到整个View
        LoadingDailog dialog = new LoadingDailog(context, R.style.loading_dialog);
        // Inflated without a parent; setContentView then gives it WRAP_CONTENT in both directions.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // setCancelable(false) stops outside touches and the default back handling, but onKeyDown
        // below still dismisses the dialog on back, because no key listener is set.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 可选择的对话框
     *
     * @param context    context
     * @param cancelable 是否可以取消
     * @return dialog
     */
    public static LoadingDailog createLoadingDialog(final Context context, boolean cancelable) {
        // 首先得到整个View
        LoadingDailog dialog = new LoadingDailog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(cancelable);
        if (!cancelable) {
            // The listener runs before onKeyDown and returns true for every key, so all keys are
            // consumed, and back finishes the calling activity instead of only closing the dialog.
            dialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        // The context must be an Activity here as well, or the cast throws.
                        Activity ac = (Activity) context;
                        ac.finish();
                    }
                    return true;
                }
            });
        }
        return dialog;
    }

    /**
     * 可选择的对话框
     *
     * @param context    context
     * @param message    提示信息
     * @param cancelable 是否可以取消
     * @return dialog
     */
    public static LoadingDailog createLoadingDialog(final Context context, String message, boolean cancelable) {
        // 首先得到整个View
        LoadingDailog dialog = new LoadingDailog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView msg = (TextView) view.findViewById(R.id.message);
        msg.setText(message);
        dialog.setCancelable(cancelable);
        if (!cancelable) {
            dialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        Activity ac = (Activity) context;
                        ac.finish();
                    }
                    return true;
                }
            });
        }
        return dialog;
    }

    /**
     * 不可以取消的对话框
     *
     * @param context context
     * @param message 提示信息
     * @return dailog
     */
    public static LoadingDailog createLoadingDialog(Context context, String message) {
        // 首先得到整个View
        LoadingDailog dialog = new LoadingDailog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView msg = (TextView) view.findViewById(R.id.message);
        msg.setText(message);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 不可以取消的对话框
     *
     * @param context      context
     * @param messageResId message string resource id
     * @return dailog
     */
    public static LoadingDailog createLoadingDialog(Context context, int messageResId) {
        // 首先得到整个View
        LoadingDailog dialog = new LoadingDailog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        TextView msg = (TextView) view.findViewById(R.id.message);
        // setText with an int resolves the string resource, so messageResId must name a string.
        msg.setText(messageResId);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * 创建带图像和关闭按钮的提示对话框、此对话框不可以取消
     *
     * @param context      context
     * @param message      提示信息
     * @param res          图像资源id
     * @param clickListener 按钮监听器
     * @return dialog
     */
    public static LoadingDailog createAlertDailog(Context context, String message, int res,
                                                  View.OnClickListener clickListener) {
        LoadingDailog dialog = new LoadingDailog(context, R.style.loading_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dailog_alert_layout, null);
        TextView msg = (TextView) view.findViewById(R.id.message);
        msg.setText(message);
        // The image is set on the inflated view before it becomes the content view, which is why
        // setImage receives that view explicitly.
        dialog.setImage(view, res);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(false);
        // The close button runs only clickListener; dismissing is left to that listener, since the
        // dialog cannot be cancelled.
        view.findViewById(R.id.close).setOnClickListener(clickListener);
        return dialog;
    }

    /**
     * 设置提示图像
     *
     * @param view view
     * @param res  图像资源id
     */
    public final void setImage(View view, int res) {
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // res must name a drawable resource; getDrawable throws Resources.NotFoundException for an
        // unknown id.
        img.setImageDrawable(getContext().getResources().getDrawable(res));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press dismisses; repeats from holding the key fall through to super.
        // This applies whatever setCancelable was given.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void show() {
        // Guards run in order: missing activity, finishing activity, already showing. Any one of
        // them returns silently, so a second show() call does nothing.
        if(activity == null) {
            return;
        }
        if(activity.isFinishing()){
            return ;
        }
        if(isShowing()) {
            return ;
        }
       super.show();
    }

    @Override
    public void dismiss() {
        try{
            // Any exception from super.dismiss() is printed and ignored, so callers need no try
            // block.
            super.dismiss();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
