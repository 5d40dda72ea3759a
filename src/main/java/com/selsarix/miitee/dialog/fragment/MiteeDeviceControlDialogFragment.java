/*
 * Presents a centered control dialog for one linked device: it shows the device's link code and
 * name, and each tap on one of four buttons becomes an IM invite addressed to targetUserID.
 * newInstance packs the room and device strings into the arguments Bundle, and onCreate reads them
 * back. onViewCreated then wires the views, so the text shown depends on that order. Mic and
 * volume taps fire and forget. The end-meeting tap waits for the result and reports it with a
 * toast; on success it tells the DeviceChangleCall holder and closes the dialog.
 */
package com.selsarix.miitee.dialog.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.R;
import com.selsarix.miitee.dialog.BaseDialogFragment;
import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter;
import com.selsarix.miitee.util.StatusBarHelper;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.imlib.IMiteeMsg;
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Objects;

public class MiteeDeviceControlDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = "MiteeDeviceControl";
    private volatile boolean connectSuccess = false;

    private View mRootView;

    private RecyclerView recyclerView;
    private MiteeDeviceAdapter adapter;
    private View deviceListLayout;

    private LinearLayout mMicLayout;
    private LinearLayout mVolumeAddLayout;
    private LinearLayout mVolumeReduceLayout;
    private LinearLayout mMeetingEndLayout;


    /**
     * Starts true, so the first tap flips it to false and sends "close". It is flipped on every
     * tap before the invite goes out, and no callback resets it, so it follows taps rather than a
     * reply from the device.
     */
    private boolean mIsScreenMicState = true;// 麦是否打开
    private String roomID;
    private String roomCode;
    private String groupId;
    private String linkCode;
    private String deviceName;
    private String targetUserID;

    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Held only in a field, not in the arguments Bundle, so a copy of this fragment rebuilt by the
     * framework through its no-argument constructor has it null; the end-meeting success path
     * checks for that.
     */
    private MiteeDeviceDialogFragment.DeviceChangleCall deviceChangleCall;

    /**
     * The strings go into the arguments under the same keys that onCreate reads, so they survive
     * recreation, while the callback is set directly on the instance. Any string may be null, and
     * the matching TextView then shows no text.
     */
    public static MiteeDeviceControlDialogFragment newInstance(String roomID, String roomCode,
                                                        String groupId, String linkCode,
                                                        String deviceName, String targetUserID,
                                                        MiteeDeviceDialogFragment.DeviceChangleCall deviceChangleCall) {
        Bundle args = new Bundle();

        args.putString("roomID", roomID);
        args.putString("roomCode", roomCode);
        args.putString("groupId", groupId);
        args.putString("linkCode", linkCode);
        args.putString("deviceName", deviceName);
        args.putString("targetUserID", targetUserID);
        MiteeDeviceControlDialogFragment fragment = new MiteeDeviceControlDialogFragment();
        fragment.setArguments(args);
        fragment.setDeviceChangleCall(deviceChangleCall);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // requireNonNull throws NullPointerException when there is no dialog or no window, rather
        // than skipping the centering.
        Objects.requireNonNull(Objects.requireNonNull(getDialog()).getWindow()).setGravity(Gravity.CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarLightMode(getActivity());
        StatusBarHelper.translucent(getActivity());
        Log.d(TAG, "---onCreate");
        // Without arguments all six fields stay null.
        final Bundle args = getArguments();
        if (args != null) {
            roomCode = args.getString("roomCode");
            roomID = args.getString("roomID");
            groupId = args.getString("groupId");
            linkCode = args.getString("linkCode");
            deviceName = args.getString("deviceName");
            targetUserID = args.getString("targetUserID");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "---onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "---onPause");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "---onCreateView");
        // A window feature must be requested before the dialog's content is set, which is why it
        // happens here. Taps outside the dialog cancel it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.mitee_control_device, container, false);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.mRootView = view;
        Log.d(TAG, "---onViewCreated");
        initView();
    }

    @Override
    public Context getContext() {
        // Logs every call, so any lifecycle or view code that asks for the context also shows up
        // in the log.
        Log.d(TAG, "---getContext");
        return super.getContext();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "---onAttach");
    }

    private void setDeviceChangleCall(MiteeDeviceDialogFragment.DeviceChangleCall deviceChangleCall) {
        this.deviceChangleCall = deviceChangleCall;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Runs from onViewCreated, after onCreate has filled linkCode and deviceName. This fragment is
     * the single listener for all four layouts, and onClick tells them apart by view id.
     */
    private void initView() {
        mMicLayout = mRootView.findViewById(R.id.mitee_mic_layout);
        mVolumeAddLayout = mRootView.findViewById(R.id.mitee_volume_add_layout);
        mVolumeReduceLayout = mRootView.findViewById(R.id.mitee_volume_reduce_layout);
        mMeetingEndLayout = mRootView.findViewById(R.id.mitee_meeting_end_layout);

        TextView mCodeText = mRootView.findViewById(R.id.mitee_control_screen_code);
        mCodeText.setText(linkCode);

        TextView mDeviceNameText = mRootView.findViewById(R.id.mitee_control_device_name);
        mDeviceNameText.setText(deviceName);

        mMicLayout.setOnClickListener(this);
        mVolumeAddLayout.setOnClickListener(this);
        mMeetingEndLayout.setOnClickListener(this);
        mVolumeReduceLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch sends one invite to targetUserID. The action travels in key/subKey and the
        // JSON body carries its parameter. For example, the mic branch sends key "control", subKey
        // "mic" with {"mic_state":"open"} when a tap turns mIsScreenMicState to true.
        if (v.getId() == R.id.mitee_mic_layout) {
            JSONObject invite = new JSONObject();
            mIsScreenMicState = !mIsScreenMicState;
            if (mIsScreenMicState) {
                invite.put("mic_state", "open");
            } else {
                invite.put("mic_state", "close");
            }
            IMiteeMsg msg = new IMiteeMsg(invite.toJSONString()).key("control").subKey("mic");
            Log.d(TAG, "invite dongle : $msg");
            // Both callbacks are empty, so the result of a mic invite is never shown and the
            // dialog stays open either way.
            TencentImManagerImpl.newInstance().invite(targetUserID, msg.toString(), true, null, 30, new IIMService.IIMActionCallback<String>() {
                @Override
                public void onSuccess(String msg, String s) {
                }

                @Override
                public void onFailure(int errorCode, String reason) {
                }
            });
        } else if (v.getId() == R.id.mitee_volume_add_layout) {// 调高音量
            JSONObject invite = new JSONObject();
            invite.put("do", "up");
            IMiteeMsg msg = new IMiteeMsg(invite.toJSONString()).key("control").subKey("volume");
            Log.d(TAG, "invite dongle : $msg");
            // Same fire-and-forget pattern as the mic branch; it differs from the volume-down
            // branch only in sending "up" under the "do" key.
            TencentImManagerImpl.newInstance().invite(targetUserID, msg.toString(), true, null, 30, new IIMService.IIMActionCallback<String>() {
                @Override
                public void onSuccess(String msg, String s) {
                }

                @Override
                public void onFailure(int errorCode, String reason) {
                }
            });
        } else if (v.getId() == R.id.mitee_volume_reduce_layout) {//调低音量
            JSONObject invite = new JSONObject();
            invite.put("do", "down");
            IMiteeMsg msg = new IMiteeMsg(invite.toJSONString()).key("control").subKey("volume");
            Log.d(TAG, "invite dongle : $msg");
            TencentImManagerImpl.newInstance().invite(targetUserID, msg.toString(), true, null, 30, new IIMService.IIMActionCallback<String>() {
                @Override
                public void onSuccess(String msg, String s) {
                }

                @Override
                public void onFailure(int errorCode, String reason) {

                }
            });
        } else if (v.getId() == R.id.mitee_meeting_end_layout) {
            JSONObject obj = new JSONObject();
            // The body is an empty JSON object, so the action is carried entirely by key
            // "inviteMeeting" and subKey "exit".
            IMiteeMsg msg = new IMiteeMsg(obj.toJSONString()).key("inviteMeeting").subKey("exit");
            // Resolved now, while the fragment is attached, because getString throws once it is
            // detached, and the callbacks may run later.
            final String endMeetingText = getString(R.string.end_meeting);
            final String endMeetingFailText = getString(R.string.end_meeting_fail);
            Log.d(TAG, "invite dongle : $msg");
            TencentImManagerImpl.newInstance().invite(targetUserID, msg.toString(), true, null, 30, new IIMService.IIMActionCallback<String>() {
                @Override
                public void onSuccess(String msg, String s) {
                    // The toast comes before the attachment check, so the user sees the outcome
                    // even if the dialog is already gone.
                    ToastUtils.getInstance().showGlobalShort(endMeetingText);
                    // A hidden or detached fragment returns here without notifying
                    // deviceChangleCall or dismissing.
                    if (isHidden() || isDetached()) {
                        return;
                    }
                    if (deviceChangleCall != null) {
                        // Lets the owner of the device list react to this device leaving.
                        deviceChangleCall.exit(targetUserID);
                    }
                    MiteeDeviceControlDialogFragment.this.dismiss();
                }

                @Override
                public void onFailure(int errorCode, String reason) {
                    // On failure the dialog stays open and the button keeps working, so the user
                    // can tap it again.
                    ToastUtils.getInstance().showGlobalShort(endMeetingFailText);
                }
            });
        }
    }
}
