/*
 * Keeps app-wide static lists of discovered Bluetooth devices, connected circuits and enabled
 * bots, and sends each drive, speed, sleep and button command to every enabled bot (or, for the
 * naming and state setters, to every connected circuit). The first drive command of a session
 * records a start time, sets running and posts a repeating runnable on mHandler that redraws the
 * odometer once a second from the stored driving time plus the elapsed seconds. Stopping removes
 * that runnable and, for each enabled bot, adds the elapsed seconds to the bot's database record
 * through BotsRepo before the start time is cleared. Four direction flags let the motor toggles
 * end the session only when no other direction is still active.
 */
package com.bribevio.snapcoder;

import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BotManager {

    /**
     * Shared by every caller; the getters near the end return these same list objects, so anything
     * a caller adds or removes changes what every command loop iterates.
     */
    private static ArrayList<BluetoothDevice> discoveredBots = new ArrayList<>();
    private static ArrayList<Bot> enabledBots = new ArrayList<>();
    private static ArrayList<Bot> connectedCircuits = new ArrayList<>();
    private static ArrayList<String> connectedAddresses = new ArrayList<>();
    /**
     * Compared against the first three characters of a circuit name after upper-casing, so both
     * prefixes must stay three uppercase characters.
     */
    private String CIRCUIT_NAME = "MCC"; // Name prefix of circuits.
    private String SC_CONTROLLER_NAME = "SCC";  // Name prefix of controllers.
    /**
     * One flag per motor direction, set when its toggle is enabled and cleared when it is
     * disabled; a toggle ends the timing session only when the other three flags are all false.
     */
    static boolean leftForward = false;
    static boolean leftReverse = false;
    static boolean rightForward = false;
    static boolean rightReverse = false;
    /**
     * Start of the current drive, or null between sessions; updateTimer reads it, so
     * mStatusChecker may only be posted after this has been set.
     */
    private static Date startDrive;
    /**
     * Seconds already driven, as loaded from the database by setOdometer; updateTimer adds the
     * live elapsed seconds to this value.
     */
    static int drivingTime;
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and mStatusChecker runs on that thread.
     */
    private static Handler mHandler = new Handler();
    public static Handler stopHandler;
    /**
     * Keeps mStatusChecker from being posted twice: each start path posts only while this is
     * false, and each stop path clears it as it removes the callbacks.
     */
    static boolean running = false;


    // Returns name and address of each discovered bot.
    public static ArrayList<String> getDiscoveredBotsString() {
        // Produces one "name address" entry per device in discovery order, or an empty list when
        // nothing has been discovered.
        ArrayList<String> discoveredBotsString = new ArrayList<>();
        for (int n = 0; n < discoveredBots.size(); n++)
            discoveredBotsString.add(discoveredBots.get(n).getName() + " " + discoveredBots.get(n).getAddress());
        return discoveredBotsString;
    }

    // Returns a list of all the enabled bots.
    public static ArrayList<Bot> getEnabledBots() {
        return enabledBots;
    }


    // Sets the name of every connected circuit.
    public void setBotName(String newName) {
        // For each circuit, keeps the three-letter prefix the current name already has, ignoring
        // case, and defaults to SC_CONTROLLER_NAME; names of three characters or fewer also get
        // the default, so "mcc-7" keeps "MCC" but a bare "MCC" gets "SCC".
        for (int i = 0; i < connectedCircuits.size(); i++) {
            String name = SC_CONTROLLER_NAME;
            if (connectedCircuits.get(i).getName().length() > 3 && connectedCircuits.get(i).getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME)) {
                name = SC_CONTROLLER_NAME;
            } else if (connectedCircuits.get(i).getName().length() > 3 && connectedCircuits.get(i).getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)) {
                name = CIRCUIT_NAME;
            }
            connectedCircuits.get(i).setName(name, newName);
        }
    }

    /**
     * Acts on every connected circuit, including ones that are not enabled; the power and battery
     * setters below work the same way.
     */
    public void setPioState() {
        for (int i = 0; i < connectedCircuits.size(); i++) {
            connectedCircuits.get(i).setPioState();
        }
    }

    public void setPowerState() {
        for (int i = 0; i < connectedCircuits.size(); i++) {
            connectedCircuits.get(i).setPowerState();
        }
    }

    public void setBatteryState() {
        for (int i = 0; i < connectedCircuits.size(); i++) {
            connectedCircuits.get(i).setBatteryState();
        }
    }

    // Set the speed for motors.
    public static void setSpeed(String speed) {
        // Does nothing when no bot is enabled or the string matches no case; "Medium" and "Fast"
        // call the same high-speed methods, so only "Slow" selects a different motor setting.
        if (enabledBots.size() > 0) {
            switch (speed) {
                case "Slow":
                    for (int i = 0; i < enabledBots.size(); i++) {
                        enabledBots.get(i).leftLowSpeed();
                        enabledBots.get(i).rightLowSpeed();
                    }
                    break;
                case "Medium":
                    for (int i = 0; i < enabledBots.size(); i++) {
                        enabledBots.get(i).leftHighSpeed();
                        enabledBots.get(i).rightHighSpeed();
                    }
                    break;
                case "Fast":
                    for (int i = 0; i < enabledBots.size(); i++) {
                        enabledBots.get(i).leftHighSpeed();
                        enabledBots.get(i).rightHighSpeed();
                    }
                    break;
            }
        }
    }

    // Turns sleep on or off for all enabled bots.
    public static void setSleep(boolean sleep) {
        // Applies the same sleep call to every enabled bot; with none enabled this does nothing.
        if (enabledBots.size() > 0) {
            if (sleep) {
                for (int i = 0; i < enabledBots.size(); i++)
                    enabledBots.get(i).sleepOn();
            } else {
                for (int i = 0; i < enabledBots.size(); i++)
                    enabledBots.get(i).sleepOff();
            }
        }
    }

    public static void toggleA(ImageView aButton) {

        // Finds the current state by comparing the button's drawable constant state with that of
        // the "on" resource, then flips both the image and the single-circuit state of each
        // enabled bot; with no enabled bots only the image changes.
        if(aButton.getDrawable().getConstantState() ==
                ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.a_red_button_on).getConstantState()){
            aButton.setImageResource(R.drawable.a_red_button_off);
            for (int i = 0; i < enabledBots.size(); i++) {
                enabledBots.get(i).singleCircuitOff();
            }
        }else {
            aButton.setImageResource(R.drawable.a_red_button_on);
            for (int i = 0; i < enabledBots.size(); i++) {
                enabledBots.get(i).singleCircuitOn();
            }
        }



    }


    /**
     * The first move of a session starts the timer; setOdometer runs before each bot's command so
     * drivingTime holds the stored total while the ticker is counting. The other move and
     * power-turn methods below follow this same pattern.
     */
    public static void moveBotsForward() {
        if(enabledBots.size() > 0) {
            if(running==false) {
                startDrive = new Date();
                running = true;
                mHandler.post(mStatusChecker);
            }
            for (int i = 0; i < enabledBots.size(); i++) {
                setOdometer(i);
                enabledBots.get(i).turnForward();
            }
        }
    }
    public static void stopBots(Boolean resetButton) {
        if(enabledBots.size() > 0) {
            // Cleared and unscheduled before the stop runnable runs, so the odometer ticker stops
            // at once and a later move starts a new session.
            running = false;
            mHandler.removeCallbacks(mStatusChecker);
            // Stops each enabled bot and saves its odometer in list order, so saveOdometer clears
            // startDrive only at the last index, and then restores the speed chosen on the main
            // screen.
            Runnable commandWithDelay = new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < enabledBots.size(); i++) {
                        enabledBots.get(i).stop();
                        saveOdometer(i);
                    }
                    // Return speed to previous setting...
                    switch (UIManager.getMainScreen().selectedSpeed) {
                        case "Slow":
                            setSpeed("Slow");
                            break;
                        case "Medium":
                            // "Medium" restores through setSpeed("Fast"), which calls the same
                            // high-speed methods that setSpeed("Medium") would.
                            setSpeed("Fast");
                            break;
                        case "Fast":
                            setSpeed("Fast");
                            break;
                    }
                }
            };
            // Drops to low speed before the stop runnable runs; that runnable later raises the
            // speed again.
            setSpeed("Slow");
            // Posting with zero delay to the main Looper makes the stop run after the current
            // main-thread message finishes, not inside this call.
            stopHandler = new Handler(Looper.getMainLooper());
            stopHandler.postDelayed(commandWithDelay, 0);
        }

        // Runs for every connected circuit even when no bot is enabled, passing resetButton
        // through.
        for(Bot b: connectedCircuits) {
            b.stopMotorCircuit("clear", true, resetButton);
        }

        if(resetButton == true) {
            // Reset the drive button to off state.
            ((ImageView) UIManager.getMainScreen().findViewById(R.id.drivingAStud)).setImageResource(R.drawable.a_red_button_off);
        }

    }

    /**
     * Same session handling as moveBotsForward, sending the reverse command.
     */
    public static void moveBotsBackward() {
        if(enabledBots.size() > 0) {
            if(running==false) {
                startDrive = new Date();
                running = true;
                mHandler.post(mStatusChecker);
            }
            for (int i = 0; i < enabledBots.size(); i++) {
                setOdometer(i);
                enabledBots.get(i).turnBack();
            }
        }
    }

    public static void moveBotsLeft() {
        if(enabledBots.size() > 0) {
            if(running==false) {
                startDrive = new Date();
                running = true;
                mHandler.post(mStatusChecker);
            }
            for (int i = 0; i < enabledBots.size(); i++) {
                setOdometer(i);
                enabledBots.get(i).turnLeft();
            }
        }
    }

    public static void moveBotsRight() {
        if(enabledBots.size() > 0) {
            if(running==false) {
                startDrive = new Date();
                running = true;
                mHandler.post(mStatusChecker);
            }
            for (int i = 0; i < enabledBots.size(); i++) {
                setOdometer(i);
                enabledBots.get(i).turnRight();
            }
        }

    }


    /**
     * Same session handling as the move methods, sending the power-turn command.
     */
    public static void turnBotsPowerRight() {
        if(enabledBots.size() > 0) {
            if(running==false) {
                startDrive = new Date();
                running = true;
                mHandler.post(mStatusChecker);
            }
            for (int i = 0; i < enabledBots.size(); i++) {
                setOdometer(i);
                enabledBots.get(i).turnPowerRight();
            }
        }

    }

    public static void turnBotsPowerLeft() {
        if(enabledBots.size() > 0) {
            if(running==false) {
                startDrive = new Date();
                running = true;
                mHandler.post(mStatusChecker);
            }
            for (int i = 0; i < enabledBots.size(); i++) {
                setOdometer(i);
                enabledBots.get(i).turnPowerLeft();
            }
        }

    }

    /**
     * A null bot applies the change to every enabled bot, and only that path loads (setOdometer)
     * or saves (saveOdometer) the odometer. Nothing happens at all unless at least one bot is
     * enabled.
     */
    public static void toggleLeftPositive(boolean enabled, boolean stop, Bot bot) {
        if(enabledBots.size() > 0) {
            if (enabled) {
                leftForward = true;
                if(running==false) {
                    startDrive = new Date();
                    running = true;
                    mHandler.post(mStatusChecker);
                }
                if (bot == null) {
                    for (int i = 0; i < enabledBots.size(); i++) {
                        setOdometer(i);
                        enabledBots.get(i).circuitAwake();
                        enabledBots.get(i).leftOn();
                        enabledBots.get(i).leftPositiveOn();
                    }
                } else {
                    bot.circuitAwake();
                    bot.leftOn();
                    bot.leftPositiveOn();
                }
            } else {
                leftForward = false;
                // The session ends only when stop is true and no other direction flag is set. For
                // example, with left and right forward both on, releasing left keeps the timer
                // running, and releasing right afterwards stops it.
                if (stop == true && leftReverse == false && rightForward == false && rightReverse == false) {
                    mHandler.removeCallbacks(mStatusChecker);
                    running = false;

                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).leftPositiveOff();
                            saveOdometer(i);
                        }
                    } else {
                        bot.leftPositiveOff();
                    }
                } else {
                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).leftPositiveOff();
                        }
                    } else {
                        bot.leftPositiveOff();
                    }
                }
            }
        }
    }

    /**
     * Mirrors toggleLeftPositive for left reverse, using the leftNegative calls and the
     * leftReverse flag.
     */
    public static void toggleLeftNegative(boolean enabled, boolean stop, Bot bot) {
        if(enabledBots.size() > 0) {
            if (enabled) {
                leftReverse = true;
                if(running==false) {
                    startDrive = new Date();
                    running = true;
                    mHandler.post(mStatusChecker);
                }



                if (bot == null) {
                    for (int i = 0; i < enabledBots.size(); i++) {
                        setOdometer(i);
                        enabledBots.get(i).circuitAwake();
                        enabledBots.get(i).leftOn();
                        enabledBots.get(i).leftNegativeOn();
                    }
                } else {
                    bot.circuitAwake();
                    bot.leftOn();
                    bot.leftNegativeOn();
                }
            } else {
                leftReverse = false;

                if (stop == true && leftForward == false && rightForward == false && rightReverse == false) {
                    mHandler.removeCallbacks(mStatusChecker);

                    running = false;

                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).leftNegativeOff();
                            saveOdometer(i);
                        }
                    } else {
                        bot.leftNegativeOff();
                    }
                } else {
                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).leftNegativeOff();
                        }
                    } else {
                        bot.leftNegativeOff();
                    }
                }

            }
        }
    }

    /**
     * Mirrors toggleLeftPositive for the right motor's forward direction, using the rightForward
     * flag.
     */
    public static void toggleRightPositive(boolean enabled, boolean stop, Bot bot) {
        if(enabledBots.size() > 0) {
            if (enabled) {
                rightForward = true;
                if(running==false) {

                    startDrive = new Date();
                    running = true;
                    mHandler.post(mStatusChecker);
                }


                if (bot == null) {
                    for (int i = 0; i < enabledBots.size(); i++) {
                        setOdometer(i);
                        enabledBots.get(i).circuitAwake();
                        enabledBots.get(i).rightOn();
                        enabledBots.get(i).rightPositiveOn();
                    }
                } else {
                    bot.circuitAwake();
                    bot.rightOn();
                    bot.rightPositiveOn();
                }
            } else {
                rightForward = false;
                if (stop == true && leftForward == false && leftReverse == false && rightReverse == false) {
                    mHandler.removeCallbacks(mStatusChecker);
                    running = false;
                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).rightPositiveOff();
                            saveOdometer(i);
                        }
                    } else {
                        bot.rightPositiveOff();
                    }
                } else {
                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).rightPositiveOff();
                        }
                    } else {
                        bot.rightPositiveOff();
                    }
                }

            }
        }
    }

    /**
     * Mirrors toggleLeftPositive for right reverse, using the rightReverse flag.
     */
    public static void toggleRightNegative(boolean enabled, boolean stop, Bot bot) {
        if(enabledBots.size() > 0) {
            if (enabled) {
                rightReverse = true;
                if(running==false) {
                    startDrive = new Date();
                    running = true;
                    mHandler.post(mStatusChecker);
                }


                if (bot == null) {
                    for (int i = 0; i < enabledBots.size(); i++) {
                        setOdometer(i);
                        enabledBots.get(i).circuitAwake();
                        enabledBots.get(i).rightOn();
                        enabledBots.get(i).rightNegativeOn();
                    }
                } else {
                    bot.circuitAwake();
                    bot.rightOn();
                    bot.rightNegativeOn();
                }
            } else {
                rightReverse = false;
                if (stop == true && leftForward == false && leftReverse == false && rightForward == false) {
                    mHandler.removeCallbacks(mStatusChecker);
                    running = false;
                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).rightNegativeOff();
                            saveOdometer(i);
                        }
                    } else {
                        bot.rightNegativeOff();
                    }
                } else {
                    if (bot == null) {
                        for (int i = 0; i < enabledBots.size(); i++) {
                            enabledBots.get(i).rightNegativeOff();
                        }
                    } else {
                        bot.rightNegativeOff();
                    }
                }

            }
        }
    }




    /**
     * Returns the live list, not a copy.
     */
    public static ArrayList<Bot> getConnectedCircuits() {
        return connectedCircuits;
    }
    public static ArrayList<BluetoothDevice> getDiscoveredBots() {
        return discoveredBots;
    }
    public static ArrayList<String> getConnectedAddresses() { return connectedAddresses; }



    /**
     * Loads the stored time only when enabled bot i has the same address as the first connected
     * circuit, so drivingTime and the odometer follow that one circuit. It requires at least one
     * connected circuit and uses the first matching database row.
     */
    static void setOdometer(int i) {
        if(connectedCircuits.get(0).getAddress().equals(enabledBots.get(i).getAddress())) {
            BotsRepo botsRepo = new BotsRepo();
            List<Bots> bots = botsRepo.GetBot(enabledBots.get(i).getAddress());

            if(bots.size() > 0) {
                drivingTime = bots.get(0).getTimeDriven();
            }
        }


    }
    // Refreshes the odometer display, then schedules itself again after one second, from the
    // start of a drive until the bots stop.
    static Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            // The finally block reschedules the tick even if updateTimer throws, and the exception
            // still propagates; the loop ends only through removeCallbacks.
            try {
                updateTimer();
            } finally {
                mHandler.postDelayed(mStatusChecker, 1000);
            }
        }
    };

    // Adds the time since driving started to the stored driving time of the bot.
    static void saveOdometer(int i) {
        if(startDrive!= null) {
            // toSeconds truncates, so 2,999 ms counts as 2 seconds.
            Long millis = new Date().getTime() - startDrive.getTime();
            Long newDriving = TimeUnit.MILLISECONDS.toSeconds(millis);
            BotsRepo botsRepo = new BotsRepo();

            if (enabledBots.size() > 0) {
                // Uses the first database row stored for this bot's address; a bot with no row
                // gets nothing saved, but startDrive is still cleared at the last index.
                List<Bots> bots = botsRepo.GetBot(enabledBots.get(i).getAddress());

                if (bots.size() > 0) {
                    // The seconds are added in long arithmetic and narrowed to int when stored.
                    bots.get(0).setTimeDriven((int) (bots.get(0).getTimeDriven() + newDriving));
                    botsRepo.update(bots.get(0));
                    // Only the first connected circuit's total is shown on the odometer. For a
                    // total of 120 seconds, 2.3 × 120 gives 276.0, which is displayed as "276".
                    if (connectedCircuits.get(0).getAddress().equals(bots.get(0).getBotAddress())) {
                        Double updateTime = 2.3 * (bots.get(0).getTimeDriven());
                        UIManager.getMainScreen().displayOdometer(Integer.toString((int) (double) (updateTime)));
                    }
                }
            }
            // Cleared after the last enabled bot of the stop loop, so every enabled bot gets the
            // elapsed time added.
            if (i >= enabledBots.size() - 1) {
                startDrive = null;
            }
        }
    }

    private static void updateTimer() {
        // Elapsed whole seconds are added to drivingTime and scaled by 2.3, then truncated. For
        // example, drivingTime 100 plus 20 elapsed seconds gives 2.3 × 120 = 276.0, which is shown
        // as "276".
        Long millis = new Date().getTime() - startDrive.getTime();
        Long newDriving = TimeUnit.MILLISECONDS.toSeconds(millis);
        Double updateTime = 2.3*(drivingTime+newDriving);
        UIManager.getMainScreen().displayOdometer(Integer.toString((int) (double) (updateTime)));

    }
}
