/*
 * Shows a full-screen dialog that either scans a code with the camera through an HMS RemoteView or
 * takes a typed link code, then acts on the result. onViewCreated looks up the views and calls
 * changeMode, and scan mode goes through startScan, which builds the RemoteView once in initScan
 * and afterwards only resumes it. A scan result goes through onResultCallback, handleScanResult,
 * isKnownHost and handleNewScanResult, which branches on the "m" query parameter. Typed or
 * looked-up codes end in startMitee, which either hands the code to customScanResultListener or
 * runs the inviteDevice chain, and the fragment lifecycle callbacks are forwarded to the
 * RemoteView.
 */
package com.selsarix.miitee.dialog.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.MyApplication;
import com.selsarix.miitee.R;
import com.selsarix.miitee.dialog.BaseDialogFragment;
import com.selsarix.miitee.event.ShowLoadingEvent;
import com.selsarix.miitee.share.IntentActivity;
import com.selsarix.miitee.util.DimensUtils;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.miitee.util.network.NetworkUtil;
import com.selsarix.miitee.util.permission.PermissionListener;
import com.selsarix.miitee.util.permission.PermissionsUtil;
import com.selsarix.mitee.http.HttpApi;
import com.selsarix.mitee.http.HttpModule;
import com.selsarix.mitee.http.data.account.MiteeAccountIMUid;
import com.selsarix.mitee.http.data.base.MiteeBaseResp;
import com.selsarix.mitee.http.utils.MiteeIOThread;
import com.selsarix.mitee.http.utils.MiteeUIThread;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.imlib.IMiteeMsg;
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl;
import com.selsarix.mitee.user.UserInfoHelper;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MiteeScanDialogFragment extends BaseDialogFragment {

    public static final String TAG = "MiteeScan";
    /**
     * Only the host part of this URL and the next one is used, in isKnownHost, to decide whether a
     * scanned result gets handled at all.
     */
    public static final String NEW_HOST = "https://short-link.example";
    public static final String SELF_QRCODE_BASE_URL = "https://www.meeting-app.example/?";
    /**
     * Request code given to the image picker started in startPhotoCode.
     */
    public static final int REQUEST_CODE_PHOTO = 0X02;
    public static final int MODE_SCAN = 1;//扫描模式
    public static final int MODE_INPUT = 2;//自定义输入连接码模式
    private TextView scanTipsView;
    private InputCodeView inputCodeView;//自定义输入连接码模式
    private TextView inputTipsView;
    /**
     * Stays -1 until changeMode runs; startScan and onResultCallback act only while this equals
     * MODE_SCAN.
     */
    private int curMode = -1;//当前所处模式
    /**
     * Overwritten from the arguments in onCreate; if arguments exist without a MODE key,
     * Bundle.getInt gives 0, which changeMode matches to neither branch, so only curMode changes.
     */
    private int initMode = MODE_SCAN;//初始模式
    private ImageView imgScan;
    private AnimatorSet scanAnimatorSet;
    private TextView scanTV, codeTV;
    private View scanIndicator, codeIndicator, scanLayout;
    private boolean isFlashOpen = false;
    private LinearLayout scanCaptureLayout;
    private View animLayout;
    /**
     * roomCode and roomID are passed unchanged to inviteDevice when a code is invited into the
     * room.
     */
    private String roomCode;
    private String roomID;
    private String groupId;

    private RemoteView remoteView;//扫码视图
    /**
     * Set in onPause and cleared in onResume, so onResume forwards to the RemoteView only after a
     * matching pause.
     */
    private boolean remoteViewPaused = false;
    private Bundle savedInstanceState;
    private View mRootView;

    /**
     * When set, typed and scanned link codes go to this listener and the dialog closes, instead of
     * starting an invitation.
     */
    private CustomScanResultListener customScanResultListener;

    /**
     * Camera permission as it stood when the view was created; onResume compares against it to
     * notice a grant made later.
     */
    private boolean initPermission = false;

    public interface CustomScanResultListener{
        void onScanLinkCode(String linkCode);
    }

    /**
     * May be called before or after the view exists: existing tip views are switched to the long
     * texts here, and otherwise initView applies them.
     */
    public void setListener(CustomScanResultListener customScanResultListener) {
        this.customScanResultListener = customScanResultListener;
        if(inputTipsView!=null){
            inputTipsView.setText(R.string.mitee_input_tips_long);
        }
        if(scanTipsView!=null){
            scanTipsView.setText(R.string.mitee_scan_tips_long);
        }
    }

    /**
     * 扫码模式，Mode = 1, 输入连接码模式， mode = 2
     */
    public static MiteeScanDialogFragment newInstance(int mode, String roomId, String roomCode, String groupId) {
        // These keys must match the ones read back in onCreate.
        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        args.putString("roomID", roomId);
        args.putString("roomCode", roomCode);
        args.putString("groupId", groupId);
        MiteeScanDialogFragment fragment = new MiteeScanDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initMode = args.getInt("MODE");
            roomCode = args.getString("roomCode");
            roomID = args.getString("roomID");
            groupId = args.getString("groupId");
        }
        // The style has to be set in onCreate, before DialogFragment builds the dialog, for it to
        // take effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ImmerseDialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "---onStop");
        // The view is kept after stopping, so onStart and onResume can restart it. onDestroy
        // releases it.
        if (remoteView != null) {
            remoteView.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "---onDestroy");
        // Both references are nulled so any later call that checks them does nothing.
        if (scanAnimatorSet != null) {
            scanAnimatorSet.cancel();
            scanAnimatorSet = null;
        }
        if (remoteView != null) {
            remoteView.onDestroy();
            remoteView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "---onPause");
        if (remoteView != null) {
            remoteView.onPause();
            remoteViewPaused = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "---onCreateView");
        // Window features must be requested before the dialog's content view is set, which
        // DialogFragment does after this view is returned.
        Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
        Log.d("devtest", "test app_name = " + getResources().getString(R.string.app_name));
        Log.d("devtest", "test scan_size_test = " + getResources().getDimension(R.dimen.scan_size_test));
        return inflater.inflate(R.layout.mitee_scan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRootView = view;
        Log.d(TAG, "---onViewCreated");
        // initView must run before changeMode, which uses the views it looks up; initPermission is
        // recorded first so a later onResume can tell a newly granted permission apart.
        initView();
        initPermission = PermissionsUtil.getInstance().hasPermission(getContext(), Manifest.permission.CAMERA);
        changeMode(initMode);
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "---onAttach");
    }

    private void initView() {
        scanTipsView = mRootView.findViewById(R.id.scan_tips);
        ImageView backImg = mRootView.findViewById(R.id.mitee_iv_back);
        TextView albumTv = mRootView.findViewById(R.id.mitee_tv_album);
        imgScan = mRootView.findViewById(R.id.mitee_scan_img);
        ImageView flashImg = mRootView.findViewById(R.id.mitee_iv_flash);
        animLayout = mRootView.findViewById(R.id.mitee_anim_layout);

        scanCaptureLayout = mRootView.findViewById(R.id.scan_capture_guide);

        inputTipsView = mRootView.findViewById(R.id.input_tips);
        if(customScanResultListener!=null){
            inputTipsView.setText(R.string.mitee_input_tips_long);
            scanTipsView.setText(R.string.mitee_scan_tips_long);
        }

        backImg.setOnClickListener(v -> dismiss());
        albumTv.setOnClickListener(v -> startPhotoCode());
        flashImg.setOnClickListener(v -> isFlashOpen = !isFlashOpen);
        // Without camera permission a request is made, and the mode switches only on grant; on
        // denial the current mode stays.
        mRootView.findViewById(R.id.mitee_scan_btn).setOnClickListener(v -> {
            if (!PermissionsUtil.getInstance().hasPermission(requireActivity(), Manifest.permission.CAMERA)) {
                PermissionsUtil.getInstance().requestPermission(requireActivity(), new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        Log.d(TAG, "Main2Activity READ_EXTERNAL_STORAGE permission granted");
                        changeMode(MODE_SCAN);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        Log.d(TAG, "Main2Activity READ_EXTERNAL_STORAGE request permission denied!");
                    }
                }, Manifest.permission.CAMERA);
            } else {
                changeMode(MODE_SCAN);
            }
        });
        mRootView.findViewById(R.id.mitee_code_btn).setOnClickListener(v -> changeMode(MODE_INPUT));
        scanTV = mRootView.findViewById(R.id.mitee_scan_tv);
        codeTV = mRootView.findViewById(R.id.mitee_code_tv);
        scanIndicator = mRootView.findViewById(R.id.mitee_scan_indicator);
        codeIndicator = mRootView.findViewById(R.id.mitee_code_indicator);
        scanLayout = mRootView.findViewById(R.id.mitee_scan_layout);
        inputCodeView = mRootView.findViewById(R.id.mitee_input_code_view);
        // startMitee can reach inviteDevice, which may make a network request, so it runs on
        // MiteeIOThread; it is skipped once the fragment is hidden or detached.
        inputCodeView.setInputCallback(data -> MiteeIOThread.execute(() -> {
            if (isHidden()) {
                return;
            }
            if (isDetached()) {
                return;
            }
            startMitee(data);
        }));
    }

    private void startPhotoCode() {
        // Opens the system image picker; its result comes back tagged with REQUEST_CODE_PHOTO.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }

    /**
     * curMode is set first because startScan reads it; scan mode starts or resumes the camera,
     * while input mode only pauses continuous scanning and keeps the RemoteView alive.
     */
    final void changeMode(int mode) {
        curMode = mode;
        if (mode == MODE_SCAN) {
            scanCaptureLayout.setVisibility(View.GONE);
            scanTV.setTextColor(getResources().getColor(R.color.color_white));
            codeTV.setTextColor(getResources().getColor(R.color.color_white_60));
            scanIndicator.setVisibility(View.VISIBLE);
            codeIndicator.setVisibility(View.GONE);
            scanLayout.setVisibility(View.VISIBLE);
            inputCodeView.setVisibility(View.GONE);

            startScan();
        } else if (mode == MODE_INPUT) {
            scanTV.setTextColor(getResources().getColor(R.color.color_white_60));
            codeTV.setTextColor(getResources().getColor(R.color.color_white));
            scanLayout.setVisibility(View.GONE);
            inputCodeView.setVisibility(View.VISIBLE);
            scanIndicator.setVisibility(View.GONE);
            codeIndicator.setVisibility(View.VISIBLE);
            scanCaptureLayout.setVisibility(View.VISIBLE);

            stopScan();
        }
    }

    /**
     * Does nothing, the animation included, when the RemoteView has not been created yet.
     */
    private void stopScan() {
        Log.d(TAG, "stopScan: ");
        if (remoteView != null) {
            remoteView.pauseContinuouslyScan();
            stopScanAnimation();
        }
    }

    private void stopScanAnimation() {
        // Posted through MiteeUIThread because the views may only be touched on the UI thread, and
        // skipped when the fragment is hidden or detached.
        MiteeUIThread.execute(() -> {
            if (isHidden()) {
                return;
            }
            if (isDetached()) {
                return;
            }
            imgScan.clearAnimation();
            if (scanAnimatorSet != null) {
                scanAnimatorSet.cancel();
                scanAnimatorSet = null;
            }
            imgScan.setVisibility(View.INVISIBLE);
        });
    }

    private void startScan() {
        // Returns silently without permission; scanning then starts later from the grant callback
        // in onStart or from onResume.
        boolean hasPermission = PermissionsUtil.getInstance().hasPermission(getContext(), Manifest.permission.CAMERA);
        Log.d(TAG, "startScan hasPermission : " + hasPermission);
        if (!hasPermission)
            return;

        // Guards the delayed resumeCameraRunnable: if the user switched to input mode meanwhile,
        // scanning stays paused.
        if (curMode == MODE_SCAN) {
            if (remoteView != null) {
                // 恢复扫码
                remoteView.resumeContinuouslyScan();
                // 开始动画
                startScanAnimation();
            } else {
                // 初始化扫码
                initScan();
            }
        }
    }

    private void initScan() {
        // The box is the whole device screen, for example Rect(0, 0, 1080, 2340) on a 1080 by 2340
        // device, so a code anywhere in the preview can be read.
        Rect scanFrame = new Rect();
        scanFrame.left = 0;
        scanFrame.right = DimensUtils.getDeviceWidth(getContext());
        scanFrame.top = 0;
        scanFrame.bottom = DimensUtils.getDeviceHeight(getContext());
        // ALL_SCAN_TYPE accepts every barcode format the scan kit supports.
        remoteView = new RemoteView.Builder().setContext(getActivity()).setBoundingBox(scanFrame).setFormat(HmsScan.ALL_SCAN_TYPE).build();
        // 加载remoteView，入参为用户实例化的RemoteView的对象
        remoteView.onCreate(savedInstanceState);
        // The callback is attached before the view is added and started, so no early result is
        // missed.
        remoteView.setOnResultCallback(onResultCallback);
        // 为FrameLayout组件动态添加实例化的RemoteView的对象
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout framLayout = mRootView.findViewById(R.id.mitee_rim);
        framLayout.addView(remoteView, params);
        //需要在相关生命周期中调用RemoteView的对应方法，避免内存泄露
        remoteView.onStart();
        // The fragment forwards onResume only to a view that it has paused, so onResume is
        // called here when the view is created.
        remoteView.onResume();
    }

    private void startScanAnimation() {
        Log.d(TAG, "startScanAnimation: =====");
        // Posted to imgScan so it runs after layout, when animLayout has a measured height; the
        // line moves in four equal steps, e.g. height 800 gives unitHeight 200 and stops 0, 200,
        // 400, 600, 800 over 3000 ms, repeating forever.
        imgScan.post(() -> {
            imgScan.setVisibility(View.VISIBLE);

            AnimatorSet animatorSet = new AnimatorSet();
            // Five evenly spaced alpha keyframes over 3000 ms: fade in for 750 ms, fully visible
            // for 1500 ms, fade out for 750 ms, matching the move duration so both loops stay in
            // step.
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(imgScan, "alpha", 0, 1, 1, 1, 0);
            alphaAnimator.setDuration(3000);
            alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            float height = animLayout.getMeasuredHeight();
            float unitHeight = height / 4;
            ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(imgScan, "translationY", 0, unitHeight, unitHeight * 2, unitHeight * 3, unitHeight * 4);
            moveAnimator.setDuration(3000);
            moveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            animatorSet.playTogether(alphaAnimator, moveAnimator);
            // Any running set is cancelled before replacement so two infinite loops never drive
            // the same view.
            if (scanAnimatorSet != null) {
                scanAnimatorSet.cancel();
            }
            scanAnimatorSet = animatorSet;
            animatorSet.start();
        });
    }

    /**
     * 扫描结果回调
     */
    private final OnResultCallback onResultCallback = result -> {
        // Only the first result is used, and empty values or results arriving outside scan mode
        // are ignored.
        if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
            String resultStr = result[0].getOriginalValue();
            Log.d(TAG, "onResult: " + resultStr);
            Log.d(TAG, "onResult: curMode = " + curMode);
            if (curMode == MODE_SCAN) {
                if(isDetached()){
                    return;
                }
                // stopScan is handed to the UI thread while handleScanResult continues here;
                // scanning stays paused until a branch schedules resumeCameraRunnable or the
                // dialog closes.
                requireActivity().runOnUiThread(this::stopScan);
                handleScanResult(resultStr);
            }
        }
    };

    private void handleScanResult(String resultStr) {
        Log.d(TAG, "handleScanResult: " + resultStr);

        // The map holds the result's query parameters and is empty when it has none or cannot be
        // parsed.
        Map<String, String> map = getURLRequest(resultStr);
        Log.d(TAG, "map: " + map);

        // 如果是wifi连接码
        if ("wifi_pro".equals(map.get("m"))) {
            dismiss();
            return;
        }

        // Without a network, every branch below would fail, so the dialog closes after a toast.
        if (!NetworkUtil.isAvailable(requireContext())) {
            ToastUtils.getInstance().showGlobalShort(getString(R.string.network_unvaliable));
            dismiss();
            return;
        }
        // Results whose host is not listed here are dropped without any message, and scanning
        // resumes.
        if (isKnownHost(resultStr)) {
            // The applet value is kept in scanApplet, where startScanApplet reads it in the "sm"
            // and "fx" branches.
            if (!TextUtils.isEmpty(map.get("applet"))) {
                scanApplet = map.get("applet");
                Log.d(TAG, "scanApplet=" + scanApplet);
            }
            handleNewScanResult(resultStr, map);
        } else {
            // The 1500 ms delay keeps the same code from being read again immediately.
            MiteeIOThread.execute(1500, resumeCameraRunnable);
        }
    }

    /**
     * Compares the lowercased host exactly with the two constants' hosts, and by domain for the
     * two listed domains; plain text such as "12345" has no host and returns false, as does a
     * string Uri.parse throws on.
     */
    private boolean isKnownHost(String resultStr) {
        String host;
        try {
            host = Uri.parse(resultStr).getHost();
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(Uri.parse(NEW_HOST).getHost())
                || host.equals(Uri.parse(SELF_QRCODE_BASE_URL).getHost())
                || matchesDomain(host, "app-link.example")
                || matchesDomain(host, "meeting-app.example");
    }

    /**
     * The leading dot limits matches to the domain itself or its subdomains: "a.app-link.example"
     * matches, but "xapp-link.example" does not.
     */
    private static boolean matchesDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Opaque URIs make getQueryParameterNames throw; the exception is caught and whatever was
     * collected so far, usually nothing, is returned. When a key repeats, getQueryParameter yields
     * its first value, so only that one is stored.
     */
    private Map<String, String> getURLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<>();
        try {
            Uri uri = Uri.parse(URL);
            Set<String> set = uri.getQueryParameterNames();
            for (String key : set) {
                mapRequest.put(key, Objects.requireNonNull(uri.getQueryParameter(key)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapRequest;
    }

    /**
     * Branches on "m" when present; without it, a known-host http or https link is opened with
     * ACTION_VIEW, and anything else shows a toast and resumes scanning after 1500 ms.
     */
    private void handleNewScanResult(String resultStr, Map<String, String> map) {
        Log.d(TAG, "handleNewScanResult: " + map);
        String m = map.get("m");
        String token;
        if (!TextUtils.isEmpty(m)) {
            switch (m) {
                case "sm":
                case "fx":
                    // When the applet launch succeeds the dialog closes; otherwise the "bc" value
                    // is used as the link code through handleIM.
                    if (startScanApplet()) {
                        dismiss();
                    } else {
                        handleIM(map);
                    }
                    break;
                case "auth":
                    dismiss();
                    break;
                case "pw":
                    handleBle(map.get("mac"));
                    dismiss();
                    break;
                case "fxwj":
                    handleFxwj(map);
                    break;
                case "jroom":
                    // The intent is limited to this app's package; the dialog stays open
                    // afterwards and a failure to start is only logged.
                    Intent intent = new Intent();
                    intent.setPackage(requireContext().getPackageName());
                    intent.setAction("com.selsarix.mitee.join_room");
                    token = map.get("token");
                    intent.putExtra("roomCode", map.get("roomCode"));
                    intent.putExtra("token", token);
                    Log.d(TAG, "handle jroom, roomCode=" + map.get("roomCode") + "token=" + token);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    ToastUtils.getInstance().showGlobalShort(getString(R.string.scan_fail));
                    MiteeIOThread.execute(1500, resumeCameraRunnable);
                    break;
            }
        } else if (resultStr.toLowerCase().startsWith("http://") || resultStr.toLowerCase().startsWith("https://")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(resultStr);
            intent.setData(content_url);
            startActivity(intent);
        } else { // 恢复拍摄画面
            ToastUtils.getInstance().showGlobalShort(getString(R.string.scan_fail));
            MiteeIOThread.execute(1500, resumeCameraRunnable);
        }
    }

    /**
     * One shared instance; startScan resumes only while in scan mode with permission.
     */
    private final Runnable resumeCameraRunnable = () -> startScan();

    private void handleBle(String mac) {
    }

    private void handleFxwj(Map<String, String> objetMap) {
        dismiss();
    }

    private String scanApplet;

    /**
     * Returns false when no applet was scanned or the launch throws; otherwise true, with
     * handleShareIntent's own boolean only logged.
     */
    private boolean startScanApplet() {
        if (TextUtils.isEmpty(scanApplet)) {
            return false;
        }
        try {
            boolean ret = IntentActivity.handleShareIntent(requireActivity(), Uri.parse(scanApplet));
            Log.d(TAG, "startScanApplet, ret=" + ret);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void handleIM(Map<String, String> map) {
        // Runs on MiteeIOThread because startMitee may make a network request; the "bc" parameter
        // may be absent, giving null.
        MiteeIOThread.execute(() -> {
            if(isDetached()){
                return;
            }
            if(isHidden()){
                return;
            }
            startMitee(map.get("bc"));
        });
    }

    /**
     * With a listener the code is handed over and the dialog closes; otherwise an invitation
     * starts with an empty imUid, so the code is first exchanged for an IM uid.
     */
    private void startMitee(String data) {
        if(customScanResultListener!=null){
            customScanResultListener.onScanLinkCode(data);
            dismiss();
            return;
        }
        inviteDevice(roomCode, roomID, data, "", MiteeScanDialogFragment.this);
    }

    /**
     * The loading state is shown on the UI thread, both on a "MiteeDevice" fragment in the same
     * manager and through ShowLoadingEvent(true). The callers shown run this on MiteeIOThread, so
     * the account request below runs off the UI thread. On a failed lookup loading is hidden, a
     * toast names the error group with its code, and this dialog stays open.
     */
    public static void inviteDevice(String roomCode, String roomID, String qrCode, String imUid, DialogFragment fragment) {
        MiteeUIThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseDialogFragment targetFragment = null;
                    if (fragment != null) {
                        if (fragment.getParentFragmentManager().findFragmentByTag("MiteeDevice") instanceof BaseDialogFragment) {
                            targetFragment = (BaseDialogFragment) fragment.getParentFragmentManager().findFragmentByTag("MiteeDevice");
                            if (targetFragment != null) {
                                targetFragment.showLoading(MyApplication.getContext().getResources().getString(R.string.inviting));
                            }
                        }
                    }
                    Log.e(TAG, "target fragment = " + targetFragment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new ShowLoadingEvent(true));
            }
        });
        // A known imUid skips the lookup and goes straight to the IM invitation.
        if (!TextUtils.isEmpty(imUid)) {
            inviteDevice(roomCode, roomID, fragment, imUid);
        } else { // 根据联系码换取设备IMID
            String token = UserInfoHelper.getMiteeUserInfo().access_token;
            MiteeBaseResp<MiteeAccountIMUid> resp = HttpApi.get(HttpModule.ACCOUNT).getIMUIDSyn(token, qrCode);
            // Success needs a response, a success status and data together; anything less goes to
            // the failure branch.
            if (resp != null && resp.isSuccess() && resp.data != null) {
                Log.d(TAG, "handleIM, uid=" + resp.data.im_uid);
                inviteDevice(roomCode, roomID, fragment, resp.data.im_uid);
            } else { // 请求失败
                dismissLoading(fragment);
                if (resp != null) {
                    // Connection, socket, timeout and unknown-host codes all share the network
                    // message.
                    if (resp.code == MiteeBaseResp.Miitee_NetworkNotConnected || resp.code == MiteeBaseResp.Miitee_ConnectException || resp.code == MiteeBaseResp.Miitee_SocketException || resp.code == MiteeBaseResp.Miitee_SocketTimeoutException || resp.code == MiteeBaseResp.Miitee_UnknownHostException) {
                        ToastUtils.getInstance().showGlobalLong(MiteeBaseResp.Miitee_NetworkNotConnected_String + "," + resp.code);
                    } else if (resp.code == MiteeBaseResp.Miitee_ParseException) {
                        ToastUtils.getInstance().showGlobalLong(MiteeBaseResp.Miitee_ParseException_String + "," + resp.code);
                    } else if (resp.code == MiteeBaseResp.Miitee_SSLHandshakeException) {
                        ToastUtils.getInstance().showGlobalLong(MiteeBaseResp.Miitee_SSLHandshakeException_String + "," + resp.code);
                    } else if(resp.code == MiteeBaseResp.Miitee_RuntimeException || resp.code == MiteeBaseResp.Miitee_UNKNOW){
                        ToastUtils.getInstance().showGlobalLong(MiteeBaseResp.Miitee_UNKNOW_String + "," + resp.code);
                    } else {
                        ToastUtils.getInstance().showGlobalShort(MyApplication.getContext().getString(R.string.miitee_invite_failure) + resp.code);
                    }
                } else {
                    ToastUtils.getInstance().showGlobalShort(MyApplication.getContext().getString(R.string.miitee_invite_failure_letter));
                }
            }
        }
    }

    /**
     * Packs room_id and room_code into a JSON object, wraps it in an IMiteeMsg keyed
     * "inviteMeeting" and sends it as an IM invite to imUid. The scan dialog is dismissed on both
     * success and failure, and failure also hides loading and shows the error code.
     */
    private static void inviteDevice(String roomCode, String roomID, DialogFragment fragment, String imUid) {
        JSONObject dataObject = new JSONObject();
        dataObject.put("room_id", roomID);
        dataObject.put("room_code", roomCode);
        IMiteeMsg msg = new IMiteeMsg(dataObject.toJSONString()).key("inviteMeeting");
        Log.d(TAG, "invite dongle : " + msg);
        TencentImManagerImpl.newInstance().invite(imUid, msg.toString(), true, null, 30, new IIMService.IIMActionCallback<String>() {
            @Override
            public void onSuccess(String s, String s2) {
                Log.d(TAG, "inviteDevice onSuccess, msg=" + s + ", s=" + s2);
                dismissScan(fragment);
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d(TAG, "inviteDevice onFailure, code=" + i + ", reason=" + s);
                dismissLoading(fragment);
                ToastUtils.getInstance().showGlobalShort(MyApplication.getContext().getString(R.string.miitee_invite_failure) + i);
                dismissScan(fragment);
            }
        });
    }

    /**
     * Runs on the UI thread; exceptions while finding the "MiteeDevice" fragment, such as a
     * fragment no longer tied to a manager, are caught so ShowLoadingEvent(false) is still posted.
     */
    private static void dismissLoading(DialogFragment fragment) {
        MiteeUIThread.execute(() -> {
            try {
                BaseDialogFragment targetFragment = null;
                if (fragment != null) {
                    if (fragment.getParentFragmentManager().findFragmentByTag("MiteeDevice") instanceof BaseDialogFragment) {
                        targetFragment = (BaseDialogFragment) fragment.getParentFragmentManager().findFragmentByTag("MiteeDevice");
                        if (targetFragment != null) {
                            targetFragment.dismissLoading();
                        }
                    }
                }
                Log.e(TAG, "target fragment = " + targetFragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventBus.getDefault().post(new ShowLoadingEvent(false));
        });
    }

    /**
     * dismiss is posted to the UI thread, but the loading event is posted at once from the calling
     * thread, even when fragment is null.
     */
    private static void dismissScan(DialogFragment fragment) {
        if (fragment != null) {
            MiteeUIThread.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "call dismiss, isResumed=" + fragment.isResumed() + ", isAdded=" + fragment.isAdded());
                    fragment.dismiss();
                }
            });
        }
        EventBus.getDefault().post(new ShowLoadingEvent(false));
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Showing an already added instance again would throw, so a toast is shown instead.
        if (isAdded()) {
            Log.d(TAG, "DialogFragment already added(showed.) " + this);
            ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_opening_please_await));
        } else {
            super.show(manager, tag);
        }
    }

    /**
     * The first onResume is skipped because onViewCreated has already started scanning when
     * permission was present.
     */
    boolean firstTimeResume = true;

    @Override
    public void onStart() {
        Log.d(TAG, "---onStart");
        super.onStart();
        // After onStop the existing RemoteView is restarted here.
        if (remoteView != null) {
            remoteView.onStart();
        }

        // Runs on every onStart without permission, so after a denial the request is repeated when
        // the dialog starts again; a grant starts scanning.
        if (!PermissionsUtil.getInstance().hasPermission(requireActivity(), Manifest.permission.CAMERA)) {
            PermissionsUtil.getInstance().requestPermission(requireActivity(), new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permission) {
                    Log.d(TAG, "READ_EXTERNAL_STORAGE permission granted");
                    startScan();
                }

                @Override
                public void permissionDenied(@NonNull String[] permission) {
                    Log.d(TAG, "READ_EXTERNAL_STORAGE request permission denied!");
                }
            }, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The RemoteView is resumed only after onPause; initScan resumes a newly built one itself.
        if (remoteView != null && remoteViewPaused) {
            remoteView.onResume();
        }
        remoteViewPaused = false;
        boolean hasPermission = PermissionsUtil.getInstance().hasPermission(getContext(), Manifest.permission.CAMERA);
        Log.d(TAG, "---onResume.... hasPermission=" + hasPermission + ", firstTimeResume=" + firstTimeResume);
        // 权限在启动后才授予时重新开始扫码
        if (!firstTimeResume && hasPermission && !initPermission) {
            startScan();
        }

        firstTimeResume = false;
    }
}
