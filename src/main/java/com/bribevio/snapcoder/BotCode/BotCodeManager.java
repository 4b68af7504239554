package com.bribevio.snapcoder.BotCode;

import android.os.Handler;
import android.os.Looper;

import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the program in the BotCode bay: one row after another on one timer, the rows inside a loop
 * repeated, and the whole program again from the top while keepLooping is set.
 */
public class BotCodeManager {

    /**
     * Set by RunProgram; cleared when a pass ends without keepLooping, or on stop.
     */
    static boolean programIsExecuting = false;
    /**
     * Read only when a pass ends, so clearing it lets the current pass finish first.
     */
    static boolean keepLooping = false;

    /**
     * Each command's bot stops itself when the command's time is over, with a few writes of its
     * own; the next row starts once those are sent, so the stop cannot cut the next row off.
     */
    private static final long STOP_TIME = 100;

    private static Timer executionTimer;

    static void RunProgram() {
        ArrayList<BotCommand> rows = setUpCommandListCodeManager();
        if (rows.isEmpty()) {
            return;
        }
        // A command row that drives no bot cannot run: the whole program waits for a reassign.
        for (BotCommand row : rows) {
            // Loop rows and WAIT rows drive no bot, so they need no bots.
            if (!row.getCommandType().equals("structureCommand") && !row.getCommand().equals("WAIT")
                    && (row.getBotList() == null || row.getBotList().isEmpty())) {
                UIManager.getbot_code_fragment().PopUp();
                return;
            }
        }
        // Only one program drives the bots at a time.
        if (executionTimer != null) {
            executionTimer.cancel();
        }
        // Each pass schedules on this timer; once it is cancelled, scheduling throws and the chain
        // ends.
        final Timer timer = new Timer();
        // Unrolled once; every pass of a looping program reuses this list.
        final List<BotCommand> program = unroll(rows);
        executionTimer = timer;
        programIsExecuting = true;
        // The loop button stops the bots just before this, and that stop's last writes are posted
        // to the main looper: the first row is posted after them, so they cannot cut it off.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                runCommands(timer, program, 0, 0, new Runnable() {
                    @Override
                    public void run() {
                        if (keepLooping) {
                            // this is the end action itself, so every pass ends by starting the
                            // next one.
                            runCommands(timer, program, 0, 0, this);
                        } else {
                            programIsExecuting = false;
                        }
                    }
                });
            }
        });
    }

    public static void stopExecutionTimer() {
        if (executionTimer != null) {
            executionTimer.cancel();
            executionTimer = null;
        }
        programIsExecuting = false;
        keepLooping = false;
        BotManager.stopBots(true);
    }

    /**
     * One BotCommand per row of the visible code bay, in order, each with its row's bots, mapped
     * as the auto save maps them.
     */
    static ArrayList<BotCommand> setUpCommandListCodeManager() {
        // autoSave is an inner class, so it needs the fragment instance that holds the bay.
        bot_code_fragment.autoSave bay = UIManager.getbot_code_fragment().new autoSave();
        bay.setUpCommandList();
        return bay.commandArrayList;
    }

    // The rows with each loop's body written out getIterations() times; loops may nest.
    private static ArrayList<BotCommand> unroll(List<BotCommand> rows) {
        ArrayList<BotCommand> program = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getCommand().equals("beginningOfLoop")) {
                int end = i + 1;
                for (int depth = 1; end < rows.size(); end++) {
                    if (rows.get(end).getCommand().equals("beginningOfLoop")) {
                        depth++;
                    } else if (rows.get(end).getCommand().equals("endOfLoop") && --depth == 0) {
                        break;
                    }
                }
                ArrayList<BotCommand> body = unroll(rows.subList(i + 1, Math.min(end, rows.size())));
                for (int n = 0; n < rows.get(i).getIterations(); n++) {
                    program.addAll(body);
                }
                // Moves past the body and its end row; the for loop's i++ then moves to the next
                // row.
                i = end;
            } else if (!rows.get(i).getCommand().equals("endOfLoop")) {
                program.add(rows.get(i));
            }
        }
        return program;
    }

    /**
     * Runs the commands from index on, the first after delay ms and each of the others when the
     * time of the one before is over, then atEnd. A stopped program's timer is cancelled and
     * takes no more commands.
     */
    public static void runCommands(final Timer timer, final List<BotCommand> commands, final int index, long delay, final Runnable atEnd) {
        TimerTask next = new TimerTask() {
            @Override
            public void run() {
                // Past the last command, or the list is empty: only atEnd runs.
                if (index == commands.size()) {
                    if (atEnd != null) {
                        atEnd.run();
                    }
                    return;
                }
                BotCommand command = commands.get(index);
                // A WAIT row lasts its own duration, with no writes and no STOP_TIME.
                long time = command.getDuration();
                if (!command.getCommand().equals("WAIT")) {
                    command.executeBotCommand();
                    // A preset spin lasts each bot's calibrated turn, which it sets on the bot.
                    for (Bot bot : command.getBotList()) {
                        // For example, a 1000 ms command whose bot's duration is 1400 ms starts
                        // the next row 1500 ms later.
                        time = Math.max(time, (long) bot.getDuration());
                    }
                    time += STOP_TIME;
                }
                runCommands(timer, commands, index + 1, time, atEnd);
            }
        };
        try {
            // A cancelled Timer throws IllegalStateException here, so a stopped program ends at
            // this point.
            timer.schedule(next, delay);
        } catch (IllegalStateException stopped) {
            // The timer was cancelled while a command ran.
        }
    }
}
