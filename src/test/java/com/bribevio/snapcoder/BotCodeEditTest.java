/*
 * Builds and edits programs in the BotCode bay through BotCodeHost on a landscape screen: palette
 * buttons are dragged into the bay, rows are dragged to new places or back onto the palette, and
 * the keypad editor changes a row's time, speed and bots. Each row's view id is the id of the
 * palette button it came from, with botCodeEndLoop for a loop's end. The tests check row order,
 * each row's bot list, the loop indent, the timer and bot-count texts and the save button's alpha.
 * Some tests start with two bots connected, one with only the Rover, and one with none.
 */
package com.bribevio.snapcoder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevio.snapcoder.model.Bot;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Building and editing a program in the BotCode bay (landscape, as the screen turns itself). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi")
public class BotCodeEditTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void buildsAProgramFromThePaletteAndEditsMovesAndDeletesItsRows() throws Exception {
        AppHost app = AppHost.start("SCCRover", "SCCBuggy");
        app.connectAndDrive(app.bots.get(0), app.bots.get(1));
        BotCodeHost code = BotCodeHost.open(app);
        List<Bot> both = new ArrayList<>(BotManager.getConnectedCircuits());
        // With the bay empty the save button is at half alpha; it turns fully opaque once rows
        // exist.
        assertEquals(0.5f, code.view(R.id.saveProgramButton).getAlpha(), 0);

        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.loopButton, code.view(R.id.endHeader));
        // Here row 2 is the loop's end row, and a drop on a row inserts before it, so the right
        // row lands inside the loop.
        code.dragCommand(R.id.moveRight, code.row(2));
        assertRows(code, R.id.moveForward, R.id.loopButton, R.id.moveRight, R.id.botCodeEndLoop);
        assertEquals(View.GONE, code.view(R.id.placeBotsHolder).getVisibility());
        assertEquals(1f, code.view(R.id.saveProgramButton).getAlpha(), 0);
        // A new row's timer shows 1 and its badge counts the two connected bots.
        assertEquals("1", text(code.row(0), R.id.botTimerText));
        assertEquals("x2", text(code.row(0), R.id.botText));
        assertEquals(View.VISIBLE, code.row(0).findViewById(R.id.speedImage).getVisibility());
        // The row inside the loop is indented; the loop's end row is not.
        assertTrue(indent(code.row(2)) > 0);
        assertEquals(0, indent(code.row(3)));
        // A new row takes all the connected bots.
        assertEquals(both, code.botLists().get(2));

        // The right row: 5 s, low speed, and the Rover only (the Buggy's slot tapped off).
        code.tap(code.row(2).findViewById(R.id.botTimerText));
        code.tap(R.id.num5);
        code.tapSlot(R.id.bot1);
        code.tap(R.id.speedLowButton);
        code.tap(R.id.confirmButton);
        assertEquals("5", text(code.row(2), R.id.botTimerText));
        // With one bot left the badge is hidden but keeps its space.
        assertEquals(View.INVISIBLE, code.row(2).findViewById(R.id.botText).getVisibility());
        // Drawables from the same resource share a ConstantState, so this compares the image
        // shown, not the instance.
        assertEquals(app.screen.getDrawable(R.drawable.sc_l).getConstantState(),
                ((ImageView) code.row(2).findViewById(R.id.speedImage)).getDrawable().getConstantState());

        // A comment on the forward row, which then moves below the loop and keeps it.
        code.tap(code.row(0).findViewById(R.id.commentHolder));
        ((TextView) code.row(0).findViewById(R.id.commentText)).setText("start");
        code.tap(code.row(0).findViewById(R.id.commentHolder2));
        // A drop on endHeader moves the row to the end; its comment and bots move with it.
        code.moveRow(0, code.view(R.id.endHeader));
        assertRows(code, R.id.loopButton, R.id.moveRight, R.id.botCodeEndLoop, R.id.moveForward);
        assertEquals("start", text(code.row(3), R.id.commentText));
        // The bot lists follow their rows: the right row, now at index 1, still drives the Rover
        // only.
        assertEquals(Arrays.asList(both.get(0)), code.botLists().get(1));
        assertEquals(both, code.botLists().get(3));

        // The right row dropped back on the palette is deleted; the rows after it keep their bots.
        code.moveRow(1, code.view(R.id.commandTable));
        // A row dropped on the palette is deleted, and its bot list goes with it, so the lists
        // stay aligned with the rows.
        assertRows(code, R.id.loopButton, R.id.botCodeEndLoop, R.id.moveForward);
        assertEquals(3, code.botLists().size());
        assertEquals(both, code.botLists().get(2));
    }

    @Test
    public void withNoBotConnectedRowsTakeOneVirtualBlueBotEitherEndOfALoopTakesItsPairAndClearEmptiesTheBay() throws Exception {
        // With no bot connected, each new row takes one virtual bot, the blue one.
        BotCodeHost code = BotCodeHost.open(AppHost.start());
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.loopButton, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveRight, code.row(2));
        Bot virtual = code.botLists().get(0).get(0);
        assertEquals(1, code.botLists().get(0).size());
        assertTrue(virtual.getIsVirtual());
        assertEquals("Blue", virtual.getBotFrameColor());

        // Dropping the loop's end row on the bay's title removes both ends of the loop; the right
        // row loses its indent.
        code.moveRow(3, code.view(R.id.botCodeText));
        assertRows(code, R.id.moveForward, R.id.moveRight);
        assertEquals(0, indent(code.row(1)));

        // A loop dropped on the first row is inserted before it, empty, with its end row right
        // after it.
        code.dragCommand(R.id.loopButton, code.row(0));
        assertRows(code, R.id.loopButton, R.id.botCodeEndLoop, R.id.moveForward, R.id.moveRight);
        // Deleting a loop's start deletes its end as well.
        code.moveRow(0, code.view(R.id.commandTable));
        assertRows(code, R.id.moveForward, R.id.moveRight);

        // Clearing empties the bay and brings back the place-bots hint and the half-alpha save
        // button.
        code.tap(R.id.clearCode);
        assertRows(code);
        assertEquals(View.VISIBLE, code.view(R.id.placeBotsHolder).getVisibility());
        assertEquals(0.5f, code.view(R.id.saveProgramButton).getAlpha(), 0);
    }

    @Test
    public void theKeypadClampsWholeNumbersAt100AndOffersInfinityOnlyOnCircuitRows() throws Exception {
        AppHost app = AppHost.start("SCCRover");
        app.connectAndDrive(app.bots.get(0));
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.circuitD1On, code.view(R.id.endHeader));
        code.dragCommand(R.id.loopButton, code.view(R.id.endHeader));

        code.tap(code.row(0).findViewById(R.id.botTimerText));
        assertEquals(View.GONE, code.view(R.id.infinite).getVisibility());
        code.tap(R.id.num1);
        code.tap(R.id.num2);
        // The input shows the digits as typed; the limit of 100 is applied on confirm, so 123
        // becomes 100.
        assertEquals("12", ((TextView) code.view(R.id.botTimerInput)).getText().toString());
        code.tap(R.id.num3);
        code.tap(R.id.confirmButton);
        assertEquals("100", text(code.row(0), R.id.botTimerText));

        // Only the circuit row's editor offers infinity; the move row's editor hides it.
        code.tap(code.row(1).findViewById(R.id.botTimerText));
        assertEquals(View.VISIBLE, code.view(R.id.infinite).getVisibility());
        code.tap(R.id.infinite);
        code.tap(R.id.confirmButton);
        assertEquals("\u221e", text(code.row(1), R.id.botTimerText));

        // A closed editor leaves its row as it was.
        code.tap(code.row(1).findViewById(R.id.botTimerText));
        code.tap(R.id.num7);
        // Closing the editor drops the 7 typed into it.
        code.tap(R.id.closeBotEditCommandButton);
        assertEquals("\u221e", text(code.row(1), R.id.botTimerText));

        // Row 2 is the loop's start; its count of 400 is clamped to 100 as well.
        code.tap(code.row(2).findViewById(R.id.botTimerText));
        code.tap(R.id.num4);
        code.tap(R.id.num0);
        code.tap(R.id.num0);
        code.tap(R.id.confirmButton);
        assertEquals("100", text(code.row(2), R.id.botTimerText));
    }

    @Test
    public void reassignGivesEachRowWithAVirtualOrLostBotTheConnectedBots() throws Exception {
        AppHost app = AppHost.start("SCCRover", "SCCBuggy");
        app.connectAndDrive(app.bots.get(0), app.bots.get(1));
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveRight, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveBackwards, code.view(R.id.endHeader));
        virtualGreenOnTheFirstRowAndTheRoverOnTheSecond(code);
        assertEquals("Green", code.botLists().get(0).get(0).getBotFrameColor());

        // Dropping the Rover disconnects it; idling lets the disconnect reach the main looper, so
        // only the Buggy is connected.
        app.bots.get(0).drop();
        AppHost.idle();
        List<Bot> buggy = new ArrayList<>(BotManager.getConnectedCircuits());
        assertEquals(1, buggy.size());
        // Row 0 has a virtual bot, row 1 the lost Rover, and row 2 both bots; after reassigning,
        // every row drives the Buggy only.
        code.tap(R.id.reassignBots);

        assertRows(code, R.id.moveForward, R.id.moveRight, R.id.moveBackwards);
        for (List<Bot> bots : code.botLists()) {
            assertEquals(buggy, bots);
        }
    }

    @Test
    public void aMovedRowKeepsItsBotsBadgeAndTheNextPaletteDropTakesTheSelectedBots() throws Exception {
        AppHost app = AppHost.start("SCCRover", "SCCBuggy");
        app.connectAndDrive(app.bots.get(0), app.bots.get(1));
        BotCodeHost code = BotCodeHost.open(app);
        List<Bot> both = new ArrayList<>(BotManager.getConnectedCircuits());
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveRight, code.view(R.id.endHeader));
        virtualGreenOnTheFirstRowAndTheRoverOnTheSecond(code);

        // Row 1 dropped on row 0 lands before it, swapping the two; the Rover-only right row keeps
        // its hidden badge.
        code.moveRow(1, code.row(0));
        assertRows(code, R.id.moveRight, R.id.moveForward);
        assertEquals(View.INVISIBLE, code.row(0).findViewById(R.id.botText).getVisibility());
        code.moveRow(1, code.row(0));
        code.dragCommand(R.id.moveBackwards, code.view(R.id.endHeader));
        assertRows(code, R.id.moveForward, R.id.moveRight, R.id.moveBackwards);
        // The new row takes both connected bots again; the bots picked in earlier editors do not
        // carry over to it.
        assertEquals(both, code.botLists().get(2));
        assertEquals("x2", text(code.row(2), R.id.botText));
    }

    /** In the rows' editors: the first row gets the virtual green bot only, the second the Rover only. */
    static void virtualGreenOnTheFirstRowAndTheRoverOnTheSecond(BotCodeHost code) throws InterruptedException {
        code.tap(code.row(0).findViewById(R.id.botTimerText));
        // Both real bots' slots are turned off and the bot5 slot on, which gives the green virtual
        // bot the reassign test checks for.
        code.tapSlot(R.id.bot0);
        code.tapSlot(R.id.bot1);
        code.tapSlot(R.id.bot5);
        code.tap(R.id.confirmButton);
        code.tap(code.row(1).findViewById(R.id.botTimerText));
        code.tapSlot(R.id.bot1);
        code.tap(R.id.confirmButton);
    }

    static void assertRows(BotCodeHost code, int... ids) {
        // The bay's row count and the number of bot lists must both match the expected rows.
        assertEquals(ids.length, code.rows());
        for (int i = 0; i < ids.length; i++) {
            // The row's view id is the palette button it came from, so the expected ids are
            // palette ids.
            assertEquals("row " + i, ids[i], code.row(i).getId());
        }
        assertEquals(ids.length, code.botLists().size());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int indent(View row) {
        // The indent is the width of the row's first child.
        return ((ViewGroup) row).getChildAt(0).getLayoutParams().width;
    }

    @Test
    public void eachRowsEditorKeepsTheVirtualColoursChosenAndARealBotTakesTheirPlace() throws Exception {
        AppHost app = AppHost.start("SCCRover");
        app.connectAndDrive(app.bots.get(0));
        BotCodeHost code = BotCodeHost.open(app);
        code.dragCommand(R.id.spinSoftLeft90, code.view(R.id.endHeader));
        code.dragCommand(R.id.moveForward, code.view(R.id.endHeader));
        // The spin row's editor, then the forward row's: the Rover's slot off, the pink and the
        // teal virtual bots on; opened and confirmed again, they stay.
        for (int row = 0; row < 2; row++) {
            code.tap(code.row(row).findViewById(R.id.botTimerText));
            code.tapSlot(R.id.bot0);
            code.tapSlot(R.id.bot1);
            // The Rover's slot off, then bot1 and bot4 on, gives the pink and the teal virtual
            // bots, in that order.
            code.tapSlot(R.id.bot4);
            code.tap(R.id.confirmButton);
            assertEquals(Arrays.asList("Pink", "Teal"), BotCodeRoutinesTest.colours(code.botLists().get(row)));
            code.tap(code.row(row).findViewById(R.id.botTimerText));
            // Opening and confirming again without a tap must leave the chosen colours as they
            // were.
            code.tap(R.id.confirmButton);
            assertEquals(Arrays.asList("Pink", "Teal"), BotCodeRoutinesTest.colours(code.botLists().get(row)));

            // The Rover on again: the virtual bots leave the row, and a single bot shows no count.
            code.tap(code.row(row).findViewById(R.id.botTimerText));
            code.tapSlot(R.id.bot0);
            code.tap(R.id.confirmButton);
            // Turning the Rover back on replaces the virtual bots rather than adding to them.
            assertEquals(BotManager.getConnectedCircuits(), code.botLists().get(row));
            assertEquals(View.INVISIBLE, code.row(row).findViewById(R.id.botText).getVisibility());
        }
    }
}
