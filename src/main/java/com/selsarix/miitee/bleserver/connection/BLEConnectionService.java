/*
 * Runs a Bluetooth LE GATT service through which a connected phone can see nearby Wi‑Fi networks,
 * read this device's network status and ID, send Wi‑Fi credentials, and send key, guide and mouse
 * input. The constructor builds every characteristic, takes a first network snapshot, starts a
 * 10-second scan loop and registers with EventBus. Incoming writes are routed by comparing the
 * characteristic object and handed to decoders. Network state lives in one shared NetworkStatus
 * that is changed by connectivity snapshots, Wi‑Fi connect callbacks and EventBus events, then
 * copied into characteristic values and pushed to subscribers. Subscriber maps are keyed by device
 * address and are filled by descriptor writes or connection events.
 */
package com.selsarix.miitee.bleserver.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.selsarix.miitee.bleserver.base.ACEvent;
import com.selsarix.miitee.bleserver.base.BLEServer;
import com.selsarix.miitee.bleserver.base.ByteParser;
import com.selsarix.miitee.bleserver.base.MouseByteEvent;
import com.selsarix.miitee.bleserver.base.PackageSender;
import com.selsarix.miitee.bleserver.base.SpecialEvent;
import com.selsarix.mitee.http.utils.HttpConfig;
import com.selsarix.mitee.http.utils.ThreadUtils;
import com.selsarix.mitee.http.utils.VersionUtils;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A GATT service under SERVICE_UUID. The lint suppression covers the Bluetooth permission checks
 * that the GATT server calls here would otherwise raise.
 */
@SuppressLint("MissingPermission")
public class BLEConnectionService extends BLEServer.BLEService {
    /**************************/
    /**     服务参数设置      **/
    /**************************/
    public static final String SERVICE_UUID                  = "0000180a-1111-2222-0000-123456780000";

    /**
     * Characteristic UUIDs. The constructor turns each one into its own characteristic, and the
     * callbacks then tell characteristics apart by object identity, not by UUID.
     */
    public static final String WIFILIST_CHARAC_UUID          = "ddddeeee-1111-2222-0000-123456780001";
    public static final String NETWORK_INFO_CHARAC_UUID      = "ddddeeee-1111-2222-0000-123456780002";
public static final String WIFI_SSID_CHARAC_UUID              = "ddddeeee-1111-2222-0000-123456780003";
    public static final String CONNECT_WIFI_CHARAC_UUID      = "ddddeeee-1111-2222-0000-123456780004";
    public static final String KEYEVENT_CHARAC_UUID          = "ddddeeee-1111-2222-0000-123456780005";
    /**
     * Chosen once, when the class is initialised, from the HttpConfig release flag, so the flag
     * cannot change this UUID later at runtime.
     */
    public static final String MIITEE_ID_CHARAC_UUID= HttpConfig.getInstance().isRelease() ?"ddddeeee-1111-2222-0000-123456780006" :"ddddeeee-1111-2222-0000-123456780007";
    public static final String MOUSE_EVENT_ID_CHARAC_UUID = HttpConfig.getInstance().isRelease() ?"ddddeeee-1111-2222-0000-123456780027" :"ddddeeee-1111-2222-0000-123456780027";
    public static final String GUIDE_CHARAC_UUID= "ddddeeee-1111-2222-0000-123456780009";
    public static final String SPECIAL_CHARAC_UUID = "ddddeeee-1111-2222-0000-123456780030";
    public static final String SPECIAL_DESCRIPTOR_CHARAC_UUID = "ddddeeee-1111-2222-0000-123456780031";

    /**
     * These byte values go out as the second byte of the three-byte network-info payload.
     */
    public static final byte STATE_UNCONNECTED = -1;
    public static final byte STATE_CONNECTED = 0;
    public static final byte STATE_CONNECTING = 1;

    /**
     * Builds an int from four bytes starting at offset, most significant byte first; masking with
     * 0xFF stops sign extension. For {0x00,0x00,0x01,0x02} at offset 0 the result is 258. The
     * array needs at least offset+4 bytes, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static int bytesToIntBigEndian(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF)<<24
                |(src[offset+1] & 0xFF)<<16
                |(src[offset+2] & 0xFF)<<8
                |(src[offset+3] & 0xFF));
        return value;
    }
    /**
     * Same as the big-endian version but with the least significant byte first:
     * {0x00,0x00,0x01,0x02} gives 0x01<<16 + 0x02<<24 = 33619968.
     */
    public static int bytesToIntSmallEndian(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF)
                |(src[offset+1] & 0xFF)<<8
                |(src[offset+2] & 0xFF)<<16
                |(src[offset+3] & 0xFF)<<24);
        return value;
    }

    /**
     * onConnectWifi receives the SSID from a finished credential packet together with this
     * service's WifiConnectStatus. disconnect is called first, but only when isExitGuard returns
     * true.
     */
    public interface WifiConnectListener{
        void onConnectWifi(String ssid, ConnectStatusCallback connectStatusListener);
        void disconnect();
    }

    /**
     * Shared, mutable network snapshot. Every writer synchronizes on the instance, and takes the
     * network-info characteristic lock inside that one, never the other way round.
     */
    private final static class NetworkStatus {
        byte networkType;
        byte connectState;
        byte code ;
        String ssid;

        /**
         * Starting state: unconnected, type -1, code 0 and no SSID, until updateNetwordInfo runs
         * in the constructor.
         */
        private NetworkStatus(){
            connectState = BLEConnectionService.STATE_UNCONNECTED;
            networkType = -1;
            code = 0;
            ssid=null;
        }

        /**
         * Three-byte wire layout [networkType, connectState, code]. For example, a connected Wi‑Fi
         * network with code 0 gives {ConnectivityManager.TYPE_WIFI, 0, 0}.
         */
        public byte[] toInfoBytes(){
            return new byte[]{networkType,connectState,code};
        }

        /**
         * When no SSID is known it returns a single zero byte instead of an empty array. Otherwise
         * it returns the string exactly as WifiInfo.getSSID gave it, encoded as UTF-8.
         */
        public byte[] getSsidBytes(){
            return ssid==null? new byte[]{0}:ssid.getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * One scan entry, serialized to JSON by fastjson from its public fields. Equality uses only
     * ssid and capabilities, so the same network seen twice with different signal levels counts as
     * a single item.
     */
    public static class WifiItem implements Serializable,Comparable<WifiItem>{
        public String ssid;
        public int level;
        public String capabilities;

        @Override
        public boolean equals(Object obj) {
            if(this == obj)
                return true;
            if(obj==null || WifiItem.class != obj.getClass()){
                return false;
            }
            WifiItem that = (WifiItem) obj;
            // Both fields of this item are dereferenced, so they must be non-null; items built in
            // getWifiListData take them straight from ScanResult.
            return ssid.equals(that.ssid)&&capabilities.equals(that.capabilities);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so hash-based collections agree
            // with equals.
            return Objects.hash(ssid,capabilities);
        }

        @Override
        public String toString() {
            return "WifiItem{" +
                    "ssid='" + ssid + '\'' +
                    ", level=" + level +
                    ", capabilities='" + capabilities + '\'' +
                    '}';
        }

        @Override
        public int compareTo(WifiItem o) {
            // Sorts in descending order of level, so the strongest signal comes first. For levels
            // -40 and -70: -70 - (-40) = -30, so -40 sorts ahead. RSSI values are small, so the
            // subtraction cannot overflow.
            return o.level - level;
        }
    }

    /**
     * The JSON object expected once a credential packet on the connect characteristic is fully
     * assembled.
     */
    public static class ConnectWifiData implements Serializable{
        public String ssid;
        public String pwd;
        public String capabilities;

        @NonNull
        @Override
        public String toString() {
            // Masks the password so that logging this object never prints the credential.
            return "ConnectWifiData{" +
                    "ssid='" + ssid + '\'' +
                    ", pwd='***'" +
                    ", capabilities='" + capabilities + '\'' +
                    '}';
        }
    }

    private final String TAG="MiteeBLE";

    private final Context mContext;
    private final WifiConnectListener mWifiConnectListener;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;


    private final BluetoothGattCharacteristic mWifiListCharacteristic;
    private final BluetoothGattCharacteristic mSpecialCharacteristic;

    private final BluetoothGattCharacteristic mNetworkInfoCharacteristic;
    private final BluetoothGattCharacteristic mWifiSSIDCharacteristic;
    private final BluetoothGattCharacteristic mWifiConnectCharacteristic;
    private final BluetoothGattCharacteristic mMouseEventCharacteristic;
    private final BluetoothGattCharacteristic keyEventCharacteristic;
    private final BluetoothGattCharacteristic guideEventCharacteristic;
    private final BluetoothGattCharacteristic miteeIdCharacteristic;
    /**
     * Holds a credential packet while it arrives over several writes; null means no packet is in
     * progress. mConnectWifiDataLength is the total length declared in that packet's header.
     */
    private ByteBuffer mConnectWifiDataBuffer;
    private int mConnectWifiDataLength;

    /**
     * Maps are keyed by device address, so a repeated subscription replaces the entry instead of
     * adding a second one. The first three are locked on the map itself.
     */
    private final Map<String,BluetoothDevice> mWifiListObservers = new HashMap<>();
    private final Map<String,BluetoothDevice> mNetworkInfoObservers = new HashMap<>();
    private final Map<String,BluetoothDevice> mSpecialInfoObservers = new HashMap<>();
    /**
     * Unlike the other maps, this one is guarded by the miteeIdCharacteristic lock, both in
     * onConnectionStateChange and in setMiiteeID.
     */
    private Map<String,BluetoothDevice> miiteeIdObservers = new HashMap<>();

    private NetworkStatus mNetworkInfo = new NetworkStatus();
    /**
     * External callback set through setStatusChange. It may stay null, so every use checks it
     * first.
     */
    private ConnectStatusCallback statusChange;

    /**
     * The scan executor. It is null whenever scanning is off, and turnOnWifiScanner keeps at most
     * one of them alive.
     */
    private ScheduledExecutorService mWifiScanner = null;
    private String miiteeId = "";

    private String versionCode = "";
    /**
     * The WifiConnectStatus that is handed to the listener, so connect results come back into
     * mNetworkInfo and on to subscribers.
     */
    private ConnectStatusCallback connectStatusListener;
    private String updateApp="0";
    /**
     * Order matters: the managers must exist before updateNetwordInfo reads them, and every
     * characteristic must be added before the scanner starts, because its first run fires at once
     * on another thread and uses mWifiListCharacteristic.
     */
    public BLEConnectionService(Context context, WifiConnectListener connectListener){
        super(UUID.fromString(SERVICE_UUID), 0);
        this.mContext = context;
        this.mWifiConnectListener = connectListener;

        // The receiver only logs CONNECTIVITY_ACTION broadcasts. Network state is refreshed
        // through the other paths, not through this receiver.
        mContext.registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // 获取WiFi服务
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        //Wifi列表操作部分
        mWifiListCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(WIFILIST_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_NOTIFY+BluetoothGattCharacteristic.PROPERTY_INDICATE,BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard Client Characteristic Configuration descriptor. Clients write it
        // to subscribe, and those writes arrive in onDescriptorWriteRequest.
        mWifiListCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),BluetoothGattDescriptor.PERMISSION_READ|BluetoothGattDescriptor.PERMISSION_WRITE));
        addCharacteristic(mWifiListCharacteristic);

        // Holds the one-byte value written by setSpecialKey. Devices are subscribed on connection
        // rather than through descriptor writes.
        mSpecialCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(SPECIAL_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_READ|BluetoothGattCharacteristic.PROPERTY_NOTIFY|BluetoothGattCharacteristic.PROPERTY_INDICATE,BluetoothGattCharacteristic.PERMISSION_READ|BluetoothGattCharacteristic.PERMISSION_WRITE);
        mSpecialCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),BluetoothGattDescriptor.PERMISSION_READ|BluetoothGattDescriptor.PERMISSION_WRITE));
        addCharacteristic(mSpecialCharacteristic);


        //获取当前网络连通信息
        mNetworkInfoCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(NETWORK_INFO_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_NOTIFY+BluetoothGattCharacteristic.PROPERTY_INDICATE+BluetoothGattCharacteristic.PROPERTY_READ,BluetoothGattCharacteristic.PERMISSION_READ);
        mNetworkInfoCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),BluetoothGattDescriptor.PERMISSION_READ|BluetoothGattDescriptor.PERMISSION_WRITE));
        addCharacteristic(mNetworkInfoCharacteristic);

        //获取当前Wifi连通名称
        mWifiSSIDCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(WIFI_SSID_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        addCharacteristic(mWifiSSIDCharacteristic);

        //输入Wifi密码联网部分
        mWifiConnectCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(CONNECT_WIFI_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_WRITE,BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED);
        addCharacteristic(mWifiConnectCharacteristic);

        mMouseEventCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(MOUSE_EVENT_ID_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_WRITE,BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED);
        addCharacteristic(mMouseEventCharacteristic);

        //key输入部分
        keyEventCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(KEYEVENT_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_READ|BluetoothGattCharacteristic.PROPERTY_INDICATE|BluetoothGattCharacteristic.PROPERTY_NOTIFY|BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_READ|BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED);
        keyEventCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_READ|BluetoothGattDescriptor.PERMISSION_WRITE));
        addCharacteristic(keyEventCharacteristic);
//guide部分，读取时返回版本号
        guideEventCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(GUIDE_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_READ|BluetoothGattCharacteristic.PROPERTY_INDICATE|BluetoothGattCharacteristic.PROPERTY_NOTIFY|BluetoothGattCharacteristic.PROPERTY_WRITE,BluetoothGattCharacteristic.PERMISSION_READ|BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED);

        guideEventCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),BluetoothGattDescriptor.PERMISSION_READ|BluetoothGattDescriptor.PERMISSION_WRITE));
        addCharacteristic(guideEventCharacteristic);

        // Read once here. Guide reads are answered from this string, not from the characteristic
        // value.
        versionCode= VersionUtils.getVersionCode(mContext);
        guideEventCharacteristic.setValue(versionCode);

        //miitee-id部分
        miteeIdCharacteristic = new BluetoothGattCharacteristic(UUID.fromString(MIITEE_ID_CHARAC_UUID),BluetoothGattCharacteristic.PROPERTY_NOTIFY+BluetoothGattCharacteristic.PROPERTY_INDICATE+BluetoothGattCharacteristic.PROPERTY_READ,BluetoothGattCharacteristic.PERMISSION_READ|BluetoothGattCharacteristic.PERMISSION_WRITE);
        miteeIdCharacteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),BluetoothGattDescriptor.PERMISSION_READ|BluetoothGattDescriptor.PERMISSION_WRITE));
        addCharacteristic(miteeIdCharacteristic);

        // Fills mNetworkInfo and the two network characteristics, so the first reads return real
        // data instead of the defaults.
        updateNetwordInfo();

        turnOnWifiScanner(true);
        connectStatusListener = new WifiConnectStatus();
        // Registering delivers ACEvent and SpecialEvent posts to the @Subscribe methods at the end
        // of the class.
        EventBus.getDefault().register(this);

        Log.d(TAG, " BLEConnectionService on create");
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {

    }

    /**
     * Encodes the JSON as UTF-8 and lets PackageSender cut it into MTU-sized packages for each
     * subscriber. Each package becomes the characteristic value and is sent as an indication. The
     * outer lock stops the scanner thread and a descriptor-write thread from interleaving values.
     */
    private void notifyWifiListUpdate(String json){
        synchronized (mWifiListCharacteristic){
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            // present byte array as byte stream
            ByteArrayInputStream stream = new ByteArrayInputStream(data);

            synchronized(mWifiListObservers){
                for(final BluetoothDevice device:mWifiListObservers.values()) {
                    PackageSender.send(stream, BLEServer.getMtu(device), new PackageSender.PackageReadyListener() {
                        @Override
                        public void onPackageReady(byte[] value) {
                            Log.d("WIFI", "to Device " + device.getAddress() + " onPackageReady = " + value.length);
                            mWifiListCharacteristic.setValue(value);
                            getBluetoothGattServer().notifyCharacteristicChanged(device, mWifiListCharacteristic, true);
                        }
                    });
                    // Rewinds the stream to byte 0 (no mark is set), so the next subscriber also
                    // receives the whole payload.
                    stream.reset();
                }
            }
        }
    }
    /**
     * Sends whatever value the characteristic already holds, so callers must set the new bytes
     * before calling. It is called outside the mNetworkInfo lock.
     */
    private void notifyNetworkInfoUpdate(){
        synchronized (mNetworkInfoCharacteristic){
            synchronized(mNetworkInfoObservers){
                for(BluetoothDevice device:mNetworkInfoObservers.values()) {
                    Log.d("BLE","notifyNetworkInfoChanged to "+device.getAddress());
                    getBluetoothGattServer().notifyCharacteristicChanged(device, mNetworkInfoCharacteristic, true);
                }
            }
        }
    }
    /**
     * Maps the active network onto mNetworkInfo. With no active network the state becomes
     * unconnected, the type -1 and the code 0x58.
     */
    private void updateNetwordInfo(){
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        synchronized (this.mNetworkInfo){
            if(mNetworkInfo==null){
                this.mNetworkInfo.connectState=STATE_UNCONNECTED;
                this.mNetworkInfo.networkType=-1;
                this.mNetworkInfo.code= 0x58;
                this.mNetworkInfo.ssid=null;
            }else {
                switch (mNetworkInfo.getState()){
                    case CONNECTING:
                        this.mNetworkInfo.connectState=STATE_CONNECTING;
                        break;
                    case CONNECTED:
                        this.mNetworkInfo.connectState=STATE_CONNECTED;
                        break;
                    default:
                        this.mNetworkInfo.connectState=STATE_UNCONNECTED;
                        break;
                }
                // The SSID is refreshed only for a connected Wi‑Fi network. In every other
                // non-null case the previous SSID is left as it was.
                this.mNetworkInfo.networkType=(byte)mNetworkInfo.getType();
                if(this.mNetworkInfo.networkType==ConnectivityManager.TYPE_WIFI&&this.mNetworkInfo.connectState==STATE_CONNECTED) {
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    if(wifiInfo!=null){
                        this.mNetworkInfo.ssid=wifiInfo.getSSID();
                    }
                }
            }
            // Lock order is mNetworkInfo first, then the characteristic. performACStatus and
            // updateNetworkState take the locks in the same order.
            synchronized (mNetworkInfoCharacteristic) {
                mNetworkInfoCharacteristic.setValue(this.mNetworkInfo.toInfoBytes());
            }
            mWifiSSIDCharacteristic.setValue(this.mNetworkInfo.getSsidBytes());
        }
    }

    /**
     * Synchronized on the service. Turning scanning on first shuts down any existing executor, so
     * repeated calls never leave two loops running.
     */
    private synchronized void turnOnWifiScanner(boolean isOn){
        if(isOn){
            if (mWifiScanner!=null){
                mWifiScanner.shutdown();
                mWifiScanner = null;
            }
            mWifiScanner = Executors.newScheduledThreadPool(1);
            // Each run publishes the results that are already cached and then starts a new scan.
            // The list sent can therefore be up to one period old. If the task throws,
            // scheduleAtFixedRate suppresses all later runs.
            mWifiScanner.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    String json = getWifiListData();
                    notifyWifiListUpdate(json);
                    mWifiManager.startScan();
                }
            },0,10, TimeUnit.SECONDS);
        }else{
            if (mWifiScanner!=null){
                mWifiScanner.shutdown();
                mWifiScanner = null;
            }
        }
    }

    /**
     * Routes each write by characteristic identity. The value is handled as one complete chunk,
     * and the offset is only echoed back in the response.
     */
    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

        // Wi-Fi连接数据含密码，不写入日志
        Log.d(TAG,"onCharacteristicWriteRequest:"+(characteristic == mWifiConnectCharacteristic ? "***" : new String(value, Charset.forName("utf-8")))+", characteristic.uuid="+characteristic.getUuid()
                +" responseNeeded:"+responseNeeded);
        if(characteristic == mWifiConnectCharacteristic){
            onReceiveWifiConnectWriteRequest(value);
        }
        else if(characteristic == keyEventCharacteristic){
            onReceiveKeyEventWriteRequest(device,value);
        }
        else if(characteristic == guideEventCharacteristic){
            onReceiveGuideEventWriteRequest(device, value);
        }
        else if(characteristic == mMouseEventCharacteristic){
            onMouseEventWriteRequest(value);
        }
        // The response follows the handler's return and always says success. The slow connect work
        // already runs on ThreadUtils, so the reply is not held up by it.
        if(responseNeeded){
            getBluetoothGattServer().sendResponse(device,requestId,BluetoothGatt.GATT_SUCCESS,offset,"ok~~~".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers reads from live state and not from the characteristic values. The whole value is
     * sent each time, whatever the requested offset.
     */
    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        if(characteristic==mNetworkInfoCharacteristic){
            synchronized (this.mNetworkInfo){
                getBluetoothGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, mNetworkInfo.toInfoBytes());
            }
        }else if(characteristic==mWifiSSIDCharacteristic){
            synchronized (this.mNetworkInfo){
                getBluetoothGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, mNetworkInfo.getSsidBytes());
            }
        }
        else if(characteristic==keyEventCharacteristic){
            synchronized (keyEventCharacteristic){
                getBluetoothGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, "ok".getBytes());
            }
        }
        else if(characteristic==miteeIdCharacteristic){
            synchronized (miteeIdCharacteristic){
                // Guards against miiteeId being set to null through setMiiteeID.
                String id = miiteeId==null?"": miiteeId;
                getBluetoothGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, id.getBytes());
            }
        }else if(characteristic==guideEventCharacteristic){
            synchronized (guideEventCharacteristic){
                String code = versionCode==null?"": versionCode;

                getBluetoothGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, code.getBytes());
            }
        }
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        // Any positive value read by ByteParser subscribes the device, and zero or a negative
        // value unsubscribes it. Only the Wi‑Fi list and network-info characteristics track
        // subscriptions here.
        short vv = ByteParser.readShort(value);
        Log.d("BLE","onDescriptorWriteRequest characteristic:"+characteristic.getUuid().toString()+"  vv:"+vv);

        if(vv>0){
            if(characteristic==mWifiListCharacteristic){
            synchronized (mWifiListObservers){
                mWifiListObservers.put(device.getAddress(),device);
            }
            // Calling notifyWifiListUpdate right away gives a new subscriber a list straight away.
            // It also resends the list to every other subscriber.
            notifyWifiListUpdate(getWifiListData());
        }
        else if(characteristic==mNetworkInfoCharacteristic){
            synchronized (mNetworkInfoObservers){
                mNetworkInfoObservers.put(device.getAddress(),device);
            }
        }
        }else{
            if(characteristic==mWifiListCharacteristic){
                synchronized (mWifiListObservers){
                    mWifiListObservers.remove(device.getAddress());
                }
            }
            else if(characteristic==mNetworkInfoCharacteristic){
                synchronized (mNetworkInfoObservers){
                    mNetworkInfoObservers.remove(device.getAddress());
                }
            }
        }

        // A response is sent even when responseNeeded is false, whichever descriptor was written.
        getBluetoothGattServer().sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, "[response]".getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Log.d("BLE","status:"+status+" newState:"+newState);
        // On disconnect the address is dropped from all four maps, so no further notifications go
        // to that device.
        if(newState==BluetoothProfile.STATE_DISCONNECTED){
            synchronized (mWifiListObservers){
                mWifiListObservers.remove(device.getAddress());
            }
            synchronized (mNetworkInfoObservers){
                mNetworkInfoObservers.remove(device.getAddress());
            }
            synchronized (mSpecialInfoObservers){
                mSpecialInfoObservers.remove(device.getAddress());
            }
            synchronized (miteeIdCharacteristic){
                miiteeIdObservers.remove(device.getAddress());
            }
        }else if (newState==BluetoothProfile.STATE_CONNECTED){
            synchronized (mSpecialInfoObservers){
                mSpecialInfoObservers.put(device.getAddress(), device);
            }
            synchronized (miteeIdCharacteristic){
                miiteeIdObservers.put(device.getAddress(), device);
            }
        }
    }

    /**
     * Publishes the code as UTF-8 service data under the 0x8000 key through putServiceData. A null
     * code throws.
     */
    public void setDeviceCode(String code) {
        Log.d("BLE","setDeviceCode = "+code);
        putServiceData((short) 0x8000, code.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first write starts with PackageSender.SIGN, then one byte, then a big-endian int giving
     * the total length; the body begins at HEADER_LENGTH. Later writes are pure body. For a
     * declared 100 bytes with writes of 20, 30 and 50: capacities 20, 50, 100, and parsing happens
     * once 100 is reached.
     */
    private void onReceiveWifiConnectWriteRequest(byte[] value) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(value);
        int capacity = byteBuffer.capacity();//获取容量

        //判断是否为新一个包的数据
        byte[] body = null;
        if(byteBuffer.capacity()>=PackageSender.SIGN_LENGTH){
            byte[] sign = new byte[PackageSender.SIGN_LENGTH];
            byteBuffer.get(sign);
            // Any write that begins with the signature starts a new packet and drops the partial
            // one. A write without it is ignored when no packet is in progress.
            if(Arrays.equals(sign, PackageSender.SIGN)){
                // Rejects headers too short to hold the signature, the extra byte and the length
                // int.
                if(capacity < PackageSender.HEADER_LENGTH || capacity < PackageSender.SIGN_LENGTH + 1 + 4){
                    Log.d("BLE","Invalid package header, length:"+capacity);
                    mConnectWifiDataBuffer = null;
                    return;
                }
                //标识之后读取整个数据包的长度
                int newPkgLength = byteBuffer.getInt(PackageSender.SIGN_LENGTH+1);
                Log.d("BLE","New Package length:"+newPkgLength);
                if(newPkgLength < 0){
                    mConnectWifiDataBuffer = null;
                    return;
                }

                //包头之后的数据作为body
                body = new byte[capacity-PackageSender.HEADER_LENGTH];
                ((Buffer) byteBuffer).position(PackageSender.HEADER_LENGTH);
                byteBuffer.get(body);

                mConnectWifiDataLength = newPkgLength;
                // The starting size is capped by the first body, so a large declared length does
                // not reserve memory up front; growBuffer enlarges it as needed.
                mConnectWifiDataBuffer = ByteBuffer.allocate(Math.min(newPkgLength, body.length));
            }
        }

        if(mConnectWifiDataBuffer!=null){
            if(body==null){//不是新数据包，整段都是body
                body = new byte[byteBuffer.capacity()];
                ((Buffer) byteBuffer).position(0);
                byteBuffer.get(body);
            }
            // Rejects a write that would go past the declared length and drops the whole partial
            // packet.
            if(body.length > mConnectWifiDataLength - mConnectWifiDataBuffer.position()){
                Log.d("BLE","Package data exceeds declared length:"+mConnectWifiDataLength);
                mConnectWifiDataBuffer = null;
                return;
            }
            mConnectWifiDataBuffer = growBuffer(mConnectWifiDataBuffer, mConnectWifiDataBuffer.position()+body.length, mConnectWifiDataLength);
            mConnectWifiDataBuffer.put(body,0,body.length);
            // The packet is complete only when exactly the declared number of bytes has arrived.
            // The bytes are then decoded as UTF-8 JSON into ConnectWifiData.
            if(mConnectWifiDataBuffer.position()==mConnectWifiDataLength){

                String s = new String(mConnectWifiDataBuffer.array(),0,mConnectWifiDataBuffer.position(),Charset.forName("utf-8"));
                ConnectWifiData wifiData = JSON.parseObject(s, ConnectWifiData.class);
                Log.d("hui", "---connectWifi---- wifiData:"+wifiData+" ---" + Thread.currentThread().getName());

                // Wait in milliseconds between dropping the current network and starting the new
                // connection.
                int ebit = 1000;
                ThreadUtils.execute(() -> {
                        // isExitGuard decides whether the listener or WifiConnector handles the
                        // disconnect.
                        if (isExitGuard(mContext)) {
                            if (mWifiConnectListener != null && wifiData != null) {
                                mWifiConnectListener.disconnect();
                            }
                        } else {
                            WifiConnector.disconnect(mContext);
                        }

                    try {
                        Thread.sleep(ebit);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.d("hui", "statusChange=" + statusChange);
                    if (statusChange != null && wifiData != null) {
                        statusChange.onConnecting(wifiData.ssid);
                    }
                    if (mWifiConnectListener != null && wifiData != null) {
                        // When the client sent no capabilities, they are guessed from the password
                        // length by getCapabilitiesByPSD.
                        if (TextUtils.isEmpty(wifiData.capabilities)) {
                            wifiData.capabilities = getCapabilitiesByPSD(wifiData.pwd);
                            Log.d("hui", "wifiData.capabilities");

                        }
                        mWifiConnectListener.onConnectWifi(wifiData.ssid, connectStatusListener);
                    }


                    // Runs whether or not a listener exists, after the listener has been told.
                    connectWifi(wifiData);
                    ((Buffer) mConnectWifiDataBuffer).clear();
                    mConnectWifiDataBuffer =null;

                });
            }
        }
    }

    /**
     * Returns the same buffer when it already fits. Otherwise it doubles, capped at limit but
     * never below required; e.g. capacity 20, required 50, limit 100 gives max(50, min(40, 100)) =
     * 50. The long cast keeps the doubling from overflowing, and flip then put copies the bytes
     * written so far.
     */
    private ByteBuffer growBuffer(ByteBuffer buffer, int required, int limit) {
        if (buffer.capacity() >= required) {
            return buffer;
        }
        int newCapacity = Math.max(required, (int) Math.min((long) buffer.capacity() * 2, limit));
        ByteBuffer grown = ByteBuffer.allocate(newCapacity);
        ((Buffer) buffer).flip();
        grown.put(buffer);
        return grown;
    }

    private void connectWifi(ConnectWifiData wifiData) {
        WifiConnector.connect(mContext, wifiData.ssid, wifiData.pwd, wifiData.capabilities);
    }

    private final BroadcastReceiver mNetworkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                Log.d("BLE","NetworkBroadcastReceiver:"+intent);
            }
        }
    };

    /**
     * Skips results with an empty SSID. Duplicates by SSID and capabilities keep the first one
     * seen, not the strongest. The rest are sorted strongest first and returned as a fastjson
     * array. With no scan results the method returns an empty JSON array.
     */
    private String getWifiListData(){
        List<ScanResult> srs = mWifiManager.getScanResults();
        List<WifiItem> wifiList = new ArrayList<>();
        for (ScanResult sr : srs) {
             if(!TextUtils.isEmpty(sr.SSID)){
                 WifiItem wi = new WifiItem();
                 wi.ssid=sr.SSID;
                 wi.level=sr.level;
                 wi.capabilities=sr.capabilities;
                 if(!wifiList.contains(wi)){
                     wifiList.add(wi);
                 }
             }
         }
        Collections.sort(wifiList);
        String json = JSON.toJSONString(wifiList);
        return json;
    }

    /**
     * No password gives "" (an open network), 8 or more characters gives the WPA/WPA2-PSK string,
     * and anything shorter gives "[WEP]". For example, "12345678" maps to WPA and "abc" to WEP,
     * following the 8-character minimum for WPA passphrases.
     */
    private String getCapabilitiesByPSD(String password) {
        String capabilities = "";
        if(TextUtils.isEmpty(password)){
            return capabilities;
        }
        if(password.length()>=8){
            capabilities = "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]";
        }else{
            capabilities="[WEP]";
        }
        return capabilities;
    }

    /**
     * Decodes the bytes as UTF-8 and returns the backing array of the decoded CharBuffer.
     */
    private char[] getChars(byte[] bytes) {
        Charset charset = Charset.forName("UTF-8");
        ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
        byteBuffer.put(bytes);
        ((Buffer) byteBuffer).flip();
        return charset.decode(byteBuffer).array();
    }

    /**
     * True only when the named package is installed with versionCode 10011 or higher. When the
     * package is missing, the stack trace is printed and the method returns false.
     */
    public static boolean isExitGuard(Context context){
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.selsarix.miitee.guard", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null&&info.versionCode>=10011 ;

    }


    /**
     * True when the bytes, read as UTF-8, form a decimal int such as "24" or "-3". Text that does
     * not parse, or a null array, gives false because the exception is caught.
     */
    private boolean isKeyCode(byte[] byteKey) {
        try {
            Integer.parseInt(new String(byteKey, Charset.forName("utf-8")));
            return true;
        }catch (Exception e){
        }
        return false;

    }

    /**
     * Accepts UTF-8 digits or UTF-16LE text. For {0x32,0x00,0x34,0x00} the UTF-8 parse fails on
     * the zero bytes, and the little-endian chars give "24", so 24 is dispatched. An odd length
     * makes getChar throw; the error is printed and nothing is dispatched. The client still
     * receives a success response.
     */
    private void onReceiveKeyEventWriteRequest(BluetoothDevice device,byte[] value) {

        int length = value == null?0:value.length;
        Log.d(TAG,"onReceiveKeyEventWriteRequest : "+value+", length="+length);
        try {
            boolean isKey = isKeyCode(value);
            Log.d(TAG, "isKeyCode="+isKey);
            if(!isKey){
                ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                List<Character> chars = new ArrayList<>(length /2);
                while (byteBuffer.hasRemaining()){
                    char c = byteBuffer.getChar();
                    chars.add(c);
                    Log.d(TAG,"LITTLE_ENDIAN byteBuffer: "+c);
                }
                char[] cs = new char[chars.size()];
                int i = 0;
                for(Character ch: chars){
                    cs[i++]=ch;
                }
                String keycode = new String(cs);
                Log.d(TAG, "parse chars=="+keycode);
                KeyEventDispatcher.dispatch(Integer.parseInt(keycode));
            }else {
                String k = new String(value, Charset.forName("utf-8"));
                KeyEventDispatcher.dispatch(Integer.parseInt(k));
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /**
     * Decodes exactly like onReceiveKeyEventWriteRequest but passes the code to
     * statusChange.onKeyCode instead of KeyEventDispatcher. Nothing happens when statusChange is
     * null.
     */
    private void onReceiveGuideEventWriteRequest(BluetoothDevice device,byte[] value) {

        int length = value == null?0:value.length;
        Log.d(TAG,"onReceiveGuideEventWriteRequest : "+value+", length="+length);
        try {
            boolean isKey = isKeyCode(value);
            Log.d(TAG, "Guide isKeyCode="+isKey);
            if(!isKey){
                ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                List<Character> chars = new ArrayList<>(length /2);
                while (byteBuffer.hasRemaining()){
                    char c = byteBuffer.getChar();
                    chars.add(c);
                    Log.d(TAG,"LITTLE_ENDIAN byteBuffer: "+c);
                }
                char[] cs = new char[chars.size()];
                int i = 0;
                for(Character ch: chars){
                    cs[i++]=ch;
                }
                String keycode = new String(cs);
                Log.d(TAG, "parse chars=="+keycode);
                int keyCode = Integer.parseInt(keycode);
                Log.d("hui", "statusChange in key="+statusChange);
                if(statusChange!=null){
                    statusChange.onKeyCode(keyCode);
                }
            }else {
                int keyCode = Integer.parseInt(new String(value, Charset.forName("utf-8")));
                Log.d("hui", "statusChange in key1="+statusChange);
                if(statusChange!=null){
                    statusChange.onKeyCode(keyCode);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Stores the ID for later reads and sends a notification without confirmation to every device
     * recorded on connection.
     */
    public void setMiiteeID(String miteeID){
        Log.d("BLE","setMiiteeID = "+miteeID);

        miiteeId=miteeID;
        miteeIdCharacteristic.setValue(miteeID);
        synchronized (miteeIdCharacteristic){
            Collection<BluetoothDevice> collection = miiteeIdObservers.values();
            Log.d("BLE","collection:"+collection.size());
            for(BluetoothDevice device:collection) {
                Log.d("BLE","device=====:"+device);
                getBluetoothGattServer().notifyCharacteristicChanged(device, miteeIdCharacteristic, false);
            }
        }
    }

    /**
     * The raw write bytes are posted unchanged inside a MouseByteEvent; any decoding happens in
     * whichever subscriber receives it.
     */
    private void onMouseEventWriteRequest(byte[] value) {//鼠标数据通过EventBus转发

        MouseByteEvent event = new MouseByteEvent();
        event.value = value;
        EventBus.getDefault().post(event);

    }
    /**
     * Runs on an EventBus background thread. The key is narrowed to a byte, so a key of 300
     * becomes 44.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onACEvent(ACEvent event) {
        Log.d("ACService","onACEvent :"+event);
        if(event!=null){
            Log.d("ACService","event:"+event.key);
            performACStatus((byte) event.key);
        }
    }
    /**
     * Writes type 1 and the connected state with the given code, then notifies the network-info
     * subscribers outside the mNetworkInfo lock.
     */
    public void performACStatus(byte code) {
        synchronized (mNetworkInfo){
            mNetworkInfo.networkType=1;
            mNetworkInfo.connectState=STATE_CONNECTED;
            mNetworkInfo.code=code;
            synchronized (mNetworkInfoCharacteristic){
                Log.d("MiteeBLE","mNetworkInfo.infoBytes:"+ Arrays.toString(mNetworkInfo.toInfoBytes()));
                mNetworkInfoCharacteristic.setValue(mNetworkInfo.toInfoBytes());
            }
        }
        notifyNetworkInfoUpdate();
    }
    /**
     * Not synchronized. Readers on other threads check it for null each time they use it.
     */
    public void setStatusChange(ConnectStatusCallback statusChange) {
        this.statusChange = statusChange;
    }
    /**
     * Each callback first forwards to statusChange, when one is set, and then rewrites
     * mNetworkInfo as a Wi‑Fi state and notifies the subscribers.
     */
    public class WifiConnectStatus implements ConnectStatusCallback{
        @Override
        public void onConnecting(String ssid) {
            if(statusChange!=null){
                statusChange.onConnecting(ssid);
            }

            Log.d("BLE","ConnectStatus---connecting");
            updateNetworkState(STATE_CONNECTING,(byte)0x00);
        }

        @Override
        public void onConnected(String ssid) {
            if(statusChange!=null){
                statusChange.onConnected(ssid);
            }
            updateNetworkState(STATE_CONNECTED,(byte)0x0);
        }

        @Override
        public void onConnectFailed(String ssid, int code) {
            if(statusChange!=null){
                statusChange.onConnectFailed(ssid, code);
            }
            Log.d("BLE","ConnectStatus---connectFail@"+code);
            // The failure code is narrowed to a byte in the third byte of the payload.
            updateNetworkState(STATE_UNCONNECTED ,(byte)code);
        }

        /**
         * Reads the SSID again from WifiManager on every update, including failures, and clears it
         * when no WifiInfo is available. Locks are taken in the same order as in
         * updateNetwordInfo.
         */
        private void updateNetworkState(byte state,byte code){
            synchronized (mNetworkInfo){
                mNetworkInfo.networkType=ConnectivityManager.TYPE_WIFI;
                mNetworkInfo.connectState=state;
                mNetworkInfo.code=code;
                WifiInfo wi = mWifiManager.getConnectionInfo();
                if(wi!=null){
                    mNetworkInfo.ssid = wi.getSSID();
                }else{
                    mNetworkInfo.ssid = null;
                }
                synchronized (mNetworkInfoCharacteristic){
                    mNetworkInfoCharacteristic.setValue(mNetworkInfo.toInfoBytes());
                }
                mWifiSSIDCharacteristic.setValue(mNetworkInfo.getSsidBytes());
            }
            notifyNetworkInfoUpdate();
        }

        @Override
        public void onKeyCode(int code) {
            // Hands this callback to ConnectStatusKeyHandler together with the code.
            ConnectStatusKeyHandler.onKeyCode(this,code);
        }
    }
    /**
     * Sets a one-byte value and sends it as an unconfirmed notification to every device recorded
     * on connection.
     */
    private void setSpecialKey(byte code){
        mSpecialCharacteristic.setValue(new byte[]{code});
        synchronized (mSpecialCharacteristic){

            Collection<BluetoothDevice> collection = mSpecialInfoObservers.values();
            Log.d("hui1","notifySpecialInfoUpdate:"+collection.size());
            for(BluetoothDevice device:collection) {
                Log.d("hui1","notifySpecialInfoUpdate=====:"+device);
                getBluetoothGattServer().notifyCharacteristicChanged(device, mSpecialCharacteristic, false);
            }
        }
    }

    /**
     * Runs on an EventBus background thread. The key is narrowed to a single byte before it is
     * stored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSpecialEvent(SpecialEvent event) {
        Log.d("hui1","onSpecialEvent :"+event);
        if(event!=null){
            Log.d("hui1","onSpecialEvent:"+event.key);
            setSpecialKey((byte) event.key);
        }
    }
}
