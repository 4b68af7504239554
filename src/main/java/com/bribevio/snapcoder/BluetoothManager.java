/*
 * Keeps app-wide Bluetooth state in static fields: one shared helper and two bot counts, read
 * through static getters.
 */
package com.bribevio.snapcoder;

import com.bribevio.snapcoder.bluetooth.BluetoothHelper;

public class BluetoothManager {

    private static BluetoothHelper bluetoothHelper = new BluetoothHelper();
    public static BluetoothHelper getBluetoothHelper(){
        return bluetoothHelper;
    }
    /**
     * This is an instance method, but it writes the static field, so every later
     * getBluetoothHelper caller gets the replacement.
     */
    public void setBluetoothHelper(BluetoothHelper bluetoothH){
        bluetoothHelper = bluetoothH;
    }

    private static int numberOfConnectedBots = 0;
    /**
     * Nothing in this class assigns the field after its initial 0.
     */
    public static int getNumberOfConnectedBots(){return numberOfConnectedBots;}
    public static void setNumberOfConnectedBots(int numberOfConnectedBots){
        //The value is not stored
    }

    private static int NumberOfBotsToBeConnected = 0;
    public static int getNumberOfBotsToBeConnected(){return NumberOfBotsToBeConnected;}
    public static void setNumberOfBotsToBeConnected(int numberOfBotsToBeConnected){
        NumberOfBotsToBeConnected = numberOfBotsToBeConnected;
    }
}
