package com.bribevio.snapcoder.BotCode;
import android.graphics.Canvas;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.AutoResizeTextView;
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

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class bot_code_fragment extends Fragment {

    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();

    static boolean dontModify;

    View view;


    private class autoSave{

        //ArrayList that stores the commands
        ArrayList<BotCommand> commandArrayList = new ArrayList<BotCommand>();
        //Repos
        ProgramRepo programRepo = new ProgramRepo();

        /*Method that replaces the saved default program with the current code bay, deleting the old one first if present*/
        void checkSave() {
            // The default program is found by its fixed name, so only the first row with that name
            // is replaced on each call.
            List<Program> progList = programRepo.getProgram();
            for(int x = 0; x < progList.size(); x++){
                if (progList.get(x).getProgramName().equals("MeeperDefaultProgram")){
                    // DeleteProgram finishes by rebuilding and saving the code bay, so returning
                    // here keeps the program from being saved twice.
                    DeleteProgram(progList.get(x).getProgramId());
                    return;
                }
            }
            // This path runs only when no default program exists yet, so it saves the first copy.
            setUpCommandList();
            saveCommandList();
        }

        /**
         * Deletes one program and everything under it, then writes the current code bay back as a
         * fresh default program. Children are removed before their parents (command bots, then
         * commands, then subroutines, then the program) so no row is left pointing at a deleted
         * id.
         */
        void DeleteProgram(int programId){

            //Repos
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();

            //Find the subroutine that is attached to the provided program
            List<Subroutine> subroutineList = subroutineRepo.getSubroutine();

            // Every table is read whole and filtered by id here, so the cost grows with all stored
            // programs, not just this one.
            for (int i = 0; i < subroutineList.size(); i++) {
                if (subroutineList.get(i).getSubroutineProgramId() == programId) {
                    //Find the commands for that subroutine
                    List<Command> commandList = commandRepo.getCommand();

                    // The command table is read again for each matching subroutine, so commands
                    // deleted for an earlier subroutine are already gone from this list.
                    for (int j = 0; j < commandList.size(); j++) {
                        if (commandList.get(j).getSubroutineId() == subroutineList.get(i).getSubroutineId()) {
                            //Find and delete the commandBots for that command
                            List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
                            // The links between a command and its bots must go before the command
                            // itself, or they would keep pointing at a removed command id.
                            for (int k = 0; k < commandBotsList.size(); k++) {
                                if (commandBotsList.get(k).getCommandBotCommandId() == commandList.get(j).getCommandId()) {
                                    commandBotsRepo.delete(commandBotsList.get(k).getCommandBotId());
                                }
                            }
                            //Then delete the command
                            commandRepo.delete(commandList.get(j).getCommandId());
                        }
                    }
                    //Then delete the subroutine
                    subroutineRepo.delete(subroutineList.get(i).getSubroutineId());
                }
            }
            //Then delete the program
            programRepo.delete(programId);
            // The dumps below only log what is left after the delete and change no data.
            List<Program> progList = programRepo.getProgram();
            for (int i = 0; i < progList.size(); i++) {
                Log.d("DeleteTag", "Program: " + progList.get(i).getProgramId() + " ProgramId, " + progList.get(i).getProgramName() + " ProgramName");
            }

            subroutineList = subroutineRepo.getSubroutine();
            for (int i = 0; i < subroutineList.size(); i++) {
                Log.d("DeleteTag", "Subroutine " + subroutineList.get(i).getSubroutineId() + " SubroutineId, " + subroutineList.get(i).getSubroutineName() + " SubroutineName, " + subroutineList.get(i).getSubroutineProgramId() + " SubroutineProgramId");
            }

            List<Command> commandList = commandRepo.getCommand();
            for (int i = 0; i < commandList.size(); i++) {
                Log.d("DeleteTag", "Command: " + commandList.get(i).getCommandId() + " CommandId, " + commandList.get(i).getCommandType() + " CommandType, " + commandList.get(i).getDuration() + " Duration, "
                        + commandList.get(i).getCommandOrder() + " CommandOrder, " + commandList.get(i).getSubroutineId() + " SubroutineId");
            }
            List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
            for (int i = 0; i < commandBotsList.size(); i++) {
                Log.d("DeleteTag", "CommandBots: " + commandBotsList.get(i).getCommandBotId() + " CommandBotsId, " + commandBotsList.get(i).getCommandBotCommandId() + " CommandId, " + commandBotsList.get(i).getBotId() + " BotId");
            }

            List<Bots> botsList = botsRepo.GetBots();
            for (int i = 0; i < botsList.size(); i++) {
                Log.d("DeleteTag", "Bots: " + botsList.get(i).getBotAddress() + " Bot Address, " + botsList.get(i).getBotId() + " Bot Id");
            }
            // Saving again here means a delete always replaces the program rather than only
            // removing it.
            setUpCommandList();
            saveCommandList();
        }

        /*Method that builds the arrayList of commands from the code lines in the code bay*/
        private void setUpCommandList(){
            // Clearing first keeps commands from an earlier save from being stored twice.
            if (!commandArrayList.isEmpty()){
                commandArrayList.clear();
            }

            //The codeBay LinearLayout used to hold the code lines
            LinearLayout codeBay = UIManager.getMainScreen().findViewById(R.id.codeBay2);

            //Start at index 2 and stop before the last child
            for (int i = 2; i < codeBay.getChildCount() - 1; i++) {
                //Get the current LinearLayout in the codeBay LinearLayout
                LinearLayout codeBayLayout = (LinearLayout) codeBay.getChildAt(i);
                //Get the RelativeLayout holding the code line
                RelativeLayout relativeLayout = (RelativeLayout) codeBayLayout.getChildAt(1);
                //This is the text that displays the time used in the command
                AutoResizeTextView botTimerText = relativeLayout.findViewById(R.id.botTimerText);
                //The image used as the speed indicator (hy or lo)
                ImageView speedImage = relativeLayout.findViewById(R.id.speedImage);
                // Loop start and loop end rows are always stored as "Fast", whatever their speed
                // image shows.
                String speed = "";
                //Check what speed the command is set to
                if (relativeLayout.getId() == R.id.loopButton || relativeLayout.getId() == R.id.botCodeEndLoop) {
                    speed = "Fast";
                } else if (speedImage.getDrawable().getConstantState() != ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_h).getConstantState() &&
                        speedImage.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_l).getConstantState()) {
                    speed = "Slow";
                } else {
                    speed = "Fast";
                }
                //Check if timer is set to infinity or a number
                double time;
                // The timer text shows the locale's infinity symbol when a line has no set time.
                String temp = DecimalFormatSymbols.getInstance().getInfinity();
                if (botTimerText.getText().toString().contains(temp)) {
                    // Infinity is stored as 98.98 seconds, which becomes a duration of 98980 ms
                    // and, on a loop, 98 iterations.
                    time = 98.98;
                } else {
                    // Any other timer text must parse as a number. For example "2.5" gives 2.5
                    // here.
                    time = Double.parseDouble("" + botTimerText.getText());
                }
                //Get the comment text
                String comment = "";
                EditText commentText = relativeLayout.findViewById(R.id.commentText);
                if(!(commentText.getText().equals("")) && !(commentText.getText().equals(null))){
                    comment = commentText.getText().toString();
                }
                //Convert time to int milliseconds that will be used in the commandBuilder
                int duration = (int) (time * 1000);

                //Checked the ID of the code line and build a BotCommand object then add it to the commandArrayList
                switch (relativeLayout.getId()) {
                    case (R.id.moveForward): {
                        String command = "moveForwardCommand";
                        // Each case passes i, the row's index in the code bay, so makeBotCommand
                        // can find the bots chosen for that row.
                        BotCommand botCommand = makeBotCommand(duration, 1, i, command, "directionCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.moveBackwards): {
                        String command = "moveBackwardCommand";
                        BotCommand botCommand = makeBotCommand(duration, 1, i, command, "directionCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.moveLeft): {
                        String command = "turnLeftCommand";
                        BotCommand botCommand = makeBotCommand(duration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.moveRight): {
                        String command = "turnRightCommand";
                        BotCommand botCommand = makeBotCommand(duration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.loopButton): {
                        // A loop's timer field holds a repeat count, not a time. A timer of 3
                        // gives 3000 ms and then 3 iterations; 2.7 gives 2700 and then 2.
                        int iterations = duration / 1000;
                        String command = "beginningOfLoop";
                        BotCommand botCommand = makeBotCommand(duration, iterations, i, command, "structureCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.botCodeEndLoop): {
                        String command = "endOfLoop";
                        // Loop end rows carry no time or iterations, so both are stored as 0.
                        BotCommand botCommand = makeBotCommand(0, 0, i, command, "structureCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.waitButton): {
                        // WAIT uses the same command type as the move commands, so it is stored
                        // and loaded the same way.
                        String command = "WAIT";
                        BotCommand botCommand = makeBotCommand(duration, 1, i, command, "directionCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.singleCircuitOn): {
                        BotCommand botCommand;
                        String command = "turnSingleCircuitOnCommand";
                        botCommand = makeBotCommand(duration, 1, i, command, "circuitCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.circuitD1On): {
                        BotCommand botCommand;
                        String command = "turnCircuitD1OnCommand";
                        botCommand = makeBotCommand(duration, 1, i, command, "circuitCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.circuitD2On): {
                        BotCommand botCommand;
                        String command = "turnCircuitD2OnCommand";
                        botCommand = makeBotCommand(duration, 1, i, command, "circuitCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.circuitD3On): {
                        BotCommand botCommand;
                        String command = "turnCircuitD3OnCommand";
                        botCommand = makeBotCommand(duration, 1, i, command, "circuitCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.circuitD4On): {
                        BotCommand botCommand;
                        String command = "turnCircuitD4OnCommand";
                        botCommand = makeBotCommand(duration, 1, i, command, "circuitCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.hardTurnLeft): {
                        BotCommand botCommand;
                        String command = "hardTurnLeftCommand";
                        botCommand = makeBotCommand(duration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.hardTurnRight): {
                        BotCommand botCommand;
                        String command = "hardTurnRightCommand";
                        botCommand = makeBotCommand(duration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardRight90): {
                        BotCommand botCommand;
                        String command = "turnRightSpinHard90Command";
                        // Spin commands ignore the timer and use a fixed 1000 ms for each 90
                        // degrees: 90 gives 1000, 180 gives 2000, 270 gives 3000 and 360 gives
                        // 4000.
                        int newduration = 1000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardRight180): {
                        BotCommand botCommand;
                        String command = "turnRightSpinHard180Command";
                        int newduration = 2000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardRight270): {
                        BotCommand botCommand;
                        String command = "turnRightSpinHard270Command";
                        int newduration = 3000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardRight360): {
                        BotCommand botCommand;
                        String command = "turnRightSpinHard360Command";
                        int newduration = 4000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardLeft90): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinHard90Command";
                        int newduration = 1000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardLeft180): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinHard180Command";
                        int newduration = 2000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardLeft270): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinHard270Command";
                        int newduration = 3000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinHardLeft360): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinHard360Command";
                        int newduration = 4000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftRight90): {
                        BotCommand botCommand;
                        String command = "turnRightSpinSoft90Command";
                        int newduration = 1000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftRight180): {
                        BotCommand botCommand;
                        String command = "turnRightSpinSoft180Command";
                        int newduration = 2000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftRight270): {
                        BotCommand botCommand;
                        String command = "turnRightSpinSoft270Command";
                        int newduration = 3000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftRight360): {
                        BotCommand botCommand;
                        String command = "turnRightSpinSoft360Command";
                        int newduration = 4000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftLeft90): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinSoft90Command";
                        int newduration = 1000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftLeft180): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinSoft180Command";
                        int newduration = 2000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftLeft270): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinSoft270Command";
                        int newduration = 3000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.spinSoftLeft360): {
                        BotCommand botCommand;
                        String command = "turnLeftSpinSoft360Command";
                        int newduration = 4000;
                        botCommand = makeBotCommand(newduration, 1, i, command, "turnCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }

                    // Rows with any other id add nothing, so the list can be shorter than the
                    // number of rows and its positions can drift from the row indexes.
                    default:
                        break;
                }
            }
        }

        /*Method that builds a BotCommand object*/
        private BotCommand makeBotCommand(int duration, int iterations, int i, String command, String commandType, boolean loopCommand, String speed, String comment){
            BotCommand botCommand = new BotCommand();
            botCommand.setCommand(command);
            botCommand.setDuration(duration);
            botCommand.setIterations(iterations);
            botCommand.setCommandType(commandType);
            botCommand.setSpeed(speed);
            botCommand.setComment(comment);
            // The loop flags come only from the command name, so start and end rows must keep
            // exactly "beginningOfLoop" and "endOfLoop".
            if (command.equals("beginningOfLoop")){
                botCommand.setBeginLoop(true);
            } else {
                botCommand.setBeginLoop(false);
            }
            if (command.equals("endOfLoop")){
                botCommand.setEndLoop(true);
            } else {
                botCommand.setEndLoop(false);
            }
            // Every caller in this class passes false here.
            botCommand.setLoopCommand(loopCommand);
            botCommand.setListOrdinal(i);

            // The shared static list is replaced by a new one on each call, so whatever
            // getListOfAffectedBotsLists returns is what other code sees afterwards.
            listOfAffectedBotsLists = getListOfAffectedBotsLists();
            // Row indexes start at 2, so row i uses entry i - 2 of the bots lists; row 2 uses
            // entry 0. The size check leaves rows with no entry without a bot list.
            if (listOfAffectedBotsLists.size() > i - 2) {
                // An empty bots list for the row also leaves the command with no bot list set.
                if (listOfAffectedBotsLists.get(i - 2).isEmpty()) {
                    return botCommand;
                } else {
                    botCommand.setBotList(listOfAffectedBotsLists.get(i - 2));
                }
            }

            return botCommand;
        }

        /*Method that puts the commandArrayList into the database*/
        private void saveCommandList() {
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();

            Program program = new Program();
            program.setProgramName("MeeperDefaultProgram");

            // The new row ids are narrowed from long to int for the foreign keys below.
            long programId = programRepo.insert(program);

            Subroutine subroutine = new Subroutine();
            subroutine.setSubroutineName("MeeperDefaultProgram");
            subroutine.setSubRoutineProgramId((int) programId);
            long subroutineId = subroutineRepo.insert(subroutine);

            for (int i = 0; i < commandArrayList.size(); i++) {
                Log.d("SAVELOG", commandArrayList.get(i).getCommand() + ", " + commandArrayList.get(i).getDuration() + ", " + i);
                Command command = new Command();
                command.setDuration(commandArrayList.get(i).getDuration());
                command.setIteration(commandArrayList.get(i).getIterations());
                // The command order is the position in commandArrayList, not the code bay row
                // index, so skipped rows leave no gaps in the order.
                command.setCommandOrder(i);
                command.setCommandSQL(commandArrayList.get(i).getCommand());
                command.setSubroutineId((int) subroutineId);
                command.setCommandType(commandArrayList.get(i).getCommandType());
                command.setSpeed(commandArrayList.get(i).getSetSpeed());
                command.setComment(commandArrayList.get(i).getComment());

                long commandId = commandRepo.insert(command);

                BotCommand botCommand = commandArrayList.get(i);

                // Commands whose row has no bots get no links in the command bots table.
                if (botCommand.getBotList() != null) {
                    for (Bot eachBot : botCommand.getBotList()) {
                        CommandBots commandBots = new CommandBots();
                        commandBots.setCommandBotCommandId((int) commandId);

                        // Physical bots are matched to stored bots by address, and the first
                        // stored address that equals or contains this one is used.
                        if (!eachBot.getIsVirtual()) {
                            List<Bots> botsList = botsRepo.GetBots();
                            boolean botFound = false;
                            for (Bots b : botsList) {
                                // The containment check matches any stored address that includes
                                // this one as a substring, so the first such row wins.
                                if (b.getBotAddress() == eachBot.getAddress() || b.getBotAddress().contains(eachBot.getAddress())) {
                                    commandBots.setBotId(b.getBotId());
                                    botFound = true;
                                    break;
                                }
                            }

                            //Store an unknown physical bot before linking it
                            if (!botFound) {
                                // A physical bot with no matching stored address is inserted, and
                                // its new id is used for the link.
                                Bots newBot = new Bots();
                                newBot.setBotAddress(eachBot.getAddress());
                                commandBots.setBotId((int) botsRepo.insert(newBot));
                            }
                        } else {
                            //Virtual bots use fixed ids by frame color
                            switch (eachBot.getBotFrameColor()) {
                                // Virtual bots map to fixed ids: Blue 1, Green 2, Orange 3 and
                                // Yellow 4.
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
                                // Any other color sets no bot id, yet the link row below is still
                                // inserted.
                                default:
                                    break;
                            }

                        }
                        commandBotsRepo.insert(commandBots);
                    }
                }
            }

            // The dumps below only log the stored tables after saving and change no data.
            List<Program> progList = programRepo.getProgram();
            //Display log of Programs
            for (int i = 0; i < progList.size(); i++) {
                Log.d("LoadTag", "Program: " + progList.get(i).getProgramId() + " ProgramId, " + progList.get(i).getProgramName() + " ProgramName");
            }

            List<Subroutine> subroutineList = subroutineRepo.getSubroutine();
            for (int i = 0; i < subroutineList.size(); i++) {
                Log.d("LoadTag", "Subroutine " + subroutineList.get(i).getSubroutineId() + " SubroutineId, " + subroutineList.get(i).getSubroutineName() + " SubroutineName, " + subroutineList.get(i).getSubroutineProgramId() + " SubroutineProgramId");
            }

            List<Command> commandList = commandRepo.getCommand();
            for (int i = 0; i < commandList.size(); i++) {
                Log.d("LoadTag", "Command: " + commandList.get(i).getCommandId() + " CommandId, " + commandList.get(i).getCommandType() + " CommandType, " + commandList.get(i).getDuration() + " Duration, " + commandList.get(i).getIteration() + " Iteration, " + commandList.get(i).getCommandSQL() + " Command," + commandList.get(i).getCommandOrder() + " CommandOrder, " + commandList.get(i).getSpeed() + " Speed, " + commandList.get(i).getSubroutineId() + " SubroutineId");
            }
            List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
            for (int i = 0; i < commandBotsList.size(); i++) {
                Log.d("LoadTag", "CommandBots: " + commandBotsList.get(i).getCommandBotId() + " CommandBotsId, " + commandBotsList.get(i).getCommandBotCommandId() + " CommandId, " + commandBotsList.get(i).getBotId() + " BotId");
            }

            List<Bots> botsList = botsRepo.GetBots();
            for (int i = 0; i < botsList.size(); i++) {
                Log.d("LoadTag", "Bots: " + botsList.get(i).getBotAddress() + " Bot Address, " + botsList.get(i).getBotId() + " Bot Id");
            }

        }
    }

    //The following class builds the shadow shown while a view is dragged.
    public static class MyDragShadowBuilder extends View.DragShadowBuilder {

        // Defines the constructor for MyDragShadowBuilder
        public MyDragShadowBuilder(View v) {

            // Stores the View parameter passed to MyDragShadowBuilder.
            super(v);
        }

        // Defines a callback that sends the drag shadow dimensions and touch point back to the
        // system.
        @Override
        public void onProvideShadowMetrics(Point size, Point touch){
            // Defines local variables
            int width, height;

            // Converts 25 dp to pixels with rounding. At a density of 2.0 this gives (int)(50 +
            // 0.5) = 50 pixels.
            int offset = (int)(25 * UIManager.getMainScreen().getResources()
                    .getDisplayMetrics().density + 0.5f);

            // Sets the width of the shadow to the width of the original View
            width = getView().getWidth();

            // Sets the height of the shadow to the height of the original View
            height = getView().getHeight();

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Places the touch point below the shadow, at the left offset or centered horizontally
            if (!dontModify){
                // When dontModify is false, the touch point sits one offset in from the left and
                // one offset below the shadow.
                touch.set(offset, height + offset);
            } else {
                // When dontModify is true, the touch point is centered across the shadow and still
                // one offset below it.
                touch.set(width / 2, height + offset);
            }
        }

        // Defines a callback that draws the drag shadow in a Canvas that the system constructs
        // from the dimensions passed in onProvideShadowMetrics().
        @Override
        public void onDrawShadow(Canvas canvas){

            // Draws the original View in the Canvas passed in from the system.
            getView().draw(canvas);
        }
    }

}
