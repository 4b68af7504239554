package com.bribevio.snapcoder;

import android.content.ClipData;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bribevio.snapcoder.BotCode.bot_code_fragment;
import com.bribevio.snapcoder.model.Bot;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The BotCode screen as a user works it. Robolectric does not dispatch drags, so a drag is played
 * as a finger and the system would play it: a long press starts it through the view's own touch
 * listener, then the window gets the system's DragEvents (started, location, drop, ended) at the
 * screen points of the views, and the views' own drag listeners act on them.
 */
public final class BotCodeHost {

    /**
     * The screen is read through this host only after open has waited, so rows and palette are in
     * place by the time a test looks them up.
     */
    public final AppHost app;

    private BotCodeHost(AppHost app) {
        this.app = app;
    }

    /** Opens BotCode from the flyout menu's BotCode button and waits for the screen to settle. */
    public static BotCodeHost open(AppHost app) throws InterruptedException {
        app.click(R.id.botCodeButton);
        Launcher.runFor(Duration.ofMillis(1500));
        return new BotCodeHost(app);
    }

    public <T extends View> T view(int id) {
        // Looks up the whole activity and returns the first match, so ids repeated in every row
        // must be looked up through row(index).
        return app.screen.findViewById(id);
    }

    /** The bots of each row, in the bay's order. */
    public List<ArrayList<Bot>> botLists() {
        // Read from a static field of bot_code_fragment, not from this host's screen, so it
        // survives until AppHost.reset clears it.
        return bot_code_fragment.getListOfAffectedBotsLists();
    }

    public LinearLayout bay() {
        return view(R.id.codeBay2);
    }

    /** The command row at this place in the bay, counting from 0 (the bay's first two children are headers). */
    public LinearLayout row(int index) {
        // No bounds check: past the last child getChildAt gives null, which this returns rather
        // than throwing.
        return (LinearLayout) bay().getChildAt(index + 2);
    }

    public int rows() {
        // Minus the two headers above the rows and one child after them, e.g. 6 children hold 3
        // rows.
        return bay().getChildCount() - 3;
    }

    /** Taps the view; an editor it opens fills itself in after 100 ms of app time. */
    public void tap(View view) throws InterruptedException {
        // performClick runs the click listener only; a view that acts on touches needs touch(view)
        // instead.
        view.performClick();
        Launcher.runFor(Duration.ofMillis(300));
    }

    public void tap(int id) throws InterruptedException {
        tap(view(id));
    }

    /** Taps the bot slot (R.id.bot0 … bot7) in the open editor. */
    public void tapSlot(int slotId) {
        ((ViewGroup) view(slotId)).getChildAt(0).performClick();
    }

    /** Long-presses the view and drops it on the target, as a finger drags it there. */
    public void drag(View view, View target) {
        longPress(view);
        drop(target);
    }

    /** Drags the row at this place by its command image (its other parts are buttons) onto the target. */
    public void moveRow(int index, View target) {
        drag(row(index).findViewById(R.id.botCommandImage), target);
    }

    /** Drags the palette command with this id onto the target. */
    public void dragCommand(int paletteId, View target) {
        drag(view(paletteId), target);
    }

    /** Holds a finger on the view, through the window, until the long-press handler starts the drag. */
    public void longPress(View view) {
        // Cleared first, so that a press which starts no drag is caught below.
        bot_code_fragment.draggedView = null;
        // The finger is never lifted; the drop's DragEvents follow this press.
        long now = SystemClock.uptimeMillis();
        float[] at = centre(view);
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0);
        app.screen.getWindow().getDecorView().dispatchTouchEvent(down);
        down.recycle();
        // 350 ms of main-looper time must outlast the app's long-press delay, or the loop below
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        // The drag may start on an ancestor, such as the row around a command image, so the walk
        // checks each parent up to the root.
        for (View held = view; held != bot_code_fragment.draggedView; held = (View) held.getParent()) {
            if (!(held.getParent() instanceof View)) {
                throw new IllegalStateException("the long press started no drag");
            }
        }
    }

    /** Touches the view through the window and lifts the finger at once: a tap its touch listener sees. */
    public void touch(View view) throws InterruptedException {
        // DOWN and UP carry the same time, so no long press can fire between them.
        long now = SystemClock.uptimeMillis();
        float[] at = centre(view);
        View root = app.screen.getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        Launcher.runFor(Duration.ofMillis(500));
    }

    /** The system's drag events for a drop on the target, sent to the window as the system sends them. */
    public void drop(View target) {
        View root = app.screen.getWindow().getDecorView();
        float[] at = centre(target);
        ClipData data = ClipData.newPlainText("", "");
        // All four events are at the target's centre, including DRAG_STARTED, so the first
        // position any listener sees is already the target.
        send(root, DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, at[0], at[1], 0, 0, 0, null, data.getDescription(), null, null, null, false));
        send(root, DragEvent.obtain(DragEvent.ACTION_DRAG_LOCATION, at[0], at[1], 0, 0, 0, null, data.getDescription(), null, null, null, false));
        // Only the drop carries the clip data, which is empty, and only DRAG_ENDED reports a
        // result of true.
        send(root, DragEvent.obtain(DragEvent.ACTION_DROP, at[0], at[1], 0, 0, 0, null, data.getDescription(), data, null, null, false));
        send(root, DragEvent.obtain(DragEvent.ACTION_DRAG_ENDED, at[0], at[1], 0, 0, 0, null, data.getDescription(), null, null, null, true));
    }

    private static void send(View root, DragEvent event) {
        // The view root handles the event through its message queue; idling after each keeps the
        // four in order and each handled before the next is sent.
        root.getViewRootImpl().dispatchDragEvent(event);
        AppHost.idle();
    }

    // Scrolls the view into sight, as a user does before touching it, and gives its centre in the window.
    private static float[] centre(View view) {
        // With immediate set to true the scroll happens without animation, and the idle lets
        // layout settle before the location is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppHost.idle();
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        // Window coordinates, which is what the decor view's touch and drag dispatch expects: a
        // 80×60 view at (100, 40) gives (140, 70).
        return new float[]{xy[0] + view.getWidth() / 2f, xy[1] + view.getHeight() / 2f};
    }
}
