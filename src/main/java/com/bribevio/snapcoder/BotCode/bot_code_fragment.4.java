package com.bribevio.snapcoder.BotCode;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.model.Command;
import com.bribevio.snapcoder.SQLite.data.model.CommandBots;
import com.bribevio.snapcoder.SQLite.data.model.Program;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.CommandBotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.CommandRepo;
import com.bribevio.snapcoder.SQLite.data.repo.ProgramRepo;
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class bot_code_fragment extends Fragment {

    View view;

    Bot bot1 = new BotV2();
    Bot bot2 = new BotV2();
    Bot bot3 = new BotV2();
    Bot bot4 = new BotV2();

    /**
     * Static, so it is shared by every instance of this fragment and survives when the fragment is
     * recreated.
     */
    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();
    ArrayList<Bot> selectedCircuits = new ArrayList<>();

    @SuppressWarnings("Duplicates")
    void LoadProgram(String programName) {

        LinearLayout codeBayLayout = (LinearLayout) view.findViewById(R.id.codeBay2);

        ProgramRepo programRepo;
        CommandRepo commandRepo;
        CommandBotsRepo commandBotsRepo;
        BotsRepo botsRepo;

        // Grab all the information on the saved program
        programRepo = new ProgramRepo();
        commandRepo = new CommandRepo();
        commandBotsRepo = new CommandBotsRepo();
        botsRepo = new BotsRepo();

        List<Program> listOfPrograms = programRepo.getProgram();
        List<Command> listOfCommands = commandRepo.getCommand();
        List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
        List<Bots> botsList;
        botsList = botsRepo.GetBots();

        // Stays -1 when no saved program has this name, and then nothing is loaded. If several
        // programs share a name, the first in list order wins.
        int programID = -1;

        for (int i = 0; i < listOfPrograms.size(); i++) {
            if (listOfPrograms.get(i).getProgramName().equals(programName)) {
                programID = listOfPrograms.get(i).getProgramId();
                break;
            }
        }

        // Counts only the commands that belong to this program and keeps the affected-bots list
        // and the code bay in step.
        int codePosition = 0;

        // Guards the not-connected popup so that it fires at most once per program load.
        boolean irSent = true;
        if (programID > -1) {

            LinearLayout onLayoutToLoad = null;

            for (int i = 0; i < listOfCommands.size(); i++) {
                // Commands are matched by subroutine id and added in the order the repo returns
                // them, so that order becomes the order of the code.
                if (listOfCommands.get(i).getSubroutineId() == programID) {
                    switch (listOfCommands.get(i).getCommandSQL()) {

                        case "moveForwardCommand":
                            // The last argument selects the container variant: 1 for movement,
                            // loop and wait commands, and 3 for the circuit commands below. The
                            // boolean is true only for the fixed-angle turns that use the turn
                            // layout.
                            onLayoutToLoad = setUpCommandContainer(R.id.moveForward, R.layout.botcodemove, R.drawable.sc_fwd_icon_code, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "moveBackwardCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.moveBackwards, R.layout.botcodemove, R.drawable.sc_back_icon_code, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.moveLeft, R.layout.botcodemove, R.drawable.sc_turn_left_empty, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.moveRight, R.layout.botcodemove, R.drawable.sc_turn_right_empty, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "hardTurnLeftCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.hardTurnLeft, R.layout.botcodemove, R.drawable.sc_spin_left_empty, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "hardTurnRightCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.hardTurnRight, R.layout.botcodemove, R.drawable.sc_spin_right_empty, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "beginningOfLoop":
                            onLayoutToLoad = setUpCommandContainer(R.id.loopButton, R.layout.botcodestartloop, R.drawable.sc_loop_command, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "endOfLoop":
                            onLayoutToLoad = setUpCommandContainer(R.id.botCodeEndLoop, R.layout.botcodeendloop, R.drawable.sc_image_code_loop_end, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "WAIT":
                            onLayoutToLoad = setUpCommandContainer(R.id.waitButton, R.layout.botcodemove, R.drawable.sc_wait_command, false, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinSoft90Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftLeft90, R.layout.botcodeturn, R.drawable.sc_turn_left_90_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinSoft180Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftLeft180, R.layout.botcodeturn, R.drawable.sc_turn_left_180_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinSoft270Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftLeft270, R.layout.botcodeturn, R.drawable.sc_turn_left_270_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinSoft360Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftLeft360, R.layout.botcodeturn, R.drawable.sc_turn_left_360_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinSoft90Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftRight90, R.layout.botcodeturn, R.drawable.sc_turn_right_90_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinSoft180Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftRight180, R.layout.botcodeturn, R.drawable.sc_turn_right_180_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinSoft270Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftRight270, R.layout.botcodeturn, R.drawable.sc_turn_right_270_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinSoft360Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinSoftRight360, R.layout.botcodeturn, R.drawable.sc_turn_right_360_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinHard90Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardLeft90, R.layout.botcodeturn, R.drawable.sc_spin_left_90_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinHard180Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardLeft180, R.layout.botcodeturn, R.drawable.sc_spin_left_180_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinHard270Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardLeft270, R.layout.botcodeturn, R.drawable.sc_spin_left_270_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnLeftSpinHard360Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardLeft360, R.layout.botcodeturn, R.drawable.sc_spin_left_360_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinHard90Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardRight90, R.layout.botcodeturn, R.drawable.sc_spin_right_90_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinHard180Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardRight180, R.layout.botcodeturn, R.drawable.sc_spin_right_180_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinHard270Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardRight270, R.layout.botcodeturn, R.drawable.sc_spin_right_270_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnRightSpinHard360Command":
                            onLayoutToLoad = setUpCommandContainer(R.id.spinHardRight360, R.layout.botcodeturn, R.drawable.sc_spin_right_360_empty, true, listOfCommands.get(i).getSpeed(), 1);
                            break;

                        case "turnSingleCircuitOnCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.singleCircuitOn, R.layout.botcodemove, R.drawable.sc_a, false, listOfCommands.get(i).getSpeed(), 3);
                            break;

                        case "turnCircuitD1OnCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.circuitD1On, R.layout.botcodemove, R.drawable.sc_d1, false, listOfCommands.get(i).getSpeed(), 3);
                            break;

                        case "turnCircuitD2OnCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.circuitD2On, R.layout.botcodemove, R.drawable.sc_d2, false, listOfCommands.get(i).getSpeed(), 3);
                            break;

                        case "turnCircuitD3OnCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.circuitD3On, R.layout.botcodemove, R.drawable.sc_d3, false, listOfCommands.get(i).getSpeed(), 3);
                            break;

                        case "turnCircuitD4OnCommand":
                            onLayoutToLoad = setUpCommandContainer(R.id.circuitD4On, R.layout.botcodemove, R.drawable.sc_d4, false, listOfCommands.get(i).getSpeed(), 3);
                            break;
                    }

                    // hide the placeholder and then check to see which bots are connected
                    LinearLayout noBotsAttachedLayout = (LinearLayout) view.findViewById(R.id.placeBotsHolder);
                    // Any loaded command replaces the placeholder that is shown when the bay is
                    // empty.
                    noBotsAttachedLayout.setVisibility(View.GONE);

                    // If the saved command name matches no case above, onLayoutToLoad still holds
                    // the previous command's container, or null for the first command, which
                    // throws here.
                    AutoResizeTextView amountOfTime = onLayoutToLoad.findViewById(R.id.botTimerText);

                    ImageButton saveProgram = view.findViewById(R.id.saveProgramButton);
                    // Full opacity marks the save button as usable once at least one command is
                    // loaded.
                    saveProgram.setAlpha(1f);
                    if (listOfCommands.get(i).getCommandSQL().equals("beginningOfLoop")) {
                        // Loop starts show their iteration count in the timer field instead of a
                        // duration.
                        amountOfTime.setText(String.valueOf(listOfCommands.get(i).getIteration()));
                    } else {
                        // a duration of 98980 stands for an endless command
                        if (listOfCommands.get(i).getDuration() != (float) 98980) {
                            // Durations are stored in milliseconds and shown in whole seconds,
                            // truncated toward zero. For example, 2500 shows as 2.
                            amountOfTime.setText(String.valueOf((int) (listOfCommands.get(i).getDuration() / 1000)));
                        } else {
                            amountOfTime.setText(DecimalFormatSymbols.getInstance().getInfinity());
                        }
                    }


                    EditText additionalComments = onLayoutToLoad.findViewById(R.id.commentText);
                    additionalComments.setMovementMethod(new ScrollingMovementMethod());
                    // The comment field scrolls inside its box and uses the long-touch listener in
                    // place of the default touch handling.
                    additionalComments.setOnTouchListener(new LongTouchListener());
                    additionalComments.setText(listOfCommands.get(i).getComment());

                    ArrayList<Bot> botsAffectedList = new ArrayList<>();

                    // Wait and loop markers always affect bot1, in addition to any bots linked to
                    // them in the command-bot table.
                    switch (listOfCommands.get(i).getCommandSQL()) {

                        case "WAIT":
                        case "beginningOfLoop":
                        case "endOfLoop":
                            botsAffectedList.add(bot1);
                            break;
                    }

                    for (int j = 0; j < commandBotsList.size(); j++) {
                        if (commandBotsList.get(j).getCommandBotCommandId() == listOfCommands.get(i).getCommandId()) {
                            for (int k = 0; k < botsList.size(); k++) {
                                if (botsList.get(k).getBotId() == commandBotsList.get(j).getBotId()) {

                                    // The four virtual colours map to the fixed bot1 to bot4
                                    // objects. Any other address is matched against the currently
                                    // connected circuits.
                                    switch (botsList.get(k).getBotAddress()) {
                                        case "BlueVirtual":
                                            botsAffectedList.add(bot1);
                                            break;
                                        case "GreenVirtual":
                                            botsAffectedList.add(bot2);
                                            break;
                                        case "OrangeVirtual":
                                            botsAffectedList.add(bot3);
                                            break;
                                        case "YellowVirtual":
                                            botsAffectedList.add(bot4);
                                            break;
                                        default: {
                                            boolean circuitFound = false;
                                            if (BotManager.getConnectedCircuits().size() > 0) {
                                                for (Bot circuit : BotManager.getConnectedCircuits()) {
                                                    if (circuit.getAddress().equals(botsList.get(k).getBotAddress())) {
                                                        botsAffectedList.add(circuit);
                                                        circuitFound = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // the saved circuit is not connected
                                            if (!circuitFound) {
                                                // irSent ensures the popup is shown at most once per
                                                // load, however many saved circuits are missing. A
                                                // missing circuit is simply left out of the affected
                                                // list.
                                                if (irSent) {
                                                    PopUp();
                                                    irSent = false;
                                                }

                                            }
                                            break;
                                        }
                                    }

                                }

                            }
                        }
                    }

                    // The list is static and is never cleared here, so each command is inserted at
                    // its code position ahead of any entries left from an earlier load. Entry n
                    // describes the n-th loaded command, matching the view added just below at
                    // child index n + 2.
                    listOfAffectedBotsLists.add(codePosition, botsAffectedList);

                    // add the loaded command to the code bay
                    codeBayLayout.addView(onLayoutToLoad, codePosition + 2);

                    codePosition++;
                }
            }

            setListOfAffectedBotsLists(listOfAffectedBotsLists);

            // show the code side of every command and hide its comment side
            for (int i = 2; i < codeBayLayout.getChildCount() - 1; i++) {
                // Assumes every command container is a LinearLayout whose second child is the
                // RelativeLayout holding both the code and the comment layouts. A container with
                // another shape throws a ClassCastException here.
                RelativeLayout onViewToClick = (RelativeLayout) ((LinearLayout) codeBayLayout.getChildAt(i)).getChildAt(1);
                onViewToClick.findViewById(R.id.codeLayout).setVisibility(View.VISIBLE);
                onViewToClick.findViewById(R.id.commentLayout).setVisibility(View.GONE);
            }

            // Indentation runs after every container is in place, so loop nesting can be worked
            // out across the whole program.
            indentCode(codeBayLayout);

        }

    }

    /**
     * Fills selectedCircuits with the connected circuits. When none are connected, it uses a
     * single virtual blue bot, so the list is never empty after this call.
     */
    void LoadInBots() {
        ArrayList<Bot> connectedBots = BotManager.getConnectedCircuits();
        // Cleared first so that repeated calls do not pile up duplicate circuits.
        selectedCircuits.clear();

        Log.d("MYTAG", "load in bots size: " + connectedBots.size());

        if (connectedBots.size() > 0) {
            for (Bot connectedCircuit : connectedBots) {
                Log.d("MYTAG", "name size: " + connectedCircuit.getName());
                selectedCircuits.add(connectedCircuit);

            }
        } else {
            Bot newBot = new BotV2();
            newBot.setIsVirtual(true);
            newBot.setBotFrameColor("Blue");
            selectedCircuits.add(newBot);
        }
    }

    public static ArrayList<ArrayList<Bot>> getListOfAffectedBotsLists() {
        return listOfAffectedBotsLists;
    }

    public void setListOfAffectedBotsLists(ArrayList<ArrayList<Bot>> listOfAffectedBotsLists) {
        // Replaces the shared static list for all instances, not just this one.
        bot_code_fragment.listOfAffectedBotsLists = listOfAffectedBotsLists;
    }

}
