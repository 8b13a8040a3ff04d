/*
 * Receives the result of a QQ or Qzone share from the Tencent SDK and writes errors and
 * cancellations to the log under a fixed tag.
 */
package com.cynonor.view.share;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ分享的回调
 *
 */
public class QQIUiListener implements IUiListener{

    private final String TAG = "QQIUiListener";

    @Override
    public void onComplete(Object o) {
        if(o!=null)
        {
            JSONObject jsonobj = (JSONObject) o;
        }

    }

    @Override
    public void onError(UiError uiError) {
        // errorDetail is the SDK's text for the failure, logged after a Chinese "QQ share failed"
        // prefix.
        Log.e(TAG,"QQ分享失败:"+uiError.errorDetail);
    }

    @Override
    public void onCancel() {
        Log.e(TAG,"QQ分享取消");
    }
}
