/*
 * Opens the Blockly screen from the main menu and works it through the Bridge object the fragment
 * registers with its WebView. run must send each JSON command to the connected bot in order, stop
 * must cancel what is still to come, and save, list and load must keep workspaces by name. The
 * screen's own menu must lead back to the drive screen. The bot's writes are read back from its
 * log, and wheels keeps only the wheel-pin writes.
 */
package com.bribevio.snapcoder;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.bribevio.snapcoder.fragments.BlocklyWebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Blockly screen. Robolectric's WebView runs no JavaScript, so the tests call the page's
 * bridge as the page's buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class BlocklyTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void runFromTheMenusBlocklyDrivesTheBotCommandByCommand() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        StandInBot bot = host.bots.get(0);
        host.connectAndDrive(bot);
        BlocklyWebViewFragment.Bridge bridge = openBlockly(host);
        // Cleared after connecting and opening the screen, so only the program's own writes are
        // checked.
        bot.clearWrites();

        bridge.run("[{\"command\":\"moveForwardCommand\",\"duration\":1000},"
                + "{\"command\":\"moveBackwardCommand\",\"duration\":1000}]");
        // Each command is given its duration plus BotCodeManager's 100 ms stop time, so backward
        // starts near 1100 ms and its stop is sent near 2200 ms, inside the 2500 ms run.
        Launcher.runFor(Duration.ofMillis(2500));

        // Forward's wheels on, all off when its second is over, then backward's, then all off.
        assertEquals(Arrays.asList("51", "81", "50", "40", "80", "70", "41", "71", "50", "40", "80", "70"), wheels(bot));
    }

    @Test
    public void stopEndsTheProgramAtOnceAndSavedWorkspacesComeBackByName() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        StandInBot bot = host.bots.get(0);
        host.connectAndDrive(bot);
        BlocklyWebViewFragment.Bridge bridge = openBlockly(host);
        bot.clearWrites();
        bridge.run("[{\"command\":\"moveForwardCommand\",\"duration\":1000},"
                + "{\"command\":\"moveBackwardCommand\",\"duration\":1000}]");
        // At 500 ms forward is still running and backward has not started.
        Launcher.runFor(Duration.ofMillis(500));
        // stop posts its work to the UI thread; the runFor that follows idles the main looper so
        // it runs.
        bridge.stop();
        Launcher.runFor(Duration.ofMillis(2000));
        // The stop's write arrives and backward's "41" never does: the cancelled timer takes no
        // more commands.
        assertTrue(bot.writes().contains("AT+PIO30"));
        assertFalse(wheels(bot).contains("41"));

        String square = "<xml xmlns=\"https://developers.google.com/blockly/xml\"><block type=\"bot_move\" x=\"20\" y=\"20\">"
                + "<field name=\"COMMAND\">moveForwardCommand</field><field name=\"SECONDS\">1</field></block></xml>";
        String empty = "<xml xmlns=\"https://developers.google.com/blockly/xml\"></xml>";
        bridge.save("square", empty);
        bridge.save("line", empty);
        // Saving "square" again updates its row in place, so the list keeps one "square", first,
        // and load returns the newer XML.
        bridge.save("square", square);
        assertEquals("[\"square\",\"line\"]", bridge.list());
        assertEquals(square, bridge.load("square"));
        assertEquals(empty, bridge.load("line"));
    }

    @Test
    public void theScreensMenuLeadsOutAndARunKeepsTheDashboardsSlowSpeed() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        StandInBot bot = host.bots.get(0);
        host.connectAndDrive(bot);
        host.click(R.id.slowSpeedSelection);
        BlocklyWebViewFragment.Bridge bridge = openBlockly(host);
        bot.clearWrites();

        bridge.run("[{\"command\":\"moveForwardCommand\",\"duration\":1000}]");
        // Long enough for the single 1000 ms command and its stop.
        Launcher.runFor(Duration.ofMillis(1500));
        // run copies the dashboard's selectedSpeed into each command, so the writes expected at
        // Slow appear and AT+PIO60 never does.
        assertTrue(bot.writes().containsAll(Arrays.asList("AT+PIO61", "AT+PIOB1")));
        assertFalse(bot.writes().contains("AT+PIO60"));
        assertEquals("Slow", host.screen.selectedSpeed);

        // The Blockly screen's own menu button; 1600 ms lets the fly-out finish sliding in,
        // leaving its translationX at 0.
        host.click(R.id.blocklyHamburger);
        Launcher.runFor(Duration.ofMillis(1600));
        assertEquals(0f, host.screen.findViewById(R.id.drivingFlyOutFrame).getTranslationX(), 0f);
        // Drive in the fly-out must remove the Blockly fragment.
        UIManager.getFlyOutMenu().getView().findViewById(R.id.driveButton).performClick();
        Launcher.runFor(Duration.ofSeconds(1));
        assertNull(host.screen.getSupportFragmentManager().findFragmentByTag("blockly"));
    }

    static BlocklyWebViewFragment.Bridge openBlockly(AppHost host) throws Exception {
        // Main menu first, with 1600 ms for it to slide in, then the Blockly button, with 1000 ms
        // for the fragment to be added under the tag "blockly".
        host.click(R.id.mainHamburger);
        Launcher.runFor(Duration.ofMillis(1600));
        host.click(R.id.blocklyButton);
        Launcher.runFor(Duration.ofMillis(1000));
        Fragment blockly = host.screen.getSupportFragmentManager().findFragmentByTag("blockly");
        WebView page = blockly.getView().findViewById(R.id.blocklyWebView);
        assertTrue(page.isShown());
        assertEquals("file:///android_asset/blockly/index.html", shadowOf(page).getLastLoadedUrl());
        // The object the fragment registered as "Bridge"; the tests call it directly, as the page
        // would.
        return (BlocklyWebViewFragment.Bridge) shadowOf(page).getJavascriptInterface("Bridge");
    }

    // The wheel pins' writes (AT+PIO4x, 5x, 7x, 8x), in order, as their last two characters.
    static List<String> wheels(StandInBot bot) {
        List<String> pins = new ArrayList<>();
        for (String write : bot.writes()) {
            // Other writes, such as AT+PIO30 or AT+PIO61, are left out; substring(6) turns
            // "AT+PIO51" into "51".
            if (write.matches("AT\\+PIO[4578][01]")) {
                pins.add(write.substring(6));
            }
        }
        return pins;
    }
}
