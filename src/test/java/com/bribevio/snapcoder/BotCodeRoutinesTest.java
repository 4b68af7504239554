/*
 * These tests work the BotCode screen through BotCodeHost as a user would. Commands are dragged
 * from the palette into the bay, and each row's time, speed, bots and comment are set in its
 * editor. The program is then saved, the bay cleared, and a saved routine dropped from the routine
 * list back onto the bay, and the rebuilt rows are compared with the expected ones. Sharing
 * uploads the program and downloads it again by a four-character code, and failed downloads are
 * checked by their toasts. The static helpers at the end find routines in the list by name and
 * read a row's speed image by drawable resource id; BotCodeEditTest reuses them.
 */
package com.bribevio.snapcoder;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.model.Bot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bribevio.snapcoder.BotCodeEditTest.assertRows;
import static com.bribevio.snapcoder.BotCodeEditTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saving, loading, renaming and deleting BotCode routines, and sharing them by code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class BotCodeRoutinesTest {

    /**
     * Runs after every test, so the next test's AppHost.start comes after this test's
     * AppHost.reset.
     */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void aSavedRoutineDroppedOnTheClearedBayBringsBackEveryRowAndItsBots() throws Exception {
        // Two bots are connected so that rows can be given different bots; the copy taken below
        // keeps BotManager's order for comparing the row lists.
        AppHost app = AppHost.start("SCCRover", "SCCBuggy");
        app.connectAndDrive(app.bots.get(0), app.bots.get(1));
        BotCodeHost code = BotCodeHost.open(app);
        List<Bot> both = new ArrayList<>(BotManager.getConnectedCircuits());
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.loopButton, code.view(R.id.endHeader));
        // The loop drop adds the loop and its end row at places 1 and 2. Dropping right on place 2
        // puts it inside the loop, ahead of the end row, which is the order asserted below.
        code.dragCommand(R.id.moveRight, code.row(2));
        code.dragCommand(R.id.circuitD1On, code.view(R.id.endHeader));
        // Forward: 3 s, low speed, the Rover only, a comment.
        code.tap(code.row(0).findViewById(R.id.botTimerText));
        code.tap(R.id.num3);
        code.tapSlot(R.id.bot1);
        code.tap(R.id.speedLowButton);
        code.tap(R.id.confirmButton);
        ((TextView) code.row(0).findViewById(R.id.commentText)).setText("go");
        // The loop twice; right: the purple virtual bot; D1: on for ever, the Buggy only.
        code.tap(code.row(1).findViewById(R.id.botTimerText));
        // The loop row's time is its repeat count, so it shows 2.
        code.tap(R.id.num2);
        code.tap(R.id.confirmButton);
        // Three slot taps on the right row leave a single virtual bot, asserted below as Purple.
        code.tap(code.row(2).findViewById(R.id.botTimerText));
        code.tapSlot(R.id.bot0);
        code.tapSlot(R.id.bot1);
        code.tapSlot(R.id.bot2);
        code.tap(R.id.confirmButton);
        // Place 4 is D1, because the loop's end row holds place 3.
        code.tap(code.row(4).findViewById(R.id.botTimerText));
        code.tap(R.id.infinite);
        code.tapSlot(R.id.bot0);
        code.tap(R.id.confirmButton);

        // After the save the bay is cleared, so anything seen after the reload can only have come
        // from the stored routine.
        save(code, "Dance");
        code.tap(R.id.clearCode);
        assertRows(code);
        // Dropping a routine's list entry on placeBotsHolder replaces the bay with that routine.
        code.drag(routine(code, "Dance"), code.view(R.id.placeBotsHolder));

        assertRows(code, R.id.moveForward, R.id.loopButton, R.id.moveRight, R.id.botCodeEndLoop, R.id.circuitD1On);
        // The times traced row by row: forward was set to 3 and the loop to 2. Right kept 1
        // because its editor set no number. The end row shows 0, and D1 shows ∞ from the infinite
        // button.
        assertEquals(Arrays.asList("3", "2", "1", "0", "\u221e"), Arrays.asList(text(code.row(0), R.id.botTimerText),
                text(code.row(1), R.id.botTimerText), text(code.row(2), R.id.botTimerText),
                text(code.row(3), R.id.botTimerText), text(code.row(4), R.id.botTimerText)));
        assertEquals(R.drawable.sc_l, speed(code.row(0)));
        // The right row's editor pressed no speed button, so it comes back at sc_h, while the
        // forward row keeps sc_l.
        assertEquals(R.drawable.sc_h, speed(code.row(2)));
        assertEquals("go", text(code.row(0), R.id.commentText));
        assertEquals("", text(code.row(2), R.id.commentText));
        // Each row gets back the exact bots it was given: the first connected bot, one purple
        // virtual bot, and the second connected bot.
        assertEquals(Arrays.asList(both.get(0)), code.botLists().get(0));
        assertEquals(Arrays.asList("Purple"), colours(code.botLists().get(2)));
        assertEquals(Arrays.asList(both.get(1)), code.botLists().get(4));
        assertEquals(1f, code.view(R.id.saveProgramButton).getAlpha(), 0);
    }

    @Test
    public void aSharedProgramDownloadedByItsCodeReplacesTheBayAndIsSavedUnderItsCode() throws Exception {
        // No bots are started; this test needs only the bay's rows and the cloud.
        AppHost app = AppHost.start();
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveRight, code.view(R.id.endHeader));
        code.tap(code.row(0).findViewById(R.id.botTimerText));
        code.tap(R.id.num3);
        code.tap(R.id.speedLowButton);
        code.tap(R.id.confirmButton);
        ((TextView) code.row(0).findViewById(R.id.commentText)).setText("go");
        code.tap(code.row(1).findViewById(R.id.botTimerText));
        code.tap(R.id.num2);
        code.tap(R.id.confirmButton);

        code.tap(R.id.saveProgramButton);
        code.tap(R.id.cloudUpload);
        String shared = ((TextView) code.view(R.id.codeOutput)).getText().toString();
        // A share code is four characters, made of the digits 2 to 9 and the capitals other than
        // I, L and O.
        assertTrue(shared, shared.matches("[2-9A-HJKMNP-Z]{4}"));
        assertEquals(View.VISIBLE, code.view(R.id.cloudSaveHolder).getVisibility());
        code.tap(R.id.outputConfirmButton);
        // Gives the confirm time to add the shared program to the routine list under its code,
        // which the next assertion looks up.
        Launcher.runFor(Duration.ofMillis(700));
        assertTrue(routine(code, shared) != null);

        // Another program in the bay, then the shared one downloaded by its code in small letters.
        code.tap(R.id.clearCode);
        // A different program is put in the bay so that the download can be seen to replace it.
        code.dragCommand(R.id.waitButton, code.view(R.id.endHeader));
        code.tap(R.id.cloudDownloadButton);
        ((TextView) code.view(R.id.codeInput)).setText(shared.toLowerCase());
        code.tap(R.id.searchButton);
        // A successful search closes the download panel.
        assertEquals(View.GONE, code.view(R.id.cloudDownloadHolder).getVisibility());
        assertSharedProgram(code);
        assertEquals(1f, code.view(R.id.saveProgramButton).getAlpha(), 0);

        code.tap(R.id.clearCode);
        // The same program also comes back from the local routine saved under the code.
        code.drag(routine(code, shared), code.view(R.id.placeBotsHolder));
        assertSharedProgram(code);
    }

    @Test
    public void aRoutineIsRenamedAndAnotherDeletedFromItsEditor() throws Exception {
        AppHost app = AppHost.start();
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        save(code, "One");
        save(code, "Two");

        // touch goes through the window rather than performClick, because the routine entry reacts
        // to its touch listener, which here opens the routine's editor filled with its name.
        code.touch(routine(code, "One"));
        assertEquals("One", ((TextView) code.view(R.id.editRoutineInput)).getText().toString());
        ((TextView) code.view(R.id.editRoutineInput)).setText("Uno");
        code.tap(R.id.renameRoutineButton);
        code.touch(routine(code, "Two"));
        code.tap(R.id.deleteRoutineButton);
        // Only the renamed routine is left, and under its new name.
        assertEquals(Arrays.asList("Uno"), routines(code));

        // BotCode opened again lists what the database holds.
        code.tap(R.id.mainHamburger);
        Launcher.runFor(Duration.ofMillis(1600));
        code.tap(code.view(R.id.botCodeFlyOutFrame).findViewById(R.id.driveButton));
        Launcher.runFor(Duration.ofMillis(1000));
        code = BotCodeHost.open(app);
        assertEquals(Arrays.asList("Uno"), routines(code));
        code.tap(R.id.clearCode);
        // The renamed routine still loads the program saved as One.
        code.drag(routine(code, "Uno"), code.view(R.id.placeBotsHolder));
        assertRows(code, R.id.moveForward);
    }

    @Test
    public void savingUnderANameThatExistsReplacesThatRoutine() throws Exception {
        BotCodeHost code = BotCodeHost.open(AppHost.start());
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        save(code, "Same");
        code.tap(R.id.clearCode);
        code.dragCommand(R.id.moveRight, code.view(R.id.endHeader));
        code.dragCommand(R.id.waitButton, code.view(R.id.endHeader));
        // A second save under an existing name replaces the stored routine rather than adding a
        // second entry.
        save(code, "Same");
        assertEquals(Arrays.asList("Same"), routines(code));

        code.tap(R.id.clearCode);
        code.drag(routine(code, "Same"), code.view(R.id.placeBotsHolder));
        // The reload gives the second program's rows, not the first's.
        assertRows(code, R.id.moveRight, R.id.waitButton);
    }

    @Test
    public void anUnknownCodeOrNoNetworkIsToldInAToast() throws Exception {
        AppHost app = AppHost.start();
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.tap(R.id.cloudDownloadButton);
        // 0 is never in a share code.
        ((TextView) code.view(R.id.codeInput)).setText("0000");
        code.tap(R.id.searchButton);
        assertEquals("No BotCode code was found with code 0000", ShadowToast.getTextOfLatestToast());
        // A failed search leaves the bay as it was.
        assertRows(code, R.id.moveForward);
        // A share made afterwards does not search again.
        code.tap(R.id.cloudLoadBackground);
        code.tap(R.id.saveProgramButton);
        code.tap(R.id.cloudUpload);
        code.tap(R.id.outputConfirmButton);
        Launcher.runFor(Duration.ofMillis(700));
        // The toast count stays at the one from the failed search, so the later share showed no
        // toast of its own.
        assertEquals(1, ShadowToast.shownToastCount());

        ConnectivityManager network = (ConnectivityManager) app.screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network info is how the test makes the app see no connection.
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        code.tap(R.id.cloudDownloadButton);
        code.tap(R.id.searchButton);
        assertEquals("An internet connection is required to download code.", ShadowToast.getTextOfLatestToast());
        code.tap(R.id.cloudLoadBackground);
        code.tap(R.id.saveProgramButton);
        code.tap(R.id.cloudUpload);
        Launcher.runFor(Duration.ofMillis(700));
        assertEquals("An internet connection is required to save from the cloud, your code was still saved locally.",
                ShadowToast.getTextOfLatestToast());
        // Both shares in this test, online and offline, are kept as local routines.
        assertEquals(2, routines(code).size());
    }

    // The program shared above: forward 3 s at low speed with its comment, then right 2 s at high speed.
    static void assertSharedProgram(BotCodeHost code) {
        assertRows(code, R.id.moveForward, R.id.moveRight);
        assertEquals("3", text(code.row(0), R.id.botTimerText));
        assertEquals("2", text(code.row(1), R.id.botTimerText));
        assertEquals(R.drawable.sc_l, speed(code.row(0)));
        assertEquals(R.drawable.sc_h, speed(code.row(1)));
        assertEquals("go", text(code.row(0), R.id.commentText));
    }

    // Types the name into the saver the save button opens, and saves.
    static void save(BotCodeHost code, String name) throws InterruptedException {
        code.tap(R.id.saveProgramButton);
        ((TextView) code.view(R.id.saveNameInput)).setText(name);
        code.tap(R.id.saveNameButton);
        Launcher.runFor(Duration.ofMillis(700));
    }

    // The routine's row in the list beside the bay.
    static View routine(BotCodeHost code, String name) {
        TableLayout list = code.view(R.id.commandTable);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getId() == R.id.routine && text(row, R.id.routineName).equals(name)) {
                return ((LinearLayout) row).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Gives the routine names in list order, skipping children of the table that are not routine
     * entries.
     */
    static List<String> routines(BotCodeHost code) {
        List<String> names = new ArrayList<>();
        TableLayout list = code.view(R.id.commandTable);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getId() == R.id.routine) {
                names.add(text(list.getChildAt(i), R.id.routineName));
            }
        }
        return names;
    }

    /**
     * Robolectric's drawable shadow gives the resource the image was created from, so a result can
     * be compared with R.drawable.sc_l or sc_h.
     */
    static int speed(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.speedImage)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Fails unless every bot in the list is virtual; gives their frame colours in list order, or
     * an empty list when there are no bots.
     */
    static List<String> colours(List<Bot> bots) {
        List<String> colours = new ArrayList<>();
        for (Bot bot : bots) {
            assertTrue(bot.getIsVirtual());
            colours.add(bot.getBotFrameColor());
        }
        return colours;
    }
}
