/*
 * Checks MainScreen's menus, its start-up keys, the theme list and the circuit screen. Tests start
 * AppHost with named bots and reach screens by tapping the fly-out menu (choose) or the theme list
 * (chooseTheme). They read the results from fragment tags, view visibility, the requested
 * orientation, drawable resource ids and the writes each bot recorded. A wait after each tap gives
 * menus time to slide before the next step, and tearDown resets AppHost after every test.
 */
package com.bribevio.snapcoder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main and landscape menus, the theme list and the circuit screen. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void theMenusOpenEachScreenAndCloseTheOthers() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        // The first bot is connected and driven before the menus are used.
        host.connectAndDrive(host.bots.get(0));
        FragmentManager fm = host.screen.getSupportFragmentManager();

        // Each choose opens the fly-out and taps one button. The checks that follow show that the
        // new screen's fragment tag is present and the previous screen's tag is gone.
        choose(host, R.id.myBotsButton);
        assertNotNull(fm.findFragmentByTag("myBots"));
        choose(host, R.id.botCodeButton);
        assertNotNull(fm.findFragmentByTag("botCODE"));
        assertNull(fm.findFragmentByTag("myBots"));
        // Bot code asks for landscape, and blockly, chosen after it, asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.screen.getRequestedOrientation());

        // In landscape the bot code fragment has its own fly-out frame and hamburger, so these are
        // looked up in its view rather than the dashboard's.
        View landscapeMenu = fm.findFragmentByTag("botCODE").getView().findViewById(R.id.botCodeFlyOutFrame);
        fm.findFragmentByTag("botCODE").getView().findViewById(R.id.mainHamburger).performClick();
        Launcher.runFor(Duration.ofSeconds(2));
        assertEquals(0f, landscapeMenu.getTranslationX(), 0f);
        landscapeMenu.findViewById(R.id.blocklyButton).performClick();
        Launcher.runFor(Duration.ofSeconds(2));
        assertNotNull(fm.findFragmentByTag("blockly"));
        assertNull(fm.findFragmentByTag("botCODE"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.screen.getRequestedOrientation());

        // Connect removes blockly and shows the connecting screen, and drive hides that screen
        // again.
        choose(host, R.id.connectButton);
        assertNull(fm.findFragmentByTag("blockly"));
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.connectingScreen).getVisibility());
        choose(host, R.id.driveButton);
        assertEquals(View.GONE, host.screen.findViewById(R.id.connectingScreen).getVisibility());
        // Info starts ChapterActivity instead of swapping a fragment.
        choose(host, R.id.infoButton);
        assertEquals(ChapterActivity.class.getName(),
                shadowOf(host.screen).getNextStartedActivity().getComponent().getClassName());

        host.click(R.id.mainHamburger);
        Launcher.runFor(Duration.ofSeconds(2));
        // Tapping the blank area beside the open menu closes it, and the frame is checked back at
        // its -3000 offset.
        host.click(R.id.flyOutMenuBlank);
        Launcher.runFor(Duration.ofSeconds(2));
        assertEquals(-3000f, host.screen.findViewById(R.id.drivingFlyOutFrame).getTranslationX(), 0f);
    }

    @Test
    public void mainScreenStartedWithAKeyOpensThatScreen() throws Exception {
        // No bots are needed here: each MainScreen is built straight from an intent.
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        String[][] keysAndTags = {{"botCode_key", "botCODE"}, {"myBots_key", "myBots"}, {"blockly_key", "blockly"}};
        for (String[] keyAndTag : keysAndTags) {
            // The key is the assertion message, so a failure names the key that broke.
            assertNotNull(keyAndTag[0], started(app, keyAndTag[0]).getSupportFragmentManager().findFragmentByTag(keyAndTag[1]));
        }
        assertEquals(View.VISIBLE, started(app, "connect_key").findViewById(R.id.connectingScreen).getVisibility());
        // An unknown key ends in the same state as "drive_key": connect screen gone.
        for (String key : new String[]{"drive_key", "unknown_key"}) {
            assertEquals(key, View.GONE, started(app, key).findViewById(R.id.connectingScreen).getVisibility());
        }
    }

    @Test
    public void theThemeListSwitchesToTheCircuitScreenAndBack() throws Exception {
        AppHost host = AppHost.start("SCCRover", "MCCLamp", "SCCTank");
        Bots lamp = new Bots();
        // A record for the second address is built with CreateVirtual and inserted into the repo
        // before any bot connects.
        host.screen.CreateVirtual(lamp, "AA:BB:CC:DD:EE:02", "Red", "Lamp");
        new BotsRepo().insert(lamp);
        // All three bots are connected.
        host.connectAndDrive(host.bots.toArray(new StandInBot[0]));

        host.bots.get(0).clearWrites();
        chooseTheme(host, "Default Theme");
        // The default theme writes "AT+PIO20" to the first bot, shows the window layout and
        // removes the circuit holder.
        assertTrue(host.bots.get(0).writes().contains("AT+PIO20"));
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.windowLayout).getVisibility());
        assertEquals(View.GONE, host.screen.findViewById(R.id.circuitHolder).getVisibility());

        chooseTheme(host, "Meeper Circuit");
        assertEquals(View.GONE, host.screen.findViewById(R.id.windowLayout).getVisibility());
        // The circuit theme gives Rover the first holder with the blue background and Lamp the
        // second with the red one.
        assertCircuit(host.screen.findViewById(R.id.circuitHolder1), "Rover", R.drawable.blue_module_circuit_background);
        assertCircuit(host.screen.findViewById(R.id.circuitHolder2), "Lamp", R.drawable.red_module_circuit_background);
        ArrayList<View> tank = new ArrayList<>();
        // Tank gets no holder, which the test checks by searching the whole circuit area for its
        // text.
        host.screen.findViewById(R.id.circuitHolder).findViewsWithText(tank, "Tank", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(tank.isEmpty());

        host.click(R.id.backgroundSwapButton);
        Launcher.runFor(Duration.ofSeconds(2));
        // Opening the list and tapping swapBackground closes it again.
        host.click(R.id.swapBackground);
        Launcher.runFor(Duration.ofSeconds(2));
        assertFalse(host.screen.bgSwapIsOpen);
    }

    @Test
    public void theCircuitButtonsSwitchTheBotsOutputsAndTheirImages() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        host.connectAndDrive(host.bots.get(0));
        chooseTheme(host, "Meeper Circuit");
        // Each row holds the button tapped, the view whose image is checked, and the drawable
        // expected on it. Rows run in order, so each toggle's on and off depends on the row
        // before.
        int[][] presses = {
                {R.id.d1Button, R.id.d1Button, R.drawable.d1_on}, {R.id.d1Button, R.id.d1Button, R.drawable.d1_off},
                {R.id.d2Button, R.id.d2Button, R.drawable.d1_on}, {R.id.d2Button, R.id.d2Button, R.drawable.d1_off},
                {R.id.d3Button, R.id.d3Button, R.drawable.d3_on}, {R.id.d3Button, R.id.d3Button, R.drawable.d3_off},
                {R.id.d4Button, R.id.d4Button, R.drawable.d3_on}, {R.id.d4Button, R.id.d4Button, R.drawable.d3_off},
                {R.id.singleToggleStud, R.id.singleToggleStud, R.drawable.a_on},
                {R.id.singleToggleStud, R.id.singleToggleStud, R.drawable.a_off},
                {R.id.leftToggleBottomButton, R.id.circuitToggleLeft, R.drawable.circuitfasttogglevgreen},
                {R.id.leftToggleTopButton, R.id.circuitToggleLeft, R.drawable.circuitslowtogglevgreen},
                {R.id.rightToggleBottomButton, R.id.circuitToggleRight, R.drawable.circuitfasttogglevyellow},
                {R.id.rightToggleTopButton, R.id.circuitToggleRight, R.drawable.circuitslowtogglevyellow},
        };
        // writes[i] lists, space separated, exactly the writes expected for row i, in order. For
        // example, the first d1 tap gives "AT+PIO31" then "AT+PIO51" with d1_on, and the second
        // gives "AT+PIO50" with d1_off.
        String[] writes = {"AT+PIO31 AT+PIO51", "AT+PIO50", "AT+PIO31 AT+PIO41", "AT+PIO40", "AT+PIOA1 AT+PIO81",
                "AT+PIO80", "AT+PIOA1 AT+PIO71", "AT+PIO70", "AT+PIO21", "AT+PIO20", "AT+PIO61", "AT+PIO60",
                "AT+PIOB1", "AT+PIOB0"};
        for (int i = 0; i < presses.length; i++) {
            // Cleared before each press, so the comparison covers only that press.
            host.bots.get(0).clearWrites();
            host.click(presses[i][0]);
            assertEquals(Arrays.asList(writes[i].split(" ")), host.bots.get(0).writes());
            assertEquals(presses[i][2], imageOf(host.screen.findViewById(presses[i][1])));
        }
    }

    @Test
    public void withNoCircuitConnectedTheCircuitScreenOffersTheConnectScreen() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        host.click(R.id.driveConnectionButton);
        chooseTheme(host, "Meeper Circuit");
        // With no bot connected, the circuit theme shows the none-connected view and leaves the
        // first holder empty.
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.circuitNoneConnectedView).getVisibility());
        assertEquals(0, ((ViewGroup) host.screen.findViewById(R.id.circuitHolder1)).getChildCount());

        // The connect button offered there opens the connecting screen.
        host.click(R.id.circuitConnectButton);
        assertEquals(View.VISIBLE, host.screen.findViewById(R.id.connectingScreen).getVisibility());
    }

    @Test
    public void theThemeListShowsEachThemeOnceAfterItsFragmentIsAddedAgain() throws Exception {
        AppHost host = AppHost.start();
        FragmentManager fm = host.screen.getSupportFragmentManager();
        Fragment themes = fm.findFragmentById(R.id.rl_backSwapFrame);
        // The theme fragment is removed and added back, and its list must still hold 2 items, not
        // a doubled list.
        fm.beginTransaction().remove(themes).commitNow();
        fm.beginTransaction().add(R.id.rl_backSwapFrame, themes).commitNow();
        assertEquals(2, ((RecyclerView) host.screen.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void theCircuitScreenIsBuiltAgainWhenTheSystemRecreatesTheActivity() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        host.connectAndDrive(host.bots.get(0));
        ActivityController<MainScreen> controller = Robolectric.buildActivity(MainScreen.class).setup();
        // A second MainScreen replaces host.screen, so later helpers act on it.
        host.screen = controller.get();
        // The permission request the new screen made is answered, as a user does on a phone.
        ShadowActivity.IntentForResult ask = shadowOf(host.screen).getNextStartedActivityForResult();
        // The screen's permission request is answered with a results array of zeros, and 0 is
        // PackageManager.PERMISSION_GRANTED, so every permission reads as granted.
        String[] names = ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(host.screen).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        chooseTheme(host, "Meeper Circuit");

        // recreate destroys and rebuilds the activity, so the circuit is checked on the new
        // instance from controller.get().
        controller.recreate();
        Launcher.runFor(Duration.ofSeconds(1));
        assertCircuit(controller.get().findViewById(R.id.circuitHolder1), "Rover", R.drawable.blue_module_circuit_background);
    }

    /** Opens the main menu from the dashboard's hamburger, checks it slid in, and taps a button. */
    private static void choose(AppHost host, int button) throws Exception {
        host.click(R.id.mainHamburger);
        Launcher.runFor(Duration.ofSeconds(2));
        // Fails here if the menu did not slide in.
        assertEquals(0f, host.screen.findViewById(R.id.drivingFlyOutFrame).getTranslationX(), 0f);
        // The button is looked up in the fly-out fragment that UIManager holds, not in the
        // screen's own view.
        UIManager.getFlyOutMenu().getView().findViewById(button).performClick();
        Launcher.runFor(Duration.ofSeconds(2));
    }

    private static MainScreen started(Application app, String key) throws Exception {
        Intent intent = new Intent(app, MainScreen.class).putExtra(MainScreen.BUNDLE_KEY, key);
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, intent).setup().get();
        // Waits 1 s after setup before the caller checks the screen.
        Launcher.runFor(Duration.ofSeconds(1));
        return screen;
    }

    /** Opens the theme list, taps the row with this title and lets the list slide away. */
    private static void chooseTheme(AppHost host, String title) throws Exception {
        host.click(R.id.backgroundSwapButton);
        Launcher.runFor(Duration.ofMillis(1500));
        RecyclerView list = host.screen.findViewById(R.id.list);
        // Only rows currently laid out as list children are searched, and every row whose title
        // matches is tapped. If none match, nothing is tapped and the closed-list check below
        // still runs.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.title);
            if (row.getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        Launcher.runFor(Duration.ofMillis(1500));
        // Each choice must end with the theme list closed.
        assertFalse(host.screen.bgSwapIsOpen);
    }

    private static void assertCircuit(View holder, String name, int background) {
        assertEquals(name, ((TextView) holder.findViewById(R.id.circuitNameView)).getText().toString());
        assertEquals(background, imageOf(holder.findViewById(R.id.backgroundImage)));
    }

    private static int imageOf(View view) {
        // The view must be an ImageView. Returns the resource id its drawable was loaded from.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
