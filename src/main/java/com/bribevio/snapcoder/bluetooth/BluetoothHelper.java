/*
 * Wraps the default Bluetooth adapter to scan for bots over Bluetooth LE, connect to them over
 * GATT and collect status messages. Scan results go to a MarshmallowScanCallback that is given
 * BotManager's discovered-bots list. connectToBotByAddress searches that same list, so a bot can
 * be connected by address only once it is in it. Connection events go to a BotCallBack built with
 * BotManager's connected circuits and addresses, and getErrorList merges that callback's messages
 * into this class's own list.
 */
package com.bribevio.snapcoder.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.bribevio.snapcoder.BotManager;

import java.util.ArrayList;

public class BluetoothHelper extends AppCompatActivity
{
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    ArrayList<String> errorList = new ArrayList<>();
    BotCallBack botCallBack = new BotCallBack(BotManager.getConnectedCircuits(),BotManager.getConnectedAddresses());
    BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
    MarshmallowScanCallback marshmallowScanCallback = new MarshmallowScanCallback(BotManager.getDiscoveredBots());




    public BluetoothHelper()
    {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    public void scanForBots()
    {
        // The scanner is fetched again, since it can be null while Bluetooth is off; then no scan
        // starts.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
        if(leScanner != null)
        {
            leScanner.startScan(marshmallowScanCallback);
        }
    }

    /**
     * Stops the scan on the scanner fetched by the last scanForBots call or by the constructor; if
     * that scanner was null, nothing happens.
     */
    public void stopScan()
    {
        if(leScanner != null)
        {
            leScanner.stopScan(marshmallowScanCallback);
        }
    }

    public void connectBot(BluetoothDevice bot)
    {
        // autoConnect is false, so Android tries a direct connection; connection and GATT events
        // are delivered to botCallBack.
        bot.connectGatt(this, false, botCallBack);
        errorList.add("BluetoothHelper.connectBot() successful");

        Log.d("bt", bot.getName());
    }

    /**
     * connects to a bot using a mac address
     * @param address "macAddress to connect to"
     */
    public void connectToBotByAddress(String address)
    {
        try
        {
            // Every discovered address is recorded in errorList, and any bot whose address equals
            // the trimmed argument is connected, so " AB " matches a bot listed as "AB". A null
            // address throws, and the catch records its message.
            for (int i = 0; i < BotManager.getDiscoveredBots().size(); i++)
            {
                errorList.add(BotManager.getDiscoveredBots().get(i).getAddress());
                if(BotManager.getDiscoveredBots().get(i).getAddress().equals(address.trim()))
                    connectBot(BotManager.getDiscoveredBots().get(i));

            }
            errorList.add("BluetoothHelper.connectToBotByAddress() successfull");
        }
        catch (Exception e)
        {
            errorList.add(e.getMessage());
        }
    }

    public ArrayList<String> getErrorList()
    {
        // The callback's errors move into this list, so each entry is listed once however often
        // this is called.
        errorList.addAll(botCallBack.getErrorList());
        botCallBack.getErrorList().clear();
        return errorList;
    }

    public void enableBluetooth()
    {
        bluetoothAdapter.enable();
    }

    public void disableBluetooth()
    {
        bluetoothAdapter.disable();
    }

    public boolean isBluetoothEnabled()
    {
        return bluetoothAdapter.isEnabled();
    }
}
