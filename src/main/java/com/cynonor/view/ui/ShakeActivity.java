/*
 * Runs a shake-to-win screen where a phone shake or the shake button plays an animation and a
 * sound, stops shake detection and asks the server for a draw. The result appears in a dialog
 * whose button restarts detection. The remaining daily count is cached in SharedPreferences under
 * the login token as "day-count", so a used-up day is refused without a request. The rule text is
 * fetched at creation and passed to ShakeRuleActivity. Detection runs only between onResume and
 * onPause, and the share button opens a ShareWindow with a softly cached image.
 */
package com.cynonor.view.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.api.HttpApiHeader;
import com.cynonor.view.bean.YYYAction;
import com.cynonor.view.bean.YYYRule;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.LogZJ;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.share.ShareWindow;
import com.cynonor.view.ui.base.BaseActivity;
import com.cynonor.view.ui.weget.LoadingDailog;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇首页
 */
public class ShakeActivity extends BaseActivity {
    private final String TAG = ShakeActivity.class.getSimpleName();
    private ShakeListener mShakeListener = null;
    private SoundPool sndPool;
    /**
     * Maps sound keys to SoundPool ids: 0 is the shake sound and 1 is the match sound. The map is
     * filled on a background thread, so reads and writes lock on the map itself. Until loading
     * ends, lookups return null and playSound stays silent.
     */
    private HashMap<Integer, Integer> soundPoolMap = new HashMap();
    private ImageView yyy_point;
    private String token;
    private Vibrator mVibrator;
    private LoadingDailog alertDailog;
    private TextView count_msg_txt;
    /**
     * Set only after a successful rule request; while it is null, the rule button does nothing.
     */
    private YYYRule yyyRule;
    private View view;
    /**
     * Holds the share image softly, so the system can reclaim it under memory pressure. The share
     * handler decodes the image again once the reference has been cleared.
     */
    private SoftReference<Bitmap> softReferenceBitmap = null;
    private ShareWindow shareWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "摇一摇";
        view = LayoutInflater.from(ShakeActivity.this).inflate(R.layout.activity_shake, null);
        setContentView(view);
        // Read once here for the two requests, while the count helpers read the current token
        // again on every call.
        token = CacheLoginUtil.getToken();
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        yyy_point = (ImageView) findViewById(R.id.yyy_point);
        count_msg_txt = (TextView) findViewById(R.id.count_msg_txt);
        loadSound();
        loadData();
        // Created here but not started, because onResume starts it; onCreate is always followed by
        // onResume.
        mShakeListener = new ShakeListener(this);
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            public void onShake() {
                startAnim();
                // Detection stays stopped until the user dismisses the result dialog, or an error
                // answer arrives; both start it again. This way one shake sends only one request.
                mShakeListener.stop();
                playSound(0, 1.2f);
                getYYYAction();
            }
        });

        findViewById(R.id.rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yyyRule != null) {
                    Intent intent = new Intent();
                    intent.setClass(ShakeActivity.this, ShakeRuleActivity.class);
                    String message = "";
                    List<String> rules = yyyRule.getRuleList();
                    // Each rule is followed by a blank line, e.g. rules [a, b] give "a\n\nb\n\n",
                    // and ShakeRuleActivity shows that text as given.
                    for (String msg : rules) {
                        message += msg + "\n\n";
                    }
                    intent.putExtra("rule", message);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tagurl = "http://m.winestore.example/download/downApp.html";
                Bitmap bitmap = null;
                // The decoded bitmap is reused across share clicks while the soft reference still
                // holds it; otherwise it is decoded from the drawable and cached again.
                if (softReferenceBitmap != null) {
                    bitmap = softReferenceBitmap.get();
                }
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yyy_share_img);
                    softReferenceBitmap = new SoftReference<Bitmap>(bitmap);
                }
                shareWindow = ShareWindow.install(ShakeActivity.this, view)
                        .setTargUrl(tagurl)
                        .setTitle("佳饮商城摇一摇")
                        .setContent("佳饮商城手机客户端的摇一摇太赞了!随手一摇就能得到超值优惠券,亲!快行动吧!")
                        .setImage(bitmap);
                shareWindow.show();
            }
        });

        // Does the same as the shake callback: the same animation, sound and request, with
        // detection stopped until the result is handled.
        findViewById(R.id.shake_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAnim();
                mShakeListener.stop();
                playSound(0, 1.2f);
                getYYYAction();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a window already created by the share button receives the new intent.
        if (shareWindow != null) {
            shareWindow.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts detection each time the screen comes back to the front, and onPause stops it
        // again.
        mShakeListener.start();
    }

    public void startAnim() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_0);
        yyy_point.startAnimation(anim);
    }

    private final void loadData() {
        getYYYRule();
    }

    private void loadSound() {
        // API 21 and later build the pool through SoundPool.Builder with system-stream attributes,
        // while older versions use the legacy constructor. Both allow two sounds to play at once.
        if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder builder = new SoundPool.Builder();
            AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_SYSTEM).build();
            sndPool = builder.setMaxStreams(2).setAudioAttributes(attributes).build();
        } else {
            sndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        }

        // Assets are loaded on a new thread so onCreate does not wait on file access. If either
        // file fails to open, the exception skips the map update, so neither key is stored and no
        // sound plays.
        new Thread() {
            public void run() {
                try {
                    int shakeId = sndPool.load(getAssets().openFd("sound/shake_sound_male.mp3"), 1);
                    int matchId = sndPool.load(getAssets().openFd("sound/shake_match.mp3"), 1);
                    synchronized (soundPoolMap) {
                        soundPoolMap.put(0, shakeId);
                        soundPoolMap.put(1, matchId);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Looks up the pool id under the map lock, then plays it once at full volume on both channels
     * at the given rate. A rate of 1.2 plays the shake sound faster than normal.
     */
    private void playSound(int key, float rate) {
        Integer soundId;
        synchronized (soundPoolMap) {
            soundId = soundPoolMap.get(key);
        }
        if (soundId != null) {
            sndPool.play(soundId, 1, 1, 0, 0, rate);
        }
    }

    /**
     * Checks the stored count first, and at zero shows the limit dialog with no request. Otherwise
     * it asks the server for a draw; detection restarts when the result dialog is closed, or at
     * once when the answer is an error, empty or unparsable.
     */
    private final void getYYYAction() {
        if (!isHaveCount()) {
            int resId = R.drawable.iconfont_kulian;
            String message = "每天只能摇三次\n明天再来吧...";
            alertDailog = LoadingDailog.createAlertDailog(this, message, resId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShakeListener.start();
                    alertDailog.dismiss();
                }
            });
            alertDailog.show();
            playSound(1, 1);
        } else {
            Api.getYYYAction(token, appContext, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    LogZJ.d(TAG, "getYYYAction:" + s);
                    try {
                        if (!TextUtils.isEmpty(s)) {
                            JSONObject jsonObject = new JSONObject(s);
                            HttpApiHeader header = HttpApiHeader.parseObject(jsonObject);
                            // A non-normal code shows the server message and restarts detection
                            // without a dialog.
                            if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
                                Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
                                mShakeListener.start();
                            } else {
                                YYYAction yyyAction = YYYAction.parseJson(jsonObject);
                                playSound(1, 1);
                                mVibrator.cancel();
                                String isgift = yyyAction.getIsGift();
                                int resId = R.drawable.iconfont_xiaolian;
                                String message;
                                // The stored count still holds the value from before this draw.
                                // setShackCount then stores the server's remaining count, e.g. a
                                // reply of 0 makes the next shake show the limit dialog without a
                                // request.
                                if (isHaveCount()) {
                                    if ("0".equals(isgift)) {
                                        resId = R.drawable.iconfont_kulian;
                                        message = "亲!您的运气不太好,啥都没有摇到,换个手试试!";
                                    } else {
                                        message = "恭喜您获得\n" + yyyAction.getMessage();
                                    }
                                    setShackCount(yyyAction.getCurrCount());
                                } else {
                                    resId = R.drawable.iconfont_kulian;
                                    message = "每天只能摇三次\n明天再来吧...";
                                }
                                // No dialog is built for a screen that is closing, and detection
                                // then stays stopped.
                                if (!isFinishing()) {
                                    alertDailog = LoadingDailog.createAlertDailog(ShakeActivity.this, message, resId, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mShakeListener.start();
                                            alertDailog.dismiss();
                                        }
                                    });
                                    alertDailog.show();
                                    // The label shows the server's remaining count from this
                                    // reply, not the stored value.
                                    count_msg_txt.setText("今天还能摇 " + yyyAction.getCurrCount() + " 次");
                                }
                            }
                        } else {
                            mShakeListener.start();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                        mShakeListener.start();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                    mShakeListener.start();
                }
            });
        }
    }


    /**
     * 是否有摇一摇的次数
     */
    private final boolean isHaveCount() {
        // Defaults to true, so a missing entry or an entry from another day allows a shake. The
        // entry is "day-remaining" as written by setShackCount, e.g. today's day with count 0
        // gives false, while the same count with an older day gives true.
        boolean isHave = true;
        SharedPreferences sharedPreferences = getSharedPreferences("SHAKE", MODE_PRIVATE);
        // The key includes the current token, so each login token keeps its own count.
        String shakecount = sharedPreferences.getString("SHAKE_COUNT_" + CacheLoginUtil.getToken(), null);
        if (shakecount != null) {
            String[] sc = shakecount.split("-");
            // The day part is parsed and compared by numeric value with getToday's result.
            if (StringUtils.getToday() == Long.valueOf(sc[0])) {
                int oldcount = Integer.valueOf(sc[1]);
                if (oldcount == 0) {
                    isHave = false;
                }
            }
        }
        return isHave;
    }


    /**
     * 设置摇一摇的次数
     */
    private final void setShackCount(int count) {
        // Overwrites the entry for the current token with today's day value and the given count.
        // commit writes synchronously, so the next isHaveCount call sees the new value.
        SharedPreferences sharedPreferences = getSharedPreferences("SHAKE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long today = StringUtils.getToday();
        editor.putString("SHAKE_COUNT_" + CacheLoginUtil.getToken(), today + "-" + count);
        editor.commit();
    }


    /**
     * On success it keeps the rule for the rule button and shows the total daily count in the
     * label.
     */
    private final void getYYYRule() {
        Api.getYYYRule(token, appContext, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogZJ.d(TAG, "getYYYRule:" + s);
                try {
                    if (!TextUtils.isEmpty(s)) {
                        JSONObject jsonObject = new JSONObject(s);
                        HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
                        if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
                            Toast.makeText(appContext, httpApiHeader.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            yyyRule = YYYRule.parseJson(jsonObject);
                            count_msg_txt.setText("今天还能摇 " + yyyRule.getSumCount() + " 次");
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(appContext, R.string.loading_error, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            // A failed rule request leaves yyyRule null and the label unchanged.
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops detection whenever the screen leaves the front, so shakes in other screens send no
        // request.
        mShakeListener.stop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareWindow != null) {
            shareWindow.onDestroy();
        }
        // Frees the pool and its loaded sounds when the screen is destroyed.
        sndPool.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for the two fixed request codes that come back with RESULT_OK reach the
        // share window; all other results are dropped here.
        if ((requestCode == 10103 || requestCode == 10104) && resultCode == RESULT_OK) {
            if (shareWindow != null) {
                shareWindow.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
