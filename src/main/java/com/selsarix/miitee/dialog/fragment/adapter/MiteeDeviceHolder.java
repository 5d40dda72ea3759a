/*
 * Holds the views for one member row: a screen-code label, a device name, an end button and a chat
 * button that is shown only to dev users. onBind rewires both buttons to pass the row's member to
 * the adapter's listener. It also fills the labels from member.meta_info, which it parses with
 * fastjson. setOnClickListener attaches a separate whole-row listener.
 */
package com.selsarix.miitee.dialog.fragment.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.MyApplication;
import com.selsarix.miitee.R;
import com.selsarix.miitee.advance.dev.DevUserUtils;
import com.selsarix.mitee.http.data.room.MiteeRoomMember;
import com.selsarix.mitee.user.ImUserInfo;

public class MiteeDeviceHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "MiteeDevice";

    private TextView screenCode;
    private TextView screenDevice;
    private ImageButton meetingEndBtn;
    private ImageButton chatBtn;

    private MiteeDeviceAdapter.OnItemClickListener mOnItemClickListener;

    private View rootView;
    private static final float OFFLINE_ALPHA = 0.2f;

    public MiteeDeviceHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        screenCode = itemView.findViewById(R.id.mitee_device_item_linkcode);
        screenDevice = itemView.findViewById(R.id.mitee_device_item_devicename);

        meetingEndBtn = itemView.findViewById(R.id.mitee_1_end);
        chatBtn = itemView.findViewById(R.id.mitee_chat);
        // For other users the chat button keeps the visibility set in the layout.
        if (DevUserUtils.Companion.isDevUser()) {
            chatBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listeners are reattached on each bind because holders are reused for other members. Both
     * buttons call the same onItemClick, so the receiver tells them apart by the view passed in.
     */
    public void onBind(MiteeRoomMember member, MiteeDeviceAdapter.OnItemClickListener listener, int position) {

        this.mOnItemClickListener = listener;

        meetingEndBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, member);
            }
        });

        chatBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, member);
            }
        });
        // The labels are blanked first so a reused holder does not show the previous member's
        // values.
        screenCode.setText("");
        screenDevice.setText("");
        try {
            // meta_info holds ImUserInfo as JSON. If parsing fails or yields null, the text views
            // are left empty.
            ImUserInfo imUserInfo = JSON.parseObject(member.meta_info, ImUserInfo.class);
            if (imUserInfo != null) {
                // The screen code is shown after the miitee_device_id string prefix.
                screenCode.setText(MyApplication.getContext().getResources().getString(R.string.miitee_device_id) + imUserInfo.screenCode);
                screenDevice.setText(imUserInfo.nickname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This acts on the whole row and is separate from the button listeners set in onBind.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

}
