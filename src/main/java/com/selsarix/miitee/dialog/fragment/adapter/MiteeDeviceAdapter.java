/*
 * A RecyclerView adapter that lists room members, each shown through a MiteeDeviceHolder. It keeps
 * its own list, which setList replaces whole or removeItem trims by uid. Both methods are
 * synchronized and end with a full notifyDataSetChanged. Binding hands each holder its member, the
 * shared click listener and the position.
 */
package com.selsarix.miitee.dialog.fragment.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selsarix.miitee.R;
import com.selsarix.mitee.http.data.room.MiteeRoomMember;

import java.util.LinkedList;
import java.util.List;

public class MiteeDeviceAdapter extends RecyclerView.Adapter {

    private static final String TAG = "MiteeDevice";
    private OnItemClickListener mOnItemClickListener;
    /**
     * The adapter's own list. Callers' lists are copied into it, not kept.
     */
    private List<MiteeRoomMember> dataList = new LinkedList<>();
    private int connectingPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, MiteeRoomMember member);
    }

    /**
     * Copies the elements of the given list. Later changes to the caller's list do not affect the
     * adapter.
     */
    public synchronized void setList(List<MiteeRoomMember> list) {
        this.dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first member whose uid equals the argument and returns how many remain.
     * With 3 members and one match it returns 2; with no match it returns 3 and still refreshes. A
     * member with a null uid throws here.
     */
    public synchronized int removeItem(String uid) {
        if (getItemCount() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).uid.equals(uid)) {
                    dataList.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.mitee_device_holder_item, parent, false);
        return new MiteeDeviceHolder(root);
    }

    /**
     * The cast always holds because onCreateViewHolder only ever creates MiteeDeviceHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MiteeDeviceHolder) holder).onBind(dataList.get(position), mOnItemClickListener, position);
        Log.e("test", "onBindViewHolder position = " + position);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Returns the live list, not a copy. Changes made through it skip the lock and the refresh.
     */
    public List<MiteeRoomMember> getDataList() {
        return dataList;
    }
}
