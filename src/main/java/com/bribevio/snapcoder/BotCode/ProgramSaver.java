/*
 * Turns the command sequence laid out in the main screen's code bay into a named program and
 * stores it in SQLite, and optionally also as one delimited string in the Firebase "BotCode" node
 * under a random four-character code. The fragment's buttons start either SaveExecution.saveCode
 * or cloudSave; both read the bay into BotCommand objects, pairing each with its affected bots
 * from bot_code_fragment by position. saveCode writes program, subroutine, commands and bot links,
 * then adds a routine row to the command table whose LongTouchListener drags it or opens it for
 * editing. onCreateView must run first, since view and inflater are set there.
 */
package com.bribevio.snapcoder.BotCode;

import android.content.ClipData;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.Classes.BotCodeDatabase;
import com.bribevio.snapcoder.MainScreen;
import com.bribevio.snapcoder.R;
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
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the view and inflater set in onCreateView, which createVisual, cloudSave and every
 * SaveExecution read, so none of them may run before onCreateView has returned.
 */
public class ProgramSaver extends Fragment {

    /**
     * Root of the inflated save layout; the name input, the code output and the cloud holder are
     * all looked up through it.
     */
    View view;
    ViewGroup viewGroup;
    /**
     * One list of bots per command position, replaced from bot_code_fragment on every
     * makeBotCommand call; entry 0 belongs to the bay child at index 2.
     */
    ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<ArrayList<Bot>>();
    /**
     * Milliseconds a finger must stay down before LongTouchListener decides between a drag and a
     * tap.
     */
    int longClickDuration = 300;
    /**
     * True from ACTION_DOWN until ACTION_UP; the delayed check reads it to tell a hold from a
     * quick tap.
     */
    boolean isLongPress = false;
    /**
     * Checked alongside isLongPress; a long press starts a drag only while this is false.
     */
    boolean scrollViewMoved = false;

    /**
     * Static flag set to true when a routine drag begins; this class does not set it back to
     * false.
     */
    static boolean dontModify;
    /**
     * Panel that shows the cloud code; cloudSave makes it visible only on the online path.
     */
    RelativeLayout cloudSaveHolder;
    /**
     * Set by generateRandomString on each call; together with botCodeDatabase it points at the
     * same "BotCode" node that cloudSave writes to.
     */
    FirebaseDatabase database;
    DatabaseReference botCodeDatabase;
    /**
     * Shared with the asynchronous listener in generateRandomString, which sets it to true when a
     * stored entry already has the candidate code.
     */
    boolean foundCode = false;


    /**
     * Inflates the save layout without attaching it to the container and wires the four buttons.
     * The plain save button saves locally and then closes; the upload button reads the bay with
     * the outer setUpCommandList and hands the list to cloudSave, which also saves locally. The
     * confirm button on the cloud panel only closes the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        viewGroup = container;

        view = inflater.inflate(R.layout.fragment_program_saver, container, false);
        // Kept for createVisual, which inflates routine rows long after this method has returned.
        this.inflater = inflater;

        ImageButton saveButton = (ImageButton) view.findViewById(R.id.saveNameButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A new SaveExecution per click; its field initialisers look up the name input, so
                // view must already be set. The false argument means the fragment closes after
                // saving.
                new ProgramSaver.SaveExecution().saveCode(false);
            }
        });
        Button closeSaveButton = (Button) view.findViewById(R.id.closeSaveButton);
        closeSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                closeMe();
            }
        });
        ImageButton cloudUploadButton = (ImageButton) view.findViewById(R.id.cloudUpload);
        cloudUploadButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reads the bay at click time, so the uploaded list matches what is on screen when
                // the button is pressed.
                ArrayList<BotCommand> commandArrayList = setUpCommandList();
                cloudSave(commandArrayList);
            }
        });
        cloudSaveHolder = (RelativeLayout) view.findViewById(R.id.cloudSaveHolder);
        ImageButton confirmOutput = (ImageButton) view.findViewById(R.id.outputConfirmButton);
        confirmOutput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                closeMe();
            }
        });
        return view;
    }

    /**
     * Adds a row for the just-saved program to the main screen's command table, titled with the
     * name input's current text. With keepOpen false the fragment then closes; cloudSave's online
     * path passes true so the code output stays visible.
     */
    void createVisual(boolean keepOpen){
        TableLayout routines = (TableLayout) UIManager.getMainScreen().findViewById(R.id.commandTable);
        EditText saveName = (EditText) view.findViewById(R.id.saveNameInput);
        TableRow tableRow = new TableRow(view.getContext());

        LinearLayout routine = (LinearLayout) inflater.inflate(R.layout.saved_routine, null);
        TextView rTitle = (TextView)routine.getChildAt(0);
        rTitle.setText(saveName.getText());

        // Converts dp to pixels with rounding: at density 2.0 the row height is 40*2+0.5 = 80.5,
        // truncated to 80 px, and the margin 5*2+0.5 = 10.5 becomes 10 px.
        DisplayMetrics ds = getContext().getResources().getDisplayMetrics();
        float scale = ds.density;
        int symbolHeight = (int)(40 * scale + 0.5f);
        int margin = (int)(5 * scale + 0.5f);
        // Width WRAP_CONTENT, fixed height and weight 1; span 4 lets one routine stretch across
        // four table columns.
        TableRow.LayoutParams llParams = new TableRow.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, symbolHeight, 1);
        llParams.span = 4;
        llParams.bottomMargin = margin;

        // Every saved routine row gets this same id, so the table can hold several views that
        // share it.
        tableRow.setId(R.id.routine);
        tableRow.addView(routine, llParams);
        routines.addView(tableRow);

        // A hold of longClickDuration on the routine starts a drag; a quick tap opens the routine
        // editor once the delay has passed.
        routine.setOnTouchListener(new LongTouchListener());

        if(keepOpen == false) {
            closeMe();
        }
    }

    /**
     * Removes this fragment, found by the "programSaver" tag, 500 ms after the call. The
     * transaction and the fragment are captured now, before the delay; the Timer fires on a
     * background thread, so the removal is posted back to the main screen's UI thread. If no
     * fragment carries that tag, nothing is committed.
     */
    public void closeMe() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment prev = getFragmentManager().findFragmentByTag("programSaver");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    public void run() {
                        if (prev != null) {
                            ft.remove(prev);
                            ft.commit();
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Walks the bay children from index 2 up to, but not including, the last one and turns each
     * into a BotCommand; the first two children and the last child are never read. Each child is a
     * LinearLayout whose second child is the command view, identified by its id. An id that no
     * case names adds nothing, so list positions and list ordinals can drift apart. Returns a new
     * list on each call, in screen order.
     */
    ArrayList<BotCommand> setUpCommandList() {
        String currentSetting;
        String command;
        ArrayList<BotCommand> commandList = new ArrayList<BotCommand>();
        LinearLayout programView = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.codeBay2);
        for (int i = 2; i < programView.getChildCount() - 1; i++) {
            LinearLayout wrapper = (LinearLayout) programView.getChildAt(i);
            RelativeLayout commandBTN = (RelativeLayout) wrapper.getChildAt(1);
            // Every command view, loop markers included, must contain a timer text and a speed
            // image, since both are read before the id is checked.
            AutoResizeTextView timer = (AutoResizeTextView) commandBTN.findViewById(R.id.botTimerText);
            ImageView speed = (ImageView) commandBTN.findViewById(R.id.speedImage);
            // Speed is "Slow" only for a non-loop command whose image shares the constant state of
            // sc_l and not that of sc_h; loop markers and any other image give "Fast". Drawables
            // are compared by constant state, not by object, because each getDrawable call returns
            // a new Drawable.
            if (commandBTN.getId() != R.id.loopButton && commandBTN.getId() != R.id.botCodeEndLoop && speed.getDrawable().getConstantState() != ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_h).getConstantState() && speed.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_l).getConstantState()) {
                currentSetting = "Slow";
            } else {
                currentSetting = "Fast";
            }
            double doubleTimeEntry;
            // Timer text equal to the locale's infinity symbol becomes 98.98 seconds, which is
            // 98980 ms below; any other text is parsed as seconds, and text that is not a number
            // throws NumberFormatException.
            if (timer.getText().equals(DecimalFormatSymbols.getInstance().getInfinity())) {
                doubleTimeEntry = 98.98;
            } else {
                doubleTimeEntry = Double.parseDouble("" + timer.getText());
            }
            String commentEntry = "";
            EditText comment = (EditText) commandBTN.findViewById(R.id.commentText);
            // In either branch commentEntry ends as the field's text, so an empty field yields an
            // empty string.
            if (comment.getText().equals("") || comment.getText().equals(null)) {
                commentEntry = "";
            } else {
                commentEntry = comment.getText().toString();
            }
            int duration;
            // Seconds become whole milliseconds by truncation: "1.5" gives 1500 and "2" gives
            // 2000.
            duration = (int) (doubleTimeEntry * 1000);
            // The ordinal passed on is the bay index i, so the first command gets ordinal 2. Timed
            // moves, turns, waits and circuit commands take the timer's duration and run once;
            // WAIT shares the directionCommand family with the moves.
            switch (commandBTN.getId()) {
                case R.id.moveForward:
                    command = "moveForwardCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "directionCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.moveBackwards:
                    command = "moveBackwardCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "directionCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.moveLeft:
                    command = "turnLeftCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.moveRight:
                    command = "turnRightCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.waitButton:
                    command = "WAIT";
                    commandList.add(makeBotCommand(duration, 1, i, command, "directionCommand", false, currentSetting, commentEntry));
                    break;
                // A loop's timer holds its repeat count: "3" gives duration 3000 and 3000/1000 = 3
                // iterations, while "2.5" gives 2500 and, after integer division, 2 iterations.
                case R.id.loopButton:
                    command = "beginningOfLoop";
                    int iterations = duration / 1000;
                    commandList.add(makeBotCommand(duration, iterations, i, command, "structureCommand", false, currentSetting, commentEntry));
                    break;
                // End of loop carries no time and no iterations, whatever its timer shows.
                case R.id.botCodeEndLoop:
                    command = "endOfLoop";
                    commandList.add(makeBotCommand(0, 0, i, command, "structureCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.singleCircuitOn:
                    command = "turnSingleCircuitOnCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.circuitD1On:
                    command = "turnCircuitD1OnCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.circuitD2On:
                    command = "turnCircuitD2OnCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.circuitD3On:
                    command = "turnCircuitD3OnCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.circuitD4On:
                    command = "turnCircuitD4OnCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.hardTurnLeft:
                    command = "hardTurnLeftCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.hardTurnRight:
                    command = "hardTurnRightCommand";
                    commandList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                // Spin commands ignore the timer: 90, 180, 270 and 360 get 1000, 2000, 3000 and
                // 4000 ms, the same for soft and hard spins and for both directions.
                case R.id.spinSoftLeft90:
                    command = "turnLeftSpinSoft90Command";
                    commandList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinSoftLeft180:
                    command = "turnLeftSpinSoft180Command";
                    commandList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinSoftLeft270:
                    command = "turnLeftSpinSoft270Command";
                    commandList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinSoftLeft360:
                    command = "turnLeftSpinSoft360Command";
                    commandList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinSoftRight90:
                    command = "turnRightSpinSoft90Command";
                    commandList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinSoftRight180:
                    command = "turnRightSpinSoft180Command";
                    commandList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinSoftRight270:
                    command = "turnRightSpinSoft270Command";
                    commandList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinSoftRight360:
                    command = "turnRightSpinSoft360Command";
                    commandList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardLeft90:
                    command = "turnLeftSpinHard90Command";
                    commandList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardLeft180:
                    command = "turnLeftSpinHard180Command";
                    commandList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardLeft270:
                    command = "turnLeftSpinHard270Command";
                    commandList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardLeft360:
                    command = "turnLeftSpinHard360Command";
                    commandList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardRight90:
                    command = "turnRightSpinHard90Command";
                    commandList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardRight180:
                    command = "turnRightSpinHard180Command";
                    commandList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardRight270:
                    command = "turnRightSpinHard270Command";
                    commandList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
                case R.id.spinHardRight360:
                    command = "turnRightSpinHard360Command";
                    commandList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                    break;
            }
        }
        return commandList;
    }

    /**
     * Fills a BotCommand from the given values and attaches the bots assigned to that bay
     * position. beginLoop and endLoop are derived from the command name alone, so only
     * "beginningOfLoop" and "endOfLoop" set them; isLoop is stored as given, and every caller here
     * passes false.
     */
    private BotCommand makeBotCommand(int duration, int timesToLoop, int listLocation, String command, String commandFamily, boolean isLoop, String setSpeed, String comment){
        BotCommand botCommand;
        botCommand = new BotCommand();
        botCommand.setCommand(command);
        botCommand.setDuration(duration);
        botCommand.setIterations(timesToLoop);
        botCommand.setCommandType(commandFamily);
        botCommand.setSpeed(setSpeed);
        botCommand.setComment(comment);
        if(command.equals("beginningOfLoop")){
            botCommand.setBeginLoop(true);
        }else {
            botCommand.setBeginLoop(false);
        }
        if(command.equals("endOfLoop")){
            botCommand.setEndLoop(true);
        }else {
            botCommand.setEndLoop(false);
        }
        botCommand.setLoopCommand(isLoop);
        botCommand.setListOrdinal(listLocation);
        // Re-fetched on each call, so the bots reflect the assignments at the moment of reading;
        // the outer field is overwritten as a side effect.
        listOfAffectedBotsLists = bot_code_fragment.getListOfAffectedBotsLists();
        // Subtracting 2 turns a bay index back into a position, so bay index 5 reads entry 3. The
        // size check skips positions with no entry, and an empty entry leaves the bot list unset.
        if(listOfAffectedBotsLists.size() > listLocation-2 && !listOfAffectedBotsLists.get(listLocation-2).isEmpty()) {
            botCommand.setBotList(listOfAffectedBotsLists.get(listLocation-2));
        }
        return botCommand;
    }

    /**
     * Encodes the commands as one string and draws a code. When mobile or Wi-Fi is connected, it
     * writes the string under that code in the "BotCode" node, then saves locally with the code as
     * program name and keeps the fragment open to show it. Offline it shows a toast, saves locally
     * under the same code and closes. Either way the program name becomes the code, so a local
     * program already using that name is replaced.
     */
    void cloudSave(ArrayList<BotCommand> commandArrayList) {
        // Serialise the commands into a single delimited string
        String codeString = "";
        for (int x = 0; x < commandArrayList.size(); x++) {
            // Each command becomes "~meep~" followed by seven fields joined by "~@~": command,
            // duration, speed, iterations, position x, type and comment. A one-second forward move
            // at position 0 with no comment gives
            // ~meep~moveForwardCommand~@~1000~@~Fast~@~1~@~0~@~directionCommand~@~~null~. Position
            // x counts list entries from 0, unlike the list ordinal.
            String entry = codeString + "~meep~" + commandArrayList.get(x).getCommand() + "~@~" + commandArrayList.get(x).getDuration() + "~@~" + commandArrayList.get(x).getSetSpeed() + "~@~" + commandArrayList.get(x).getIterations() + "~@~" + x + "~@~" + commandArrayList.get(x).getCommandType() + "~@~";
            // An empty or null comment is written as "~null~", so the last field is never blank.
            if (commandArrayList.get(x).getComment() != null && !commandArrayList.get(x).getComment().equals("")) {
                codeString = entry + commandArrayList.get(x).getComment();
            } else {
                codeString = entry + "~null~";
            }
        }
        // Drawn before the connectivity check, so the offline path also names its program after a
        // code.
        String code = generateRandomString();
        MainScreen mainScreen = UIManager.getMainScreen();
        ConnectivityManager connectivityManager = (ConnectivityManager) mainScreen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null for a network type the device lacks, hence the null checks;
        // either mobile or Wi-Fi being connected is enough.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            DatabaseReference botCodeReference = FirebaseDatabase.getInstance().getReference("BotCode");
            // push() only generates a unique key on the device; nothing is written at that path.
            // The key is stored inside the entry, while the entry itself lives under the
            // four-character code.
            String id = botCodeReference.push().getKey();
            Date currentTime = Calendar.getInstance().getTime();
            // Day, abbreviated month name and four-digit year, formatted in the default locale.
            String date = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
            BotCodeDatabase botCodeEntry = new BotCodeDatabase(id, codeString, code, date);
            // setValue completes asynchronously and its outcome is not observed here; an entry
            // already stored under the same code is replaced.
            botCodeReference.child(code).setValue(botCodeEntry);
            ((TextView) view.findViewById(R.id.codeOutput)).setText(code);
            cloudSaveHolder.setVisibility(View.VISIBLE);
            ((EditText) view.findViewById(R.id.saveNameInput)).setText(code);
            // The true argument keeps the fragment open so the code stays readable in
            // cloudSaveHolder until the confirm button closes it.
            new SaveExecution().saveCode(true);
        } else {
            Toast.makeText(UIManager.getMainScreen().getApplicationContext(), "An internet connection is required to save from the cloud, your code was still saved locally.", Toast.LENGTH_LONG).show();
            ((TextView) view.findViewById(R.id.codeOutput)).setText(code);
            ((EditText) view.findViewById(R.id.saveNameInput)).setText(code);
            new SaveExecution().saveCode(false);
        }
    }

    /**
     * Builds a four-character code from a 31-character alphabet of the digits 2 to 9 and the
     * letters except I, L and O, so there are 31^4 = 923521 possible codes. It then starts a
     * one-time read of the whole "BotCode" node to look for an entry with the same code, compared
     * case-insensitively, and draws again when foundCode is already true on return.
     */
    String generateRandomString() {
        SecureRandom random = new SecureRandom();
        final StringBuilder codeBuilder = new StringBuilder(4);
        for (int x = 0; x < 4; x++) {
            // nextInt(31) yields 0 to 30, one index for each alphabet character.
            codeBuilder.append("23456789ABCDEFGHJKMNPQRSTUVWXYZ".charAt(random.nextInt(31)));
        }
        database = FirebaseDatabase.getInstance();
        botCodeDatabase = database.getReference("BotCode");
        final ArrayList<BotCodeDatabase> botCodeList = new ArrayList<BotCodeDatabase>();
        // Reset before each check; the nested call below resets it again before starting its own
        // listener.
        foundCode = false;
        // The listener runs once and is then dropped. The foundCode check below sees a taken code
        // only if the answer has come by then.
        botCodeDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Loads every stored entry into botCodeList before comparing, so the read covers
                // the entire node.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    BotCodeDatabase botCodeEntry = child.getValue(BotCodeDatabase.class);
                    botCodeList.add(botCodeEntry);
                }
                for (BotCodeDatabase botCodeEntry : botCodeList) {
                    // Upper-casing both sides makes the match case-insensitive; each stored entry
                    // must have a code, since getCode() is called on every one.
                    if (botCodeEntry.getCode().toUpperCase().equals(codeBuilder.toString().toUpperCase())) {
                        foundCode = true;
                        break;
                    }
                }
            }

            // On a cancelled read foundCode stays false, so the first code drawn is returned.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Code already taken: replace it with a freshly generated one
        if (foundCode) {
            // The nested call draws a fresh code and runs its own check; its four characters then
            // replace the builder's contents.
            String newCode = generateRandomString();
            codeBuilder.delete(0, 4);
            for (int x = 0; x < 4; x++) {
                codeBuilder.append(newCode.charAt(x));
            }
        }
        return codeBuilder.toString();
    }

    /**
     * Performs one local save: saveCode checks the name, either replaces a program of the same
     * name or writes a new one, and then adds the routine row. Its fields are set when the object
     * is built, so a new instance must be made after onCreateView for each save.
     */
    public class SaveExecution {
        /**
         * Filled by this class's setUpCommandList and read by saveCommandList.
         */
        ArrayList<BotCommand> commandArrayList = new ArrayList<BotCommand>();
        /**
         * Looked up once at construction; saveCode and saveCommandList read its text each time
         * they run.
         */
        EditText nameInput = (EditText) view.findViewById(R.id.saveNameInput);
        ProgramRepo programRepo = new ProgramRepo();

        /**
         * keepOpen decides whether createVisual closes the fragment. On the replace path
         * DeleteProgram ends with closeMe, so the fragment closes whatever keepOpen says and no
         * new row is added.
         */
        void saveCode(boolean keepOpen) {
            //Saving SQLite Version
            if (!nameInput.getText().toString().trim().matches("")) {
                List<Program> programList = programRepo.getProgram();
                // Names are compared untrimmed and case-sensitively, so "Track" and "Track " count
                // as different programs.
                for(Program program : programList)
                { if(program.getProgramName().equals(nameInput.getText().toString()))
                    {
                        /** Replaces the existing program; its routine view is kept */
                        DeleteProgram(program.getProgramId());
                        return; }
                }
            } else { //program name not entered
                // show() builds the dialog from the builder, so the OK button set after create()
                // still appears; the early return means nothing is saved.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Program name not entered");
                alert.setMessage("Enter a valid name for the program.");
                alert.create();
                alert.setPositiveButton("OK", null);
                alert.show();
                return;
            }
            // The list must be read before saveCommandList, which stores whatever commandArrayList
            // holds at that moment.
            setUpCommandList();
            saveCommandList();

            /** Generates a new routine view */
            createVisual(keepOpen);
        }
        /**
         * Reads the bay the same way as the outer setUpCommandList but fills commandArrayList,
         * cleared first so a second call on one SaveExecution does not append to earlier results.
         */
        private void setUpCommandList() {
            String currentSetting;
            String command;
            commandArrayList.clear();
            LinearLayout programView = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.codeBay2);
            for (int i = 2; i < programView.getChildCount() - 1; i++) {
                LinearLayout wrapper = (LinearLayout) programView.getChildAt(i);
                RelativeLayout commandBTN = (RelativeLayout) wrapper.getChildAt(1);
                AutoResizeTextView timer = (AutoResizeTextView) commandBTN.findViewById(R.id.botTimerText);
                ImageView speed = (ImageView) commandBTN.findViewById(R.id.speedImage);
                // Same speed rule as the outer reader: "Slow" only for a timed command whose image
                // shares the constant state of sc_l.
                if (commandBTN.getId() != R.id.loopButton && commandBTN.getId() != R.id.botCodeEndLoop && speed.getDrawable().getConstantState() != ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_h).getConstantState() && speed.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_l).getConstantState()) {
                    currentSetting = "Slow";
                } else {
                    currentSetting = "Fast";
                }
                double doubleTimeEntry;
                // Infinity text becomes 98.98 seconds, 98980 ms after the conversion below; other
                // text is parsed as seconds.
                if (timer.getText().equals(DecimalFormatSymbols.getInstance().getInfinity())) {
                    doubleTimeEntry = 98.98;
                } else {
                    doubleTimeEntry = Double.parseDouble("" + timer.getText());
                }
                String commentEntry = "";
                EditText comment = (EditText) commandBTN.findViewById(R.id.commentText);
                if (comment.getText().equals("") || comment.getText().equals(null)) {
                    commentEntry = "";
                } else {
                    commentEntry = comment.getText().toString();
                }
                int duration;
                duration = (int) (doubleTimeEntry * 1000);
                switch (commandBTN.getId()) {
                    case R.id.moveForward:
                        command = "moveForwardCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "directionCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.moveBackwards:
                        command = "moveBackwardCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "directionCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.moveLeft:
                        command = "turnLeftCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.moveRight:
                        command = "turnRightCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.waitButton:
                        command = "WAIT";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "directionCommand", false, currentSetting, commentEntry));
                        break;
                    // Iterations come from the timer: "4" gives 4000 ms and 4 repeats.
                    case R.id.loopButton:
                        command = "beginningOfLoop";
                        int iterations = duration / 1000;
                        commandArrayList.add(makeBotCommand(duration, iterations, i, command, "structureCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.botCodeEndLoop:
                        command = "endOfLoop";
                        commandArrayList.add(makeBotCommand(0, 0, i, command, "structureCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.singleCircuitOn:
                        command = "turnSingleCircuitOnCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.circuitD1On:
                        command = "turnCircuitD1OnCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.circuitD2On:
                        command = "turnCircuitD2OnCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.circuitD3On:
                        command = "turnCircuitD3OnCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.circuitD4On:
                        command = "turnCircuitD4OnCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "circuitCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.hardTurnLeft:
                        command = "hardTurnLeftCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.hardTurnRight:
                        command = "hardTurnRightCommand";
                        commandArrayList.add(makeBotCommand(duration, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    // Fixed spin durations from 1000 to 4000 ms in steps of 90; the timer's value
                    // is not read for these.
                    case R.id.spinSoftLeft90:
                        command = "turnLeftSpinSoft90Command";
                        commandArrayList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinSoftLeft180:
                        command = "turnLeftSpinSoft180Command";
                        commandArrayList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinSoftLeft270:
                        command = "turnLeftSpinSoft270Command";
                        commandArrayList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinSoftLeft360:
                        command = "turnLeftSpinSoft360Command";
                        commandArrayList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinSoftRight90:
                        command = "turnRightSpinSoft90Command";
                        commandArrayList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinSoftRight180:
                        command = "turnRightSpinSoft180Command";
                        commandArrayList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinSoftRight270:
                        command = "turnRightSpinSoft270Command";
                        commandArrayList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinSoftRight360:
                        command = "turnRightSpinSoft360Command";
                        commandArrayList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardLeft90:
                        command = "turnLeftSpinHard90Command";
                        commandArrayList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardLeft180:
                        command = "turnLeftSpinHard180Command";
                        commandArrayList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardLeft270:
                        command = "turnLeftSpinHard270Command";
                        commandArrayList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardLeft360:
                        command = "turnLeftSpinHard360Command";
                        commandArrayList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardRight90:
                        command = "turnRightSpinHard90Command";
                        commandArrayList.add(makeBotCommand(1000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardRight180:
                        command = "turnRightSpinHard180Command";
                        commandArrayList.add(makeBotCommand(2000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardRight270:
                        command = "turnRightSpinHard270Command";
                        commandArrayList.add(makeBotCommand(3000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                    case R.id.spinHardRight360:
                        command = "turnRightSpinHard360Command";
                        commandArrayList.add(makeBotCommand(4000, 1, i, command, "turnCommand", false, currentSetting, commentEntry));
                        break;
                }
            }
        }
        /**
         * Gives the same result as the outer makeBotCommand, including the overwrite of the outer
         * listOfAffectedBotsLists field.
         */
        private BotCommand makeBotCommand(int duration, int timesToLoop, int listLocation, String command, String commandFamily, boolean isLoop, String setSpeed, String comment){
            BotCommand botCommand;
            botCommand = new BotCommand();
            botCommand.setCommand(command);
            botCommand.setDuration(duration);
            botCommand.setIterations(timesToLoop);
            botCommand.setCommandType(commandFamily);
            botCommand.setSpeed(setSpeed);
            botCommand.setComment(comment);
            if(command.equals("beginningOfLoop")){
                botCommand.setBeginLoop(true);
            }else {
                botCommand.setBeginLoop(false);
            }
            if(command.equals("endOfLoop")){
                botCommand.setEndLoop(true);
            }else {
                botCommand.setEndLoop(false);
            }
            botCommand.setLoopCommand(isLoop);
            botCommand.setListOrdinal(listLocation);
            listOfAffectedBotsLists = bot_code_fragment.getListOfAffectedBotsLists();
            // Bay index 2 maps to entry 0; a missing or empty entry leaves the command with no bot
            // list.
            if(listOfAffectedBotsLists.size() > listLocation-2 && !listOfAffectedBotsLists.get(listLocation-2).isEmpty()) {
                botCommand.setBotList(listOfAffectedBotsLists.get(listLocation-2));
            }
            return botCommand;
        }
        /**
         * Writes a program row, one subroutine with the same name tied to it, one command row per
         * BotCommand, and a link row for each of a command's bots. Parents are inserted first
         * because each child needs the id returned by the previous insert. Ends by logging every
         * table under "LoadTag".
         */
        private void saveCommandList(){
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();

            //Program
            Program program = new Program();
            program.setProgramName(nameInput.getText().toString());
            // The returned value serves as the program id for the subroutine and is narrowed to
            // int there.
            long programId = programRepo.insert(program);
            //Subroutine
            Subroutine subroutine = new Subroutine();
            subroutine.setSubroutineName(nameInput.getText().toString());
            subroutine.setSubRoutineProgramId((int) programId);
            long subroutineId = subroutineRepo.insert(subroutine);


            for(int x = 0; x < commandArrayList.size(); x++) {
                Log.d("SAVELOG", commandArrayList.get(x).getCommand() + ", " + commandArrayList.get(x).getDuration() + ", " + x);

                //Command
                Command command = new Command();
                command.setDuration(commandArrayList.get(x).getDuration());
                command.setIteration(commandArrayList.get(x).getIterations());
                // Order is position x from 0, not the bay ordinal, so bay children that were
                // skipped leave no gaps in the order.
                command.setCommandOrder(x);
                command.setCommandSQL(commandArrayList.get(x).getCommand());
                command.setSubroutineId((int) subroutineId);
                command.setCommandType(commandArrayList.get(x).getCommandType());
                command.setSpeed(commandArrayList.get(x).getSetSpeed());
                command.setComment(commandArrayList.get(x).getComment());
                long commandId = commandRepo.insert(command);


                BotCommand botCommand = commandArrayList.get(x);
                // Commands whose position had no bots get no link rows.
                if(botCommand.getBotList() != null) {
                    for (Bot bot: botCommand.getBotList()) {
                        CommandBots commandBots = new CommandBots();
                        commandBots.setCommandBotCommandId((int) commandId);

                        // Physical bots are matched to stored rows by address; virtual bots by
                        // frame colour.
                        if(!bot.getIsVirtual()) {
                            boolean botExists = false;
                            // Fetched again for each bot, so a bot inserted for an earlier command
                            // is found for later ones and not inserted a second time.
                            List<Bots> botsList = botsRepo.GetBots();
                            for (Bots storedBot: botsList) {
                                // The first stored row, in list order, whose address is the same
                                // String object or contains this address as a substring wins and
                                // supplies the bot id.
                                if (storedBot.getBotAddress() == bot.getAddress() || storedBot.getBotAddress().contains(bot.getAddress())) {
                                    botExists = true;
                                    commandBots.setBotId(storedBot.getBotId());
                                    break;
                                }
                            }
                            if (!botExists) {
                                //Bot
                                Bots newBot = new Bots();
                                newBot.setBotAddress(bot.getAddress());
                                // The new row's returned value, narrowed to int, becomes the
                                // link's bot id.
                                commandBots.setBotId((int) botsRepo.insert(newBot));
                            }
                        }
                        else
                        {
                            // Virtual bots map to fixed ids 1 to 4 by frame colour. The other
                            // colours (Red, Pink, Purple, Teal) take the id of their stored
                            // virtual bot, found by its address, e.g. "RedVirtual".
                            switch (bot.getBotFrameColor()) {
                                case "Blue":
                                    commandBots.setBotId(1);
                                    break;
                                case "Green":
                                    commandBots.setBotId(2);
                                    break;
                                case "Orange":
                                    commandBots.setBotId(3);
                                    break;
                                case "Yellow":
                                    commandBots.setBotId(4);
                                    break;
                                default:
                                    // If several stored rows match, the last one's id is kept; if
                                    // none match, the link's bot id is left unset.
                                    for (Bots storedBot : botsRepo.GetBot(bot.getBotFrameColor() + "Virtual")) {
                                        commandBots.setBotId(storedBot.getBotId());
                                    }
                                    break;
                            }
                        }
                        // One link row per bot per command, so a bot assigned to three commands
                        // gets three rows.
                        commandBotsRepo.insert(commandBots);
                    }
                }
            }

            //Log Program
            List<Program> programList = programRepo.getProgram();
            for(int x = 0; x < programList.size(); x++){
                Log.d("LoadTag", "Program: " + programList.get(x).getProgramId() + " ProgramId, " + programList.get(x).getProgramName() + " ProgramName");
            }
            //Log Subroutine
            List<Subroutine> subroutineList = subroutineRepo.getSubroutine();
            for(int x = 0; x < subroutineList.size(); x++){
                Log.d("LoadTag", "Subroutine " + subroutineList.get(x).getSubroutineId() + " SubroutineId, " + subroutineList.get(x).getSubroutineName() + " SubroutineName, " + subroutineList.get(x).getSubroutineProgramId() + " SubroutineProgramId");
            }
            //Log Command
            List<Command> commandList = commandRepo.getCommand();
            for(int x = 0; x < commandList.size(); x++){
                Log.d("LoadTag", "Command: " + commandList.get(x).getCommandId() + " CommandId, " + commandList.get(x).getCommandType() + " CommandType, " + commandList.get(x).getDuration() + " Duration, " + commandList.get(x).getIteration() + " Iteration, " + commandList.get(x).getCommandSQL() + " Command," + commandList.get(x).getCommandOrder() + " CommandOrder, " + commandList.get(x).getSpeed() + " Speed, " + commandList.get(x).getComment() + " Comment, " + commandList.get(x).getSubroutineId()+ " SubroutineId");
            }
            //Log CommandBots
            List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
            for(int x = 0; x < commandBotsList.size(); x++){
                Log.d("LoadTag", "CommandBots: " + commandBotsList.get(x).getCommandBotId() + " CommandBotsId, " + commandBotsList.get(x).getCommandBotCommandId() + " CommandId, " + commandBotsList.get(x).getBotId() + " BotId");
            }
            //Log Bots
            List<Bots> botList = botsRepo.GetBots();
            for(int x = 0; x < botList.size(); x++){
                Log.d("LoadTag", "Bots: " + botList.get(x).getBotAddress() + " Bot Address, " + botList.get(x).getBotId() + " Bot Id");
            }
        }
        /**
         * Deletes a program bottom-up: the bot links of its subroutines' commands, then the
         * commands, then the subroutines, then the program row, so no child row is left pointing
         * at a deleted parent. Stored Bots rows are kept. It then logs the tables under
         * "DeleteTag", saves the current bay under the same name, which gives the replacement new
         * ids, and closes the fragment.
         */
        void DeleteProgram(int programId) {
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();

            List<Subroutine> subroutineList = subroutineRepo.getSubroutine();
            for (int x = 0; x < subroutineList.size(); x++) {
                if (subroutineList.get(x).getSubroutineProgramId() == programId) {
                    // Read fresh for each matching subroutine; ids in the in-memory list stay
                    // usable while rows are deleted from the database.
                    List<Command> commandList = commandRepo.getCommand();
                    for (int y = 0; y < commandList.size(); y++) {
                        if (commandList.get(y).getSubroutineId() == subroutineList.get(x).getSubroutineId()) {
                            // Re-read for each matching command, so every link row of that command
                            // is found and deleted before the command itself.
                            List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
                            for (int z = 0; z < commandBotsList.size(); z++) {
                                if (commandBotsList.get(z).getCommandBotCommandId() == commandList.get(y).getCommandId()) {
                                    commandBotsRepo.delete(commandBotsList.get(z).getCommandBotId());
                                }
                            }
                            commandRepo.delete(commandList.get(y).getCommandId());
                        }
                    }
                    subroutineRepo.delete(subroutineList.get(x).getSubroutineId());
                }
            }
            programRepo.delete(programId);

            List<Program> programList = programRepo.getProgram();
            for (int x = 0; x < programList.size(); x++) {
                Log.d("DeleteTag", "Program: " + programList.get(x).getProgramId() + " ProgramId, " + programList.get(x).getProgramName() + " ProgramName");
            }
            //Log Subroutine
            List<Subroutine> subroutine = subroutineRepo.getSubroutine();
            for (int x = 0; x < subroutine.size(); x++) {
                Log.d("DeleteTag", "Subroutine " + subroutine.get(x).getSubroutineId() + " SubroutineId, " + subroutine.get(x).getSubroutineName() + " SubroutineName, " + subroutine.get(x).getSubroutineProgramId() + " SubroutineProgramId");
            }
            //Log Command
            List<Command> command = commandRepo.getCommand();
            for (int x = 0; x < command.size(); x++) {
                Log.d("DeleteTag", "Command: " + command.get(x).getCommandId() + " CommandId, " + command.get(x).getCommandType() + " CommandType, " + command.get(x).getDuration() + " Duration, " + command.get(x).getCommandOrder() + " CommandOrder, " + command.get(x).getSubroutineId() + " SubroutineId");
            }
            //Log CommandBots
            List<CommandBots> commandBotsList2 = commandBotsRepo.getCommandBots();
            for (int x = 0; x < commandBotsList2.size(); x++) {
                Log.d("DeleteTag", "CommandBots: " + commandBotsList2.get(x).getCommandBotId() + " CommandBotsId, " + commandBotsList2.get(x).getCommandBotCommandId() + " CommandId, " + commandBotsList2.get(x).getBotId() + " BotId");
            }
            //Log Bots
            List<Bots> botsList = botsRepo.GetBots();
            for (int x = 0; x < botsList.size(); x++) {
                Log.d("DeleteTag", "Bots: " + botsList.get(x).getBotAddress() + " Bot Address, " + botsList.get(x).getBotId() + " Bot Id");
            }
            setUpCommandList();//Reads the current commands into an ArrayList of BotCommands.
            saveCommandList();//Stores each BotCommand and Bot in the SQLite database.
            // Closes after 500 ms; on this path no new routine row is added.
            closeMe();
        }
    }

    /**
     * Set in onCreateView; createVisual uses it to inflate routine rows.
     */
    LayoutInflater inflater;
    /**
     * Decides longClickDuration after a finger goes down: if it is still down and scrollViewMoved
     * is false, the view is dragged; if it was lifted and the view has the routine id, the routine
     * editor opens. A quick tap therefore opens the editor only after the delay, not on release.
     */
    public class LongTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Each ACTION_DOWN posts its own check; a lift before that check runs clears
            // isLongPress so it is treated as a tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isLongPress = true;
                // Created on the thread handling the touch, the UI thread, so the delayed check
                // runs there as well.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLongPress && !scrollViewMoved) {
                            dontModify = true;
                            // The drag carries empty clip data and the fragment's root view as
                            // local state; the dragged view is stored in
                            // bot_code_fragment.draggedView.
                            ClipData data = ClipData.newPlainText("", "");
                            bot_code_fragment.MyDragShadowBuilder shadowBuilder = new bot_code_fragment.MyDragShadowBuilder(v);
                            v.startDrag(data, shadowBuilder, view, 0);
                            UIManager.getbot_code_fragment();
                            bot_code_fragment.draggedView = v;
                        } else if (!isLongPress && v.getId() == R.id.routine) {
                            UIManager.getbot_code_fragment().openEditRoutine(v);
                        }
                    }
                }, longClickDuration);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isLongPress = false;
            }
            // Returning true consumes every event, so this listener also receives the matching
            // ACTION_UP.
            return true;
        }
    }
}
