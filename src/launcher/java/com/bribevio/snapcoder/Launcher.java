package com.bribevio.snapcoder;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its host, Robolectric, as a phone does: the host creates the Application the
 * manifest names and starts the activity the manifest declares as MAIN/LAUNCHER, with Bluetooth LE
 * on, the app's permissions granted and one stand-in bot in range. After a few seconds of app time
 * it prints the texts on the screen and saves a screenshot to target/launcher.png.
 * Run it with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // The runner has already created the Application the manifest names; the phone and the bot
        // are set up on it before the activity starts, so its first setup sees them.
        Application app = RuntimeEnvironment.getApplication();
        phoneWithBluetoothOn(app);
        new StandInBot("AA:BB:CC:DD:EE:01", "SCCRover").advertise();

        Activity screen = startLauncherActivity(app);
        runFor(Duration.ofSeconds(3));

        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The decor view's size comes from the layout done in setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target directory must exist
        // or FileOutputStream throws.
        File png = new File("target/launcher.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** The phone: Bluetooth LE present and switched on, every permission the app asks for granted. */
    public static void phoneWithBluetoothOn(Application app) throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Starts the activity the manifest declares as the launcher, as the home screen does. */
    public static Activity startLauncherActivity(Application app) throws Exception {
        // Null when the manifest declares no MAIN/LAUNCHER activity, and the next line then
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        return Robolectric.buildActivity(activity, launch).setup().get();
    }

    /** Lets app time pass: the main looper and the app's own Timer threads both run. */
    public static void runFor(Duration time) throws InterruptedException {
        // Whole 50 ms steps, rounded up: 2500 ms is 50 steps, 30 ms is one step of 50.
        for (long ms = 0; ms < time.toMillis(); ms += 50) {
            // Timer threads run on the real clock and the looper on Robolectric's clock, so both
            // move on together.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void printTexts(View view) {
        // Views that are hidden or moved off the screen show nothing.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
