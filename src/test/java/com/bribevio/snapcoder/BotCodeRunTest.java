/*
 * These tests run the bay's program on StandInBot bots and compare each bot's recorded writes with
 * expected command lists built by join from FORWARD, RIGHT and STOP. Launcher.runFor moves app
 * time forward so that timed rows can finish. The tests cover row order and loop repeats, the loop
 * and stop buttons, the "No SC Controller(s) Found" popup for a row that has no bot, and a spin
 * whose length comes from the turn time stored for the bot.
 */
package com.bribevio.snapcoder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Running the BotCode bay's program on a stand-in bot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class BotCodeRunTest {

    // Bot.executeDriveCommand at "Fast": the speed pair, the drive writes, then its own stop after the row's time.
    static final List<String> STOP = Arrays.asList("AT+PIO50", "AT+PIO40", "AT+PIO80", "AT+PIO70", "AT+PIO20");
    /**
     * Nine drive writes followed by STOP's five, 14 writes in all; RIGHT has six followed by STOP,
     * 11 in all.
     */
    static final List<String> FORWARD = join(Arrays.asList("AT+PIO60", "AT+PIOB0", "AT+PIO91", "AT+PIO31", "AT+PIOA1",
            "AT+PIO51", "AT+PIO81", "AT+PIO60", "AT+PIOB0"), STOP);
    static final List<String> RIGHT = join(Arrays.asList("AT+PIO60", "AT+PIOB0", "AT+PIO91", "AT+PIO31", "AT+PIOA1",
            "AT+PIO51"), STOP);

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void runsTheRowsInOrderTheLoopButtonRepeatsThemAndStopEndsThem() throws Exception {
        AppHost app = AppHost.start("SCCRover");
        StandInBot bot = app.bots.get(0);
        app.connectAndDrive(bot);
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.loopButton, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveRight, code.row(2));
        code.tap(code.row(1).findViewById(R.id.botTimerText));
        code.tap(R.id.num2);
        code.tap(R.id.confirmButton);
        // The loop count is 2, so the expected program is forward once and right twice: 14 + 11 +
        // 11 = 36 writes.
        List<String> program = join(FORWARD, join(RIGHT, RIGHT));

        bot.clearWrites();
        code.tap(R.id.runProgramButton);
        Launcher.runFor(Duration.ofMillis(4000));
        assertEquals(program, bot.writes());

        bot.clearWrites();
        code.tap(R.id.loopCommandsButton);
        Launcher.runFor(Duration.ofMillis(7500));
        // After the loop button's own stop, the program twice over, nothing cut into it.
        assertTrue(bot.writes().toString(), Collections.indexOfSubList(bot.writes(), join(program, program)) > 0);
        code.tap(R.id.stopProgramButton);
        Launcher.runFor(Duration.ofMillis(1500));
        // Writes caused by the stop are cleared after 1.5 s; four more seconds with no writes
        // shows that no row runs after the stop.
        bot.clearWrites();
        Launcher.runFor(Duration.ofMillis(4000));
        assertEquals(new ArrayList<String>(), bot.writes());
    }

    @Test
    public void aRowWithNoBotShowsThePopupAndNothingRunsUntilReassign() throws Exception {
        AppHost app = AppHost.start("SCCRover", "SCCBuggy");
        StandInBot rover = app.bots.get(0);
        StandInBot buggy = app.bots.get(1);
        app.connectAndDrive(rover, buggy);
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveRight, code.view(R.id.endHeader));
        code.tap(code.row(0).findViewById(R.id.botTimerText));
        code.tapSlot(R.id.bot1);
        code.tap(R.id.confirmButton);
        // Run saves the program; the forward row is the Rover's only.
        code.tap(R.id.runProgramButton);
        code.tap(R.id.stopProgramButton);

        // The Rover's battery runs out; BotCode is left and opened again, and loads the program.
        rover.drop();
        code.tap(R.id.mainHamburger);
        Launcher.runFor(Duration.ofMillis(1600));
        code.tap(code.view(R.id.botCodeFlyOutFrame).findViewById(R.id.driveButton));
        Launcher.runFor(Duration.ofMillis(1000));
        code = BotCodeHost.open(app);
        assertEquals(2, code.rows());
        // The forward row lost its only bot when the Rover dropped.
        assertEquals(0, code.botLists().get(0).size());
        popUp().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        buggy.clearWrites();
        // Kept so that the popup after Run can be shown to be a new dialog, not the one from
        // loading.
        Dialog loaded = ShadowDialog.getLatestDialog();
        code.tap(R.id.runProgramButton);
        Launcher.runFor(Duration.ofMillis(2000));
        AlertDialog popUp = popUp();
        assertTrue(popUp != loaded);
        // The Buggy's row never ran, so a row without a bot blocks the whole program.
        assertEquals(new ArrayList<String>(), buggy.writes());

        // After the negative button, row 0 holds every connected bot.
        popUp.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertEquals(BotManager.getConnectedCircuits(), code.botLists().get(0));
    }

    // The dialog on screen, which must be the "No SC Controller(s) Found" popup.
    static AlertDialog popUp() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("No SC Controller(s) Found", title.getText().toString());
        return dialog;
    }

    /**
     * Builds a new list holding a's items followed by b's, and leaves both inputs as they were.
     */
    static List<String> join(List<String> a, List<String> b) {
        List<String> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }

    @Test
    public void aSoftLeftSpinLastsThePartOfTheBotsStoredTurn() throws Exception {
        AppHost app = AppHost.start("SCCRover");
        StandInBot bot = app.bots.get(0);
        app.connectAndDrive(bot);
        // The Rover's full soft left turn is stored as 4 s, so a quarter turn takes 1 s.
        BotsRepo repo = new BotsRepo();
        Bots stored = repo.GetBot(bot.device.getAddress()).get(0);
        stored.setLeftTurnSoft360(4000);
        repo.update(stored);
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.spinSoftLeft90, code.view(R.id.endHeader));

        bot.clearWrites();
        code.tap(R.id.runProgramButton);
        // A quarter of 4000 ms is 1000 ms, so there is no stop at 500 ms, and by 1200 ms the
        // stop's writes have been sent.
        Launcher.runFor(Duration.ofMillis(500));
        assertEquals(-1, Collections.indexOfSubList(bot.writes(), STOP));
        Launcher.runFor(Duration.ofMillis(700));
        assertTrue(bot.writes().toString(), Collections.indexOfSubList(bot.writes(), STOP) > 0);
    }
}
