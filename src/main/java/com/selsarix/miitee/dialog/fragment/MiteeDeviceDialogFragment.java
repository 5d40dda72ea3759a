/*
 * Lists the TV members of a room in a full-screen dialog whose title carries their count, and
 * turns taps on a row's buttons into IM invites for that member. The members come from an
 * IMemberListHelper. As a MemberListObserver, the dialog reloads the list whenever
 * onMemberListLoaded fires. The first load happens in initDeviceListView, which needs
 * setMemberListHelper to have been called already, or the list stays empty. A row's end button
 * asks for confirmation and then sends an exit invite, removing the row on success. The chat
 * button sends a chatUI invite, and the add-device area opens a scan dialog for the same room.
 */
package com.selsarix.miitee.dialog.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.selsarix.miitee.R;
import com.selsarix.miitee.dialog.BaseTitleDialogFragment;
import com.selsarix.miitee.dialog.SDialog;
import com.selsarix.miitee.dialog.fragment.adapter.MiteeDeviceAdapter;
import com.selsarix.miitee.doc.adapter.CommonVerticalItemDecoration;
import com.selsarix.miitee.util.DimensUtils;
import com.selsarix.miitee.util.StatusBarHelper;
import com.selsarix.miitee.util.ToastUtils;
import com.selsarix.mitee.http.data.room.MiteeRoomMember;
import com.selsarix.mitee.imlib.IIMService;
import com.selsarix.mitee.imlib.IMiteeMsg;
import com.selsarix.mitee.imlib.impl.TencentImManagerImpl;
import com.selsarix.mitee.member.IMemberListHelper;
import com.selsarix.mitee.member.MemberListObserver;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class MiteeDeviceDialogFragment extends BaseTitleDialogFragment implements MemberListObserver {

    public static final String TAG = "MiteeDevice";
    private View mRootView;
    @Nullable
    private MiteeScanDialogFragment mMiteeScanDialogFragment;
    private RecyclerView mDeviceRecyclerView;
    /**
     * Cleared and refilled from the helper on every load, then handed to the adapter through
     * setList.
     */
    private final List<MiteeRoomMember> deviceList = new LinkedList<>();
    private MiteeDeviceAdapter adapter;
    private String roomID;
    private String roomCode;
    private String groupId;
    private boolean isOpen = false;

    private IMemberListHelper helper;
    private TextView emptyTipsView;

    @Override
    public void setMemberListHelper(IMemberListHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onMemberListLoaded() {
        Log.d(TAG, "DeviceDialog onMemberListLoaded");
        getUserInfos();
    }

    public static MiteeDeviceDialogFragment newInstance(String roomID, String roomCode,
                                                        String groupId) {
        Bundle args = new Bundle();

        args.putString("roomID", roomID);
        args.putString("roomCode", roomCode);
        args.putString("groupId", groupId);

        MiteeDeviceDialogFragment fragment = new MiteeDeviceDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the helper's current TV members into deviceList, then refreshes the adapter, title
     * and empty hint from it. Clearing first means a repeated load replaces the rows instead of
     * adding duplicates. It uses adapter and emptyTipsView, which the view setup assigns before
     * the first call. With no helper it returns before dismissLoading.
     */
    private void getUserInfos() {

        if (helper == null) {
            Log.e(TAG, "member list helper is null...");
            return;
        }

        Log.d(TAG, "DeviceDialog getMemberList infos");
        deviceList.clear();

        List<MiteeRoomMember> tvMemberList = helper.getTvMemberListList();
        deviceList.addAll(tvMemberList);

        adapter.setList(deviceList);
        dismissLoading();

        // The member count fills the format string; three TV members give String.format(template,
        // 3).
        setTitle(String.format(getResources().getString(R.string.mitee_device_name), deviceList.size()));

        // The hint shows only for zero members, and a reload that finds any members hides it
        // again.
        if (deviceList.isEmpty()) {
            emptyTipsView.setVisibility(View.VISIBLE);
        } else {
            emptyTipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarLightMode(getActivity());
        StatusBarHelper.translucent(getActivity());
        Log.d(TAG, "---onCreate");
        // Without arguments the room fields stay null and are passed on as null to the scan
        // dialog.
        final Bundle args = getArguments();
        if (args != null) {
            roomCode = args.getString("roomCode");
            roomID = args.getString("roomID");
            groupId = args.getString("groupId");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.mitee_device;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onStart() {
        super.onStart();
        //可自定义大小
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.mRootView = view;
        Log.d(TAG, "---onViewCreated");
        initView();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "---onAttach");
    }


    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    private void initView() {
        View mDeviceLayout = mRootView.findViewById(R.id.mitee_device_list_layout);
        // The list area's height is DimensUtils.getDeviceHeight less DimensUtils.dp2Px of 44. If
        // those return 2000 and 132, the height becomes 1868.
        int deviceH = DimensUtils.getDeviceHeight(getContext()) - DimensUtils.dp2Px(getContext(), 44);
        ViewGroup.LayoutParams layoutParams = mDeviceLayout.getLayoutParams();
        layoutParams.height = deviceH;
        mDeviceLayout.setLayoutParams(layoutParams);
        ImageButton scanLayoutBack = mRootView.findViewById(R.id.mitee_device_back);
        View scanLayout = mRootView.findViewById(R.id.mitee_add_device_layout);
        scanLayout.setOnClickListener(v -> {
            if (mMiteeScanDialogFragment == null) {
                mMiteeScanDialogFragment = MiteeScanDialogFragment.newInstance(1, roomID, roomCode, groupId);
                mMiteeScanDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ActionSheetDialogStyle);
            }
            // Shown on the activity's fragment manager rather than this dialog's child manager;
            // requireActivity throws if the fragment is detached.
            mMiteeScanDialogFragment.show(this.requireActivity().getSupportFragmentManager(), "MiteeScan");
        });
        scanLayoutBack.setOnClickListener(v -> {
            MiteeDeviceDialogFragment.this.dismiss();
        });
        String.format(getResources().getString(R.string.mitee_device_name), deviceList.size());
        // Looked up before initDeviceListView, because that method's call to getUserInfos sets the
        // hint's visibility.
        emptyTipsView = mRootView.findViewById(R.id.emptyTipsView);
        initDeviceListView();
    }

    private void initDeviceListView() {
        mDeviceRecyclerView = mRootView.findViewById(R.id.mitee_device_list_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mDeviceRecyclerView.setLayoutManager(layoutManager);
        //间距
        CommonVerticalItemDecoration decoration = new CommonVerticalItemDecoration(DimensUtils.dp2Px(getContext(), 16), DimensUtils.dp2Px(getContext(), 16), 0);
        mDeviceRecyclerView.addItemDecoration(decoration);
        // The adapter has to exist before getUserInfos runs, since that method calls
        // adapter.setList.
        adapter = new MiteeDeviceAdapter();
        getUserInfos();
        adapter.setList(deviceList);
        //点击事件
        mDeviceRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Clicks are told apart by the id of the tapped child view; any other id does nothing.
     */
    private MiteeDeviceAdapter.OnItemClickListener itemClickListener = new MiteeDeviceAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, MiteeRoomMember userInfo) {
            if (view.getId() == R.id.mitee_1_end) {
                Log.d(TAG, "OnItemClickListener im_uid=" + userInfo.im_uid + ", did=" + userInfo.did + ", name=" + userInfo.nickname);
                // Kept in a field because the confirmation dialog is built once and reused, and
                // its listener reads this field when the user confirms. Capturing userInfo in the
                // listener instead would keep acting on the first member tapped.
                toRemoveMember = userInfo;
                if (removeDeviceDialog == null) {
                    removeDeviceDialog = new SDialog(getContext(),
                            getString(R.string.remove_device_title), null,
                            getString(R.string.t_cancel), getString(R.string.remove_device),
                            new SDialog.SDialog2Listener() {
                                @Override
                                public void onClick(boolean isOk, View view) {
                                    // Only the branch where isOk is false shows loading and sends
                                    // the exit invite, and it sends it for the member stored in
                                    // toRemoveMember.
                                    if (!isOk) {
                                        Log.d(TAG, "setEndMeeting targetUserID=" + toRemoveMember.im_uid + ", did=" + toRemoveMember.did + ", name=" + toRemoveMember.nickname);
                                        showLoading();
                                        setEndMeeting(toRemoveMember.im_uid);
                                    }
                                }
                            });
                }
                removeDeviceDialog.show();
            } else if (view.getId() == R.id.mitee_chat) {
                setChatMeeting(userInfo.im_uid);
            }
        }
    };

    private SDialog removeDeviceDialog;
    private MiteeRoomMember toRemoveMember = null;


    /**
     * Sends an empty JSON body under key "control" and subKey "chatUI"; success shows a toast, and
     * failure is only logged.
     */
    private void setChatMeeting(String targetUserID) {
        JSONObject obj = new JSONObject();
        IMiteeMsg msg = new IMiteeMsg(obj.toJSONString()).key("control").subKey("chatUI");
        Log.d(TAG, "setChatMeeting targetUserID=" + targetUserID + ", msg=" + msg);
        TencentImManagerImpl.newInstance().invite(targetUserID, msg.toString(), true,
                null, 30, new IIMService.IIMActionCallback<String>() {
                    @Override
                    public void onSuccess(String s, String s1) {
                        Log.d(TAG, "setChatMeeting onSuccess");
                        ToastUtils.getInstance().showGlobalShort(R.string.miitee_msg_send_success);
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        Log.d(TAG, "setChatMeeting onFailure, code=" + errorCode + ", reason=" + reason);
                    }
                });
    }


    /**
     * Asks one member's device to leave, using the same "inviteMeeting"/"exit" message as the end
     * button of MiteeDeviceControlDialogFragment.
     */
    private void setEndMeeting(String targetUserID) {
        JSONObject obj = new JSONObject();
        IMiteeMsg msg = new IMiteeMsg(obj.toJSONString()).key("inviteMeeting").subKey("exit");
        Log.d(TAG, "setEndMeeting targetUserID=" + targetUserID + ", msg=" + msg);
        TencentImManagerImpl.newInstance().invite(targetUserID, msg.toString(), true, null, 30, new IIMService.IIMActionCallback<String>() {
            @Override
            public void onSuccess(String msg, String s) {
                Log.d(TAG, "setEndMeeting onSuccess, msg=" + msg + ", s=" + s);
                // A hidden or detached fragment returns without touching the adapter.
                if (isHidden() || isDetached()) {
                    return;
                }
                // Removal goes by im_uid through the adapter; the title and the empty hint are not
                // recomputed here.
                adapter.removeItem(targetUserID);
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                // Ends the loading started at confirmation and shows the failure text.
                dismissLoading();
                Log.d(TAG, "setEndMeeting onFailure, code=" + errorCode + ", reason=" + reason);
                ToastUtils.getInstance().showGlobalShort(R.string.end_meeting_fail);
            }
        });
    }

    /**
     * Sends the same "down" volume payload as the control dialog's volume-down button; both
     * callbacks ignore the result.
     */
    private void setVolumeReduce(String targetUserID) {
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
    }

    /**
     * Counterpart of setVolumeReduce that sends "up" under the "do" key, with the result likewise
     * ignored.
     */
    private void setVolumeInAdd(String targetUserID) {
        JSONObject invite = new JSONObject();
        invite.put("do", "up");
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
    }

    /**
     * The mic state comes from the caller and is not toggled here: true sends "open" and false
     * sends "close".
     */
    private void setMic(String targetUserID, boolean mIsScreenMicState) {
        JSONObject invite = new JSONObject();
        if (mIsScreenMicState) {
            invite.put("mic_state", "open");
        } else {
            invite.put("mic_state", "close");
        }
        IMiteeMsg msg = new IMiteeMsg(invite.toJSONString()).key("control").subKey("mic");
        Log.d(TAG, "invite dongle : $msg");
        TencentImManagerImpl.newInstance().invite(targetUserID, msg.toString(), true, null, 30, new IIMService.IIMActionCallback<String>() {
            @Override
            public void onSuccess(String msg, String s) {

            }

            @Override
            public void onFailure(int errorCode, String reason) {

            }
        });
    }

    /**
     * The control dialog calls this once its exit invite for targetUserID has succeeded, and only
     * while it is still attached and shown.
     */
    public interface DeviceChangleCall {
        void exit(String targetUserID);
    }
}
