/*
 * A dialog that takes a room link code, either by scanning a QR code through the camera preview or
 * by typing it, and then invites a device into the room. changeMode switches between the two
 * panes; the scan pane calls startScan, which opens the camera at once if the preview surface
 * exists, or else registers SurfaceCallBack so that surfaceCreated opens it. CommonHandler passes
 * decoded codes to handleScanResult, which reads the URL's query parameters and dispatches on the
 * "m" value. Link codes from either source go through startMitee, either to a listener or to
 * inviteDevice, which does a blocking account lookup and then sends an IM invite. onStart,
 * onResume, onPause, onStop and onDestroy start and stop the camera and the scan animation.
 */
package com.selsarix.miitee.dialog.fragment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.MyApplication;
import com.selsarix.miitee.R;
import com.selsarix.miitee.dialog.BaseDialogFragment;
import com.selsarix.miitee.scan.CameraOperation;
import com.selsarix.miitee.scan.CommonHandler;
import com.selsarix.miitee.share.IntentActivity;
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
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MiteeScanDialogFragment2 extends BaseDialogFragment {

    /**
     * Also used as the log tag by the static inviteDevice and dismissScan, so all scan logs share
     * one tag.
     */
    public static final String TAG = "MiteeScan";

    /**
     * changeMode only changes views for MODE_SCAN and MODE_INPUT; any other value only records
     * curMode.
     */
    public static final int MODE_SCAN = 1;
    public static final int MODE_INPUT = 2;
    /**
     * Request code passed to startActivityForResult when the gallery picker is opened.
     */
    public static final int REQUEST_CODE_PHOTO = 2;
    /**
     * Stays -1 until onViewCreated calls changeMode; startScan does nothing unless this equals
     * MODE_SCAN.
     */
    private int curMode = -1;
    private int initMode = MODE_SCAN;

    /**
     * Flipped by the flash button's click handler.
     */
    private boolean isFlashOpen = false;

    private View mRootView;
    private ImageView imgScan;
    private CameraOperation cameraOperation;
    private CommonHandler handler;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed. startScan uses it to choose between
     * opening the camera now and waiting for the callback, and stopScan removes the callback only
     * while it is false.
     */
    private boolean isShow;
    private SurfaceCallBack surfaceCallBack;
    private TextView scanTipsView;
    private View animLayout;
    private LinearLayout scanCaptureLayout;

    private TextView inputTipsView;
    /**
     * Camera permission as it was when the view was created; onResume restarts scanning when this
     * was false but the permission is held now.
     */
    private boolean initPermission = false;
    /**
     * When set, link codes go to this listener and not to inviteDevice, and both tip texts switch
     * to their long forms.
     */
    private CustomScanResultListener customScanResultListener;

    /**
     * roomID and roomCode come from the arguments and are placed in the invite that inviteDevice
     * sends.
     */
    private String roomID;
    private String groupId;

    private TextView scanTV;
    private TextView codeTV;
    private View scanIndicator;
    private View codeIndicator;
    private View scanLayout;
    private InputCodeView inputCodeView;
    private String roomCode;
    private Bundle savedInstanceState;
    /**
     * The running scan-line animation, kept so it can be cancelled before it is replaced and in
     * stopScanAnimation.
     */
    private AnimatorSet scanAnimatorSet;

    /**
     * Can be called before or after the view exists: the tip texts are updated here if the views
     * are already bound, and initView applies the same texts if the listener was set first.
     */
    public void setListener(CustomScanResultListener customScanResultListener) {
        this.customScanResultListener = customScanResultListener;
        if (inputTipsView != null) {
            inputTipsView.setText(R.string.mitee_input_tips_long);
        }
        if (scanTipsView != null) {
            scanTipsView.setText(R.string.mitee_scan_tips_long);
        }
    }

    public interface CustomScanResultListener {
        void onScanLinkCode(String linkCode);
    }

    /**
     * Packs the arguments under the same keys that onCreate reads back; mode is expected to be
     * MODE_SCAN or MODE_INPUT.
     */
    public static MiteeScanDialogFragment newInstance(int mode, String roomID, String roomCode, String groupId) {

        Bundle args = new Bundle();
        args.putInt("MODE", mode);
        args.putString("roomID", roomID);
        args.putString("roomCode", roomCode);
        args.putString("groupId", groupId);

        MiteeScanDialogFragment fragment = new MiteeScanDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate so that initMode and the room values are ready before onViewCreated
        // calls changeMode(initMode).
        Bundle bundle = getArguments();
        if (bundle != null) {
            initMode = bundle.getInt("MODE");
            roomCode = bundle.getString("roomCode");
            roomID = bundle.getString("roomID");
            groupId = bundle.getString("groupId");
        }
        // Must be set here, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NORMAL, R.style.ImmerseDialog);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "---onStop");
        // stopScan runs from onPause, onStop and onDestroy, so a normal teardown calls it three
        // times; the null check on handler keeps quit() from running more than once.
        stopScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "---onDestroy");
        stopScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "---onPause");
        stopScan();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "---onCreateView");
        // The title feature has to be requested before the dialog gets its content, so it is done
        // here and not after the view is built.
        Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(true);
        Log.d("yuzhan", "test app_name = " + getResources().getString(R.string.app_name));
        Log.d("yuzhan", "test scan_size_test = " + getResources().getDimension(R.dimen.scan_size_test));
        // Not attached to the container, because DialogFragment places the returned view in the
        // dialog itself.
        return inflater.inflate(R.layout.mitee_scan, container, false);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mRootView = view;
        Log.d(TAG, "---onViewCreated");
        initView();

        initPermission = PermissionsUtil.getInstance().hasPermission(getContext(), Manifest.permission.CAMERA);

        cameraOperation = new CameraOperation();
        surfaceCallBack = new SurfaceCallBack();
        surfaceView = view.findViewById(R.id.surfaceView);
        // The surface starts hidden; startScan makes it visible, and that is what lets the surface
        // be created and surfaceCreated fire.
        surfaceView.setVisibility(View.GONE);
        surfaceHolder = surfaceView.getHolder();
        isShow = false;

        // Runs last because it needs the views from initView and the camera fields set above; in
        // MODE_SCAN it reaches startScan, which returns early until the fragment is added and the
        // camera permission is held.
        changeMode(initMode);
    }

    /**
     * Sizes the surface to a 1080x1920 aspect and pushes it past the screen edge so that it covers
     * the whole screen. Example: on a 1080x2400 screen widthScale is 1.0 and heightScale is 1.25,
     * so the else branch gives width 1350 and leftMargin -135. On a 1440x1920 screen the first
     * branch gives height 2560 and topMargin -320.
     */
    private void adjustSurface(SurfaceView surface) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surface.getLayoutParams();
        Object object = getContext().getSystemService(Context.WINDOW_SERVICE);
        // Returns without changing the layout if no window service is available.
        if (object == null) return;
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        float screenWidth = point.x;
        float screenHeight = point.y;

        float widthScale = screenWidth / 1080;
        float heightScale = screenHeight / 1920;

        if (widthScale > heightScale) {
            int height = (int) (widthScale * 1920);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;
            int margin = (int) -((height - screenHeight) / 2f);
            // The margin is 0 when the screen already has the 9:16 aspect, and then no margin is
            // set.
            if (margin < 0) {
                layoutParams.topMargin = margin;
            }
        } else {
            int width = (int) (heightScale * 1080);
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            int margin = (int) -((width - screenWidth) / 2f);
            if (margin < 0) {
                layoutParams.leftMargin = margin;
            }
        }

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
        ImageView backView = mRootView.findViewById(R.id.mitee_iv_back);
        TextView albumView = mRootView.findViewById(R.id.mitee_tv_album);
        imgScan = mRootView.findViewById(R.id.mitee_scan_img);
        ImageView flashView = mRootView.findViewById(R.id.mitee_iv_flash);
        animLayout = mRootView.findViewById(R.id.mitee_anim_layout);
        scanCaptureLayout = mRootView.findViewById(R.id.scan_capture_guide);

        inputTipsView = mRootView.findViewById(R.id.input_tips);
        if (customScanResultListener != null) {
            inputTipsView.setText(R.string.mitee_input_tips_long);
            scanTipsView.setText(R.string.mitee_scan_tips_long);
        }
        backView.setOnClickListener(v -> dismiss());
        albumView.setOnClickListener(v -> startPhotoCode());
        flashView.setOnClickListener(v -> {
            isFlashOpen = !isFlashOpen;
        });
        // If the camera permission is missing, the switch to scan mode happens only in the grant
        // callback; a denial leaves the current mode as it is.
        mRootView.findViewById(R.id.mitee_scan_btn).setOnClickListener(v -> {
            if (!PermissionsUtil.getInstance().hasPermission(requireActivity(), Manifest.permission.CAMERA)) {

                PermissionsUtil.getInstance().requestPermission(requireActivity(), new PermissionListener() {

                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        Log.d(TAG, "Main2Activity READ_EXTERNAL_STORAGE permission granted");
                        changeMode(MODE_SCAN);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                        Log.d(TAG, "Main2Activity READ_EXTERNAL_STORAGE request permission denied!");
                    }
                }, Manifest.permission.CAMERA);
                return;
            }
            changeMode(MODE_SCAN);
        });
        mRootView.findViewById(R.id.mitee_code_btn).setOnClickListener(v -> changeMode(MODE_INPUT));

        scanTV = mRootView.findViewById(R.id.mitee_scan_tv);
        codeTV = mRootView.findViewById(R.id.mitee_code_tv);
        scanIndicator = mRootView.findViewById(R.id.mitee_scan_indicator);
        codeIndicator = mRootView.findViewById(R.id.mitee_code_indicator);
        scanLayout = mRootView.findViewById(R.id.mitee_scan_layout);
        inputCodeView = mRootView.findViewById(R.id.mitee_input_code_view);
        // startMitee can reach inviteDevice, whose account lookup returns its response directly,
        // so the work runs through MiteeIOThread; the check skips it if the fragment was hidden or
        // detached in the meantime.
        inputCodeView.setInputCallback(inputCode ->
                MiteeIOThread.execute(() -> {
                    if (!isHidden() && !isDetached()) startMitee(inputCode);
                }));
    }


    private void startPhotoCode() {
        // Opens the system image picker for external images under REQUEST_CODE_PHOTO.
        Intent intentDoc = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intentDoc.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intentDoc, REQUEST_CODE_PHOTO);
    }

    /**
     * 切换扫码模式
     */
    final void changeMode(int newMode) {
        // Stored before the branches because startScan reads curMode and does nothing unless it is
        // MODE_SCAN.
        curMode = newMode;
        if (curMode == MODE_SCAN) {
            scanCaptureLayout.setVisibility(View.GONE);
            scanTV.setTextColor(getResources().getColor(R.color.color_white));
            codeTV.setTextColor(getResources().getColor(R.color.color_white_60));

            scanIndicator.setVisibility(View.VISIBLE);
            codeIndicator.setVisibility(View.GONE);

            scanLayout.setVisibility(View.VISIBLE);
            inputCodeView.setVisibility(View.GONE);
            startScan();
        } else if (curMode == MODE_INPUT) {
            scanTV.setTextColor(getResources().getColor(R.color.color_white_60));
            codeTV.setTextColor(getResources().getColor(R.color.color_white));

            scanLayout.setVisibility(View.GONE);
            inputCodeView.setVisibility(View.VISIBLE);

            scanIndicator.setVisibility(View.GONE);
            codeIndicator.setVisibility(View.VISIBLE);

            scanCaptureLayout.setVisibility(View.VISIBLE);
            // Leaving scan mode releases the camera and the animation at once, not only on the
            // next lifecycle stop.
            stopScan();
        }
    }

    private void stopScan() {
        Log.d(TAG, "stopScan: ");
        if (handler != null) {
            // The handler is quit and cleared so that the next initCamera creates a new one, since
            // initCamera only builds a handler when the field is null.
            handler.quit();
            handler = null;
        }
        cameraOperation.close();
        // While the surface exists the callback stays registered, so surfaceDestroyed can still
        // reset isShow.
        if (!isShow) {
            surfaceHolder.removeCallback(surfaceCallBack);
        }
        stopScanAnimation();
    }

    private void stopScanAnimation() {
        // The animator set is cancelled even when the fragment is hidden or detached; only the
        // view updates are skipped then.
        MiteeUIThread.execute(() -> {
            if (scanAnimatorSet != null) {
                scanAnimatorSet.cancel();
                scanAnimatorSet = null;
            }
            if (isHidden() || isDetached()) {
                return;
            }
            imgScan.clearAnimation();
            imgScan.setVisibility(View.INVISIBLE);
        });
    }

    private void startScan() {
        boolean hasPermission = PermissionsUtil.getInstance().hasPermission(getContext(), Manifest.permission.CAMERA);
        Log.d(TAG, "startScan hasPermission : " + hasPermission);
        // Without the camera permission nothing is started; onResume or the grant callback on the
        // scan button call this again later.
        if (!hasPermission) {
            return;
        }
        if (curMode == MODE_SCAN) {
            // Before the fragment is added the surface cannot be shown, so the call is dropped;
            // onStart calls startScan again once the dialog is up.
            if (!isAdded()) {
                Log.d(TAG, "dialog not showed now, cannot startScan");
                return;
            }
            Log.d(TAG, "startScan mode scan, isShow=" + isShow);
            // If the surface already exists the camera opens now and any live handler is reused;
            // if not, the callback is registered and the surface made visible, and surfaceCreated
            // then calls initCamera.
            if (isShow) {
                surfaceView.setVisibility(View.VISIBLE);
                initCamera(false);
            } else {
                Log.d(TAG, "surfaceHolder addCallback, surfaceHolder=" + surfaceHolder + ", surfaceCallBack=" + surfaceCallBack);
                surfaceHolder.addCallback(surfaceCallBack);
                Log.d(TAG, "visiable surface.");
                surfaceView.setVisibility(View.VISIBLE);
            }
            // The animation starts on both paths, even while the camera is still waiting for its
            // surface.
            startScanAnimation();
        }
    }

    /**
     * With force set, an existing handler is discarded and replaced; each call in this class
     * passes false, so a live handler is kept.
     */
    private void initCamera(boolean force) {
        try {
            // If open throws, the IOException is logged and no handler is created, so no results
            // are delivered.
            cameraOperation.open(surfaceHolder);
            if (force) {
                handler = null;
            }
            if (handler == null) {
                handler = new CommonHandler(getActivity(), cameraOperation, new CommonHandler.CommonHandlerCallback() {
                    @Override
                    public void onResult(HmsScan[] obj) {
                        // Only the first decoded code is used when several are found at once.
                        if (obj != null && obj.length > 0) {
                            handleScanResult(obj[0].getOriginalValue());
                        }
                    }
                });
            }
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    private void startScanAnimation() {
        Log.d(TAG, "startScanAnimation: =====");
        // Posted so that animLayout has been measured before its height is read.
        imgScan.post(() -> {

            imgScan.setVisibility(View.VISIBLE);
            ObjectAnimator containerAnim = ObjectAnimator.ofFloat(imgScan, "alpha", 0F, 1f, 1f, 1f, 0f);
            containerAnim.setDuration(3000);

            containerAnim.setRepeatCount(ObjectAnimator.INFINITE);
            // The image moves through five evenly spaced keyframes over the full height of
            // animLayout in 3000 ms while its alpha goes 0, 1, 1, 1, 0. Example: for a height of
            // 800 the keyframes are 0, 200, 400, 600 and 800.
            float translationY = animLayout.getMeasuredHeight() / 4f;
            ObjectAnimator translationAnim = ObjectAnimator.ofFloat(imgScan, "translationY", 0f, translationY, translationY * 2, translationY * 3, translationY * 4);
            translationAnim.setDuration(3000);
            translationAnim.setRepeatCount(ObjectAnimator.INFINITE);

            // Cancels the previous set so that repeated startScan calls do not stack several
            // endless animations.
            if (scanAnimatorSet != null) {
                scanAnimatorSet.cancel();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(containerAnim, translationAnim);
            scanAnimatorSet = animatorSet;
            animatorSet.start();
        });
    }

    /**
     * The checks run in order: a "wifi_pro" mode just dismisses; no network shows a toast and
     * dismisses; then only data whose host passes isKnownQrHost is handled, and other data gets no
     * action.
     */
    private void handleScanResult(String data) {
        Log.d(TAG, "NewScanner handleScanResult: " + data);
        Map<String, String> map = getURLRequest(data);
        Log.d(TAG, "map: " + map);
        if ("wifi_pro".equals(map.get("m"))) {
            dismiss();
            return;
        }
        if (!NetworkUtil.isAvailable(requireContext())) {
            ToastUtils.getInstance().showGlobalShort("当前网络不可用");
            dismiss();
            return;
        }

        // 新版二维码统一处理
        if (isKnownQrHost(data)) {
            // The applet value is kept for startScanApplet, which the "sm" and "fx" modes try
            // first.
            if (!TextUtils.isEmpty(map.get("applet"))) {
                scanApplet = map.get("applet");
                Log.d(TAG, "scanApplet=" + scanApplet);
            }
            handleNewScanResult(data, map);
        }
    }

    /**
     * Matches the host without regard to case, either exactly or as a subdomain. The "." prefix
     * means that for a domain d.example, m.d.example matches but xd.example does not.
     */
    private static boolean isKnownQrHost(String data) {
        String host = Uri.parse(data).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        String[] domains = {Uri.parse(NEW_HOST).getHost(), "link-host.example",
                Uri.parse(SELF_QRCODE_BASE_URL).getHost(), "app-home.example"};
        for (String domain : domains) {
            // Constant URLs whose host cannot be parsed give null and are skipped.
            if (domain != null && (host.equals(domain) || host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }

    private String scanApplet = null;
    /**
     * One shared runnable, scheduled after 1500 ms to restart scanning after a failed scan.
     */
    private final Runnable resumeCameraRunnable = this::startScan;

    /**
     * Without an "m" parameter, http and https data is opened in a viewer and anything else shows
     * a failure toast and restarts scanning. With "m" the code dispatches on its value.
     */
    private void handleNewScanResult(String data, Map<String, String> map) {
        Log.d(TAG, "handleNewScanResult: " + map);
        String mode = map.get("m");
        if (TextUtils.isEmpty(mode)) {
            if (data.toLowerCase().startsWith("http://")
                    || data.toLowerCase().startsWith("https://")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(data);
                intent.setData(uri);
                startActivity(intent);
            } else {
                ToastUtils.getInstance().showGlobalShort("扫一扫失败");
                MiteeIOThread.execute(1500, resumeCameraRunnable);
            }

        } else {
            switch (mode) {
                case "sm":
                case "fx":
                    // startScanApplet returns false when no applet was captured or the launch
                    // threw; then the "bc" parameter is used as the link code.
                    if (startScanApplet()) {
                        dismiss();
                    } else {
                        handleIM(map);
                    }
                    break;
                case "auth":
                    dismiss();
                    break;
                case "fxwj":
                    handleFxwj(map);
                    break;
                case "jroom":
                    Intent intent = new Intent();
                    // Pinned to this app's own package, so only its activities can take the
                    // join_room action; roomCode and token are passed as extras.
                    intent.setPackage(requireContext().getPackageName());
                    intent.setAction("com.selsarix.mitee.join_room");
                    intent.putExtra("roomCode", map.get("roomCode"));
                    intent.putExtra("token", map.get("token"));

                    Log.d(TAG, "handle jroom, roomCode=" + map.get("roomCode"));
                    //handle jroom
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "pw":
                    //ble address
                    handleBle(map.get("mac"));
                    dismiss();
                    break;
                default:
                    // Unknown modes are treated like unreadable data: a toast, then scanning
                    // restarts after 1500 ms.
                    ToastUtils.getInstance().showGlobalShort("扫一扫失败");
                    MiteeIOThread.execute(1500, resumeCameraRunnable);
                    break;
            }
        }
    }

    private void handleIM(Map<String, String> map) {
        // Sent off the UI thread because startMitee may run inviteDevice's blocking lookup; it is
        // skipped if the fragment was detached or hidden by then.
        MiteeIOThread.execute(() -> {
            if (isDetached() || isHidden()) return;
            startMitee(map.get("bc"));
        });
    }

    /**
     * On the listener path the dialog dismisses itself; otherwise it passes itself to
     * inviteDevice, which dismisses it when the invite finishes or fails.
     */
    private void startMitee(String linkCode) {
        if (customScanResultListener != null) {
            customScanResultListener.onScanLinkCode(linkCode);
            dismiss();
        } else {
            inviteDevice(roomCode, roomID, linkCode, this);
        }
    }

    /**
     * Static so that other dialogs can use it too. It shows a loading state on the "MiteeDevice"
     * fragment if one exists, looks up the device's IM uid for the link code, and sends an
     * "inviteMeeting" message with room_id and room_code. Each outcome ends by dismissing the
     * given dialog, and the failure paths also clear the loading state.
     */
    public static void inviteDevice(String roomCode, String roomId, String linkCode, DialogFragment dialogFragment) {
        String accessToken = UserInfoHelper.getMiteeUserInfo().access_token;
        BaseDialogFragment targetFragment = null;
        // instanceof is false for null, so a missing "MiteeDevice" fragment leaves targetFragment
        // null.
        if (dialogFragment != null && dialogFragment.getParentFragmentManager().findFragmentByTag("MiteeDevice") instanceof BaseDialogFragment) {
            targetFragment = (BaseDialogFragment) dialogFragment.getParentFragmentManager().findFragmentByTag("MiteeDevice");
            if (targetFragment != null) {
                targetFragment.showLoading(R.string.loading_tip);
            }
        }
        Log.e(TAG, "target fragment = " + targetFragment);
        // targetFragment is assigned twice and so is not effectively final; this copy is what the
        // anonymous callback below is allowed to capture.
        BaseDialogFragment parent = targetFragment;
        // Blocking call that returns the response object directly, which is why callers run it
        // through MiteeIOThread.
        MiteeBaseResp<MiteeAccountIMUid> resp = HttpApi.get(HttpModule.ACCOUNT).getIMUIDSyn(accessToken, linkCode);

        // A null response, an unsuccessful one or one with null data all take the else branch.
        if (resp != null && resp.isSuccess() && resp.data != null) {
            Log.d(TAG, "handleIM, uid=" + resp.data.im_uid);

            // 发送入会邀请给设备
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("room_id", roomId);
            jsonObject.put("room_code", roomCode);
            IMiteeMsg msg = new IMiteeMsg(jsonObject.toJSONString()).key("inviteMeeting");
            Log.d(TAG, "invite dongle : " + msg);
            TencentImManagerImpl.newInstance().invite(resp.data.im_uid,
                    msg.toString(), true, null, 30,
                    new IIMService.IIMActionCallback<String>() {
                        @Override
                        public void onSuccess(String data, String s) {
                            Log.d(TAG, "inviteDevice onSuccess, msg=" + data + ", s=" + s);
                            dismissScan(dialogFragment);
                        }

                        @Override
                        public void onFailure(int code, String reason) {
                            Log.d(TAG, "inviteDevice onFailure, code=" + code + ", reason=" + reason);
                            ToastUtils.getInstance().showGlobalShort(MyApplication.getContext().getString(R.string.miitee_add_screen_failure_retry));
                            dismissScan(dialogFragment);
                            if (parent != null) parent.dismissLoading();
                        }
                    });
        } else {
            ToastUtils.getInstance().showGlobalShort(MyApplication.getContext().getString(R.string.miitee_get_device_id_failure));
            dismissScan(dialogFragment);
            if (targetFragment != null) targetFragment.dismissLoading();
        }
    }

    /**
     * The dismiss is posted through MiteeUIThread because inviteDevice runs on the IO thread when
     * called from this class and its callbacks may come from elsewhere; a null dialog is ignored.
     */
    private static void dismissScan(DialogFragment dialogFragment) {
        if (dialogFragment != null) {
            MiteeUIThread.execute(new Runnable() {
                @MainThread
                @Override
                public void run() {
                    Log.d(TAG, "call dismiss, isResumed=" + dialogFragment.isResumed() + ", isAdded=" + dialogFragment.isAdded());
                    dialogFragment.dismiss();
                }
            });
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // Showing the same instance again while it is added would try to add the fragment a second
        // time, so the call is ignored.
        if (isAdded()) {
            Log.d(TAG, "DialogFragment already added(showed.) " + this);
            return;
        }
        super.show(manager, tag);
    }

    /**
     * Only its host is used, as one of the domains accepted by isKnownQrHost.
     */
    public static final String SELF_QRCODE_BASE_URL = "https://www.app-home.example/?";
    private static final String NEW_HOST = "https://code-host.example";

    /**
     * Returns true whenever handleShareIntent does not throw, whatever its boolean result; that
     * result is only logged.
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
            return false;
        }
    }

    private void handleBle(String mac) {
    }

    private void handleFxwj(Map<String, String> map) {
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean hasPermission = PermissionsUtil.getInstance().hasPermission(requireActivity(), Manifest.permission.CAMERA);
        Log.d(TAG, "---onStart, hasPermission=" + hasPermission);
        // When the permission is missing, the grant callback only logs; scanning then starts from
        // the permission check in a later onResume.
        if (!hasPermission) {
            PermissionsUtil.getInstance().requestPermission(requireActivity(), new PermissionListener() {
                @Override
                public void permissionGranted(@NonNull String[] permissions) {
                    Log.d(TAG, "CAMERA permission granted");
                }

                @Override
                public void permissionDenied(@NonNull String[] permissions) {
                    Log.d(TAG, "CAMERA request permission denied!");
                    ToastUtils.getInstance().showGlobalLong(getString(R.string.miitee_scan_function_can_permission));
                }
            }, Manifest.permission.CAMERA);
            return;
        }
        startScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hasPermission = PermissionsUtil.getInstance().hasPermission(getContext(), Manifest.permission.CAMERA);
        Log.d(TAG, "---onResume.... hasPermission=" + hasPermission + ", firstTimeResume=" + firstTimeResume);
        // The first resume is skipped because onStart has just called startScan. Later resumes
        // restart scanning if permission is held now and either it was missing when the view was
        // created or no scan handler is running.
        if (!firstTimeResume && hasPermission) {
            if (!initPermission || handler == null) {
                startScan();
            }
        }
        firstTimeResume = false;
    }

    private Map<String, String> getURLRequest(String url) {
        Map<String, String> mapRequest = new HashMap<>();
        try {
            Uri uri = Uri.parse(url);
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
     * Cleared at the end of the first onResume, so only that first call is skipped.
     */
    boolean firstTimeResume = true;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * Connects the preview surface's lifecycle to the camera: opens it once the surface exists and
     * records when the surface is gone.
     */
    class SurfaceCallBack implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, ">> surfaceCreated...");
            // The isShow check stops a repeated surfaceCreated from opening the camera again.
            if (!isShow) {
                isShow = true;
                initCamera(false);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.d(TAG, ">> surfaceChanged..., width=" + width + ", height=" + height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Once false, the next startScan registers the callback again and waits for a new
            // surface before opening the camera.
            isShow = false;
            Log.d(TAG, ">> surfaceDestroyed...");
        }
    }
}
