/*
 * Robolectric tests of the connect screen, run through AppHost, which starts the app with
 * advertising bots of the given names. They cover listing, connecting, reaching the dashboard,
 * disabling and disconnecting bots. Each test acts on views and then checks the discovered table,
 * the dashboard views, BotManager's static lists, the stored Bots row and the strings each
 * StandInBot received. Time moves only when a test idles the main looper or calls Launcher.runFor,
 * so the timeouts being checked (six seconds for a silent bot, five minutes for a drop record)
 * rest on those durations.
 */
package com.bribevio.snapcoder;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connect screen: finding, connecting, showing and disconnecting bots. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Runs after every test, whether it passed or failed, so AppHost.reset is reached even when an
     * assertion throws.
     */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void scanConnectDriveShowsTheBotOnTheDashboardAndTappingItInTheListDisconnectsIt() throws Exception {
        // One advertising bot named SCCRover, the only entry in host.bots.
        AppHost host = AppHost.start("SCCRover");
        StandInBot rover = host.bots.get(0);
        String address = rover.device.getAddress();

        // Rows in the discovered table are tagged with the bot's address, which is how this and
        // every later lookup finds a bot's row.
        View row = list(host).findViewWithTag(address);
        row.performClick();
        // The connecting layer is checked straight after the click, before AppHost.idle lets the
        // connection work run, so it shows the in-progress state.
        assertEquals(View.VISIBLE, row.findViewById(R.id.connectingLayer).getVisibility());
        AppHost.idle();
        assertEquals(View.GONE, row.findViewById(R.id.connectingLayer).getVisibility());
        assertTrue(shows(row, R.drawable.sc_connected));
        ImageView drive = host.screen.findViewById(R.id.driveConnectionButton);
        // Both the view alpha of 1 and the image alpha of 255 are asserted, so the drive button
        // must look fully enabled once a bot is linked.
        assertEquals(1f, drive.getAlpha(), 0);
        assertEquals(255, drive.getImageAlpha());
        // The linked bot no longer advertises; the list keeps it while the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNotNull(list(host).findViewWithTag(address));

        // Tapping drive hides the connecting screen and fills the dashboard from the linked bot.
        host.click(R.id.driveConnectionButton);
        assertEquals(View.GONE, host.screen.findViewById(R.id.connectingScreen).getVisibility());
        assertEquals("Rover", text(host, R.id.dashboardBotName));
        // All six odometer digits read 0 for this newly stored bot.
        for (int digit : new int[]{R.id.odometerHundredThousands, R.id.odometerTenThousands, R.id.odometerThousands,
                R.id.odometerHundreds, R.id.odometerTens, R.id.odometerSingle}) {
            assertEquals("0", text(host, digit));
        }
        assertEquals(1f, host.screen.findViewById(R.id.dashboardBotFrame).getAlpha(), 0);
        View bayRow = host.screen.findViewById(R.id.connectedBotsBay).findViewWithTag(address);
        assertEquals("Rover", ((TextView) bayRow.findViewById(R.id.botName)).getText().toString());
        // BotManager lists exactly this one address as connected and enabled.
        assertEquals(Collections.singletonList(address), BotManager.getConnectedAddresses());
        assertEquals(address, BotManager.getEnabledBots().get(0).getAddress());
        // The row written for the bot keeps the name without its SCC prefix, plus the icon and
        // calibration values checked below.
        Bots stored = new BotsRepo().GetBot(address).get(0);
        assertEquals("Rover", stored.getBotsName());
        assertEquals("Blue", stored.getBotIcon());
        assertEquals(8000, stored.getLeftTurnSoft360(), 0);
        assertEquals(4300, stored.getRightTurnHard360(), 0);
        assertEquals(70, stored.getStraightConfiguration());
        // Sleep off twice, then the circuit screen's start-up writes.
        assertEquals(Arrays.asList("AT+PIO91", "AT+PIO91", "AT+PIO91", "AT+PIO31", "AT+PIOA1"), rover.writes());

        // Cleared so the next check sees only what the forward press writes.
        rover.clearWrites();
        pressForward(host);
        // Only the first five writes are compared because a release appends its own stop sequence
        // (STOP in DriveTest); the press repeats the three start-up codes, then adds 51 and 81.
        assertEquals(Arrays.asList("AT+PIO91", "AT+PIO31", "AT+PIOA1", "AT+PIO51", "AT+PIO81"), rover.writes().subList(0, 5));

        // Reopens the connect screen; three seconds let it list the still-linked bot again before
        // its row is tapped.
        host.click(R.id.connectButton);
        Launcher.runFor(Duration.ofSeconds(3));
        // Tapping the row of a connected bot disconnects it.
        list(host).findViewWithTag(address).performClick();
        AppHost.idle();
        assertTrue(BotManager.getConnectedCircuits().isEmpty());
        assertTrue(BotManager.getConnectedAddresses().isEmpty());
        assertTrue(BotManager.getEnabledBots().isEmpty());
        assertNull(host.screen.findViewById(R.id.connectedBotsBay).findViewWithTag(address));
        assertEquals("", text(host, R.id.dashboardBotName));
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.noBotsLayout).getVisibility());
        // A disconnect the user asked for records no drop, unlike the lost link in
        // aLinkTheBotDropsIsRecordedForFiveMinutes.
        assertEquals(0, host.screen.batteryChecker.checkDrops(address));
    }

    @Test
    public void onlyNamesHoldingSccOrMccAreListedAndThePrefixIsNotShown() throws Exception {
        // Of three advertisers, Headphones has neither prefix; mccBlink shows the match also takes
        // a lower-case prefix, and strips it.
        AppHost host = AppHost.start("SCCRover", "Headphones", "mccBlink");

        assertEquals("Rover", rowName(host, host.bots.get(0)));
        assertNull(list(host).findViewWithTag(host.bots.get(1).device.getAddress()));
        assertEquals("Blink", rowName(host, host.bots.get(2)));
        assertEquals(4, list(host).getChildCount());
    }

    @Test
    public void aBotNoLongerHeardLeavesTheListAndTheScreenSaysNoneFound() throws Exception {
        // No bots are started, so the only result is the one fed by hand below.
        AppHost host = AppHost.start();
        BluetoothDevice passing = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:09");
        shadowOf(passing).setName("SCCPassing");
        // The result is delivered to every scan callback the app registered with the LE scanner,
        // as a match with a signal strength of -50.
        for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(passing, null, -50, 0));
        }
        AppHost.idle();
        assertNotNull(list(host).findViewWithTag(passing.getAddress()));

        // No further result arrives for this device, so after six seconds its row is gone and the
        // status text shows the none-found message.
        Launcher.runFor(Duration.ofSeconds(6));
        assertEquals(0, list(host).getChildCount());
        assertTrue(host.screen.findViewById(R.id.statusText).isShown());
        assertEquals("NO SC CONTROLLER(S) FOUND...", text(host, R.id.statusText));
    }

    @Test
    public void aLinkTheBotDropsIsRecordedForFiveMinutes() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        StandInBot rover = host.bots.get(0);
        // connectAndDrive links the rover and opens the dashboard before the link is dropped.
        host.connectAndDrive(rover);

        rover.drop();
        AppHost.idle();
        assertTrue(BotManager.getConnectedCircuits().isEmpty());
        assertEquals(1, host.screen.batteryChecker.checkDrops(rover.device.getAddress()));
        // Checked one second short of five minutes (4:59) and again at exactly 5:00, so the drop
        // record lasts five minutes and then reads as zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).minusSeconds(1));
        assertEquals(1, host.screen.batteryChecker.checkDrops(rover.device.getAddress()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, host.screen.batteryChecker.checkDrops(rover.device.getAddress()));
    }

    @Test
    public void aBotDisconnectedOnAReopenedConnectScreenConnectsAgain() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        StandInBot rover = host.bots.get(0);
        host.connectAndDrive(rover);

        // Back to the connect screen; the first tap disconnects, and after two seconds a second
        // tap must link the same bot again.
        host.click(R.id.connectButton);
        host.tapInList(rover);
        assertTrue(BotManager.getConnectedCircuits().isEmpty());
        Launcher.runFor(Duration.ofSeconds(2));
        host.tapInList(rover);
        assertEquals(Collections.singletonList(rover.device.getAddress()), BotManager.getConnectedAddresses());
        assertEquals(1f, host.screen.findViewById(R.id.driveConnectionButton).getAlpha(), 0);
    }

    @Test
    public void aBotThatKeepsAdvertisingStaysListedAcrossRestartedScans() throws Exception {
        AppHost host = AppHost.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.click(R.id.connectButton);
        host.click(R.id.bluetoothYesButton);
        // The enable request the Yes button started; it is answered below with receiveResult.
        Intent asked = shadowOf(host.screen).getNextStartedActivityForResult().intent;
        // The bot is switched on half a second after Yes, and advertises every second from then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The bot starts advertising 500 ms after Yes.
        StandInBot rover = new StandInBot("AA:BB:CC:DD:EE:01", "SCCRover").advertise();
        // The user agrees within the second after Yes, so the screen scans again twice: on the
        // answer, and a second after Yes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is reported on 600 ms after Yes.
        shadowOf(host.screen).receiveResult(asked, Activity.RESULT_OK, null);
        // Each pass idles 100 ms, so ms is the time since Yes: 500 + 100 before the loop plus one
        // 100 ms step gives 700 on the first pass. The row must be present at every step up to
        // twelve seconds.
        for (int ms = 700; ms <= 12000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // At 6200 ms the scan button stops scanning and at 10700 ms starts it again, so the
            // row must also survive the 4.5 s with no scan running.
            if (ms == 6200 || ms == 10700) {
                // The user stops the scan, and a few seconds later scans again.
                host.click(R.id.scanButton);
            }
            assertNotNull("listed " + ms + " ms after Yes", list(host).findViewWithTag(rover.device.getAddress()));
        }
    }

    @Test
    public void withTwoBotsATappedBotMovesToTheDisabledRowAndIsNotDriven() throws Exception {
        AppHost host = AppHost.start("SCCRover", "SCCTank");
        StandInBot rover = host.bots.get(0);
        StandInBot tank = host.bots.get(1);
        // Both bots are linked and on the dashboard; the bay holds enabled bots and disabledTable
        // holds the ones tapped out.
        host.connectAndDrive(rover, tank);
        ViewGroup bay = host.screen.findViewById(R.id.connectedBotsBay);
        LinearLayout disabled = host.screen.findViewById(R.id.disabledTable);

        // Tapping a bot's frame in the bay moves it to the disabled row and the dashboard name
        // moves on to Tank.
        bay.findViewWithTag(rover.device.getAddress()).findViewById(R.id.botFrame).performClick();
        assertNull(bay.findViewWithTag(rover.device.getAddress()));
        assertEquals("Rover", ((TextView) disabled.findViewWithTag(rover.device.getAddress()).findViewById(R.id.botName)).getText().toString());
        assertEquals("Tank", text(host, R.id.dashboardBotName));
        rover.clearWrites();
        tank.clearWrites();
        pressForward(host);
        // AT+PIO51 is among a forward press's writes, so its absence from the rover's writes shows
        // the disabled bot was not driven.
        assertFalse(rover.writes().contains("AT+PIO51"));
        assertTrue(tank.writes().contains("AT+PIO51"));

        // Tapping the frame in the disabled row brings the bot back into the bay and empties the
        // disabled row.
        disabled.findViewWithTag(rover.device.getAddress()).findViewById(R.id.botFrame).performClick();
        assertNotNull(bay.findViewWithTag(rover.device.getAddress()));
        assertEquals(0, disabled.getChildCount());
        rover.clearWrites();
        pressForward(host);
        assertTrue(rover.writes().contains("AT+PIO51"));

        // With both disabled, no bot is driven.
        bay.findViewWithTag(tank.device.getAddress()).findViewById(R.id.botFrame).performClick();
        bay.findViewWithTag(rover.device.getAddress()).findViewById(R.id.botFrame).performClick();
        assertEquals(2, disabled.getChildCount());
        assertTrue(BotManager.getEnabledBots().isEmpty());
        rover.clearWrites();
        tank.clearWrites();
        pressForward(host);
        assertFalse(rover.writes().contains("AT+PIO51") || tank.writes().contains("AT+PIO51"));
    }

    @Test
    public void withBluetoothOffTheScreenAsksAndYesTurnsItOnAndScans() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        host.click(R.id.connectButton);
        // With Bluetooth off, opening the connect screen shows the off message and the Yes/No
        // buttons and hides the bot list.
        assertEquals("YOUR BLUETOOTH IS TURNED OFF...", text(host, R.id.scanningText));
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.blueToothButtons).getVisibility());
        assertEquals(View.GONE, list(host).getVisibility());

        host.click(R.id.bluetoothYesButton);
        // Yes starts the system request to enable Bluetooth.
        Intent asked = shadowOf(host.screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // The system's dialog: after a moment the user agrees, Bluetooth comes on and the app is told.
        Launcher.runFor(Duration.ofSeconds(1));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(host.screen).receiveResult(asked, Activity.RESULT_OK, null);
        // Three seconds after the OK result the buttons are hidden and the rover is listed under
        // its name without the prefix.
        Launcher.runFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, host.screen.findViewById(R.id.blueToothButtons).getVisibility());
        assertEquals("Rover", rowName(host, host.bots.get(0)));
    }

    private static TableLayout list(AppHost host) {
        return host.screen.findViewById(R.id.discoveredBotTable);
    }

    private static String rowName(AppHost host, StandInBot bot) {
        // The name shown in a row is read from snapNameText inside the row tagged with the bot's
        // address.
        return ((TextView) list(host).findViewWithTag(bot.device.getAddress()).findViewById(R.id.snapNameText)).getText().toString();
    }

    private static String text(AppHost host, int id) {
        return ((TextView) host.screen.findViewById(id)).getText().toString();
    }

    private static boolean shows(View row, int drawable) {
        // Two loads of the same resource give different Drawable objects, so the test compares
        // their constant states rather than the drawables.
        return ((ImageView) row.findViewById(R.id.snapConnectedImage)).getDrawable().getConstantState()
                == ContextCompat.getDrawable(row.getContext(), drawable).getConstantState();
    }

    /** Presses and lets go of the drive pad's forward button. */
    private static void pressForward(AppHost host) {
        View forward = host.screen.findViewById(R.id.moveForwardContainer);
        // Both events have time 0 at position 0,0 and go straight to the forward view, with no
        // window hit-testing.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Lets the work the press and release queued run before the caller reads the bot's writes.
        AppHost.idle();
    }
}
