package com.bribevio.snapcoder;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.bluetooth.BluetoothHelper;
import com.bribevio.snapcoder.model.BotV2;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with stand-in bots in range, and works its screens as a
 * user does. The app keeps its state in statics, which outlive a test inside Robolectric's
 * sandbox: reset() clears them after each test, so the next test's App.onCreate starts afresh.
 */
public final class AppHost {

    /**
     * In the order of the names given; their addresses end in :01, :02 and so on.
     */
    public final List<StandInBot> bots = new ArrayList<>();
    public MainScreen screen;

    /** The phone with one stand-in bot in range for each name, and the app started on it. */
    public static AppHost start(String... botNames) throws Exception {
        AppHost host = new AppHost();
        Application app = RuntimeEnvironment.getApplication();
        Launcher.phoneWithBluetoothOn(app);
        new BluetoothManager().setBluetoothHelper(new BluetoothHelper());
        for (int i = 0; i < botNames.length; i++) {
            // %02d keeps the addresses distinct for up to 99 names: the third is
            // AA:BB:CC:DD:EE:03.
            host.bots.add(new StandInBot(String.format("AA:BB:CC:DD:EE:%02d", i + 1), botNames[i]).advertise());
        }
        host.screen = (MainScreen) Launcher.startLauncherActivity(app);
        // Lets the start-up timers and the looper run before a test looks at the screen.
        Launcher.runFor(Duration.ofSeconds(3));
        return host;
    }

    /** Taps the bot's row in the connect screen's list, and lets the radio answer. */
    public void tapInList(StandInBot bot) {
        TableLayout table = screen.findViewById(R.id.discoveredBotTable);
        // Rows are tagged with the bot's address; with no row for that address, this throws.
        table.findViewWithTag(bot.device.getAddress()).performClick();
        idle();
    }

    /** Connects each bot from the connect screen, then closes it with the Drive button. */
    public void connectAndDrive(StandInBot... toConnect) {
        for (StandInBot bot : toConnect) {
            tapInList(bot);
        }
        click(R.id.driveConnectionButton);
    }

    public void click(int id) {
        View view = screen.findViewById(id);
        view.performClick();
        idle();
    }

    public static void idle() {
        // Runs only what is due now and does not move the clock; delayed work needs
        // Launcher.runFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void reset() throws Exception {
        set(DatabaseManager.class, "instance", null);
        set(DatabaseManager.class, "mDatabaseHelper", null);
        // Cleared in place: the lists themselves stay the same objects.
        BotManager.getDiscoveredBots().clear();
        BotManager.getConnectedCircuits().clear();
        BotManager.getConnectedAddresses().clear();
        BotManager.getEnabledBots().clear();
        BotV2.commands.clear();
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
