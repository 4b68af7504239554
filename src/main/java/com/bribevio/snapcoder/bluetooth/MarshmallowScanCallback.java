package com.bribevio.snapcoder.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.bribevio.snapcoder.BluetoothManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;

import java.util.ArrayList;

/**
 *
 * for devices that don't have a Filtered Scan which enables them to find the devices that corresponds to the
 * correct device name
 */
public class MarshmallowScanCallback extends ScanCallback {
    /**
     * Shared with the caller by reference. Device equality is by address, so contains() finds a
     * device again even when a scan returns a new object for it.
     */
    ArrayList<BluetoothDevice> discoveredBots;
    private SharedPreferences pref;
    LinearLayout discoveredBotBay;
    private static final String Circuit_Name = "MCC";
    private static final String SC_CONTROLLER_NAME = "SCC";
    BluetoothHelper bluetoothHelper;

    public MarshmallowScanCallback(ArrayList<BluetoothDevice> discoveredBots) {
        this.discoveredBots = discoveredBots;
        bluetoothHelper = BluetoothManager.getBluetoothHelper();
    }

    /**
     * if a matching device has been found through scanning, adds it to the list of discovered devices and
     * to the discovered bot bay unless it is listed there already, and marks it in the discovery fragment's check list
     */
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        final BluetoothDevice bluetoothDevice = result.getDevice();
        String botName = bluetoothDevice.getName();

        // A device with no advertised name is ignored. The name must contain MCC or SCC, ignoring
        // case.
        if ((botName != null && botName.toUpperCase().contains(Circuit_Name)) || (botName != null && botName.toUpperCase().contains(SC_CONTROLLER_NAME))) {
            // Every sighting, the first included, is recorded once in checkBots, which the
            // discovery fragment uses to confirm that a bot is still advertising.
            if (!UIManager.getDiscoveryFragment().checkBots.contains(bluetoothDevice)) {
                UIManager.getDiscoveryFragment().checkBots.add(bluetoothDevice);
            }
            if (!discoveredBots.contains(bluetoothDevice)) {
                // Add bots to the arrayList for automatic connections.
                discoveredBots.add(bluetoothDevice);
                TableLayout discoveredBotTable = (TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable);
                // Reading the table from the scan thread can race with UI updates. A row whose tag
                // matches the address means the bot is already shown, so the bot is not added a
                // second time.
                if (discoveredBotTable.getChildAt(0) != null) {
                    for (int i = 0; i < ((TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable)).getChildCount(); i++) {
                        if (((TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable)).getChildAt(i).getTag() != null && ((TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable)).getChildAt(i).getTag().equals(bluetoothDevice.getAddress())) {
                            return;
                        }
                    }
                }
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIManager.getDiscoveredBotBay().addBotToBay(bluetoothDevice);
                    }
                });
            }
        }
    }
}
