/*
 * Drives a two-sided robot over Bluetooth LE by writing short "AT+PIO" text commands to one GATT
 * characteristic. Each command is also appended to a shared command log. Most movement methods are
 * fixed sequences of on/off writes. allForward and allReverse also start a timed loop on the main
 * looper: the turnOff and turnOn runnables keep cutting one side's power briefly, so the bot holds
 * a straight line. The per-bot pulse length and pulsed side come from the local bots database,
 * keyed by the device address, and stay in place until stop sets stopPulse.
 */
package com.bribevio.snapcoder.model;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.UIManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class BotV2 extends Bot {

    /**
     * Static, so every BotV2 instance appends to and clears the same log; each entry is the
     * written command without its "AT+" prefix.
     */
    public static ArrayList<String> commands = new ArrayList<>();
    Handler turnOffHandler;
    Handler turnOnHandler;
    Handler speedHandler;
    Timestamp timestampCheck;
    /**
     * Chooses which side the pulse loop cuts: in forward mode true pulses rightSideOn, false
     * pulses leftSideOn; in reverse mode true pulses leftSideReverse, false rightSideReverse.
     */
    private boolean turnsLeft = true;
    /**
     * Ends the pulse loop: turnOn checks it after restoring power and schedules no further turnOff
     * while it is true.
     */
    boolean stopPulse = false;
    /**
     * True while a pulse loop is scheduled, so repeated allForward or allReverse calls start only
     * one loop; turnOn resets it only when it sees stopPulse.
     */
    boolean doOnce = false;
    /**
     * Milliseconds the pulsed side stays off in each cycle, loaded per bot; 70 is used until a
     * database row replaces it.
     */
    private int straightCalibration = 70;
    private boolean reversing = false;

    /**
     * First half of a pulse cycle: switches the chosen side off, then schedules turnOn. With
     * straightCalibration 70 the side stays off for 70 ms, then on for 125 ms, a 195 ms cycle.
     */
    Runnable turnOff = new Runnable() {
        @Override
        public void run() {

            if (!reversing) {
                if (turnsLeft)
                    rightSideOn(false);
                else
                    leftSideOn(false);
            } else {
                if (turnsLeft)
                    leftSideReverse(false);
                else
                    rightSideReverse(false);
            }

            turnOnHandler.postDelayed(turnOn, straightCalibration);
        }
    };

    /**
     * Second half of a pulse cycle: restores the side that turnOff cut, so a stop during a cycle
     * still leaves the side on before stop's own off writes.
     */
    Runnable turnOn = new Runnable() {
        @Override
        public void run() {

            if (!reversing) {
                if (turnsLeft)
                    rightSideOn(true);
                else
                    leftSideOn(true);
            } else {
                if (turnsLeft)
                    leftSideReverse(true);
                else
                    rightSideReverse(true);
            }

            // If stopPulse was set, the loop ends here and clearing doOnce lets the next
            // allForward or allReverse load settings and start a new loop.
            if(!stopPulse)
                turnOffHandler.postDelayed(turnOff, 125);
            else
                doOnce = false;

        }
    };

    /**
     * The gatt must already list SERVICE_UUID, since its characteristic is fetched here and kept
     * for every later writeData call.
     */
    public BotV2(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.characteristic = gatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_UUID);
    }

    public BotV2() {
    }

    /**
     * Speed is set by two writes, each ending in 0 or 1: fast sends 60 and 70, medium 60 and 71,
     * slow 61 and 70.
     */
    @Override
    public void fastSpeed() {
        writeData("AT+PIO60".getBytes());
        commands.add("PIO60");
        writeData("AT+PIO70".getBytes());
        commands.add("PIO70");
    }

    @Override
    public void mediumSpeed() {
        writeData("AT+PIO60".getBytes());
        commands.add("PIO60");
        writeData("AT+PIO71".getBytes());
        commands.add("PIO71");
    }

    @Override
    public void slowSpeed() {
        writeData("AT+PIO61".getBytes());
        commands.add("PIO61");
        writeData("AT+PIO70".getBytes());
        commands.add("PIO70");
    }

    @Override
    public void sleepOn() {
        writeData("AT+PIO90".getBytes());
        commands.add("PIO90");
    }

    @Override
    public void sleepOff() {
        writeData("AT+PIO91".getBytes());
        commands.add("PIO91");
    }

    /**
     * Wakes the circuit, powers both sides, sets both forward lines, then applies the selected
     * speed in a posted task.
     */
    @Override
    public void turnForward() {
        Runnable speedTask = new Runnable() {
            @Override
            public void run() {
                // "Medium" and "Fast" both end in high speed on both sides; any other text leaves
                // the speed as it was.
                switch (UIManager.getMainScreen().selectedSpeed) {
                    case "Slow":
                        leftLowSpeed();
                        rightLowSpeed();
                        break;

                    case "Medium":
                        leftHighSpeed();
                        rightHighSpeed();
                        break;

                    case "Fast":
                        leftHighSpeed();
                        rightHighSpeed();
                        break;
                }
            }
        };

        circuitAwake();
        leftOn();
        rightOn();
        leftPositiveOn();
        rightPositiveOn();

        // A zero delay still defers the speed writes until the main looper gets to the task, after
        // the direction writes above.
        speedHandler = new Handler(Looper.getMainLooper());
        speedHandler.postDelayed(speedTask, 0);
    }

    /**
     * Same as turnForward but sets both negative lines instead of the positive ones.
     */
    @Override
    public void turnBack() {
        Runnable speedTask = new Runnable() {
            @Override
            public void run() {
                switch (UIManager.getMainScreen().selectedSpeed) {
                    case "Slow":
                        leftLowSpeed();
                        rightLowSpeed();
                        break;

                    case "Medium":
                        leftHighSpeed();
                        rightHighSpeed();
                        break;

                    case "Fast":
                        leftHighSpeed();
                        rightHighSpeed();
                        break;
                }
            }
        };

        circuitAwake();
        leftOn();
        rightOn();
        leftNegativeOn();
        rightNegativeOn();

        speedHandler = new Handler(Looper.getMainLooper());
        speedHandler.postDelayed(speedTask, 0);
    }

    /**
     * Reverses only the right wheel and stops the left, so the bot pivots backwards on the left
     * wheel.
     */
    @Override
    public void turnLeftBack() {
        rightWheelReverse();
        stopLeftWheel();
    }

    @Override
    public void turnRightBack() {
        leftWheelReverse();
        stopRightWheel();
    }

    /**
     * Powers both sides but drives only the right positive line, so only the right side is driven.
     */
    @Override
    public void turnLeft() {
        circuitAwake();
        leftOn();
        rightOn();
        rightPositiveOn();
    }

    /**
     * Drives the right side forward and the left negative line at the same time, turning on the
     * spot rather than around one wheel.
     */
    @Override
    public void turnPowerLeft() {
        circuitAwake();
        leftOn();
        rightOn();
        rightPositiveOn();
        leftNegativeOn();
    }

    @Override
    public void turnRight() {
        circuitAwake();
        leftOn();
        rightOn();
        leftPositiveOn();
    }

    @Override
    public void turnPowerRight() {
        circuitAwake();
        leftOn();
        rightOn();
        leftPositiveOn();
        rightNegativeOn();
    }

    @Override
    public void turnLeftWheel() {
        leftWheelForward();
    }

    @Override
    public void turnLeftWheelReverse() {
        leftWheelReverse();
    }

    @Override
    public void turnRightWheel() {
        rightWheelForward();
    }

    @Override
    public void turnRightWheelReverse() {
        rightWheelReverse();
    }

    @Override
    public void stopLeftWheelForward() {
        stopLeftWheelForwardCommand();
    }

    @Override
    public void stopLeftWheelReverse() {
        stopLeftWheelReverseCommand();
    }

    @Override
    public void stopRightWheelForward() {
        stopRightWheelForwardCommand();
    }

    @Override
    public void stopRightWheelReverse() {
        stopRightWheelReverseCommand();
    }

    /**
     * Sets stopPulse so a running loop ends at its next turnOn, then switches off every side,
     * direction and power line.
     */
    @Override
    public void stop()
    {
        stopPulse = true;
        reversing = false;
        commands.clear();
        leftSideOn(false);
        rightSideOn(false);
        leftSideReverse(false);
        leftSideForward(false);
        rightSideReverse(false);
        rightSideForward(false);
        // The second clear leaves the log empty even of the off commands just written.
        commands.clear();
    }

    /**
     * Starts moving forward at slow speed, switches to the selected speed after 250 ms, and on the
     * first call loads calibration and starts the straight-line pulse loop.
     */
    void allForward() {
        stopPulse = false;
        Runnable speedTask = new Runnable() {
            @Override
            public void run() {
                switch (UIManager.getMainScreen().selectedSpeed) {

                    case "Slow":
                        slowSpeed();
                        break;

                    case "Medium":
                        mediumSpeed();
                        break;

                    case "Fast":
                        fastSpeed();
                        break;
                }
            }
        };

        // Speed is forced to slow before the wheels start; the selected speed only arrives 250 ms
        // later through speedTask.
        slowSpeed();
        sleepOn();
        leftWheelForward();
        rightWheelForward();
        sleepOff();


        speedHandler = new Handler(Looper.getMainLooper());
        speedHandler.postDelayed(speedTask, 250);

        // If a loop from an earlier call is still running because turnOn has not yet seen
        // stopPulse, it is not restarted; clearing stopPulse above lets that loop go on with its
        // old settings.
        if(!doOnce)
        {
            doOnce = true;

            // If no row exists for this address, straightCalibration and turnsLeft keep whatever
            // values they already had.
            List<Bots> botsList = new BotsRepo().GetBot(getAddress());
            if (botsList.size() > 0)
            {
                straightCalibration = botsList.get(0).getStraightConfiguration();
                String direction = botsList.get(0).getTurningDirection();
                // A row with no direction falls back to 70 ms and right, overriding the stored
                // straight configuration too.
                if(direction == null)
                {
                    straightCalibration = 70;
                    direction = "Right";
                }
                if (direction.equals("Left")) {
                    turnsLeft = true;

                } else {
                    turnsLeft = false;
                }
            }

            // Both handlers post to the main looper, so all pulse writes happen on the UI thread
            // in sequence with the other movement calls.
            turnOffHandler = new Handler(Looper.getMainLooper());
            turnOnHandler = new Handler(Looper.getMainLooper());
            turnOffHandler.postDelayed(turnOff, 125);
        }
    }

    /**
     * Reverse counterpart of allForward: sets reversing so the loop pulses the reverse lines, and
     * loads reverse calibration from the same row.
     */
    void allReverse() {

        reversing = true;
        stopPulse = false;

        // Ends with both sides on and both reverse lines set; the second on/off pair below repeats
        // the power toggle.
        leftSideOn(false);
        rightSideOn(false);
        leftSideReverse(true);
        leftSideForward(false);
        rightSideForward(false);
        rightSideReverse(true);
        rightSideOn(true);
        leftSideOn(true);

        leftSideOn(false);
        rightSideOn(false);
        rightSideOn(true);
        leftSideOn(true);

        if (!doOnce) {
            doOnce = true;

            List<Bots> botsList = new BotsRepo().GetBot(getAddress());
            if (botsList.size() > 0) {
                // Unlike allForward, no fallback to 70 ms applies here; the stored reverse
                // configuration is used as it is.
                straightCalibration = botsList.get(0).getReverseConfiguration();

                // Any value other than "Left", a missing one included, means right, as in
                // allForward.
                if ("Left".equals(botsList.get(0).getReverseTurningDirection())) {
                    turnsLeft = true;

                } else {
                    turnsLeft = false;
                }

            }

            turnOffHandler = new Handler(Looper.getMainLooper());
            turnOnHandler = new Handler(Looper.getMainLooper());
            turnOffHandler.postDelayed(turnOff, 125);
        }

    }

    /**
     * Clears reverse before setting forward so both direction lines of the left side are never set
     * at once.
     */
    void leftWheelForward() {
        leftSideReverse(false);
        leftSideForward(true);
        leftSideOn(true);
    }

    void leftWheelReverse() {
        leftSideForward(false);
        leftSideReverse(true);
        leftSideOn(true);
    }

    /**
     * Writes the same commands as rightPositiveOn and rightNegativeOn, 81 then 71.
     */
    void rightWheelForward() {
        rightPositiveOn();
        rightNegativeOn();
    }

    void rightWheelReverse() {
        rightSideOn(true);
        rightSideForward(false);
        rightSideReverse(true);
    }

    void stopLeftWheel() {
        leftNegativeOff();
        leftPositiveOff();
    }

    void stopLeftWheelForwardCommand() {
        leftSideForward(false);
    }

    void stopLeftWheelReverseCommand() {
        leftSideReverse(false);
    }

    void stopRightWheelForwardCommand() {
        rightSideForward(false);
    }

    void stopRightWheelReverseCommand() {
        rightSideReverse(false);
    }

    void stopRightWheel() {
        rightNegativeOff();
        rightPositiveOff();
    }

    /**
     * Writes the same commands as leftOn and leftOff, so both method families drive one output.
     */
    void leftSideOn(boolean turnOn) {
        if (turnOn) {
            writeData("AT+PIO31".getBytes());
            commands.add("PIO31");
        } else {
            writeData("AT+PIO30".getBytes());
            commands.add("PIO30");
        }
    }

    void leftSideForward(boolean turnOn) {
        if (turnOn) {
            writeData("AT+PIO41".getBytes());
            commands.add("PIO41");
        } else {
            writeData("AT+PIO40".getBytes());
            commands.add("PIO40");
        }
    }

    /**
     * Writes the same commands as rightLowSpeed and rightHighSpeed; B1 when turnOn is true, B0
     * when false.
     */
    void leftSideReverse(boolean turnOn)
    {
        if (turnOn)
        {
            writeData("AT+PIOB1".getBytes());
            commands.add("PIOB1");
        }
        else
        {
            writeData("AT+PIOB0".getBytes());
            commands.add("PIOB0");
        }
    }

    void rightSideOn(boolean turnOn)
    {
        if (turnOn)
        {
            writeData("AT+PIOA1".getBytes());
            commands.add("PIOA1");
        }
        else
        {
            writeData("AT+PIOA0".getBytes());
            commands.add("PIOA0");
        }
    }

    void rightSideForward(boolean turnOn)
    {
        if (turnOn)
        {
            writeData("AT+PIO81".getBytes());
            commands.add("PIO81");
        }
        else
        {
            writeData("AT+PIO80".getBytes());
            commands.add("PIO80");
        }
    }

    /**
     * Writes the same commands as leftPositiveOn and leftPositiveOff.
     */
    void rightSideReverse(boolean turnOn)
    {
        if (turnOn)
        {
            writeData("AT+PIO51".getBytes());
            commands.add("PIO51");
        }
        else
        {
            writeData("AT+PIO50".getBytes());
            commands.add("PIO50");
        }
    }

    /**
     * Commands ending in 1 switch a line on and in 0 switch it off, in this method and in each
     * helper below.
     */
    @Override
    public void singleCircuitOn()
    {
        writeData("AT+PIO21".getBytes());
        commands.add("PIO21");
    }

    @Override
    public void singleCircuitOff()
    {
        writeData("AT+PIO20".getBytes());
        commands.add("PIO20");
    }

    @Override
    public void leftOn() {
        writeData("AT+PIO31".getBytes());
        commands.add("PIO31");
    }

    @Override
    public void leftOff() {
        writeData("AT+PIO30".getBytes());
        commands.add("PIO30");
    }

    @Override
    public void leftNegativeOn() {
        writeData("AT+PIO41".getBytes());
        commands.add("PIO41");
    }

    @Override
    public void leftNegativeOff() {
        writeData("AT+PIO40".getBytes());
        commands.add("PIO40");
    }

    @Override
    public void leftPositiveOn() {
        writeData("AT+PIO51".getBytes());
        commands.add("PIO51");
    }

    @Override
    public void leftPositiveOff() {
        writeData("AT+PIO50".getBytes());
        commands.add("PIO50");
    }

    @Override
    public void leftHighSpeed() {

        writeData("AT+PIO60".getBytes());
        commands.add("PIO60");
    }

    @Override
    public void leftLowSpeed() {

        writeData("AT+PIO61".getBytes());
        commands.add("PIO61");
    }

    @Override
    public void rightNegativeOn() {
        writeData("AT+PIO71".getBytes());
        commands.add("PIO71");
    }

    @Override
    public void rightNegativeOff() {
        writeData("AT+PIO70".getBytes());
        commands.add("PIO70");
    }

    @Override
    public void rightPositiveOn() {
        writeData("AT+PIO81".getBytes());
        commands.add("PIO81");
    }

    @Override
    public void rightPositiveOff() {
        writeData("AT+PIO80".getBytes());
        commands.add("PIO80");
    }

    @Override
    public void circuitSleep() {
        writeData("AT+PIO90".getBytes());
        commands.add("PIO90");
    }

    @Override
    public void circuitAwake() {
        writeData("AT+PIO91".getBytes());
        commands.add("PIO91");
    }

    @Override
    public void rightOff()
    {
        writeData("AT+PIOA0".getBytes());
        commands.add("PIOA0");
    }

    @Override
    public void rightOn() {
        writeData("AT+PIOA1".getBytes());
        commands.add("PIOA1");
    }

    @Override
    public void rightHighSpeed()
    {
        writeData("AT+PIOB0".getBytes());
        commands.add("PIOB0");
    }

    @Override
    public void rightLowSpeed()
    {
        writeData("AT+PIOB1".getBytes());
        commands.add("PIOB1");
    }

    /**
     * Names of ports still running; only names absent from this list get their off command in
     * stopMotorCircuit.
     */
    ArrayList<String> runningList = new ArrayList<>();
    /**
     * Updates runningList, then turns off each of D1 to D4 not listed, and the A circuit only when
     * Acircuit is set. Example: list {D1, D3}, called with ("D1", true, false): D1 is removed, so
     * off commands go to all four D ports. A null portName only reapplies the offs.
     */
    @Override
    public void stopMotorCircuit(String portName, boolean stop, boolean Acircuit) {

        if (portName != null) {
            // "clear" with stop empties the list, so every listed D port gets switched off below.
            if (portName.equals("clear") && stop) {
                runningList.clear();
            } else if (runningList.contains(portName) && stop) {
                runningList.remove(portName);
            } else if (!runningList.contains(portName) && !stop) {
                runningList.add(portName);
            }
        }


        if (!runningList.contains("D1")) {
            leftPositiveOff();
        }

        if (!runningList.contains("D2")) {
            leftNegativeOff();
        }

        if (!runningList.contains("D3")) {
            rightPositiveOff();
        }

        if (!runningList.contains("D4")) {
            rightNegativeOff();
        }

        if (!runningList.contains("A")) {
            if (Acircuit)
                singleCircuitOff();
        }


    }

    /**
     * Reads the address from the gatt's device, so it needs a bot built with the gatt constructor.
     */
    @Override
    public String getMac() {
        return gatt.getDevice().getAddress();
    }

    @Override
    public BluetoothGatt getGatt() {return gatt;}
}
