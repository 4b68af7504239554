/*
 * Tests the My Bots list and the customization screen that renames and recolours a bot. Each test
 * starts AppHost with bot names and connects some of them. It then opens My Bots from the menu or
 * the dashboard's calibrate button and taps a row to customize that bot. The results are checked
 * in three places that must agree: the stored Bots rows (assertRow), the names and icons in the
 * list, bay and discovered table (assertShows), and the writes each bot recorded. tearDown resets
 * AppHost after each test.
 */
package com.bribevio.snapcoder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Bots: the connected bots' list, and renaming and recolouring one on its customization screen. */
@RunWith(RobolectricTestRunner.class)
public class MyBotsTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void renamesAndRecoloursTheSecondBotThroughMyBots() throws Exception {
        // The test expects Rover at address ...:01 and Bolt at ...:02.
        AppHost host = AppHost.start("SCCRover", "SCCBolt");
        host.connectAndDrive(host.bots.get(0), host.bots.get(1));
        host.click(R.id.mainHamburger);
        Launcher.runFor(Duration.ofSeconds(2));
        host.click(R.id.myBotsButton);
        Launcher.runFor(Duration.ofSeconds(1));
        TableLayout list = host.screen.findViewById(R.id.botTable);
        // Two bots give four children, with bot i's row at child 2i, so Bolt is child 2.
        assertEquals(4, list.getChildCount());
        assertEquals("Bolt", ((TextView) list.getChildAt(2).findViewById(R.id.snapNameText)).getText().toString());

        customize(host, 1);
        // The confirm button dismisses the instructions shown when customization opens.
        host.click(R.id.confirmButton);
        host.click(R.id.greenSnap);
        // The chosen colour goes to full alpha and the others dim to 0.6.
        assertEquals(1f, host.screen.findViewById(R.id.greenSnap).getAlpha(), 0);
        assertEquals(0.6f, host.screen.findViewById(R.id.blueSnap).getAlpha(), 0);
        ((EditText) host.screen.findViewById(R.id.snapNameTextEdit)).setText("Bolty");
        // Both bots are cleared, so only the rename's writes are checked: "AT+NAME" plus the "SCC"
        // prefix and "Bolty", sent only to Bolt.
        host.bots.get(0).clearWrites();
        host.bots.get(1).clearWrites();
        host.click(R.id.customizationConfirmButton);
        Launcher.runFor(Duration.ofSeconds(1));

        // Confirming closes the customization fragment.
        assertNull(host.screen.getSupportFragmentManager().findFragmentByTag("BotCustomization"));
        assertRow("AA:BB:CC:DD:EE:02", "Bolty", "Green");
        assertRow("AA:BB:CC:DD:EE:01", "Rover", "Blue");
        assertTrue(host.bots.get(1).writes().contains("AT+NAMESCCBolty"));
        assertEquals(Collections.emptyList(), host.bots.get(0).writes());
        list = host.screen.findViewById(R.id.botTable);
        // The new name and green icon must appear in My Bots, in the connected bay (views tagged
        // by address) and in the connect screen's discovered table.
        assertShows(list.getChildAt(0), R.id.snapImage, R.id.snapNameText, "Rover", R.drawable.sc_blue_controller_icon);
        assertShows(list.getChildAt(2), R.id.snapImage, R.id.snapNameText, "Bolty", R.drawable.sc_green_controller_icon);
        View bay = host.screen.findViewById(R.id.connectedBotsBay);
        assertShows(bay.findViewWithTag("AA:BB:CC:DD:EE:01"), R.id.botFrame, R.id.botName, "Rover", R.drawable.sc_blue_controller_icon);
        assertShows(bay.findViewWithTag("AA:BB:CC:DD:EE:02"), R.id.botFrame, R.id.botName, "Bolty", R.drawable.sc_green_controller_icon);

        // My Bots has its own hamburger for reaching the menu.
        host.click(R.id.myBotsHamburger);
        Launcher.runFor(Duration.ofSeconds(2));
        host.click(R.id.connectButton);
        View found = host.screen.findViewById(R.id.discoveredBotTable);
        assertShows(found.findViewWithTag("AA:BB:CC:DD:EE:02"), R.id.snapImage, R.id.snapNameText, "Bolty", R.drawable.sc_green_controller_icon);
    }

    @Test
    public void anEmptyNameIsRefusedAndExitSavesNothing() throws Exception {
        AppHost host = oneBotCustomized("SCCRover");
        EditText name = host.screen.findViewById(R.id.snapNameTextEdit);
        host.click(R.id.redSnap);
        name.setText("");
        host.bots.get(0).clearWrites();
        host.click(R.id.customizationConfirmButton);
        Launcher.runFor(Duration.ofSeconds(1));

        // An empty name is refused with a toast, the customization stays open, and the stored row
        // is unchanged.
        assertEquals("SC Controller name must be between 1 and 8 characters.", ShadowToast.getTextOfLatestToast());
        assertNotNull(host.screen.getSupportFragmentManager().findFragmentByTag("BotCustomization"));
        assertRow("AA:BB:CC:DD:EE:01", "Rover", "Blue");

        // A valid name followed by exit, not confirm, saves nothing, writes nothing and leaves the
        // dashboard name alone.
        name.setText("Zed");
        host.click(R.id.customizationExitButton);
        Launcher.runFor(Duration.ofSeconds(1));

        assertNull(host.screen.getSupportFragmentManager().findFragmentByTag("BotCustomization"));
        assertRow("AA:BB:CC:DD:EE:01", "Rover", "Blue");
        assertEquals(Collections.emptyList(), host.bots.get(0).writes());
        assertEquals("Rover", ((TextView) host.screen.findViewById(R.id.dashboardBotName)).getText().toString());
    }

    @Test
    public void theNameKeepsEightCharactersAndTheBotsMccPrefix() throws Exception {
        AppHost host = oneBotCustomized("MCCTank");
        ((EditText) host.screen.findViewById(R.id.snapNameTextEdit)).setText("Speedster");
        host.bots.get(0).clearWrites();
        host.click(R.id.customizationConfirmButton);
        Launcher.runFor(Duration.ofSeconds(1));

        assertRow("AA:BB:CC:DD:EE:01", "Speedste", "Blue");
        assertTrue(host.bots.get(0).writes().contains("AT+NAMEMCCSpeedste"));
        assertEquals("Speedste", ((TextView) host.screen.findViewById(R.id.dashboardBotName)).getText().toString());
    }

    @Test
    public void theInstructionsStayHiddenOnceDontShowAgainIsTicked() throws Exception {
        AppHost host = oneBotCustomized("SCCRover");
        // Instructions show on the first open, and again on the second while the box is unticked.
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.instructionView).getVisibility());
        host.click(R.id.confirmButton);
        host.click(R.id.customizationExitButton);
        Launcher.runFor(Duration.ofSeconds(1));

        customize(host, 0);
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.instructionView).getVisibility());
        CheckBox dontShow = host.screen.findViewById(R.id.dontShowToggle);
        assertFalse(dontShow.isChecked());
        // Ticking "don't show" before confirming hides the instructions on the next open within
        // this test.
        dontShow.performClick();
        host.click(R.id.confirmButton);
        host.click(R.id.customizationExitButton);
        Launcher.runFor(Duration.ofSeconds(1));

        customize(host, 0);
        assertEquals(View.GONE, host.screen.findViewById(R.id.instructionView).getVisibility());
    }

    @Test
    public void aRenamedBotKeepsItsNameWhenListedAgainAndInTheBayOnceASecondBotConnects() throws Exception {
        // Only Rover is connected at first. Tank connects later, after the rename.
        AppHost host = oneBotCustomized("SCCRover", "SCCTank");
        host.click(R.id.redSnap);
        ((EditText) host.screen.findViewById(R.id.snapNameTextEdit)).setText("Zed");
        host.click(R.id.customizationConfirmButton);
        Launcher.runFor(Duration.ofSeconds(1));

        host.click(R.id.myBotsHamburger);
        Launcher.runFor(Duration.ofSeconds(2));
        host.click(R.id.connectButton);
        Launcher.runFor(Duration.ofSeconds(2));
        View found = host.screen.findViewById(R.id.discoveredBotTable);
        // The renamed bot is listed again under its new name and red icon, and the stored row
        // agrees.
        assertShows(found.findViewWithTag("AA:BB:CC:DD:EE:01"), R.id.snapImage, R.id.snapNameText, "Zed", R.drawable.sc_red_controller_icon);
        assertRow("AA:BB:CC:DD:EE:01", "Zed", "Red");

        host.connectAndDrive(host.bots.get(1));
        View bay = host.screen.findViewById(R.id.connectedBotsBay);
        assertShows(bay.findViewWithTag("AA:BB:CC:DD:EE:01"), R.id.botFrame, R.id.botName, "Zed", R.drawable.sc_red_controller_icon);
        // Once Tank connects, the bay keeps Zed in red, while Tank shows its own name with the
        // blue icon.
        assertShows(bay.findViewWithTag("AA:BB:CC:DD:EE:02"), R.id.botFrame, R.id.botName, "Tank", R.drawable.sc_blue_controller_icon);
    }

    @Test
    public void aBotDisabledAndEnabledAgainIsRenamedInItsOwnMyBotsRow() throws Exception {
        AppHost host = AppHost.start("SCCRover", "SCCBolt");
        host.connectAndDrive(host.bots.get(0), host.bots.get(1));
        View bay = host.screen.findViewById(R.id.connectedBotsBay);
        // Tapping Rover's frame in the bay disables it.
        bay.findViewWithTag("AA:BB:CC:DD:EE:01").findViewById(R.id.botFrame).performClick();
        // Opening My Bots puts the disabled Rover back in the bay, after Bolt.
        host.click(R.id.mainHamburger);
        Launcher.runFor(Duration.ofSeconds(2));
        host.click(R.id.myBotsButton);
        Launcher.runFor(Duration.ofSeconds(1));
        customize(host, 0);
        ((EditText) host.screen.findViewById(R.id.snapNameTextEdit)).setText("Zed");
        host.click(R.id.customizationConfirmButton);
        Launcher.runFor(Duration.ofSeconds(1));

        TableLayout list = host.screen.findViewById(R.id.botTable);
        // The rename lands on Rover's own row at child 0, and Bolt at child 2 keeps its name.
        assertShows(list.getChildAt(0), R.id.snapImage, R.id.snapNameText, "Zed", R.drawable.sc_blue_controller_icon);
        assertShows(list.getChildAt(2), R.id.snapImage, R.id.snapNameText, "Bolt", R.drawable.sc_blue_controller_icon);
    }

    @Test
    public void myBotsListsABotStoredWithoutAnIconOnceAnotherBotIsCustomized() throws Exception {
        AppHost host = AppHost.start("SCCRover", "SCCBolt");
        host.connectAndDrive(host.bots.get(0), host.bots.get(1));
        BotsRepo repo = new BotsRepo();
        Bots bolt = repo.GetBot("AA:BB:CC:DD:EE:02").get(0);
        // Bolt's stored icon is set to null before My Bots opens.
        bolt.setBotIcon(null);
        repo.update(bolt);
        host.click(R.id.mainHamburger);
        Launcher.runFor(Duration.ofSeconds(2));
        host.click(R.id.myBotsButton);
        Launcher.runFor(Duration.ofSeconds(1));
        customize(host, 0);
        host.click(R.id.customizationConfirmButton);
        Launcher.runFor(Duration.ofSeconds(1));

        TableLayout list = host.screen.findViewById(R.id.botTable);
        // After Rover is customized, Bolt is still listed, with its name and the blue icon.
        assertShows(list.getChildAt(2), R.id.snapImage, R.id.snapNameText, "Bolt", R.drawable.sc_blue_controller_icon);
    }

    /** The first bot connected and shown on the dashboard; its calibrate button opens My Bots, and the bot's customization. */
    private static AppHost oneBotCustomized(String... names) throws Exception {
        AppHost host = AppHost.start(names);
        // Only the first bot is connected. The others stay available to connect later.
        host.connectAndDrive(host.bots.get(0));
        host.click(R.id.dashboardCalibrate);
        Launcher.runFor(Duration.ofSeconds(1));
        customize(host, 0);
        return host;
    }

    /** Taps the bot's row in My Bots and waits for its customization screen to slide in. */
    private static void customize(AppHost host, int bot) throws Exception {
        TableLayout list = host.screen.findViewById(R.id.botTable);
        // Bot rows sit at even children, so bot index i maps to child 2i.
        list.getChildAt(2 * bot).performClick();
        Launcher.runFor(Duration.ofMillis(1600));
    }

    private static void assertRow(String address, String name, String colour) {
        // Reads the first stored row for the address. The colour is checked as the name string
        // kept in botIcon, such as "Blue".
        Bots row = new BotsRepo().GetBot(address).get(0);
        assertEquals(name, row.getBotsName());
        assertEquals(colour, row.getBotIcon());
    }

    /**
     * The id parameters let one check serve list rows (snapImage, snapNameText) and bay views
     * (botFrame, botName).
     */
    private static void assertShows(View row, int imageId, int nameId, String name, int drawable) {
        assertEquals(name, ((TextView) row.findViewById(nameId)).getText().toString());
        assertEquals(drawable, shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId());
    }
}
