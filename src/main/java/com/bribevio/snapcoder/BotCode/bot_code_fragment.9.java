package com.bribevio.snapcoder.BotCode;

import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that holds the saved-routine list; inflater and view must be set before
 * SaveExecution.createVisual runs, since that method reads both.
 */
public class bot_code_fragment extends Fragment
{
    LayoutInflater inflater;
    View view;

	/**
	 * Writes one named routine to the database as a program, one subroutine, its commands and
	 * their bot links, and adds its row to the routine list.
	 */
	public class SaveExecution{
        String loadCode;

        ArrayList<BotCommand> commandArrayList = new ArrayList<>();

        /**
         * Inserts parent rows before children, because each child stores the id returned by its
         * parent's insert: program, then subroutine, then commands, then command-bot links.
         */
        private void saveCommandList(){
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();
            Program program = new Program();
            program.setProgramName(loadCode);
            long programId = programRepo.insert(program);
            Subroutine subroutine = new Subroutine();
            subroutine.setSubroutineName(loadCode);
            // Repo insert returns a long id; it is narrowed to int here, as are the command and
            // bot ids further down.
            subroutine.setSubRoutineProgramId((int) programId);
            long subroutineId = subroutineRepo.insert(subroutine);
            for (int i = 0; i < commandArrayList.size(); ++i) {
                Log.d("SAVELOG", commandArrayList.get(i).getCommand() + ", " + commandArrayList.get(i).getDuration() + ", " + i);
                Command command = new Command();
                command.setDuration(commandArrayList.get(i).getDuration());
                command.setIteration(commandArrayList.get(i).getIterations());
                // The list index is stored as the command's order, so the first command saved gets
                // order 0.
                command.setCommandOrder(i);
                command.setCommandSQL(commandArrayList.get(i).getCommand());
                command.setSubroutineId((int)subroutineId);
                command.setCommandType(commandArrayList.get(i).getCommandType());

                command.setSpeed(commandArrayList.get(i).getSetSpeed());
                command.setComment(commandArrayList.get(i).getComment());
                long commandId = commandRepo.insert(command);
                BotCommand workingCommand = commandArrayList.get(i);
                // A command with a null bot list gets no command-bot rows; an empty list gives the
                // same result.
                if (workingCommand.getBotList() != null) {
                    for (Bot workingBot : workingCommand.getBotList()) {
                        CommandBots commandBot = new CommandBots();
                        commandBot.setCommandBotCommandId((int) commandId);
                        if (!workingBot.getIsVirtual()) {
                            boolean botSet = false;
                            // Reloads every stored bot for each physical bot of each command, so a
                            // bot inserted earlier in this same save is found rather than inserted
                            // again.
                            List<Bots> bots = botsRepo.GetBots();
                            for (Bots dbBots: bots)
                            {
                                // A match is either the same String object or a stored address
                                // that contains the working address as a substring; the first
                                // match in list order wins.
                                if (dbBots.getBotAddress() == workingBot.getAddress() || dbBots.getBotAddress().contains(workingBot.getAddress()))
                                {
                                    commandBot.setBotId(dbBots.getBotId());
                                    botSet = true;
                                    break;
                                }
                            }
                            // No stored bot matched, so a new Bots row is inserted with this
                            // address and its new id is linked to the command.
                            if (!botSet) {
                                Bots newBot = new Bots();
                                newBot.setBotAddress(workingBot.getAddress());
                                long botId = botsRepo.insert(newBot);
                                commandBot.setBotId((int) botId);
                            }
                        } else {
                            // Virtual bots are not looked up by address; their frame colour maps
                            // to a fixed bot id: Blue 1, Green 2, Orange 3, Yellow 4. Any other
                            // colour leaves the bot id unset, and the link row is still inserted.
                            switch(workingBot.getBotFrameColor()) {
                                case "Green":
                                    commandBot.setBotId(2);
                                    break;
                                case "Yellow":
                                    commandBot.setBotId(4);
                                    break;
                                case "Blue":
                                    commandBot.setBotId(1);
                                    break;
                                case "Orange":
                                    commandBot.setBotId(3);
                                    break;
                            }
                        }
                        commandBotsRepo.insert(commandBot);
                    }
                }
            }
            // Everything after this point only logs the full content of each table once the save
            // is done.
            final List<Program> ProgramList = programRepo.getProgram();
            for (int j=0; j<ProgramList.size(); ++j)
                Log.d("LoadTag", "Program: "+ ProgramList.get(j).getProgramId() + " ProgramId, " + ProgramList.get(j).getProgramName() + " ProgramName");
            final List<Subroutine> SubroutineList = subroutineRepo.getSubroutine();
            for (int j=0; j<SubroutineList.size(); ++j)
                Log.d("LoadTag", "Subroutine " + SubroutineList.get(j).getSubroutineId() + " SubroutineId, " + SubroutineList.get(j).getSubroutineName() + " SubroutineName, " + SubroutineList.get(j).getSubroutineProgramId() + " SubroutineProgramId");
            final List<Command> CommandList = commandRepo.getCommand();
            for (int j=0; j<CommandList.size(); ++j)
                Log.d("LoadTag", "Command: "+ CommandList.get(j).getCommandId() + " CommandId, " + CommandList.get(j).getCommandType() + " CommandType, " + CommandList.get(j).getDuration() + " Duration, "  + CommandList.get(j).getIteration() + " Iteration, " + CommandList.get(j).getCommandSQL() + " Command," + CommandList.get(j).getCommandOrder()+ " CommandOrder, " +CommandList.get(j).getSpeed() + " Speed, " + CommandList.get(j).getComment() +
                        " Comment, " + CommandList.get(j).getSubroutineId() + " SubroutineId");
            final List<CommandBots> CommandBotsList = commandBotsRepo.getCommandBots();
            for (int j=0; j<CommandBotsList.size(); ++j)
                Log.d("LoadTag", "CommandBots: "+ CommandBotsList.get(j).getCommandBotId() + " CommandBotsId, " + CommandBotsList.get(j).getCommandBotCommandId() + " CommandId, " + CommandBotsList.get(j).getBotId() + " BotId");
            final List<Bots> BotsList = botsRepo.GetBots();
            for (int j=0; j<BotsList.size(); ++j)
                Log.d("LoadTag", "Bots: "+ BotsList.get(j).getBotAddress() + " Bot Address, " + BotsList.get(j).getBotId() + " Bot Id");
        }

        /**
         * Deletes every subroutine of the given program, their commands and those commands' bot
         * links, then the program row itself. Bots rows are never deleted.
         */
        void DeleteProgram(int deleteProgramId) {
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();

            final List<Subroutine> searchSubroutine;
            // The lists are read once before the deletes, so each loop walks a snapshot; deleting
            // rows does not shift the indices in use.
            searchSubroutine = subroutineRepo.getSubroutine();
            int subSize = searchSubroutine.size();
            for (int i=0; i<subSize; ++i) {
                if (searchSubroutine.get(i).getSubroutineProgramId() == deleteProgramId) {
                    final List<Command> searchCommands;
                    searchCommands = commandRepo.getCommand();
                    int comSize = searchCommands.size();
                    for (int j=0; j<comSize; ++j)
                        if (searchCommands.get(j).getSubroutineId() == searchSubroutine.get(i).getSubroutineId()) {
                            final List<CommandBots> searchCommandBots;
                            // Loads every command-bot row again for each matching command and
                            // keeps only those that point at that command.
                            searchCommandBots = commandBotsRepo.getCommandBots();
                            int ComBotsSize = searchCommandBots.size();
                            for (int k=0; k<ComBotsSize; ++k)
                            {
                                if (searchCommandBots.get(k).getCommandBotCommandId() == searchCommands.get(j).getCommandId())
                                {
                                    commandBotsRepo.delete(searchCommandBots.get(k).getCommandBotId());
                                }
                            }
                            // A command's bot links are deleted before the command itself, so no
                            // link is left pointing at a removed command id.
                            commandRepo.delete(searchCommands.get(j).getCommandId());
                        }
                    subroutineRepo.delete(searchSubroutine.get(i).getSubroutineId());
                }
            }

            programRepo.delete(deleteProgramId);
            final List<Program> ProgramList = programRepo.getProgram();
            for (int j=0; j<ProgramList.size(); ++j)
                Log.d("DeleteTag", "Program: "+ ProgramList.get(j).getProgramId() + " ProgramId, " + ProgramList.get(j).getProgramName() + " ProgramName");
            final List<Subroutine> SubroutineList = subroutineRepo.getSubroutine();
            for (int j=0; j<SubroutineList.size(); ++j)
                Log.d("DeleteTag", "Subroutine " + SubroutineList.get(j).getSubroutineId() + " SubroutineId, " + SubroutineList.get(j).getSubroutineName() + " SubroutineName, " + SubroutineList.get(j).getSubroutineProgramId() + " SubroutineProgramId");
            final List<Command> CommandList = commandRepo.getCommand();
            for (int j=0; j<CommandList.size(); ++j)
                Log.d("DeleteTag", "Command: "+ CommandList.get(j).getCommandId() + " CommandId, " + CommandList.get(j).getCommandType() + " CommandType, " + CommandList.get(j).getDuration() + " Duration, "  + CommandList.get(j).getCommandOrder()+ " CommandOrder, " +
                        CommandList.get(j).getSubroutineId() + " SubroutineId");
            final List<CommandBots> CommandBotsList = commandBotsRepo.getCommandBots();
            for (int j=0; j<CommandBotsList.size(); ++j)
                Log.d("DeleteTag", "CommandBots: "+ CommandBotsList.get(j).getCommandBotId() + " CommandBotsId, " + CommandBotsList.get(j).getCommandBotCommandId() + " CommandId, " + CommandBotsList.get(j).getBotId() + " BotId");
            final List<Bots> BotsList = botsRepo.GetBots();
            for (int j=0; j<BotsList.size(); ++j)
                Log.d("DeleteTag", "Bots: "+ BotsList.get(j).getBotAddress() + " Bot Address, " + BotsList.get(j).getBotId() + " Bot Id");

            // After the delete, the command list is rebuilt and saved again under loadCode, which
            // inserts a new program with new ids and does not reuse deleteProgramId.
            setUpCommandList();
            saveCommandList();
        }

        /**
         * Adds one row for loadCode to the routine table on the main screen; each call adds
         * another row, even when a row with the same name is already there.
         */
        void createVisual() {
            // Add program name to saved routine list
            TableLayout tl = (TableLayout)UIManager.getMainScreen().findViewById(R.id.commandTable);
            TableRow tr = new TableRow(view.getContext());     // Add row for new routine

            // Make saved routine view and update with loadCode variable
            LinearLayout savedRoutineView = (LinearLayout) inflater.inflate(R.layout.saved_routine, null);
            ((TextView) savedRoutineView.getChildAt(0)).setText(loadCode);

            // Declare layout parameters
            DisplayMetrics metrics;
            metrics = getContext().getResources().getDisplayMetrics();
            // Convert row height and margin from dp to pixels
            float px = 40 * ((float)metrics.density);
            // Converts 40 dp to pixels, rounded to nearest. For example, at density 2.0 this gives
            // 80.5, which becomes 80 px; the row height is 40 dp and the bottom margin is 5 dp.
            final int PAD = (int)(px + 0.5f);
            float mpx = 5 * ((float)metrics.density);
            final int BOTTOM_MARGIN = (int)(mpx + 0.5f);

            TableRow.LayoutParams trpar = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, PAD, 1f);
            // The saved-routine view spans 4 table columns, so it takes the full width of the row.
            trpar.span = 4;
            trpar.bottomMargin = BOTTOM_MARGIN;

            // Every routine row gets the same id, R.id.routine, so looking it up by id finds only
            // one of them.
            tr.setId(R.id.routine);

            tr.addView(savedRoutineView, trpar);
            tl.addView(tr);

            // A long press on the routine view is handled by LongTouchListener.
            savedRoutineView.setOnTouchListener(new LongTouchListener());
        }
    }
}
