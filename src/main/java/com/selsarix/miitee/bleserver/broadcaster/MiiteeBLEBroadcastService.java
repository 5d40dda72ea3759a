/*
 * Defines a Bluetooth LE GATT service whose UUID is picked once from the release flag in
 * HttpConfig, and turns a decimal ID string into bytes passed to the base class as service data.
 * The read, write and connection callbacks have empty bodies, so setMiiteeID is the only place
 * this class produces data.
 */
package com.selsarix.miitee.bleserver.broadcaster;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.util.Log;

import com.selsarix.miitee.bleserver.base.BLEServer;
import com.selsarix.mitee.http.utils.HttpConfig;

import java.util.UUID;

public class MiiteeBLEBroadcastService extends BLEServer.BLEService {
    /**
     * Evaluated once when the class loads, so the UUID cannot change if the release flag changes
     * later.
     */
    public static final String SERVICE_UUID = HttpConfig.getInstance().isRelease()?"0000180a-1111-2222-0000-123456780001":"0000180a-1111-2222-0000-123456780002";
    public MiiteeBLEBroadcastService() {
        super(UUID.fromString(SERVICE_UUID), 0);
    }
    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {

    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {

    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor gattDescriptor) {

    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {

    }

    /**
     * Packs the int little-endian, lowest byte first, e.g. 0x01020304 gives {0x04, 0x03, 0x02,
     * 0x01}.
     */
    private static byte[] intToBytes(int integer)
    {
        byte[] bRet = new byte[4];
        for (int i = 0; i < 4; i++) {
            bRet[i]=(byte)(integer>>(8*i));
        }
        return bRet;
    }
    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text, or values outside
     * the int range. For "1234" the result is {4, 0xD2, 0x04, 0x00, 0x00}: the string length, then
     * 1234 (0x04D2) little-endian.
     */
    public final void setMiiteeID(String str) {
        Log.d("BLE","setMiiteeID = "+str);
        byte[] dst = intToBytes(Integer.valueOf(str));
        byte[] res = new byte[dst.length + 1];
        res[0] = (byte)str.length();
        int i = 0;
        // i is incremented before the copy, so res[1..4] receive dst[0..3] and res[0] keeps the
        // length byte.
        while(i<dst.length){
            i++;
            res[i] = dst[i - 1];
        }
        putServiceData((short) 0x8000,res);

    }


}
