/*
 * Scans QR codes from the camera preview: the camera opens on resume once the camera permission is
 * held and is released on pause. The preview starts only when both the camera and the preview
 * surface exist, whichever of openCamera and surfaceCreated comes last. Each frame is decoded by
 * one shared QRCodeReader, and handleResult either closes the camera and leaves for another screen
 * or writes the text below the preview and keeps scanning.
 */
package com.cynonor.view.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynonor.view.R;
import com.cynonor.view.ui.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫: reads QR codes from the camera preview frames (the Y plane of each frame is the grey
 * image ZXing decodes). A product link opens the goods detail, another web link the web page, and
 * any other text is shown below the preview.
 */
public class ScanActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Compared against the lower-cased scan text, so it must stay all lower case to ever match.
     */
    private static final String PRODUCT_URL = "http://m.store.example/product/productinfo/";
    private static final int REQUEST_CAMERA = 1;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Preview frame size, read when the camera opens; onPreviewFrame needs it to know how many
     * luminance bytes a frame holds.
     */
    private int previewWidth, previewHeight;
    private TextView resultTxt;
    private final QRCodeReader reader = new QRCodeReader();

    public static void toScanActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = "扫一扫";
        setContentView(R.layout.activity_scan);
        ((TextView) findViewById(R.id.title_txt)).setText(title);
        findViewById(R.id.back_imv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultTxt = (TextView) findViewById(R.id.scan_result_txt);
        ((SurfaceView) findViewById(R.id.scan_sv)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runtime permission checks exist only from API 23; below that the camera opens at once.
        // After a request, openCamera waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults, as from an interrupted request, counts as a denial, and the
        // screen closes since it cannot scan.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(appContext, "没有相机权限，无法扫描", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Released before super.onPause so the camera is free for other apps; onResume opens it
        // again.
        closeCamera();
        super.onPause();
    }

    private void openCamera() {
        // Both onResume and the permission result can reach here, so a camera that is already open
        // is kept.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is in use and returns null without a back-facing
            // camera; both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(appContext, "无法打开相机", Toast.LENGTH_SHORT).show();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Rotates only the on-screen preview for portrait; the frame bytes keep the sensor's
        // orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // The NV21 frame starts with the full-size Y plane.
        if (data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0,
                previewWidth, previewHeight, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            handleResult(result.getText());
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Resets the shared reader after every attempt, hit or miss, so no state carries into
            // the next frame.
            reader.reset();
        }
    }

    /**
     * 商品链接打开商品详情，其他网址打开网页，其余显示扫描内容。
     */
    public void handleResult(String text) {
        String lower = text.trim().toLowerCase();
        if (lower.startsWith(PRODUCT_URL)) {
            // Cuts from the trimmed original text, so the code keeps its case, and drops any
            // query: the product prefix followed by 123?from=app gives code 123.
            String code = text.trim().substring(PRODUCT_URL.length());
            int end = code.indexOf('?');
            if (end >= 0) {
                code = code.substring(0, end);
            }
            // Stops the preview callback first so later frames cannot call handleResult again
            // while the next screen opens.
            closeCamera();
            GoToActivity.toGoodsDetail(this, code);
            finish();
        } else if (lower.startsWith("http://") || lower.startsWith("https://")) {
            closeCamera();
            GoToActivity.toWeb(this, text.trim(), title, null);
            finish();
        } else {
            // Non-link text leaves the camera running, so each later frame that decodes writes the
            // text again.
            resultTxt.setText("扫描结果：" + text);
        }
    }
}
