/*
 * Receives the Android BLE GATT callbacks for each connected Circuit or SC Controller and keeps
 * the app's connection lists and screens in step with them. A connect event starts service
 * discovery. The resulting onServicesDiscovered call subscribes to the custom service's
 * characteristics, registers the bot through addBot and clears its connecting spinner. A
 * disconnect, or a status of 133, goes through onBotDisconnected, which prunes the shared
 * connectedCircuits and connectedAddressList lists, the enabled bots and several tables, then
 * rebuilds the dashboard. These callbacks arrive off the UI thread, so every view change is posted
 * with runOnUiThread, and outcomes are appended to errorList rather than thrown.
 */
package com.bribevio.snapcoder.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.ConnectedBay;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * This class specifically defines the callback function for when a BLE GATT connection is made/broken with
 * the given device, or when it has found services & characteristics from a GATT server (the Circuit). It handles
 * data coming from the GATT server (i.e. a Circuit programmed to send data over BLE) as well.
 *
 */
public class BotCallBack extends BluetoothGattCallback {
    /**
     * Name markers matched case-insensitively anywhere in a device name by addBot, and as a
     * three-character prefix when the dashboard name is shortened.
     */
    private static final String CIRCUIT_NAME = "MCC";
    private static final String SC_CONTROLLER_NAME = "SCC";
    /**
     * Service looked up in addBot; if a device lacks it, getService yields null and the resulting
     * exception is caught by onServicesDiscovered.
     */
    protected UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Shared with the code that built this callback: the constructor stores the caller's list
     * references, so additions and removals here are visible to that code.
     */
    ArrayList<Bot> connectedCircuits;
    ArrayList<String> errorList= new ArrayList<>();
    protected BluetoothGattCharacteristic characteristic;
    ArrayList<String> connectedAddressList= new ArrayList<>();
    int numberOfConnectedBots = 0;
    /**
     * Holds BluetoothDevice.toString() values of devices currently in a connected state, so a
     * repeated connect event does not add a duplicate entry.
     */
    ArrayList<String> botList=new ArrayList<>();

    /**
     * The connectedAddressList passed here replaces the empty list from the field initializer, so
     * both lists belong to the caller.
     */
    public BotCallBack(ArrayList<Bot> connectedCircuits, ArrayList<String> connectedAddressList){
        this.connectedCircuits=connectedCircuits;
        this.connectedAddressList=connectedAddressList;
    }

    /**
     * when GATT connection is made/broken, determines on whether it has successfully made a connection (or disconnected)
     */
    @Override
    public void onConnectionStateChange(final BluetoothGatt finalGatt, int status, int newState) {
        try{
            super.onConnectionStateChange(finalGatt, status, newState);


            // For status 133 the bot is torn down at once, but the switch below still runs on
            // newState afterwards, so a disconnected state also goes through the disconnect
            // branch.
            if(status == 133){
                onBotDisconnected(finalGatt.getDevice().getAddress());
                botList.remove((finalGatt.getDevice().toString()));
                finalGatt.disconnect();
                finalGatt.close();
                UIManager.getDiscoveredBotBay().removeBots(finalGatt.getDevice().getAddress());
            }

            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // Both branches start service discovery; the check only keeps botList free of
                    // duplicates.
                    if(botList.contains(finalGatt.getDevice().toString()) ){
                        finalGatt.discoverServices();
                    }else{
                        botList.add(finalGatt.getDevice().toString());
                        finalGatt.discoverServices();
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    onBotDisconnected(finalGatt.getDevice().getAddress());
                    // insertBatteryDrop is posted only when dropped was already true before this
                    // disconnect; the flag is then set to true either way, so later disconnects
                    // post it unless other code clears it.
                    if(UIManager.getMainScreen().batteryChecker.dropped) {
                        Runnable insertBatteryDrop = new Runnable() {
                            @Override
                            public void run() {
                                UIManager.getMainScreen().batteryChecker.insertBatteryDrop(finalGatt.getDevice().getAddress());
                            }
                        };
                        UIManager.getMainScreen().runOnUiThread(insertBatteryDrop);
                    }
                    UIManager.getMainScreen().batteryChecker.dropped = true;

                    botList.remove(finalGatt.getDevice().toString());
                    finalGatt.close();
                    break;
            }
            // errorList works as a running log: it receives success markers as well as exception
            // messages, and any exception above skips this line.
            errorList.add("BotCallBack.onConnectionStateChange() successful");
        }
        catch(Exception e){
            e.printStackTrace();
            errorList.add(e.getMessage());
        }
    }


    /**
     * when GATT connection services and characteristics are being discovered, get list of services/characteristics
     * and enable the notification for the associated UUID of the connected Circuit
     */
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        try{
            super.onServicesDiscovered(gatt, status);
            // Runs on the callback thread before the UI work is posted, so the bot is already in
            // connectedCircuits when the spinner is cleared.
            addBot(gatt);
            Runnable removeSpinner = new Runnable() {
                @Override
                public void run() {
                    TableLayout discoveredBotTable = (TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable);
                    boolean found = false;

                    // Scans every discovered-bot row: the row tagged with this device's address
                    // gets its spinner hidden, and any other tagged row that still shows a spinner
                    // sets found.
                    for (int k = 0; k < discoveredBotTable.getChildCount(); k++) {
                        if (discoveredBotTable.getChildAt(k).getTag() != null && discoveredBotTable.getChildAt(k).getTag().equals(gatt.getDevice().getAddress())) {
                            FrameLayout connectingLayer = (FrameLayout) discoveredBotTable.getChildAt(k).findViewById(R.id.connectingLayer);
                            connectingLayer.setVisibility(View.GONE);
                            UIManager.getDiscoveredBotBay().removeBots(gatt.getDevice().getAddress());

                            // The currently selected speed is applied again once a bot finishes
                            // connecting; a value other than the three listed leaves the speed
                            // unchanged.
                            switch (UIManager.getMainScreen().selectedSpeed) {
                                case "Slow":
                                    BotManager.setSpeed("Slow");
                                    break;
                                case "Medium":
                                    BotManager.setSpeed("Medium");
                                    break;
                                case "Fast":
                                    BotManager.setSpeed("Fast");
                                    break;
                            }

                        } else {
                            if (discoveredBotTable.getChildAt(k).getTag() != null) {
                                FrameLayout connectingLayer = (FrameLayout) discoveredBotTable.getChildAt(k).findViewById(R.id.connectingLayer);
                                if (connectingLayer.getVisibility() == View.VISIBLE) {
                                    found = true;
                                }
                            }
                        }

                    }

                    // The check runs after the loop, so the buttons go back to full alpha only
                    // when no row is still showing its spinner.
                    if (!found) {
                        ImageButton driveConnectButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.driveConnectionButton);
                        ImageButton codeConnectButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.codeConnectionButton);
                        driveConnectButton.setAlpha(1f);
                        codeConnectButton.setAlpha(1f);
                    }
                }
            };
            UIManager.getMainScreen().runOnUiThread(removeSpinner);
            errorList.add("BotCallBack.onServicesDiscovered() successful");
        }
        catch(Exception e){
            e.printStackTrace();
            errorList.add(e.getMessage());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // new String uses the platform default charset; the written value is logged behind a fixed
        // prefix.
        errorList.add("foo"+(new String(characteristic.getValue())));
    }
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        errorList.add("foo"+(new String(characteristic.getValue())));
    }

    /**
     * when a connected Circuit sends a notification over its characteristic, records the received value
     * in the error list
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Incoming notifications are not parsed here; each value is only appended as text to
        // errorList.
        errorList.add("foo"+(new String(characteristic.getValue())));
    }

    /**
     * Writes bytes to characteristic
     */
    void writeData(byte[] data, BluetoothGatt gatt) {
        // Nothing is written while the characteristic field is null.
        if (characteristic != null) {
            characteristic.setValue(data);
            gatt.writeCharacteristic(characteristic);
            try {
                // Blocks the calling thread for 10 ms after queuing the write, so back-to-back
                // calls are spaced apart.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        // Failed reads leave the stored values untouched.
        if (status == BluetoothGatt.GATT_SUCCESS) {

            Iterator<Bot> iterator = connectedCircuits.iterator();
            while (iterator.hasNext()) {
                Bot bot = iterator.next();
                if (gatt.getDevice().getAddress().equals(bot.getAddress())) {
                    // The previous reading is moved into lastRSSI before the new one is stored, so
                    // each matching bot keeps its last two readings.
                    bot.setLastRSSI(bot.getRSSI());
                    bot.setRSSI(rssi);
                }
            }
        }
    }
    /**
     * enables notifications on every characteristic of the service and, if the device name marks it as either
     * a Circuit or an SC_Controller, adds it to the list of connected Circuits unless its address is already there
     */
    private void addBot(BluetoothGatt gatt) {
        BluetoothGattService customBleService = gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic gattCharacteristic = null;
        // Notifications are enabled for every characteristic of the service, not just one; the
        // loop variable ends up holding the last characteristic.
        for (BluetoothGattCharacteristic d : customBleService.getCharacteristics()) {
            gattCharacteristic = d;
            gatt.setCharacteristicNotification(gattCharacteristic, true);
        }

        String name = gatt.getDevice().getName();
        // A device with a null name throws here; the exception is caught in onServicesDiscovered,
        // and the bot is not added.
        if ((name.toUpperCase().contains(CIRCUIT_NAME)||name.toUpperCase().contains(SC_CONTROLLER_NAME))) {
                BotV2 bot = new BotV2(gatt);
            // The address list acts as the duplicate guard, and both lists are updated together so
            // they stay in step.
            if(!connectedAddressList.contains(bot.getAddress())){
                connectedCircuits.add(bot);
                connectedAddressList.add(bot.getAddress());
            }

        }
    }
    /**
     * removes a disconnected Circuit from the connection lists and updates the bays and dashboard accordingly
     */
    private void onBotDisconnected(String leAddress) {
        try{
            // Removes bot from connected bot bays if it has been connected before.
            for (int i = 0; i < connectedCircuits.size(); i++) {
                final Bot c = connectedCircuits.get(i);
                if (c.getAddress().equals(leAddress)) {
                    connectedCircuits.remove(c);
                    UIManager.getAddressesofBotsToBeConnected().remove(leAddress);
                    connectedAddressList.remove(leAddress);
                    // The index the bot had in connectedCircuits is captured before posting,
                    // because ConnectedBay.removeBot receives it together with the address.
                    final int finalI = i;

                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ConnectedBay) UIManager.getMainScreen().findViewById(R.id.connectedBotsBay)).removeBot(finalI, leAddress);

                            View circuitHolder = UIManager.getMainScreen().findViewById(R.id.circuitHolder);
                            // The circuit list is rebuilt only if it is currently on screen.
                            if (circuitHolder.getVisibility() == View.VISIBLE) {
                                UIManager.getMainScreen().setCircuits();
                            }
                        }
                    });
                }
            }

            // Removes bot entry from the discovered table if it is there.
            final TableLayout discoveredBotTable = (TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable);

            // Rows are matched by their address tag, and only a row whose status image has the
            // same drawable constant state as sc_connected is removed.
            if (discoveredBotTable.getChildCount() > 0) {
                for (int i = 0; i < discoveredBotTable.getChildCount(); i++) {

                    if (discoveredBotTable.getChildAt(i).getTag() != null && discoveredBotTable.getChildAt(i).getTag().equals(leAddress)) {

                        if (((ImageView) discoveredBotTable.getChildAt(i).findViewById(R.id.snapConnectedImage)).getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_connected).getConstantState()) {
                            final int finalI = i;

                            UIManager.getMainScreen().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.d("MYTAG", "CRASHING!  finalI: " + finalI);
                                    // Two child views are removed starting at the matching row,
                                    // and only when that row is at index 2 or later; a match at
                                    // index 0 or 1 is left in place.
                                    if (finalI >= 2) {
                                        discoveredBotTable.removeViews(finalI, 2);
                                        // Shows the "no bots" screen once the discovered bot table is empty.

                                        if (discoveredBotTable.getChildCount() == 0) {
                                            LinearLayout welcomeLayout = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.welcomeLayout);
                                            LinearLayout normalLayout = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.normalLayout);
                                            FrameLayout noBotsHolder = (FrameLayout) UIManager.getMainScreen().findViewById(R.id.noBotsHolder);
                                            AutoResizeTextView statusText = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.statusText);
                                            AutoResizeTextView hintText = (AutoResizeTextView) UIManager.getMainScreen().findViewById(R.id.hintText);
                                            welcomeLayout.setVisibility(View.GONE);
                                            normalLayout.setVisibility(View.VISIBLE);
                                            noBotsHolder.setVisibility(View.VISIBLE);
                                            statusText.setText("NO SC CONTROLLER(S) FOUND...");
                                            hintText.setText("Make sure your SC Controller(s) is turned on and has working batteries.");
                                            statusText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

            }

            // Drops the bot's entry from the enabled bots by index; the comparison uses the
            // address, so the matching entry is found even if it is a different Bot instance.
            for (int i = 0; i < BotManager.getEnabledBots().size(); i++) {
                Bot bot = BotManager.getEnabledBots().get(i);
                if (bot.getAddress().equals(leAddress)) {
                    BotManager.getEnabledBots().remove(i);
                }
            }

            final LinearLayout setDisabledTable = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.disabledTable);
            for (int l = 0; l < setDisabledTable.getChildCount(); l++) {
                // String.valueOf turns a missing tag into the text "null", so untagged rows are
                // skipped without a null check.
                if (String.valueOf(setDisabledTable.getChildAt(l).getTag()).equals(leAddress)) {
                    final int position = l;
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDisabledTable.removeViewAt(position);
                        }
                    });
                }
            }


            // With no connected circuits the dashboard is reset. With exactly one, or with several
            // but none enabled, the single-bot dashboard is shown. Otherwise the dashboard is left
            // as it is.
            if (connectedCircuits.size() == 0) {

                Runnable restartDash = new Runnable() {
                    @Override
                    public void run() {
                        UIManager.getMainScreen().resetDashboard();
                    }
                };
                UIManager.getMainScreen().runOnUiThread(restartDash);
            } else if (connectedCircuits.size() == 1 || (connectedCircuits.size() >= 1 && BotManager.getEnabledBots().size() == 0)) {
                Runnable restartDash = new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout singleLayout = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.singleBotDash);
                        LinearLayout multiLayout = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.multiBotDash);
                        LinearLayout noLayout = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.noBotsLayout);
                        HorizontalScrollView disabledLayout = (HorizontalScrollView) UIManager.getMainScreen().findViewById(R.id.disabledLayout);
                        TextView name = (TextView) UIManager.getMainScreen().findViewById(R.id.dashboardBotName);
                        singleLayout.setVisibility(View.VISIBLE);
                        multiLayout.setVisibility(View.GONE);
                        noLayout.setVisibility(View.GONE);
                        disabledLayout.setVisibility(View.VISIBLE);

                        // If nothing is enabled, the first circuit from BotManager's connected
                        // list becomes the enabled bot and is added to the connected bay, and its
                        // row is removed from the disabled table.
                        if (BotManager.getEnabledBots().size() == 0) {
                            BotManager.getEnabledBots().add(BotManager.getConnectedCircuits().get(0));
                            UIManager.getConnectedBay().addBotToBay(BotManager.getConnectedCircuits().get(0));
                            final String address = BotManager.getConnectedCircuits().get(0).getAddress();
                            final LinearLayout setDisabledTable = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.disabledTable);

                            for (int l = 0; l < setDisabledTable.getChildCount(); l++) {
                                if (String.valueOf(setDisabledTable.getChildAt(l).getTag()).equals(address)) {
                                    final int position = l;
                                    // This code already runs on the UI thread, where runOnUiThread
                                    // executes the removal immediately instead of queuing it.
                                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDisabledTable.removeViewAt(position);
                                        }
                                    });
                                }
                            }

                        }

                        // Both branches below shorten the name the same way: a name longer than
                        // three characters that starts with MCC or SCC in any case loses that
                        // prefix, so "sccRover" shows as "Rover" while "SCC" alone stays
                        // unchanged.
                        String currentName = BotManager.getConnectedCircuits().get(0).getName();
                        if (!currentName.equals("foo")) {
                            if (currentName.length() > 3 && (currentName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)||currentName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                                name.setText(currentName.substring(3));
                            } else {
                                name.setText(currentName);
                            }
                        } else {
                            String origName = BotManager.getConnectedCircuits().get(0).getName();
                            if (origName.length() > 3 && (origName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)||origName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                                name.setText(origName.substring(3));
                            } else {
                                name.setText(origName);
                            }
                        }

                        // The discovery fragment's bot image is set to the frame color of the same
                        // first connected circuit.
                        UIManager.getDiscoveryFragment().setBotImage(BotManager.getConnectedCircuits().get(0).getBotFrameColor());
                    }
                };
                UIManager.getMainScreen().runOnUiThread(restartDash);
            }


            errorList.add("BotCallBack.onBotDisconnected() successful");
        }
        catch(Exception e){
            // Unlike the other callbacks, this path records only the message and prints no stack
            // trace; an exception also skips any removal and dashboard steps that come after it.
            errorList.add(e.getMessage());
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see entries added later.
     */
    public ArrayList<String> getErrorList(){
        return errorList;
    }
}
