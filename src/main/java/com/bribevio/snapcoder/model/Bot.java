/*
 * Drives a Bluetooth Low Energy robot over a single GATT characteristic: every command ends up as
 * a byte array passed to writeData, which sets it on the characteristic, writes it and pauses 10
 * ms. Subclasses supply gatt and characteristic and turn each abstract motor primitive into
 * concrete bytes. This class adds AT-style configuration writes and executeDriveCommand, which
 * maps the current driveCommand string plus a speed onto those primitives and then schedules
 * stopMotorCircuit on a Timer. It also holds plain state that callers read and write, such as RSSI
 * values, drawing coordinates, direction, bearing and program-flow flags.
 */
package com.bribevio.snapcoder.model;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.bribevio.snapcoder.UIManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * A wrapper for the Bluetooth control on a SnapCoder bot
 *
 */
public abstract class Bot {

    protected boolean activeBot;
    protected BluetoothGattCharacteristic characteristic;
    protected BluetoothGatt gatt;
    protected boolean isConnected;
    protected int RSSI;
    protected int lastRSSI;
    private float bearing;
    private double calibratedRightTurn;
    private String changedName;
    protected String botFrameColor = "";

    /**
     * BotV1's constructor reads this together with CHARACTERISTIC_UUID to locate the
     * characteristic that writeData and enableNotification use.
     */
    protected UUID SERVICE_UUID = UUID
            .fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    protected UUID CHARACTERISTIC_UUID = UUID
            .fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private boolean isVirtual;

    /**
     * Starts true and is only stored and returned by this class.
     */
    private boolean executeCommand = true;
    /**
     * Starts empty, which matches no named case in executeDriveCommand, so only the default speed
     * branch and the scheduled stop run for it.
     */
    protected String driveCommand = "";

    /**
     * Only stored and returned here; executeDriveCommand takes its own duration1 argument and
     * never reads this field.
     */
    protected float duration = 0;

    private int currentX = 0;
    private int currentY = 0;
    /**
     * lastX and lastY hold the position snapshot that updateDrawingCoordinates takes at each
     * executeDriveCommand.
     */
    private int lastX = 0;
    private int lastY = 0;
    private int endIfIndex = 0;
    /**
     * Starts at NORTH and is only stored and returned here.
     */
    private String currentDirection = "NORTH";

    public boolean useAllforward = false;
    public boolean useAllReverse = false;

    /**
     * Writes are silently skipped when characteristic is null, as for a BotV1 built with its
     * no-argument constructor. The 10 ms sleep after each write paces back-to-back commands and
     * blocks the calling thread; an interrupt is only printed, and Thread.sleep has already
     * cleared the interrupt flag by then.
     */
    protected void writeData(byte data[]) {
        if (characteristic != null) {
            characteristic.setValue(data);
            gatt.writeCharacteristic(characteristic);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBotFrameColor(String botColor) {
        botFrameColor = botColor;
    }

    public String getBotFrameColor() {
        return botFrameColor;
    }

    public void setExecuteCommand(boolean executeCommand) {
        this.executeCommand = executeCommand;
    }

    public boolean getExecuteCommand() {
        return executeCommand;
    }

    public void setEndIfIndex(int index) {
        this.endIfIndex = index;
    }

    public int getEndIfIndex() {
        return endIfIndex;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public void setDriveCommand(String rcv) {
        driveCommand = rcv;
    }

    public String getDriveCommand() {
        return driveCommand;
    }

    /**
     * readRemoteRssi only starts an asynchronous read whose value is delivered to the GATT
     * callback, not returned here; the stored RSSI changes only through setRSSI.
     */
    public void requestRSSI() {
        gatt.readRemoteRssi();
    }

    public int getRSSI() {
        return RSSI;
    }

    public void setRSSI(int RSSI) {
        this.RSSI = RSSI;
    }

    public int getLastRSSI() {
        return lastRSSI;
    }

    public void setLastRSSI(int lastRSSI) {
        this.lastRSSI = lastRSSI;
    }

    /**
     * The AT+ methods send their literal command text through writeData with no trailing newline,
     * unlike the BotV1 motor lines.
     */
    public void setPioState() {
        writeData("AT+BEFC000".getBytes());
    }

    public void setPowerState() {
        writeData("AT+POWE3".getBytes());
    }

    public void setBatteryState() {
        writeData("AT+BATC1".getBytes());
    }

    public void checkBattery() {
        writeData("AT+BATT?".getBytes());
    }

    public void checkRSSI() {
        writeData("AT+RSSI?".getBytes());
    }

    /**
     * prefix and botName are appended directly after AT+NAME with no separator; a null argument
     * becomes the text null through string concatenation.
     */
    public void setName(String prefix, String botName) {
        writeData((("AT+NAME" + prefix) + botName).getBytes());
    }

    public void setChangedName(String name) {
        changedName = name;
    }

    public String getChangedName() {
        return changedName;
    }

    /**
     * Sends the same text as setBatteryState.
     */
    public void resetBot() {
        writeData("AT+BATC1".getBytes());
    }

    /**
     * Each write sleeps 10 ms, so the 500 iterations block the caller for at least 5 seconds.
     */
    public void checkCalls() {
        for (int i = 0; i < 500; ++i) {
            writeData("AT+PIO20".getBytes());
        }
    }

    /**
     * gatt must be non-null here and in getName, getMac and requestRSSI, or these throw
     * NullPointerException.
     */
    public String getAddress() {
        return gatt.getDevice().getAddress();
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public String getName() {
        return gatt.getDevice().getName();
    }

    /**
     * setCharacteristicNotification only enables delivery on this side; writing
     * ENABLE_NOTIFICATION_VALUE to the descriptor asks the remote device to send notifications.
     * Only the first descriptor is used, and a characteristic with no descriptors makes get(0)
     * throw IndexOutOfBoundsException.
     */
    public void enableNotification() {
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptors().get(0);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);
    }

    public String getMac() {
        return gatt.getDevice().getAddress();
    }

    public int getCurrentX() {
        return currentX;
    }

    public void setCurrentX(int currX) {
        currentX = currX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public void setCurrentY(int currY) {
        currentY = currY;
    }

    public int getLastX() {
        return lastX;
    }

    public void setLastX(int lastX) {
        this.lastX = lastX;
    }

    public int getLastY() {
        return lastY;
    }

    public void setLastY(int lastY) {
        this.lastY = lastY;
    }

    public void setIsVirtual(boolean isVirtual) {
        this.isVirtual = isVirtual;
    }

    public boolean getIsVirtual() {
        return isVirtual;
    }

    public String getCurrentDirection() {
        return currentDirection;
    }

    public void setCurrentDirection(String direction) {
        currentDirection = direction;
    }

    //LEFT MOTOR CIRCUIT OPERATIONS
    public abstract void leftOn();

    public abstract void leftOff();

    public abstract void leftPositiveOn();

    public abstract void leftPositiveOff();

    public abstract void leftNegativeOn();

    public abstract void leftNegativeOff();

    //RIGHT MOTOR CIRCUIT OPERATIONS
    public abstract void rightOn();

    public abstract void rightOff();

    public abstract void rightPositiveOn();

    public abstract void rightPositiveOff();

    public abstract void rightNegativeOn();

    public abstract void rightNegativeOff();

    //LEFT MOTOR SPEED SELECTION
    public abstract void leftHighSpeed();

    public abstract void leftLowSpeed();

    //RIGHT MOTOR SPEED SELECTION
    public abstract void rightHighSpeed();

    public abstract void rightLowSpeed();

    //CIRCUIT SLEEP OPERATIONS
    public abstract void circuitSleep();

    public abstract void circuitAwake();

    //SINGLE CIRCUIT OPERATIONS
    public abstract void singleCircuitOn();

    public abstract void singleCircuitOff();

    //SPEED SELECTION
    public abstract void fastSpeed();

    public abstract void mediumSpeed();

    public abstract void slowSpeed();

    //SLEEP OPERATIONS
    public abstract void sleepOn();

    public abstract void sleepOff();

    //FORWARD/REVERSE OPERATIONS
    public abstract void turnForward();

    public abstract void turnBack();

    public abstract void turnPowerLeft();

    public abstract void turnLeft();

    public abstract void turnLeftBack();

    public abstract void turnRightBack();

    public abstract void turnPowerRight();

    public abstract void turnRight();

    public abstract void stop();
    //SINGLE MOTOR FORWARD/REVERSE OPERATIONS

    public abstract void turnLeftWheel();

    public abstract void turnLeftWheelReverse();

    public abstract void turnRightWheel();

    public abstract void turnRightWheelReverse();

    public abstract void stopLeftWheelForward();

    public abstract void stopLeftWheelReverse();

    public abstract void stopRightWheelForward();

    public abstract void stopRightWheelReverse();

    /**
     * executeDriveCommand calls this from its Timer thread with the circuit label (A, D1 to D4, or
     * null), whether the duration was 0, and true as the last argument.
     */
    public abstract void stopMotorCircuit(String execution, boolean durationEndMotorCircuit, boolean driverCommandEndMotorCircuit);

    /**
     * Runs three switches on driveCommand in order: speed setup for whole-robot moves, one motion
     * primitive, then circuit or single-motor setup, followed by the coordinate snapshot and a
     * scheduled stop. A null driveCommand throws NullPointerException at the first switch.
     * Example: moveForwardCommand with speed Slow and duration1 1500 sends both low-speed
     * commands, then turnForward, and 1500 ms later calls stopMotorCircuit(null, false, true).
     */
    public void executeDriveCommand(long duration1, String speed) {
        boolean durationEndMotorCircuit = false;
        String execution = null;

        //if this is not one of the circuit or single motor commands, apply the selected speed to both motors.
        switch (driveCommand) {
            case "turnD1OnTime":
            case "turnD2OnTime":
            case "turnD3OnTime":
            case "turnD4OnTime":
            case "turnD1OnKliks":
            case "turnD2OnKliks":
            case "turnD3OnKliks":
            case "turnD4OnKliks":
            case "turnD1OnToggle":
            case "turnD2OnToggle":
            case "turnD3OnToggle":
            case "turnD4OnToggle":
            case "turnAOnTime":
            case "turnAOnKliks":
            case "turnAOnToggle":
            case "turnSingleCircuitOnCommand":
            case "turnCircuitD1OnCommand":
            case "turnCircuitD2OnCommand":
            case "turnCircuitD3OnCommand":
            case "turnCircuitD4OnCommand":
            case "moveMotorLeftForwardCommand":
            case "moveMotorLeftReverseCommand":
            case "moveMotorRightForwardCommand":
            case "moveMotorRightReverseCommand":
            case "spinLeftMotorForward":
            case "spinLeftMotorReverse":
            case "spinRightMotorForward":
            case "spinRightMotorReverse":
                break;
            // A null speed, or any value other than the listed ones, leaves both the motor speeds
            // and selectedSpeed unchanged. Medium sets selectedSpeed to Medium but sends the same
            // high-speed commands as Fast.
            default:
                if (speed != null) {
                    switch (speed) {
                        case "High":
                        case "Fast":
                            UIManager.getMainScreen().selectedSpeed = "Fast";
                            leftHighSpeed();
                            rightHighSpeed();
                            break;
                        case "Medium":
                            UIManager.getMainScreen().selectedSpeed = "Medium";
                            leftHighSpeed();
                            rightHighSpeed();
                            break;
                        case "Low":
                        case "Slow":
                            UIManager.getMainScreen().selectedSpeed = "Slow";
                            leftLowSpeed();
                            rightLowSpeed();
                            break;
                    }
                }
                break;
        }

        //DRIVE COMMANDS
        switch (driveCommand) {

            case "turnLeftForwardCommand":
                turnRight();
                break;
            case "turnRightForwardCommand":
                turnLeft();
                break;
            case "moveForwardCommand":
                //moveForward
                turnForward();
                break;
            case "moveBackwardCommand":
                //moveReverse
                turnBack();
                break;
            case "hardTurnLeftCommand":
                turnPowerLeft();
                break;
            case "hardTurnRightCommand":
                turnPowerRight();
                break;
            case "turnLeftSpinSoft90Command":
            case "turnLeftSpinSoft180Command":
            case "turnLeftSpinSoft270Command":
            case "turnLeftSpinSoft360Command":
            case "turnLeftCommand":
            case "turnLeftTurnCustomAngleCommand":
                turnLeft();
                break;
            case "turnLeftReverseCommand":
                turnRightBack();
                break;
            case "turnRightSpinSoft90Command":
            case "turnRightSpinSoft180Command":
            case "turnRightSpinSoft270Command":
            case "turnRightSpinSoft360Command":
            case "turnRightCommand":
            case "turnRightTurnCustomAngleCommand":
                turnRight();
                break;
            case "turnRightReverseCommand":
                turnLeftBack();
                break;
            case "turnLeftSpinHard90Command":
            case "turnLeftSpinHard180Command":
            case "turnLeftSpinHard270Command":
            case "turnLeftSpinHard360Command":
            case "turnLeftSpinCustomAngleCommand":
                turnPowerLeft();
                break;
            case "turnRightSpinHard90Command":
            case "turnRightSpinHard180Command":
            case "turnRightSpinHard270Command":
            case "turnRightSpinHard360Command":
            case "turnRightSpinCustomAngleCommand":
                turnPowerRight();
                break;
        }

        //CIRCUIT AND SINGLE MOTOR COMMANDS
        switch (driveCommand) {
            case "turnAOnTime":
            case "turnAOnKliks":
            case "turnAOnToggle":
            case "turnSingleCircuitOnCommand":
                singleCircuitOn();
                execution = "A";
                break;

            //Left On, Positive On
            case "turnD1OnTime":
            case "turnD1OnKliks":
            case "turnD1OnToggle":
            case "turnCircuitD1OnCommand":
                leftOn();
                setMotorCircuitSpeed("Left",speed);
                leftPositiveOn();
                execution = "D1";
                break;

            //Left On, Negative On
            case "turnD2OnTime":
            case "turnD2OnKliks":
            case "turnD2OnToggle":
            case "turnCircuitD2OnCommand":
                leftOn();
                setMotorCircuitSpeed("Left",speed);
                leftNegativeOn();
                execution = "D2";
                break;

            case "turnD3OnTime":
            case "turnD3OnKliks":
            case "turnD3OnToggle":
            case "turnCircuitD3OnCommand":
                //Right On, Positive On
                rightOn();
                setMotorCircuitSpeed("Right",speed);
                rightPositiveOn();
                execution = "D3";
                break;

            //Right On, Negative On
            case "turnD4OnTime":
            case "turnD4OnKliks":
            case "turnD4OnToggle":
            case "turnCircuitD4OnCommand":
                rightOn();
                setMotorCircuitSpeed("Right",speed);
                rightNegativeOn();
                execution = "D4";
                break;

            case "moveMotorLeftForwardCommand":
            case "spinLeftMotorForward":
                leftOn();
                setMotorCircuitSpeed("Left",speed);
                leftPositiveOn();
                break;

            case "moveMotorRightForwardCommand":
            case "spinRightMotorForward":
                //Right ON, Positive ON
                rightOn();
                setMotorCircuitSpeed("Right",speed);
                rightPositiveOn();
                break;

            case "moveMotorLeftReverseCommand":
            case "spinLeftMotorReverse":
                leftOn();
                setMotorCircuitSpeed("Left",speed);
                leftNegativeOn();
                break;

            case "moveMotorRightReverseCommand":
            case "spinRightMotorReverse":
                rightOn();
                setMotorCircuitSpeed("Right",speed);
                rightNegativeOn();
                break;
        }

        // Copies the current position into the last position before the motion; the current
        // position itself is not changed here.
        updateDrawingCoordinates();

        // 9898 and 0 are special durations; any other duration stops the circuit without keeping one on
        final long dur = duration1;
        // Worked cases: 9898 becomes a 500 ms delay and keeps the label; 0 runs the stop at once
        // with removeCircuit true and keeps the label; any other value, e.g. 2000, waits 2000 ms
        // and clears the label to null. A negative value makes Timer.schedule throw
        // IllegalArgumentException.
        if (dur == 9898) {
            duration1 = 500;
        } else if (dur == 0) {
            duration1 = 0;
            durationEndMotorCircuit = true;
        } else {
            execution = null;
        }

        // These copies are effectively final so the anonymous TimerTask can capture them. Each
        // call makes a new Timer thread, which the task cancels once it has run.
        final String keepOn = execution;
        final boolean removeCircuit = durationEndMotorCircuit;
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                stopMotorCircuit(keepOn, removeCircuit, true);
                timer.cancel();
            }
        };
        // Even a delay of 0 runs the task on the Timer's own thread, so stopMotorCircuit runs
        // asynchronously to the caller.
        timer.schedule(task, duration1);
    }

    private void updateDrawingCoordinates() {
        setLastX(getCurrentX());
        setLastY(getCurrentY());
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public float getBearing() {
        return bearing;
    }

    /**
     * Only the exact string Fast selects high speed; any other value, including High and Medium,
     * which the first switch treats as high, selects low. Any leftOrRight other than Left is
     * treated as Right.
     */
    private void setMotorCircuitSpeed(String leftOrRight, String speed) {
        if (leftOrRight.equals("Left")) {
            if (speed.equals("Fast")) {
                leftHighSpeed();
            } else {
                leftLowSpeed();
            }
        } else {
            if (speed.equals("Fast")) {
                rightHighSpeed();
            } else {
                rightLowSpeed();
            }
        }
    }
}
