/*
 * Tests of the SQLite layer through its repos. They store a program, subroutine, commands and a
 * command-to-bot link, then read them back. They upgrade a hand-made version 2 database, look up
 * and update bots by address, and store a link with foreign key checks on. DatabaseManager hands
 * out one shared connection that repo calls open and give back; two tests check that the
 * connection closes when the last holder gives it back. A last test checks that FontsOverride
 * swaps a Typeface static field for a font loaded from assets.
 */
package com.bribevio.snapcoder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;

import com.bribevio.snapcoder.SQLite.data.DatabaseManager;
import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.model.Command;
import com.bribevio.snapcoder.SQLite.data.model.CommandBots;
import com.bribevio.snapcoder.SQLite.data.model.Program;
import com.bribevio.snapcoder.SQLite.data.model.Subroutine;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.CommandBotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.CommandRepo;
import com.bribevio.snapcoder.SQLite.data.repo.ProgramRepo;
import com.bribevio.snapcoder.SQLite.data.repo.SubroutineRepo;
import com.bribevio.snapcoder.util.FontsOverride;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The data layer as App.onCreate sets it up: the schema, its upgrade path and the repos. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * AppHost.reset runs after every test, whether it passed or failed.
     */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void programStoredThroughTheReposReadsBackWholeAndInOrder() {
        Program program = new Program();
        program.setProgramName("Square");
        // insert returns a long row id; it is cast to int because the models keep ids as ints.
        int programId = (int) new ProgramRepo().insert(program);

        Subroutine subroutine = new Subroutine();
        subroutine.setSubroutineName("Square");
        subroutine.setSubRoutineProgramId(programId);
        int subroutineId = (int) new SubroutineRepo().insert(subroutine);

        CommandRepo commandRepo = new CommandRepo();
        int first = (int) commandRepo.insert(command(subroutineId, 0, Global.kFORWARD, 1500, "Fast", "go"));
        int second = (int) commandRepo.insert(command(subroutineId, 1, Global.kRIGHT, 500, "Slow", null));
        CommandBots link = new CommandBots();
        link.setCommandBotCommandId(second);
        // Bot id 3 is set on the link without a Bots row being inserted for it.
        link.setBotId(3);
        new CommandBotsRepo().insert(link);

        List<Program> programs = new ProgramRepo().getProgram();
        // Exactly one program is expected, so the test counts on starting with no stored programs.
        assertEquals(1, programs.size());
        assertEquals("Square", programs.get(0).getProgramName());
        assertEquals(programId, programs.get(0).getProgramId());
        Subroutine storedSub = new SubroutineRepo().getSubroutine().get(0);
        assertEquals(programId, storedSub.getSubroutineProgramId());

        // The two commands come back in the order they were inserted, first at index 0, with
        // duration, speed, comment and order intact.
        List<Command> commands = commandRepo.getCommand();
        assertEquals(2, commands.size());
        assertEquals(first, commands.get(0).getCommandId());
        assertEquals(Global.kFORWARD, commands.get(0).getCommandSQL());
        assertEquals(1500f, commands.get(0).getDuration(), 0f);
        assertEquals("Fast", commands.get(0).getSpeed());
        assertEquals("go", commands.get(0).getComment());
        assertEquals(subroutineId, commands.get(1).getSubroutineId());
        assertEquals(Global.kRIGHT, commands.get(1).getCommandSQL());
        assertEquals(1, commands.get(1).getCommandOrder());
        assertEquals("Slow", commands.get(1).getSpeed());

        CommandBots storedLink = new CommandBotsRepo().getCommandBots().get(0);
        assertEquals(second, storedLink.getCommandBotCommandId());
        assertEquals(3, storedLink.getBotId());
    }

    @Test
    public void upgradeFromVersionTwoGivesTheColumnsTheReposUse() {
        // A version 2 database: the tables as they stood before the steps 3 to 10 added to them.
        Context context = RuntimeEnvironment.getApplication();
        // The old tables are written to the app's database file, so the next repo call opens a
        // version 2 file and runs the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("meeperMultiTbl.db"), null);
        old.execSQL(ProgramRepo.createTable());
        old.execSQL(SubroutineRepo.createTable());
        // Command and Bots are written by hand because the repos' createTable strings give today's
        // columns; these lack Speed, Comment and the later Bots columns.
        old.execSQL("CREATE TABLE Command(SubroutineId INTEGER, CommandId INTEGER PRIMARY KEY, CommandType TEXT, "
                + "Duration REAL, CommandOrder INTEGER, Iteration REAL, Command TEXT)");
        old.execSQL(CommandBotsRepo.createTable());
        old.execSQL("CREATE TABLE Bots(BotId INTEGER PRIMARY KEY, BotAddress TEXT, LeftTurnSoft360 REAL, "
                + "RightTurnSoft360 REAL, Name TEXT, Icon TEXT)");
        // Marked as version 2 and closed, so the app's own open sees the old version afresh.
        old.setVersion(2);
        old.close();

        // Most fields set here map to columns the version 2 Bots table lacked, so reading them
        // back shows the upgrade added them.
        Bots bot = new Bots();
        bot.setBotAddress("AA:BB:CC:DD:EE:01");
        bot.setBotsName("Rover");
        bot.setBotIcon("Red");
        bot.setLeftTurnHard360(2.5f);
        bot.setTurningDirection("Left");
        bot.setReverseTurningDirection("Right");
        bot.setStraightConfiguration(4);
        bot.setReverseConfiguration(5);
        bot.setCalibratedTurnRight(1);
        bot.setTimeDriven(321);
        BotsRepo botsRepo = new BotsRepo();
        botsRepo.insert(bot);
        Bots stored = botsRepo.GetBot("AA:BB:CC:DD:EE:01").get(0);
        assertEquals(2.5f, stored.getLeftTurnHard360(), 0f);
        assertEquals("Left", stored.getTurningDirection());
        assertEquals("Right", stored.getReverseTurningDirection());
        assertEquals(5, stored.getReverseConfiguration());
        assertEquals(1, stored.getCalibratedTurnRight());
        assertEquals(321, stored.getTimeDriven());

        // Speed and Comment were missing from the old Command table; reading them back shows the
        // upgrade added both.
        new CommandRepo().insert(command(1, 0, Global.kSINGLE_CIRUIT_ON, 9898, "Slow", "lamp"));
        Command command = new CommandRepo().getCommand().get(0);
        assertEquals("Slow", command.getSpeed());
        assertEquals("lamp", command.getComment());
    }

    @Test
    public void botsRepoFindsABotByAddressAndUpdatesIt() {
        BotsRepo repo = new BotsRepo();
        for (String address : new String[]{"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"}) {
            Bots bot = new Bots();
            bot.setBotAddress(address);
            // substring(15) of a 17-character address keeps its last two characters, so the names
            // are "Bot 01" and "Bot 02".
            bot.setBotsName("Bot " + address.substring(15));
            repo.insert(bot);
        }

        Bots second = repo.GetBot("AA:BB:CC:DD:EE:02").get(0);
        assertEquals("Bot 02", second.getBotsName());
        // The lower-case form of a stored address finds nothing, so the lookup matches case
        // exactly.
        assertEquals(0, repo.GetBot("aa:bb:cc:dd:ee:02").size());

        second.setBotsName("Zoomer");
        second.setBotIcon("Green");
        // update reports one row changed, and the next lines show only the matching bot changed.
        assertEquals(1, repo.update(second));
        assertEquals("Zoomer", repo.GetBot("AA:BB:CC:DD:EE:02").get(0).getBotsName());
        assertEquals("Green", repo.GetBot("AA:BB:CC:DD:EE:02").get(0).getBotIcon());
        assertEquals("Bot 01", repo.GetBot("AA:BB:CC:DD:EE:01").get(0).getBotsName());

        // Every call gave the shared connection back, so the next holder's close shuts it.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        DatabaseManager.getInstance().closeDatabase();
        // The connection opened here is shut by this single close, so no earlier repo call left a
        // hold on it.
        assertFalse(db.isOpen());
    }

    @Test
    public void aCommandLinkedToABotIsStoredWithForeignKeysEnforced() {
        // One holder keeps the shared connection open, with SQLite's foreign key checks on.
        DatabaseManager.getInstance().openDatabase().setForeignKeyConstraintsEnabled(true);
        Program program = new Program();
        program.setProgramName("Square");
        Subroutine subroutine = new Subroutine();
        subroutine.setSubRoutineProgramId((int) new ProgramRepo().insert(program));
        int subroutineId = (int) new SubroutineRepo().insert(subroutine);
        Bots bot = new Bots();
        bot.setBotAddress("AA:BB:CC:DD:EE:01");
        CommandBots link = new CommandBots();
        link.setCommandBotCommandId((int) new CommandRepo().insert(command(subroutineId, 0, Global.kFORWARD, 1500, "Fast", null)));
        // Both ids on the link come from rows inserted just above, so the link points at a real
        // command and a real bot.
        link.setBotId((int) new BotsRepo().insert(bot));
        new CommandBotsRepo().insert(link);

        assertEquals(1, new CommandBotsRepo().getCommandBots().size());
        // Gives back the hold taken at the start of the test.
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void fontsOverridePutsTheAssetFontInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        Typeface before = Typeface.MONOSPACE;
        // A font path with no asset behind it leaves MONOSPACE as the same object.
        FontsOverride.setDefaultFont(context, "MONOSPACE", "fonts/missing.otf");
        assertSame(before, Typeface.MONOSPACE);

        // A real asset replaces MONOSPACE; Robolectric's shadow records the asset path as the
        // family name.
        FontsOverride.setDefaultFont(context, "MONOSPACE", "fonts/visby.otf");
        assertNotSame(before, Typeface.MONOSPACE);
        assertEquals("fonts/visby.otf", shadowOf(Typeface.MONOSPACE).getFontDescription().getFamilyName());
        // App.onCreate made the same call for the default face.
        assertEquals("fonts/visby.otf", shadowOf(Typeface.DEFAULT).getFontDescription().getFamilyName());
    }

    /**
     * Builds an unsaved Command with the given fields, always of type directionCommand.
     */
    private static Command command(int subroutineId, int order, String name, float duration, String speed, String comment) {
        Command command = new Command();
        command.setSubroutineId(subroutineId);
        command.setCommandOrder(order);
        command.setCommandSQL(name);
        command.setCommandType("directionCommand");
        command.setDuration(duration);
        command.setSpeed(speed);
        command.setComment(comment);
        return command;
    }
}
