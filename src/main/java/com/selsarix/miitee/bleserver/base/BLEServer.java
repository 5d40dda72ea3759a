/*
 * Runs an Android Bluetooth LE GATT server with advertising and passes its callbacks to registered
 * BLEService objects. open() posts adapter enabling and server and advertiser setup to a server
 * thread, then starts a producer loop that adds queued services to the GATT server one at a time.
 * For each service it waits on a condition that a consumer thread signals after onServiceAdded has
 * started advertising for that service. registerService and unregisterService run on the same
 * server thread, so calls made after open() follow its setup. Requests are routed by
 * characteristic UUID, connection changes go to every registered service, and MTUs are kept per
 * device address.
 */
package com.selsarix.miitee.bleserver.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BLEServer {
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGattServer gattServer;
    private BluetoothLeAdvertiser advertiser;

    private HandlerThread serverThread;
    private Handler serverHandler;
    private HandlerThread productThread;
    private Handler productHandler;
    private HandlerThread consumerThread;
    private Handler consumerHandler;

    /**
     * Registered services keyed by the service UUID string; the map object is also the monitor
     * that guards it, and that monitor is held while connection changes are broadcast.
     */
    private Map<String, BLEService> servicesByUuid = new HashMap<>();
    /**
     * Maps each characteristic UUID string to its owning service, to route read and write
     * requests; if two services share a characteristic UUID, whichever registered last wins, since
     * put overwrites.
     */
    private Map<String, BLEService> servicesByCharUuid = new HashMap<>();
    /**
     * Set by the first open() and read by isOpen(); the producer loop keeps running while it is
     * true.
     */
    private boolean started = false;

    /**
     * Hand-off from registerService on the server thread to the producer loop; the deque is
     * unbounded, so put does not block, while take waits until a service arrives.
     */
    private BlockingDeque<BLEService> pendingServices = new LinkedBlockingDeque<>();

    /**
     * Static, so every BLEServer instance shares one table of MTU values by device address, filled
     * by onMtuChanged and read by getMtu.
     */
    private static final Map<String, Integer> mtuByAddress = new HashMap<>();

    /**
     * Each HandlerThread is started before its looper is used to build its Handler. Work posted to
     * one handler runs in post order on that thread, which is what puts open()'s setup ahead of
     * later register and unregister calls.
     */
    public BLEServer(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        serverThread = new HandlerThread("BLEServer-Thread");
        serverThread.start();
        serverHandler = new Handler(serverThread.getLooper());
        productThread = new HandlerThread("BLEServer-ProductT");
        productThread.start();
        productHandler = new Handler(productThread.getLooper());
        consumerThread = new HandlerThread("BLEServer-ConsumerT");
        consumerThread.start();
        consumerHandler = new Handler(consumerThread.getLooper());
    }

    /**
     * Coordinates the producer and consumer threads: the producer holds serviceLock from take
     * through addService until await releases it, so the consumer can only signal once the
     * producer is waiting and the wake-up cannot be lost.
     */
    private ReentrantLock serviceLock = new ReentrantLock();
    private Condition addedCondition = serviceLock.newCondition();



    /**
     * Blocks the calling server thread, retrying once a second until a server is returned, for
     * example while the adapter enabled in open() is still turning on; an interrupt during the
     * sleep is logged and retrying continues.
     */
    private BluetoothGattServer openGattServer() {
        BluetoothGattServer server = null;
        while (server == null) {
            server = bluetoothManager.openGattServer(context, new BluetoothGattServerCallback() {
                @Override
                public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                    super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                    Log.d("BLE", String.format("onCharacteristicReadRequest：device = %s, requestId = %d, offset = %d, characteristic = %s", device.getAddress(), requestId, offset, characteristic.getUuid()));
                    // A characteristic that no registered service owns yields null, and the
                    // request is not passed on from here.
                    BLEService service = findServiceByCharacteristic(characteristic);
                    if (service != null)
                        service.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                }

                @Override
                public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                    super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                    BLEService service = findServiceByCharacteristic(characteristic);
                    if (service != null)
                        service.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                    try {
                        String s = new String(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.d("BLE", String.format("onCharacteristicWriteRequest：device = %s, requestId = %d, characteristic = %s, preparedWrite = %s, responseNeeded = %s, offset = %d, value = %s", device.getAddress(), requestId, characteristic.getUuid(), preparedWrite, responseNeeded, offset, ByteParser.toReadableString(value)));
                }


                @Override
                public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
                    super.onConnectionStateChange(device, status, newState);
                    Log.d("BLE", String.format("onConnectionStateChange：device = %s, status = %d, newState = %d", device.getAddress(), status, newState));
                    // Every registered service sees every connection change, whatever
                    // characteristics the device uses; holding the monitor keeps register and
                    // unregister from changing the map during the loop.
                    synchronized (servicesByUuid) {
                        for (BLEService s : servicesByUuid.values()) {
                            s.onConnectionStateChange(device, status, newState);
                        }
                    }
                }

                @Override
                public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
                    super.onDescriptorReadRequest(device, requestId, offset, descriptor);
                    Log.d("BLE", String.format("onDescriptorReadRequest：device = %s, requestId = %d, offset = %s, descriptor = %s", device.getAddress(), requestId, offset, descriptor.getUuid()));
                    // Descriptors are routed through their parent characteristic's UUID, so each
                    // one reaches the service that owns that characteristic.
                    BLEService service = findServiceByCharacteristic(descriptor.getCharacteristic());
                    if (service != null)
                        service.onDescriptorReadRequest(device, requestId, offset, descriptor);
                }

                @Override
                public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
                    super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                    Log.d("BLE", String.format("onDescriptorWriteRequest：device = %s, requestId = %d, descriptor = %s, preparedWrite = %s, responseNeeded = %s, offset = %d, value = %s", device.getAddress(), requestId, descriptor.getUuid(), preparedWrite, responseNeeded, offset, bytesToHex(value)));
                    BLEService service = findServiceByCharacteristic(descriptor.getCharacteristic());
                    if (service != null)
                        service.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                }

                @Override
                public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
                    super.onExecuteWrite(device, requestId, execute);
                    Log.d("BLE", String.format("onExecuteWrite：device = %s, status = %d, execute = %s", device.getAddress(), requestId, execute));
                }

                @Override
                public void onMtuChanged(BluetoothDevice device, int mtu) {
                    super.onMtuChanged(device, mtu);
                    Log.d("BLE", String.format("onMtuChanged：device = %s, mtu = %d", device.getAddress(), mtu));
                    // The latest value for an address replaces the earlier one and is what getMtu
                    // returns for that device.
                    synchronized (mtuByAddress) {
                        mtuByAddress.put(device.getAddress(), mtu);
                    }
                }

                @Override
                public void onNotificationSent(BluetoothDevice device, int status) {
                    super.onNotificationSent(device, status);
                    Log.d("BLE", String.format("onNotificationSent：device = %s, status = %d", device.getAddress(), status));
                }

                @Override
                public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
                    super.onPhyRead(device, txPhy, rxPhy, status);
                    Log.d("BLE", String.format("onPhyRead：device = %s, txPhy = %d, rxPhy = %d, status = %d", device.getAddress(), txPhy, rxPhy, status));
                }

                @Override
                public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
                    super.onPhyUpdate(device, txPhy, rxPhy, status);
                    Log.d("BLE", String.format("onPhyUpdate：device = %s, txPhy = %d, rxPhy = %d, status = %d", device.getAddress(), txPhy, rxPhy, status));
                }

                @Override
                public void onServiceAdded(int status, BluetoothGattService service) {
                    super.onServiceAdded(status, service);
                    Log.d("BLE", String.format("onServiceAdded：status = %s, service = %s, [eg: GATT_SUCCESS=%s]", status, service.getUuid(), String.valueOf(BluetoothGatt.GATT_SUCCESS)));
                    // The cast relies on the callback handing back the BLEService instance the
                    // producer loop passed to addService.
                    BLEService s = (BLEService) service;
                    // Advertising is started whatever the status value is.
                    startAdvertising(s);
                    // 消费者 --》通知生产者
                    consumerHandler.post(() -> {
                        Log.d("BLE", "consumerHandler run");
                        try {
                            serviceLock.lock();
                            Log.d("BLE", "signalAll");
                            addedCondition.signalAll();
                        } catch (Exception e) {
                        } finally {
                            serviceLock.unlock();
                        }
                    });

                }
            });
            // A null result means no server was opened; the one-second sleep paces the next
            // attempt.
            if (server == null) {
                Log.d("BLE", "getBluetoothGattServer null  try again!!!");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("BLE", "getBluetoothGattServer " + server);
        return server;
    }

    private BluetoothLeAdvertiser openAdvertiser() {
        BluetoothLeAdvertiser _advertiser = null;
        // getBluetoothLeAdvertiser returns null while Bluetooth is off or when LE advertising is
        // unsupported, so this loop polls once a second, covering the time the adapter enabled in
        // open() takes to come up.
        while (_advertiser == null) {
            _advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            if (_advertiser == null) {
                Log.d("BLE", "getBluetoothLeAdvertiser null  try again!!!");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("BLE", "getBluetoothLeAdvertiser " + _advertiser);
        return _advertiser;
    }

    /**
     * Posts the work to the server thread and returns true at once, before the service is checked
     * or added; isRegistered becomes true only after the posted work has run.
     */
    public boolean registerService(BLEService service) {
        serverHandler.post(new Runnable() {
            @Override
            public void run() {
                // gattServer is set by the setup that open() posts to this same thread, so a
                // service registered before open() finds it null and is dropped rather than
                // queued.
                if (gattServer == null) {
                    Log.d("BLE", "mBluetoothGattServer is null, cannot registerService");
                    return;
                }
                synchronized (servicesByUuid) {
                    String uuid = service.getUuid().toString();
                    Log.d("BLE", "registerService =" + uuid);
                    // A service whose UUID is already registered is ignored, so the first one
                    // stays in the maps and is queued only once.
                    if (!servicesByUuid.containsKey(uuid)) {
                        service.setBluetoothGattServer(gattServer);
                        servicesByUuid.put(uuid, service);
                        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
                        if (chars != null && chars.size() > 0) {
                            synchronized (servicesByCharUuid) {
                                for (BluetoothGattCharacteristic c : chars)
                                    servicesByCharUuid.put(c.getUuid().toString(), service);
                            }
                        }
                        Log.d("BLE", "add service: " + service);
                        // 添加到管道中
                        try {
                            // Queuing hands the service to the producer loop, which adds it to the
                            // GATT server and waits for onServiceAdded before taking the next one.
                            pendingServices.put(service);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        return true;
    }

    /**
     * Like registerService, this runs later on the server thread and returns true at once; a
     * service whose UUID is not registered is left untouched.
     */
    public boolean unregisterService(BLEService service) {
        serverHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (servicesByUuid) {
                    String uuid = service.getUuid().toString();
                    Log.d("BLE", "unregisterService =" + uuid);
                    if (servicesByUuid.containsKey(uuid)) {
                        servicesByUuid.remove(uuid);
                        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
                        // Removes each of the service's characteristic UUIDs from the routing map,
                        // whichever service that key currently points to.
                        if (chars != null && chars.size() > 0) {
                            synchronized (servicesByCharUuid) {
                                for (BluetoothGattCharacteristic c : chars)
                                    servicesByCharUuid.remove(c.getUuid().toString());
                            }
                        }
                        advertisingStates.put(service, false);

                        boolean ret = gattServer.removeService(service);
                        Log.d("BLE", "removeService ret = " + ret);
                        // stopAdvertising gets the same per-service AdvertiseCallback that
                        // startAdvertising used, which is how Android identifies the advertisement
                        // to stop.
                        advertiser.stopAdvertising(service.getAdvertiseCallback());

                    }
                }
            }
        });
        return true;
    }

    /**
     * Advertises one service's UUID plus every service data entry with an empty scan response,
     * using the service's own callback so the success or failure reaches that service.
     */
    private boolean startAdvertising(BLEService service) {
        // Low latency and high power favour quick discovery, connectable lets centrals open GATT
        // connections, and timeout 0 means no time limit.
        AdvertiseSettings settings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .setTimeout(0)
                .build();

        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addServiceUuid(new ParcelUuid(service.getUuid()));
        Map<String, byte[]> datas = service.getServiceDatas();
        // Each key is a UUID string as built by putServiceData, so UUID.fromString parses it back;
        // an empty map adds no service data.
        if (datas.size() > 0) {
            for (String s : datas.keySet()) {
                builder.addServiceData(new ParcelUuid(UUID.fromString(s)), datas.get(s));
            }
        }

        AdvertiseData data = builder.build();
        Log.d("BLE", "AdvertiseData = " + data);

        // Leaving out the device name and TX power leaves the scan response empty.
        AdvertiseData scanResponse = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .setIncludeTxPowerLevel(false)
                .build();
        Log.d("BLE", "ResponseData = " + scanResponse);

        advertiser.startAdvertising(settings, data, scanResponse, service.getAdvertiseCallback());
        return true;
    }


    // multi-thread
    private Map<BLEService, Boolean> advertisingStates = new ConcurrentHashMap<>();


    /**
     * Returns false only when the device has no Bluetooth adapter; otherwise it returns true, even
     * though the setup it posts runs later and may still be retrying.
     */
    public boolean open() {
        if (bluetoothAdapter == null) {
            Log.d("BLE", "mBluetoothAdapter is null, cannot open bluetooth.");
            return false;
        }

        synchronized (this) {
            // Only the first call posts adapter enabling and server and advertiser setup; later
            // calls skip it because started is already true.
            if (!started) {
                serverHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!bluetoothAdapter.isEnabled()) {
                            Log.d("BLE", "BLE NOT OPEN!!! OPEN IT!!!!!");
                            // enable() only starts turning the adapter on; openGattServer and
                            // openAdvertiser keep retrying until it is ready.
                            bluetoothAdapter.enable();
                        } else {
                            Log.d("BLE", "BLE ALREADY OPEN!!! CONTINUE!!!!!");
                        }
                        gattServer = openGattServer();
                        advertiser = openAdvertiser();
                    }
                });
            }
            started = true;
            // 生产者
            productHandler.post(() -> {
                // The producer loop runs on its own thread: each pass takes one queued service,
                // adds it, and waits for onServiceAdded, so at most one addService is outstanding
                // at a time.
                while (started) {
                    try {
                        Log.d("BLE", "producerHandler run, get BLEService from queue.");
                        serviceLock.lock();
                        // take can block while serviceLock is held, which is why onServiceAdded
                        // does its locking on the consumer thread.
                        BLEService blsService = pendingServices.take();
                        Log.d("BLE", "tobe add BLEService : " + blsService);
                        // A rejected add gets no onServiceAdded, so the loop moves on without
                        // waiting; continue still runs finally, which releases the lock.
                        if (!gattServer.addService(blsService)) {
                            Log.d("BLE", "addService rejected: " + blsService);
                            continue;
                        }
                        Log.d("BLE", "wait addService callback");
                        // await releases serviceLock until the consumer's signalAll, then
                        // reacquires it before finally unlocks; an interrupt is logged and the
                        // loop goes on to the next service.
                        addedCondition.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        serviceLock.unlock();
                    }
                }
            });
            return true;
        }
    }


    /**
     * A null array yields the text "null!" instead of an exception.
     */
    static String bytesToHex(byte[] content) {
        return content == null ? "null!" : bytesToHexRange(content, 0, content.length);
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first; the 0x0F mask undoes sign
     * extension, so byte -91 (0xA5) gives (-6 & 0x0F) = 10 then 5, producing "a5". offset plus
     * length must stay within the array.
     */
    static String bytesToHexRange(byte[] content, int offset, int length) {
        if (content == null)
            return "null!";
        StringBuilder sb = new StringBuilder(length * 2);
        String table = "0123456789abcdef";
        for (int i = 0; i < length; ++i) {
            sb.append(table.charAt((content[offset + i] >> 4) & 0x0F));
            sb.append(table.charAt(content[offset + i] & 0x0F));
        }
        return sb.toString();
    }


    /**
     * True once the posted registerService work has stored the UUID, which can be before the GATT
     * server reports the service added.
     */
    public boolean isRegistered(BLEService service) {
        synchronized (servicesByUuid) {
            String uuid = service.getUuid().toString();
            return servicesByUuid.containsKey(uuid);
        }
    }

    /**
     * Returns null when no registered service owns the characteristic's UUID.
     */
    private BLEService findServiceByCharacteristic(BluetoothGattCharacteristic characteristic) {
        BLEService s;
        synchronized (servicesByCharUuid) {
            s = servicesByCharUuid.get(characteristic.getUuid().toString());
        }
        return s;
    }


    public boolean isOpen() {
        synchronized (this) {
            return started;
        }
    }

    /**
     * Returns the MTU last reported by onMtuChanged for this address, or 20 when none was
     * recorded, for example before any MTU exchange.
     */
    public static int getMtu(BluetoothDevice device) {
        synchronized (mtuByAddress) {
            String address = device.getAddress();
            if (mtuByAddress.containsKey(address))
                return mtuByAddress.get(address);
            return 20;
        }
    }

    /**
     * A GATT service that receives the requests BLEServer routes to it and owns its advertising
     * callback and service data; subclasses implement the request and connection handlers and may
     * override the advertising result hooks.
     */
    public static abstract class BLEService extends BluetoothGattService {
        private BluetoothGattServer mBluetoothGattServer;

        public abstract void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic);

        public abstract void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);

        public abstract void onConnectionStateChange(BluetoothDevice device, int status, int newState);

        public abstract void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor);

        public abstract void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);

        /**
         * Empty hook, called through mAdvertiseCallback when advertising this service fails, with
         * the error code Android reported.
         */
        public void onStartFailure(int errorCode) {
        }

        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        }

        /**
         * Bluetooth base UUID template for a 16-bit value; putServiceData replaces wwww with four
         * hex digits.
         */
        private static final String BASE_UUID = "0000wwww-0000-1000-8000-00805F9B34FB";

        /**
         * One callback per service instance: startAdvertising and stopAdvertising both use it, and
         * it logs each result before forwarding it to the overridable hooks.
         */
        private final AdvertiseCallback mAdvertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
                Log.d("BLE", getUuid() + " startAdvertising failed@" + errorCode);
                BLEService.this.onStartFailure(errorCode);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
                Log.d("BLE", getUuid() + " startAdvertising success!");
                BLEService.this.onStartSuccess(settingsInEffect);
            }

        };

        public AdvertiseCallback getAdvertiseCallback() {
            return mAdvertiseCallback;
        }

        public BluetoothGattServer getBluetoothGattServer() {
            return mBluetoothGattServer;
        }

        private Map<String, byte[]> mDatas = new HashMap<>();

        /**
         * The copy is taken under the lock so callers such as startAdvertising can iterate without
         * racing putServiceData; the byte arrays themselves are shared, not copied.
         */
        public Map<String, byte[]> getServiceDatas() {
            synchronized (mDatas) {
                Map<String, byte[]> u = new HashMap<>(mDatas);
                return u;
            }
        }

        /**
         * Replaces any earlier data stored for the same s. The hex comes from shortToBytes, low
         * byte first, so s = 0x180F gives "0f18" and the UUID
         * 00000f18-0000-1000-8000-00805F9B34FB. Data put after startAdvertising has run is not in
         * the running advertisement.
         */
        public String putServiceData(short s, byte[] data) {
            String uuid = BASE_UUID.replaceAll("wwww", short2hex(s));
            synchronized (mDatas) {
                mDatas.put(uuid, data);
            }
            Log.d("BLE", "ServiceDataUUID = " + uuid);
            return uuid;
        }

        /**
         * registerService sets this before queuing the service, so getBluetoothGattServer returns
         * null until then.
         */
        void setBluetoothGattServer(BluetoothGattServer server) {
            mBluetoothGattServer = server;
        }

        public BLEService(UUID serviceUuid, int serviceType) {
            super(serviceUuid, serviceType);
        }

        static String short2hex(short s) {
            return BLEServer.bytesToHex(shortToBytes(s));
        }

        /**
         * Little-endian: index 0 holds bits 0-7 and index 1 holds bits 8-15, so 0x180F becomes
         * {0x0F, 0x18}.
         */
        static byte[] shortToBytes(short s) {
            byte[] value = new byte[2];
            for (int i = 0; i < value.length; i++) {
                value[i] = (byte) ((s >> (i * 8)) & 0xFF);
            }
            return value;
        }
    }
}
