/*
 * Drives the info flow under Robolectric: from the main menu to the chapter grid, through both
 * comic chapters page by page, and back to the grid. A second test checks that each of the chapter
 * screen's six menu buttons writes to the connected bot and starts MainScreen with that button's
 * key. Robolectric records started activities without launching them, so follow builds each next
 * screen from the intent the previous one recorded. Up navigation is caught by swapping
 * ActivityClient's controller for a proxy that stores navigateUpTo intents in upTo. tearDown
 * resets AppHost and hands the saved controller back.
 */
package com.bribevio.snapcoder;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribevio.snapcoder.fragments.ComicPageFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Info: the chapter grid, the comic pages and the chapter screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * Intents passed to navigateUpTo, in call order: the first comes from the Finish button, the
     * second from the home menu item.
     */
    private final List<Intent> upTo = new ArrayList<>();
    /**
     * The controller that recordNavigateUp replaced. It stays null in a test that never calls
     * recordNavigateUp, and tearDown then passes that null on.
     */
    private Object system;

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
        setActivityClientController(system);
    }

    @Test
    public void infoReadsBothChaptersOneAfterTheOtherAndFinishesOnTheGrid() throws Exception {
        // This must run before the app starts, so every up navigation in this test lands in upTo
        // rather than in the real controller.
        recordNavigateUp();
        AppHost host = AppHost.start("SCCRover");
        host.click(R.id.mainHamburger);
        // Gives the fly-out menu time to slide in before its info button is tapped.
        Launcher.runFor(Duration.ofMillis(1600));
        host.click(R.id.infoButton);
        ChapterActivity chapters = follow(ChapterActivity.class, host.screen);
        assertGrid(chapters);
        // Back on the grid must not finish the activity, so the grid stays where the chapters
        // return to.
        chapters.onBackPressed();
        assertFalse(chapters.isFinishing());

        ((GridLayout) chapters.findViewById(R.id.chapAct_grid)).getChildAt(0).performClick();
        // The first card, child 0 of the grid, starts the first chapter.
        ComicViewActivity comic = follow(ComicViewActivity.class, chapters);
        // The first chapter opens with its tutorial overlay. Tapping the overlay and waiting 600
        // ms hides it.
        assertTrue(comic.findViewById(R.id.tv_tutorial_prompt).isShown());
        comic.findViewById(R.id.rl_tutorial_layout).performClick();
        Launcher.runFor(Duration.ofMillis(600));
        assertFalse(comic.findViewById(R.id.rl_tutorial_layout).isShown());
        // The count text is 1-based while the pager item is 0-based, so "Page 1 of 6" pairs with
        // item 0 in assertPage.
        assertPage(comic, "Page 1 of 6", R.drawable.tutorial_1_1_600x600);
        comic.findViewById(R.id.b_comic_next).performClick();
        comic.findViewById(R.id.b_comic_next).performClick();
        assertPage(comic, "Page 3 of 6", R.drawable.comic_ch1_p3);
        // Taps the previous-page zone a quarter of the way down, stepping from page 3 back to page
        // 2.
        tapHigh(comic, R.id.fl_comic_prev);
        assertPage(comic, "Page 2 of 6", R.drawable.comic_ch1_p2);
        // Starting from page 2, the loop makes five taps (page = 3..7). Four of them reach page 6,
        // and the fifth, past the last page, turns the count into "Loading Next Chapter".
        for (int page = 3; page <= 7; page++) {
            tapHigh(comic, R.id.fl_comic_next);
        }
        assertEquals("Loading Next Chapter", text(comic, R.id.tv_comic_pageCount));
        // After 1300 ms the first chapter has finished itself and has started the second, which
        // follow picks up next.
        Launcher.runFor(Duration.ofMillis(1300));
        assertTrue(comic.isFinishing());

        ComicViewActivity second = follow(ComicViewActivity.class, comic);
        // The second chapter opens without the tutorial overlay, at page 1 of its 3.
        assertFalse(second.findViewById(R.id.rl_tutorial_layout).isShown());
        assertPage(second, "Page 1 of 3", R.drawable.tutorial_4_1);
        // The finish button's label tells the chapters apart: "Next Chapter" on the first,
        // "Finish" on the last.
        assertEquals("Next Chapter", text(comic, R.id.b_finish));
        assertEquals("Finish", text(second, R.id.b_finish));
        // Two next clicks move from page 1 to page 3 of the second chapter.
        second.findViewById(R.id.b_comic_next).performClick();
        second.findViewById(R.id.b_comic_next).performClick();
        Launcher.runFor(Duration.ofMillis(600));
        assertPage(second, "Page 3 of 3", R.drawable.comic_ch2_p3);
        // Finish navigates up. The recorded intent is built into an activity to show that it opens
        // the same grid again.
        second.findViewById(R.id.b_finish).performClick();
        assertGrid(Robolectric.buildActivity(ChapterActivity.class, upTo.get(0)).setup().get());

        // The action bar's home item also navigates up. It is recorded second and targets
        // ChapterActivity.
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertEquals(ChapterActivity.class.getName(), upTo.get(1).getComponent().getClassName());
    }

    @Test
    public void theChapterMenuStopsTheBotsAndStartsMainScreenOnTheChosenScreen() throws Exception {
        AppHost host = AppHost.start("SCCRover");
        StandInBot bot = host.bots.get(0);
        // A bot must be connected so that each button's write can be seen.
        host.connectAndDrive(bot);
        Intent info = new Intent().putExtra(MainScreen.BUNDLE_KEY, "loadInfo");
        ChapterActivity chapters = Robolectric.buildActivity(ChapterActivity.class, info).setup().get();
        chapters.findViewById(R.id.chapActHamburger).performClick();
        Launcher.runFor(Duration.ofMillis(1600));
        // A translation X of 0 means the fly-out frame has slid fully in.
        assertEquals(0f, chapters.findViewById(R.id.flyOutActivityFrame).getTranslationX(), 0f);

        // buttons[i] pairs with keys[i], so both arrays must keep the same length and order.
        int[] buttons = {R.id.driveButton, R.id.connectButton, R.id.botCodeButton, R.id.myBotsButton,
                R.id.blocklyButton, R.id.infoButton};
        String[] keys = {"drive_key", "connect_key", "botCode_key", "myBots_key", "blockly_key", "info_key"};
        Intent started = null;
        for (int i = 0; i < buttons.length; i++) {
            // Writes are cleared before each tap, so the check sees only that button's write.
            bot.clearWrites();
            chapters.findViewById(buttons[i]).performClick();
            AppHost.idle();
            assertTrue(bot.writes().contains("AT+PIO30"));
            // Each tap starts a MainScreen. started keeps the last one, from the info button,
            // which is built below.
            started = shadowOf(chapters).getNextStartedActivity();
            assertEquals(MainScreen.class.getName(), started.getComponent().getClassName());
            assertEquals(keys[i], started.getStringExtra(MainScreen.BUNDLE_KEY));
        }
        // MainScreen has no case for info: it opens on Drive, with its connect screen closed.
        MainScreen drive = Robolectric.buildActivity(MainScreen.class, started).setup().get();
        Launcher.runFor(Duration.ofSeconds(1));
        // With the "info_key" intent the connect screen is not shown.
        assertFalse(drive.findViewById(R.id.connectingScreen).isShown());
    }

    /** Builds the activity the app last started from the given one, as the system would. */
    static <T extends Activity> T follow(Class<T> type, Activity from) {
        // The type check runs before building, so a wrong screen fails here rather than in a later
        // lookup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void assertGrid(ChapterActivity chapters) {
        assertEquals("Welcome! Pick a chapter to learn the app.", text(chapters, R.id.chapAct_title));
        GridLayout grid = chapters.findViewById(R.id.chapAct_grid);
        int[] cards = {R.drawable.tutorial_1_1_600x600, R.drawable.tutorial_4_1};
        String[] captions = {"How to Use the App - Summary", "Code Sharing"};
        // Two chapters make four children, image then caption, so chapter i sits at children 2i
        // and 2i+1.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView button = (ImageView) grid.getChildAt(2 * i);
            TextView caption = (TextView) grid.getChildAt(2 * i + 1);
            // getCreatedFromResId gives the resource id the drawable was loaded from, which is
            // compared with the expected card.
            assertEquals(cards[i], shadowOf(button.getDrawable()).getCreatedFromResId());
            assertEquals(captions[i], caption.getText().toString());
            // A caption whose top is at or below its card's bottom is laid out under that card.
            assertTrue(caption.getTop() >= button.getBottom());
        }
    }

    static void assertPage(ComicViewActivity comic, String count, int image) {
        // Pending work runs first, so the count and pager reflect the last click.
        AppHost.idle();
        assertEquals(count, text(comic, R.id.tv_comic_pageCount));
        int current = ((ViewPager) comic.findViewById(R.id.vp_comic_slider)).getCurrentItem();
        // The shown page is matched by its fragment's PAGE_KEY argument against the pager's
        // current item, not by its place in the fragment list, which can hold more pages than the
        // one shown.
        for (Fragment page : comic.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt(ComicPageFragment.PAGE_KEY) == current) {
                ImageView picture = page.getView().findViewById(R.id.iv_comic_image);
                assertEquals(image, shadowOf(picture.getDrawable()).getCreatedFromResId());
                return;
            }
        }
        // Reached only when no page fragment carries the current index.
        throw new AssertionError("no page " + current);
    }

    static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger's tap a quarter of the way down the view, away from its middle. */
    static void tapHigh(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Horizontal centre, a quarter of the height down: for a view at window y 100 that is 400
        // tall, the tap lands at y 200.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // Sending the touch through the decor view lets the view tree choose which view gets it at
        // that point, as a finger would, unlike calling performClick on the view itself.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms at the same point, so the pair reads as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    /**
     * Up navigation goes to the system, which Robolectric does not play: the activity the app
     * navigates up to is recorded instead, and all else is handed on.
     */
    private void recordNavigateUp() throws Exception {
        // The real controller is fetched first, so every call except navigateUpTo can be passed on
        // to it.
        Object real = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityClient"), "getActivityClientController");
        Class<?> controller = Class.forName("android.app.IActivityClientController");
        // The setter's return value is kept in system, and tearDown hands it back.
        system = setActivityClientController(Proxy.newProxyInstance(controller.getClassLoader(), new Class<?>[]{controller},
                (proxy, method, args) -> {
                    if (method.getName().equals("navigateUpTo")) {
                        // navigateUpTo's second argument is the up intent. It is stored, and true
                        // is returned without calling the real controller.
                        upTo.add((Intent) args[1]);
                        return true;
                    }
                    // Every other method reaches the real controller with its arguments unchanged.
                    return method.invoke(real, args);
                }));
    }

    static Object setActivityClientController(Object controller) throws Exception {
        // ActivityClient's static setter is called through reflection, with the parameter typed as
        // the controller interface so the method resolves. Its return value is what
        // recordNavigateUp keeps.
        return ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityClient"), "setActivityClientController",
                ClassParameter.from(Class.forName("android.app.IActivityClientController"), controller));
    }
}
