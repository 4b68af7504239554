// Stands in for a bot: a Bluetooth LE device played through Robolectric's shadows (see the class comment).
package com.bribevio.snapcoder;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for one bot, a Bluetooth LE device (an HM-10 style module whose name starts with SCC),
 * played through Robolectric's own shadows. It advertises to the app's scan, answers every
 * connectGatt with service 0000ffe0 and its write/notify characteristic 0000ffe1, completes the
 * connection as a radio would (posted to the main looper, not inside the call), keeps the ordered
 * log of every value written to it, takes the name an AT+NAME write gives it as its own, as a bot
 * module does, and can drop the link.
 */
public class StandInBot {

    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final List<String> writes = new ArrayList<>();
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Runnable advertiseAgain = this::advertiseAgain;
    private ScanResult advertisement;
    private BluetoothGatt gatt;
    private boolean linked;

    public StandInBot(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::answer);
    }

    /**
     * Puts the bot in range: a scan started later finds it, and so does one running now. Like a
     * bot, it advertises again every second while no link is up, until it drops.
     */
    public StandInBot advertise() {
        advertisement = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        shadowOf(scanner()).addScanResult(advertisement);
        radio.removeCallbacks(advertiseAgain);
        advertiseAgain();
        return this;
    }

    private void advertiseAgain() {
        if (!linked) {
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner()).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
            }
        }
        radio.postDelayed(advertiseAgain, 1000);
    }

    private static BluetoothLeScanner scanner() {
        return BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    /** Every value written to the bot, in order, as text. */
    public List<String> writes() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    public void clearWrites() {
        synchronized (writes) {
            writes.clear();
        }
    }

    /** The link drops on the bot's side, as when its battery runs out. */
    public void drop() {
        radio.removeCallbacks(advertiseAgain);
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    private void answer(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        ShadowBluetoothGatt radio = shadowOf(newGatt);
        radio.addDiscoverableService(service);
        radio.allowCharacteristicNotification(characteristic);
        radio.setGattCallback(new Recorder(radio.getGattCallback()));
        new Handler(Looper.getMainLooper()).post(newGatt::connect);
    }

    /** Hands every callback on to the app's and logs each value the app writes. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            linked = newState == BluetoothProfile.STATE_CONNECTED;
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String value = new String(characteristic.getValue());
            synchronized (writes) {
                writes.add(value);
            }
            if (value.startsWith("AT+NAME")) {
                shadowOf(device).setName(value.substring("AT+NAME".length()));
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }
    }
}
