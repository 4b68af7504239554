/*
 * Robolectric tests of the drive controls on the dashboard. Most tests get one linked bot through
 * driveWindow, then press pads, drag the touch stick or tap mode, speed and A buttons. Each
 * action's outcome is compared as the exact list of writes the bot received, built by pio and read
 * and cleared by takeWrites. Touches go to the activity at a view's centre in window coordinates,
 * and drags go to the decor view, so the framework does the hit-testing and drag delivery as it
 * would on a device. Time moves only by idling the main looper or by Launcher.runFor.
 */
package com.bribevio.snapcoder;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.fragments.GamePadFragment;
import com.bribevio.snapcoder.fragments.JoystickFragment;
import com.bribevio.snapcoder.fragments.TankModeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Driving a connected bot from the dashboard: the three drive modes, speed, A and the odometer. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    /** What a release writes at Fast: Slow, every output off, then (posted) stop and Fast again. */
    static final List<String> STOP = pio("61", "B1", "50", "40", "80", "70",
            "30", "A0", "B0", "40", "50", "80", "60", "B0");

    /**
     * Set in driveWindow, or directly by a test, before any helper reads it.
     */
    AppHost host;
    StandInBot bot;

    /**
     * AppHost.reset runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void commandDrivePadsMoveAndLightWhileHeldAndStopOnRelease() throws Exception {
        driveWindow();
        // Each pad's press writes 91, 31 and A1, then its own outputs; forward and back also write
        // 60 and B0, the Fast setting.
        Object[][] pads = {
                {R.id.moveForwardContainer, pio("91", "31", "A1", "51", "81", "60", "B0")},
                {R.id.moveBackwardsContainer, pio("91", "31", "A1", "41", "71", "60", "B0")},
                {R.id.moveLeftContainer, pio("91", "31", "A1", "81")},
                {R.id.moveRightContainer, pio("91", "31", "A1", "51")},
                {R.id.moveHardLeftContainer, pio("91", "31", "A1", "81", "41")},
                {R.id.moveHardRightContainer, pio("91", "31", "A1", "51", "71")}};
        for (Object[] pad : pads) {
            View view = host.screen.findViewById((int) pad[0]);
            // A pad lights while held and returns to the plain background after writing STOP on
            // release.
            assertEquals(pad[1], touch(view, MotionEvent.ACTION_DOWN));
            assertEquals(R.drawable.rectancle_button_lit, shadowOf(view.getBackground()).getCreatedFromResId());
            assertEquals(STOP, touch(view, MotionEvent.ACTION_UP));
            assertEquals(R.drawable.rectancle_button, shadowOf(view.getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void tankDriveWheelPadsDriveTheirSideWhileHeld() throws Exception {
        driveWindow();
        // From command drive the right arrow gives tank drive.
        switchMode(R.id.dashboardDriveModeRight);
        // A wheel press turns one output on and its opposite off, and the release turns off only
        // the one it turned on; for the left forward wheel that is 51 on and 40 off, then 50.
        Object[][] wheels = {
                {R.id.tankForwardLeftWheel, pio("91", "31", "51", "40"), pio("50")},
                {R.id.tankReverseLeftWheel, pio("91", "31", "41", "50"), pio("40")},
                {R.id.tankForwardRightWheel, pio("91", "A1", "81", "70"), pio("80")},
                {R.id.tankReverseRightWheel, pio("91", "A1", "71", "80"), pio("70")}};
        for (Object[] wheel : wheels) {
            View view = host.screen.findViewById((int) wheel[0]);
            assertEquals(wheel[1], touch(view, MotionEvent.ACTION_DOWN));
            assertEquals(wheel[2], touch(view, MotionEvent.ACTION_UP));
        }
    }

    @Test
    public void touchDriveDrivesTowardTheZoneTheStickIsDraggedOntoAndStopsInTheCentre() throws Exception {
        driveWindow();
        // From command drive the left arrow gives touch drive.
        switchMode(R.id.dashboardDriveModeLeft);
        View stick = host.screen.findViewById(R.id.joyStick);
        touch(stick, MotionEvent.ACTION_DOWN);
        // Touching the stick hides it (alpha 0) until the drag ends.
        assertEquals(0f, stick.getAlpha(), 0);
        drag(DragEvent.ACTION_DRAG_STARTED, null);
        // Hovering over the centre before any zone writes nothing.
        assertEquals(pio(), drag(DragEvent.ACTION_DRAG_LOCATION, R.id.centerContainerJoystick));
        Object[][] zones = {
                {R.id.moveForwardContainerJoystick2, pio("91", "31", "A1", "51", "81", "60", "B0")},
                {R.id.moveBackwardsContainerJoystick2, pio("91", "31", "A1", "41", "71", "60", "B0")},
                {R.id.moveLeftContainerJoystick1, pio("91", "31", "A1", "81")},
                {R.id.moveRightContainerJoystick2, pio("91", "31", "A1", "51")},
                {R.id.moveHardLeftContainerJoystick, pio("91", "31", "A1", "81", "41")},
                {R.id.moveHardRightContainerJoystick, pio("91", "31", "A1", "51", "71")}};
        for (Object[] zone : zones) {
            assertEquals(zone[1], drag(DragEvent.ACTION_DRAG_LOCATION, (int) zone[0]));
            // Returning to the centre after a zone writes the full STOP.
            assertEquals(STOP, drag(DragEvent.ACTION_DRAG_LOCATION, R.id.centerContainerJoystick));
        }
        // Moves onto the forward zone first; those writes are discarded by the next drag call's
        // takeWrites.
        drag(DragEvent.ACTION_DRAG_LOCATION, R.id.moveForwardContainerJoystick1);
        // A drop writes STOP.
        assertEquals(STOP, drag(DragEvent.ACTION_DROP, R.id.moveForwardContainerJoystick1));
        // The drag's end shows the stick again.
        drag(DragEvent.ACTION_DRAG_ENDED, null);
        assertEquals(1f, stick.getAlpha(), 0);
    }

    @Test
    public void aCancelledTouchOrADragEndedWithoutADropStopsTheBots() throws Exception {
        driveWindow();
        View forward = host.screen.findViewById(R.id.moveForwardContainer);
        touch(forward, MotionEvent.ACTION_DOWN);
        // A cancelled touch stops the bots and unlights the pad, like a release.
        assertEquals(STOP, touch(forward, MotionEvent.ACTION_CANCEL));
        assertEquals(R.drawable.rectancle_button, shadowOf(forward.getBackground()).getCreatedFromResId());

        switchMode(R.id.dashboardDriveModeRight);
        View wheel = host.screen.findViewById(R.id.tankForwardLeftWheel);
        touch(wheel, MotionEvent.ACTION_DOWN);
        assertEquals(pio("50"), touch(wheel, MotionEvent.ACTION_CANCEL));
        assertEquals(R.drawable.rectancle_button, shadowOf(wheel.getBackground()).getCreatedFromResId());

        // A second right arrow moves from tank drive to touch drive.
        switchMode(R.id.dashboardDriveModeRight);
        View stick = host.screen.findViewById(R.id.joyStick);
        touch(stick, MotionEvent.ACTION_DOWN);
        drag(DragEvent.ACTION_DRAG_STARTED, null);
        drag(DragEvent.ACTION_DRAG_LOCATION, R.id.moveForwardContainerJoystick2);
        // A drag that ends with no drop still writes STOP and shows the stick.
        assertEquals(STOP, drag(DragEvent.ACTION_DRAG_ENDED, null));
        assertEquals(1f, stick.getAlpha(), 0);
    }

    @Test
    public void driveModeArrowsStopTheBotsAndCycleTheControllerBothWays() throws Exception {
        driveWindow();
        // Right cycles command, tank, touch and back to command; left goes the other way round.
        // Every switch writes STOP and leaves one controller fragment in the holder.
        Object[][] steps = {
                {R.id.dashboardDriveModeRight, "TANK DRIVE", TankModeFragment.class},
                {R.id.dashboardDriveModeRight, "TOUCH DRIVE", JoystickFragment.class},
                {R.id.dashboardDriveModeRight, "COMMAND DRIVE", GamePadFragment.class},
                {R.id.dashboardDriveModeLeft, "TOUCH DRIVE", JoystickFragment.class},
                {R.id.dashboardDriveModeLeft, "TANK DRIVE", TankModeFragment.class},
                {R.id.dashboardDriveModeLeft, "COMMAND DRIVE", GamePadFragment.class}};
        for (Object[] step : steps) {
            host.click((int) step[0]);
            assertEquals(STOP, takeWrites());
            assertEquals(step[1], ((TextView) host.screen.findViewById(R.id.dashboardDriveModeText)).getText().toString());
            ViewGroup holder = host.screen.findViewById(R.id.controllerHolder);
            assertEquals(1, holder.getChildCount());
            assertTrue(((Class<?>) step[2]).isInstance(host.screen.getFragmentManager().findFragmentById(R.id.controllerHolder)));
        }
    }

    @Test
    public void speedControlsSetTheToggleAndTheBotsSpeed() throws Exception {
        driveWindow();
        ImageView toggle = host.screen.findViewById(R.id.speedToggleImage);
        // Left and Slow write 61 and B1 and show the toggle to the left; Right and Fast write 60
        // and B0 and show it to the right.
        Object[][] taps = {
                {R.id.speedLeftButton, R.drawable.togglevyellowhorizontalleft, pio("61", "B1")},
                {R.id.speedRightButton, R.drawable.togglevyellowhorizontalright, pio("60", "B0")},
                {R.id.slowSpeedSelection, R.drawable.togglevyellowhorizontalleft, pio("61", "B1")},
                {R.id.fastSpeedSelection, R.drawable.togglevyellowhorizontalright, pio("60", "B0")}};
        for (Object[] tap : taps) {
            host.click((int) tap[0]);
            assertEquals(tap[2], takeWrites());
            assertEquals(tap[1], shadowOf(toggle.getDrawable()).getCreatedFromResId());
        }
        // Set to Slow: a forward press then ends with 61, B1 instead of 60, B0, and so does its
        // release.
        host.click(R.id.slowSpeedSelection);
        takeWrites();
        View forward = host.screen.findViewById(R.id.moveForwardContainer);
        assertEquals(pio("91", "31", "A1", "51", "81", "61", "B1"), touch(forward, MotionEvent.ACTION_DOWN));
        List<String> release = touch(forward, MotionEvent.ACTION_UP);
        assertEquals(pio("61", "B1"), release.subList(release.size() - 2, release.size()));
    }

    @Test
    public void aButtonTogglesOutputA() throws Exception {
        driveWindow();
        ImageView stud = host.screen.findViewById(R.id.drivingAStud);
        // A top and a bottom button share one on/off state: after the top button turns it on and
        // off, the bottom one starts from off and writes 21 first.
        Object[][] taps = {
                {R.id.driveButtonATop, R.drawable.a_red_button_on, pio("21")},
                {R.id.driveButtonATop, R.drawable.a_red_button_off, pio("20")},
                {R.id.driveButtonABottom, R.drawable.a_red_button_on, pio("21")},
                {R.id.driveButtonABottom, R.drawable.a_red_button_off, pio("20")}};
        for (Object[] tap : taps) {
            host.click((int) tap[0]);
            assertEquals(tap[2], takeWrites());
            assertEquals(tap[1], shadowOf(stud.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void odometerShowsSixDigitsZeroPaddedAndCappedAt999999() throws Exception {
        driveWindow();
        // "230" is zero-padded to six digits, "000230".
        host.screen.displayOdometer("230");
        assertEquals("000230", odometer());

        BotsRepo repo = new BotsRepo();
        Bots stored = repo.GetBot(bot.device.getAddress()).get(0);
        stored.setTimeDriven(100);
        // The stored time is raised to 100 so the shown count starts from it rather than zero.
        repo.update(stored);
        View forward = host.screen.findViewById(R.id.moveForwardContainer);
        touch(forward, MotionEvent.ACTION_DOWN);
        Launcher.runFor(Duration.ofMillis(1500));
        // While the bot drives the odometer counts on from its stored time: 2.3 x (100 + 1 s).
        assertTrue(Integer.parseInt(odometer()) >= 232);
        touch(forward, MotionEvent.ACTION_UP);

        stored = repo.GetBot(bot.device.getAddress()).get(0);
        // 500000 x 2.3 = 1150000, more than six digits, so the display shows its cap of 999999
        // after one short press.
        stored.setTimeDriven(500000);
        repo.update(stored);
        touch(forward, MotionEvent.ACTION_DOWN);
        touch(forward, MotionEvent.ACTION_UP);
        assertEquals("999999", odometer());
    }

    @Test
    public void aDriveWithTwoBotsAddsTheDrivenTimeToEachBot() throws Exception {
        // Uses its own host with two bots instead of driveWindow.
        host = AppHost.start("SCCRover", "SCCTank");
        host.connectAndDrive(host.bots.get(0), host.bots.get(1));
        View forward = host.screen.findViewById(R.id.moveForwardContainer);
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Two seconds held on forward; each bot's stored driven time goes from 0 to 2.
        Launcher.runFor(Duration.ofSeconds(2));
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AppHost.idle();
        for (StandInBot driven : host.bots) {
            assertEquals(2, new BotsRepo().GetBot(driven.device.getAddress()).get(0).getTimeDriven());
        }
    }

    /** The app started and the bot connected; then the Default Theme brings back the drive window. */
    private void driveWindow() throws Exception {
        // Starts the app, links one bot and opens the dashboard.
        host = AppHost.start("SCCRover");
        bot = host.bots.get(0);
        host.connectAndDrive(bot);
        // Opens the theme list; the 1100 ms waits let the list, and then the chosen theme, finish
        // appearing.
        host.click(R.id.backgroundSwapButton);
        run(Duration.ofMillis(1100));
        RecyclerView themes = host.screen.findViewById(R.id.list);
        for (int i = 0; i < themes.getChildCount(); i++) {
            View row = themes.getChildAt(i);
            // Only the row titled Default Theme is tapped.
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals("Default Theme")) {
                row.performClick();
            }
        }
        run(Duration.ofMillis(1100));
        // Cleared so a test's first takeWrites sees only its own actions.
        bot.clearWrites();
    }

    /** An arrow tapped, the new controller laid out, the stop it wrote left behind. */
    private void switchMode(int arrow) {
        host.click(arrow);
        // 100 ms lets the new controller lay out before its views are touched, and the clear drops
        // the STOP the switch wrote.
        run(Duration.ofMillis(100));
        bot.clearWrites();
    }

    /** A finger on the middle of the view (ACTION_DOWN) or lifted from it (ACTION_UP); the writes it caused. */
    private List<String> touch(View view, int action) {
        // getLocationInWindow is used because the event goes to the activity and must be in window
        // coordinates to land on the view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The same uptime is used as both down time and event time.
        long now = SystemClock.uptimeMillis();
        host.screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        return takeWrites();
    }

    /**
     * A drag event as the system hands it to the window, over the middle of the view with the given
     * id; the framework then tells the views under it (drag entered) and their listeners run.
     */
    private List<String> drag(int action, Integer overId) {
        DragEventBuilder event = DragEventBuilder.newBuilder().setAction(action);
        // STARTED and ENDED calls pass null and leave the position unset.
        if (overId != null) {
            View over = host.screen.findViewById(overId);
            int[] at = new int[2];
            over.getLocationInWindow(at);
            event.setX(at[0] + over.getWidth() / 2f).setY(at[1] + over.getHeight() / 2f);
        }
        // Sent to the decor view, so the framework works out which view is under the point and
        // sends it the entered and location events.
        host.screen.getWindow().getDecorView().dispatchDragEvent(event.build());
        return takeWrites();
    }

    private List<String> takeWrites() {
        // Idles first so writes posted after the action, such as the tail of STOP, are included.
        AppHost.idle();
        List<String> writes = bot.writes();
        bot.clearWrites();
        return writes;
    }

    private String odometer() {
        StringBuilder shown = new StringBuilder();
        // The six digit views are read from the hundred-thousands place down to the units place,
        // giving a string such as 000230.
        for (int id : new int[]{R.id.odometerHundredThousands, R.id.odometerTenThousands, R.id.odometerThousands,
                R.id.odometerHundreds, R.id.odometerTens, R.id.odometerSingle}) {
            shown.append(((TextView) host.screen.findViewById(id)).getText());
        }
        return shown.toString();
    }

    private static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Prefixes each code with AT+PIO, so pio("51") is [AT+PIO51] and pio() is an empty list.
     */
    static List<String> pio(String... codes) {
        List<String> writes = new ArrayList<>();
        for (String code : codes) {
            writes.add("AT+PIO" + code);
        }
        return writes;
    }
}
