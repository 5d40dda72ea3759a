/*
 * Shows a web page in a WebView and closes itself once the page moves to a different address,
 * while a QR code for a phone to scan is shown beside it. onCreate sets up the WebView through
 * setWeb, loads mUrl and draws a QR code from bleUrl. A background lookup may then add the
 * Bluetooth address to bleUrl and redraw the code. The WebView client compares each navigated URL,
 * ignoring its query string, with the previous one held in baseLoadUrl. A change posts an ACEvent
 * with key 2, stops LaserPaintDialogService and finishes. LaserPaintDialogService gets a start
 * command on create and a stop command on every exit path shown.
 */
package com.selsarix.miitee.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selsarix.miitee.R;
import com.selsarix.miitee.base.ActivityCallback;
import com.selsarix.miitee.base.BaseActivity;
import com.selsarix.miitee.bleserver.base.ACEvent;
import com.selsarix.miitee.util.QrCodeGenerator;
import com.selsarix.miitee.util.UI;
import com.selsarix.mitee.http.utils.ThreadUtils;
import com.selsarix.mitee.http.utils.ThreadUtils2;
import com.selsarix.mitee.tv.BleCodeHelper;
import com.selsarix.mitee.tv.ble.laser.LaserPaintDialog;
import com.selsarix.mitee.tv.ble.laser.LaserPaintDialogService;
import com.selsarix.mitee.tv.guard.MiteeTVGuardBinder;
import com.selsarix.runtime.UnLoginable;
import com.tencent.qcloud.tuicore.util.StatusBarHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import com.selsarix.mitee.http.utils.Constant;

public class ACWebViewActivity extends BaseActivity implements ActivityCallback, UnLoginable {
    private ProgressBar mCircleProgress;
    private ImageView ivBack;

    /**
     * Fixed start page, passed through Constant.url; it is loaded on create, on every new intent
     * and after a load error below API M.
     */
    private final String mUrl = Constant.url("http://www.msftconnecttest.com/redirect");
    /**
     * Last URL seen by shouldOverrideUrlLoading. It is null until the first navigation, so that
     * first navigation can never count as a change. onDestroy clears it.
     */
    private String baseLoadUrl;
    private final String TAG = "ACWeb";
    protected WebView view;
    private ImageView qr;
    private LaserPaintDialog dialog;
    /**
     * QR content: built in onCreate and later extended on the main thread with "&a=" and the
     * Bluetooth address, if one is found.
     */
    private String bleUrl;

    /**
     * Must run before view.loadUrl so the client is installed in time to show and hide the
     * progress spinner; onCreate calls it, and so does onNewIntent if view is still null.
     */
    private void setWeb() {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        view.setVisibility(View.VISIBLE);
        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        view.requestFocus();
        settings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        // 支持缩放，默认为true。
        settings.setSupportZoom(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        view.setWebViewClient(new WebViewClient() {
            /**
             * 页面加载完成
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished--");
                mCircleProgress.setVisibility(View.GONE);
            }

            /**
             * 页面开始加载
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d(TAG, "onPageStarted--");
                mCircleProgress.setVisibility(View.VISIBLE);
            }

            /**
             * 错误信息
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError--error:" + error);
                mCircleProgress.setVisibility(View.GONE);
                // From API M on, the error only hides the spinner; below M the start page is
                // loaded again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                } else {
                    view.loadUrl(mUrl);
                }
            }

            /**
             * 错误信息
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d(TAG, "onReceivedHttpError--");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d(TAG, "url = " + url);
                if (!TextUtils.isEmpty(baseLoadUrl)) {
                    // a URL without a query string is compared as a whole
                    int firstQueryIndex = baseLoadUrl.indexOf("?");
                    String firstFrontUrl = firstQueryIndex >= 0 ? baseLoadUrl.substring(0, firstQueryIndex) : baseLoadUrl;
                    Log.d(TAG, "firstFrontUrl:" + firstFrontUrl);

                    if (!TextUtils.isEmpty(url)) {
                        int secondQueryIndex = url.indexOf("?");
                        String secondFrontUrl = secondQueryIndex >= 0 ? url.substring(0, secondQueryIndex) : url;
                        Log.d(TAG, "secondFrontUrl:" + secondFrontUrl);

                        if (!TextUtils.isEmpty(firstFrontUrl) && !TextUtils.isEmpty(secondFrontUrl)
                                && !TextUtils.equals(firstFrontUrl, secondFrontUrl)) {

                            ACEvent acEvent = new ACEvent();
                            acEvent.key = 2;
                            EventBus.getDefault().post(acEvent);

                            //上网认证成功，跳转页面
                            Toast.makeText(ACWebViewActivity.this, "上网认证成功！", Toast.LENGTH_LONG).show();
                            stopLaserService();
                            finish();
                        }
                    }
                }

                // Stored even after finish() so each comparison is always against the latest
                // navigation.
                baseLoadUrl = url;

                // Returns the default result, so the WebView still loads the URL itself rather
                // than the app handling it.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context such as a service; clsName
     * chooses which activity class is launched.
     */
    public static void start(Context context, Class clsName) {
        Log.d("ACService", "start ACWebViewActivity");
        Intent starter = new Intent(context, clsName);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * Sends the "start" command as the "what" extra via startService, so the service receives it
     * in onStartCommand; stopLaserService sends "stop" the same way.
     */
    private void startLaserService() {
        Intent intent = new Intent();
        intent.setClass(ACWebViewActivity.this, LaserPaintDialogService.class);
        intent.putExtra("what", "start");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("MouseEventHandler", "LaserPaintDialogService");
        getBaseContext().startService(intent);
    }

    private void stopLaserService() {
        Intent intent = new Intent();
        intent.setClass(ACWebViewActivity.this, LaserPaintDialogService.class);
        intent.putExtra("what", "stop");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("MouseEventHandler", "LaserPaintDialogService");
        getBaseContext().startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.translucent(this);
        StatusBarHelper.setStatusBarLightMode(this);
        // The layout comes from setContentLayoutId so a subclass can supply its own; it must
        // contain wv_ac_web, iv_back, pb_circle_progress and iv_scan.
        setContentView(setContentLayoutId());

        view = findViewById(R.id.wv_ac_web);
        ivBack = findViewById(R.id.iv_back);
        mCircleProgress = findViewById(R.id.pb_circle_progress);
        qr = findViewById(R.id.iv_scan);


        setWeb();
        view.loadUrl(mUrl);
        // The b parameter carries the code from BleCodeHelper; the a parameter is added only once
        // the device lookup below returns a non-empty address.
        bleUrl = "https://miitee.com?s=1201&f=tv&b=" + BleCodeHelper.getBleCode();
        // 蓝牙地址二维码中的一个参数：a 蓝牙地址
        ThreadUtils.runAsync(() -> {
            Map<String, String> request = new HashMap<>();
            request.put("getDeviceInfo", "getDeviceInfo");
            Map<String, String> info = MiteeTVGuardBinder.Companion.request(request);
            if (info != null && info.containsKey("bluetoothMAC")) {
                String bleAddress = info.get("bluetoothMAC");
                ThreadUtils2.runOnMain(() -> {
                    if (!TextUtils.isEmpty(bleAddress)) {
                        bleUrl += "&a=" + bleAddress;
                        Log.d("ACService", "bleUrl add ble address:" + bleUrl);
                        qr.setImageBitmap(QrCodeGenerator.Encoder.encode(bleUrl, UI.INSTANCE.dpToPx(144), UI.INSTANCE.dpToPx(144)));
                    }

                });
            }
        });

        // The QR code is drawn at once without the address (144 dp square) and may be replaced
        // when the background lookup finishes.
        Log.d("ACService", "bleUrl:" + bleUrl);
        qr.setImageBitmap(QrCodeGenerator.Encoder.encode(bleUrl, UI.INSTANCE.dpToPx(144), UI.INSTANCE.dpToPx(144)));

        ivBack.setOnClickListener(view1 -> {
            stopLaserService();
            finish();
        });

        // On finger-down this posts an ACEvent with key 3, stops the service and finishes;
        // returning true consumes every touch event on the back icon.
        ivBack.setOnTouchListener(((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ACEvent acEvent = new ACEvent();
                acEvent.key = 3;
                EventBus.getDefault().post(acEvent);
                stopLaserService();
                finish();
            }

            return true;
        }));

        // Started last, after the views and listeners are set up.
        startLaserService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so a later navigation callback compares against nothing rather than a stale
        // page.
        baseLoadUrl = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A stop command is sent here too, so one exit can send two stop commands.
        stopLaserService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (view == null) {
            view = findViewById(R.id.wv_ac_web);
            setWeb();
        }
        view.loadUrl(mUrl);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public int setContentLayoutId() {
        return R.layout.activity_ac_web_view;
    }
}
