/*
 * Checks the app right after the launcher starts it with one bot in range: the GamePadFragment
 * sits in controllerHolder, the bot's row is in the connect table under its address, and the
 * database holds the eight virtual bots and a single version row.
 */
package com.bribevio.snapcoder;

import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.VersionRepo;
import com.bribevio.snapcoder.fragments.GamePadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        // Without this, the next test's App.onCreate would find this test's database and bot lists
        // still filled.
        AppHost.reset();
    }

    @Test
    public void startsOnTheDashboardWithTheStandInBotListedAndTheVirtualBotsStoredOnce() throws Exception {
        AppHost host = AppHost.start("SCCRover");

        assertTrue(host.screen.getFragmentManager().findFragmentById(R.id.controllerHolder) instanceof GamePadFragment);
        TableLayout found = host.screen.findViewById(R.id.discoveredBotTable);
        TableRow row = found.findViewWithTag("AA:BB:CC:DD:EE:01");
        // The row is tagged with the bot's address, and its name is shown without the leading SCC.
        assertEquals("Rover", ((TextView) row.findViewById(R.id.snapNameText)).getText().toString());

        List<String> addresses = new ArrayList<>();
        for (Bots bot : new BotsRepo().GetBots()) {
            addresses.add(bot.getBotAddress());
        }
        // Exactly eight rows, one stored as the colour followed by "Virtual" for each colour; a
        // second seeding would leave more than eight.
        assertEquals(8, addresses.size());
        for (String colour : new String[]{"Blue", "Green", "Orange", "Yellow", "Red", "Pink", "Purple", "Teal"}) {
            assertTrue(addresses.contains(colour + "Virtual"));
        }
        // One version row: the start stores its version once.
        assertEquals(1, new VersionRepo().GetVersion().size());
    }
}
