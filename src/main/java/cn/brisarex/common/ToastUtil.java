/*
 * Shows short toasts centered on screen. Each overload creates the toast, passes it through
 * getToast to set the gravity, then calls show.
 */
package cn.brisarex.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    // 显示Toast
    public static final void showMessage(Context context, int resId) {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        // getToast returns the same toast, so show acts on the centered instance.
        getToast(toast).show();
    }

    public static final void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        getToast(toast).show();
    }

    public static final void showMessage(Context context, String message, View toastView) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast = getToast(toast);
        // A custom view must contain a TextView with id android.R.id.message, since the text is
        // written into it.
        if (toastView != null) {
            toast.setView(toastView);
            TextView tv = (TextView) toastView.findViewById(android.R.id.message);
            tv.setText(message);
        }
        toast.show();
    }

    // 设置居中
    private static Toast getToast(Toast toast) {
        // Zero offsets keep the toast exactly at the screen center.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

}
