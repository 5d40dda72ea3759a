/*
 * Tracks wired and Bluetooth headset connections by registering one broadcast receiver and passing
 * each relevant system event on to registered callbacks. The single eager instance needs init with
 * a Context before unInit. init builds the receiver, adds the wired plug, Bluetooth adapter, ACL,
 * headset and SCO actions to the filter, and registers it. The receiver holds the same listener
 * set as the helper, so listeners added or removed at any time affect the next broadcast.
 * Alongside the callbacks it writes the Bluetooth and wired headset flags on FeatureConfig.
 */
package com.selsarix.miitee.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.selsarix.miitee.homepage.FeatureConfig;

import java.util.HashSet;
import java.util.Set;

public class HeadSetHelper {


    private HeadsetPlugReceiver headsetPlugReceiver;
    private static final HeadSetHelper instance = new HeadSetHelper();
    /**
     * Shared by reference with the receiver; being a HashSet, adding the same callback twice keeps
     * one copy, and the order in which callbacks are notified is unspecified.
     */
    private final Set<OnHeadSetCallback> set = new HashSet<>();
    private final IntentFilter filter = new IntentFilter();
    /**
     * Kept from init so that unInit unregisters from the same Context the receiver was registered
     * with.
     */
    private Context ctx;
    static final String TAG = "MiteeAudio";

    private HeadSetHelper() {

    }

    public void init(Context ctx) {

        this.ctx = ctx;
        // The receiver is handed this set itself, which is what lets addListener and
        // removeListener take effect after registration.
        headsetPlugReceiver = new HeadsetPlugReceiver(set);
        /** 监听有线耳机插拔*/
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);

        /** 监听蓝牙耳机与App连接的状态*/
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        /**
         * 监听蓝牙设备：关闭->打开->关闭...状态
         */
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        /** 断开*/
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        /** 连接*/
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);

        /** 连接或断开*/
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);


        // Wired plug broadcasts are sticky, so registering here delivers the current plug state to
        // onReceive straight away.
        this.ctx.registerReceiver(headsetPlugReceiver, filter);
    }

    public void unInit() {

        // Any exception from unregistering, such as when the receiver was never registered, is
        // printed and swallowed rather than thrown.
        try {
            ctx.unregisterReceiver(headsetPlugReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addListener(OnHeadSetCallback callback) {
        this.set.add(callback);
    }

    public void removeListener(OnHeadSetCallback callback) {
        this.set.remove(callback);
    }

    public static HeadSetHelper getInstance() {
        return instance;
    }

    /**
     * Static nested, so it holds no reference to the helper; its state lives in its own fields and
     * the shared set.
     */
    static class HeadsetPlugReceiver extends BroadcastReceiver {
        private Set<OnHeadSetCallback> set;
        /**
         * Last wired plug state seen, 0 for unplugged and 1 for plugged; starting at 0 means an
         * initial unplugged broadcast counts as no change.
         */
        private int currState = 0;
        /**
         * Set by the headset profile check and by wired plug events, never by ACL events; wired
         * events write it only inside the listener loop, so with no listeners a plug change leaves
         * it as it was.
         */
        private boolean headSetConnected = false;

        public HeadsetPlugReceiver(Set<OnHeadSetCallback> set) {
            this.set = set;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            Log.d(TAG, "action = " + action);

            // Maps the action string to a code for the second switch; actions outside these six
            // stay -1 and match no case, so nothing happens.
            int actionCode = -1;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    actionCode = 0;
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    actionCode = 1;
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    actionCode = 2;
                    break;
                // Intent.ACTION_HEADSET_PLUG is the same action string as the AudioManager
                // constant used in the filter.
                case Intent.ACTION_HEADSET_PLUG:
                    actionCode = 3;
                    break;
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                    actionCode = 4;
                    break;
                case BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED:
                    actionCode = 5;
                    break;
                default:
                    break;
            }

            switch (actionCode) {
                case 0:
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_TURNING_OFF:     //正在关闭蓝牙开关
                            break;
                        case BluetoothAdapter.STATE_OFF:             //已经关闭蓝牙开关
                            if (set != null) {
                                for (OnHeadSetCallback call : set) {
                                    if (call != null) {
                                        call.onHeadSetDisconnected(true);
                                    }
                                }
                            }
                            FeatureConfig.getInstance().isBluetoothConnected = false;
                            break;
                        case BluetoothAdapter.STATE_ON:              //蓝牙开关处于打开状态
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:      //蓝牙开关正在打开的过程中
                            break;
                    }

                    // Runs for every adapter state, including right after STATE_OFF has reported a
                    // disconnect; a connected headset profile is reported only once, guarded by
                    // headSetConnected.
                    if (BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter()
                            .getProfileConnectionState(BluetoothHeadset.HEADSET)) {
                        if (headSetConnected) {
                            return;
                        }
                        headSetConnected = true;
                        if (set != null) {
                            for (OnHeadSetCallback call : set) {
                                if (call != null) {
                                    call.onHeadSetConnected(true);
                                }
                            }
                        }
                        FeatureConfig.getInstance().isBluetoothConnected = true;
                    }

                    break;
                // Fires for any remote device's link, not only headsets, and has no duplicate
                // guard; the flag is set after the callbacks, so listeners still see its old
                // value.
                case 1:
                    /** 监听到蓝牙设备已经连接上*/
                    if (set != null) {
                        for (OnHeadSetCallback call : set) {
                            if (call != null) {
                                call.onHeadSetConnected(true);
                            }
                        }
                    }
                    FeatureConfig.getInstance().isBluetoothConnected = true;
                    break;
                // Unlike the connect case, the flag is cleared before the callbacks run, so
                // listeners already see it false.
                case 2:
                    /** 监听到蓝牙设备已经断开*/
                    FeatureConfig.getInstance().isBluetoothConnected = false;
                    if (set != null) {
                        for (OnHeadSetCallback call : set) {
                            if (call != null) {
                                call.onHeadSetDisconnected(true);
                            }
                        }
                    }
                    break;
                case 3:
                    // Broadcasts without the state extra are ignored.
                    if (intent.hasExtra("state")) {
                        int st = intent.getIntExtra("state", 0);
                        // Written before the duplicate check, so the flag follows every broadcast
                        // even when listeners are not notified.
                        FeatureConfig.getInstance().isWriedHeadsetConnected = st == 1;
                        // Example: with currState 0, an event with st 1 sets currState to 1 and
                        // calls onHeadSetConnected(false); a second st 1 event returns here.
                        if (currState == st) {
                            return;
                        }
                        currState = st;
                        for (OnHeadSetCallback call : set) {
                            if (call != null) {
                                if (st == 0) {
                                    headSetConnected = false;
                                    call.onHeadSetDisconnected(false);
                                } else if (st == 1) {
                                    headSetConnected = true;
                                    call.onHeadSetConnected(false);
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    // Forwards the raw SCO audio state; a missing extra reads as 0, which is
                    // SCO_AUDIO_STATE_DISCONNECTED.
                    int state1 = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, 0);
                    if (set != null) {
                        for (OnHeadSetCallback call : set) {
                            if (call != null) {
                                call.onBluetoothScoConnectStatus(state1);
                            }
                        }
                    }
                    break;
                case 5:
                    // Only logged; no listener or flag is touched for headset audio state changes.
                    state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                    Log.e("TXCAudioRouteManager", "state = " + state);
                    break;
            }
        }

        /**
         * Reflects the last headset profile or wired plug result recorded by onReceive, not ACL
         * events.
         */
        public boolean hasConnectedDevice() {
            return headSetConnected;
        }
    }

    public interface OnHeadSetCallback {

        public void onHeadSetConnected(boolean isBluetooth);

        public void onHeadSetDisconnected(boolean isBluetooth);

        /**
         * Default no-op, so implementers only need the two connection methods.
         */
        default void onBluetoothScoConnectStatus(int state) {
        }
    }
}
