/*
 * Lets the user close, delete or rename the routine named by the static routineName, using three
 * buttons on an inflated layout. Deleting looks up the program with that name and then removes its
 * command-bot links, commands, subroutines and the program row itself, children before their
 * owners. It then logs what is left in every table and removes the matching row from the main
 * screen's command table. Renaming writes the new name to the program, one of its subroutines and
 * the table row's label. Both actions finish by removing this fragment through the transaction
 * found under the tag "editRoutine".
 */
package com.bribevio.snapcoder.BotCode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.util.List;

public class EditRoutineFragment extends Fragment
{

    /**
     * Kept so renameRoutine can find the text input after onCreateView has returned.
     */
    View view;
    LayoutInflater inflater;
    /**
     * Static, so one value is shared by every instance. Both actions match it against program
     * names and against the label text of table rows.
     */
    public static String routineName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_edit_routine, container, false);
        this.inflater = inflater;

        ImageButton closeEditRoutineButton = (ImageButton)view.findViewById(R.id.closeEditRoutineButton);
        closeEditRoutineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeMe();
            }
        });

        ImageButton deleteRoutineButton = (ImageButton)view.findViewById(R.id.deleteRoutineButton);
        deleteRoutineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteRoutine();
            }
        });

        ImageButton renameRoutineButton = (ImageButton)view.findViewById(R.id.renameRoutineButton);
        renameRoutineButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                renameRoutine();
            }
        });

        return view;
    }

    void deleteRoutine()
    {
        Log.d("MYTAG", "Deleting routine " + routineName);

        ProgramRepo programRepo = new ProgramRepo();
        SubroutineRepo subroutineRepo = new SubroutineRepo();
        CommandRepo commandRepo = new CommandRepo();
        CommandBotsRepo commandBotsRepo= new CommandBotsRepo();
        BotsRepo botsRepo = new BotsRepo();


        // Picks the first program whose name equals routineName. If none matches, ProId stays 0
        // and every delete below works with id 0.
        List<Program> pro = programRepo.getProgram();

        int ProId = 0;
        for(int i = 0; i < pro.size(); i ++)
        {
            if(pro.get(i).getProgramName().equals(routineName))
            {
                ProId = pro.get(i).getProgramId();
                break;
            }
        }

        List<Subroutine> sub = subroutineRepo.getSubroutine();
        // Walks owners down to children: subroutines of the program, then their commands, then
        // each command's bot links. Each link is deleted before its command, and each command
        // before its subroutine, so no child row is left pointing at a parent that is gone.
        for(int i = 0; i < sub.size(); i ++)
        {
            if(sub.get(i).getSubroutineProgramId() == ProId)
            {
                // Fetched again for each matching subroutine, so the list reflects rows deleted
                // for earlier subroutines.
                List<Command> com = commandRepo.getCommand();
                for(int j = 0; j < com.size(); j ++)
                {
                    if(com.get(j).getSubroutineId() == sub.get(i).getSubroutineId())
                    {
                        List<CommandBots> comBots = commandBotsRepo.getCommandBots();
                        for(int k = 0; k < comBots.size(); k ++)
                        {
                            if(comBots.get(k).getCommandBotCommandId() == com.get(j).getCommandId())
                            {
                                commandBotsRepo.delete(comBots.get(k).getCommandBotId());
                            }
                        }
                        commandRepo.delete(com.get(j).getCommandId());
                    }
                }
                subroutineRepo.delete(sub.get(i).getSubroutineId());
            }
        }
        programRepo.delete(ProId);

        // Dumps every remaining program, subroutine, command, command-bot link and bot under the
        // DeleteTag log tag, showing the database state after the cascade.
        pro = programRepo.getProgram();
        for(int i = 0; i < pro.size(); i ++)
        {
            Log.d("DeleteTag", "Program: " + pro.get(i).getProgramId() + " ProgramId, " + pro.get(i).getProgramName() + " ProgramName");
        }

        sub = subroutineRepo.getSubroutine();
        for(int i = 0; i < sub.size(); i ++)
        {
            Log.d("DeleteTag", "Subroutine " + sub.get(i).getSubroutineId() + " SubroutineId, " + sub.get(i).getSubroutineName() + " SubroutineName, " + sub.get(i).getSubroutineProgramId() + " SubroutineProgramId");
        }

        List<Command> com = commandRepo.getCommand();
        for(int i = 0; i < com.size(); i ++)
        {
            Log.d("DeleteTag", "Command: " + com.get(i).getCommandId() + " CommandId, " + com.get(i).getCommandType() + " CommandType, " + com.get(i).getDuration() + " Duration, " + com.get(i).getCommandOrder() + " CommandOrder, " + com.get(i).getSubroutineId() + " SubroutineId");
        }

        List<CommandBots> comBots = commandBotsRepo.getCommandBots();
        for(int i = 0; i < comBots.size(); i ++)
        {
            Log.d("DeleteTag", "CommandBots: " + comBots.get(i).getCommandBotId() + " CommandBotsId, " + comBots.get(i).getCommandBotCommandId() + " CommandId, " + comBots.get(i).getBotId() + " BotId");
        }

        List<Bots> bot = botsRepo.GetBots();
        for(int i = 0; i < bot.size(); i ++)
        {
            Log.d("DeleteTag", "Bots: " + bot.get(i).getBotAddress() + " Bot Address, " + bot.get(i).getBotId() + " Bot Id");
        }

        //Finds TableRow for routine and deletes it from the Table
        TableLayout commandTable = (TableLayout)UIManager.getMainScreen().findViewById(R.id.commandTable);
        // Only rows whose view id is R.id.routine are compared. Each is expected to hold a
        // LinearLayout as its first child, with the name TextView as that layout's first child;
        // any other layout would fail the casts.
        for(int i = 0; i < commandTable.getChildCount(); i ++)
        {
            if(commandTable.getChildAt(i).getId() == R.id.routine)
            {
                TableRow currentRoutine = (TableRow)commandTable.getChildAt(i);
                TextView routineText = (TextView) ((LinearLayout)currentRoutine.getChildAt(0)).getChildAt(0);
                if(routineText.getText().toString().equals(routineName))
                {
                    // Stops right after removal, because later children shift down one index. With
                    // rows [command, "Loop", "Dance"], deleting "Dance" removes index 2 and leaves
                    // [command, "Loop"].
                    commandTable.removeViewAt(i);
                    break;
                }
            }
        }

        closeMe();
    }

    void renameRoutine()
    {
        EditText editRoutineInput = (EditText)view.findViewById(R.id.editRoutineInput);

        ProgramRepo programRepo = new ProgramRepo();
        SubroutineRepo subroutineRepo = new SubroutineRepo();

        List<Program> pro = programRepo.getProgram();

        // Same name lookup as deleteRoutine. The program row is updated in place, and ProId is
        // kept for the subroutine search that follows.
        int ProId = 0;
        for(int i = 0; i < pro.size(); i ++)
        {
            if(pro.get(i).getProgramName().equals(routineName))
            {
                ProId = pro.get(i).getProgramId();
                pro.get(i).setProgramName(editRoutineInput.getText().toString());
                programRepo.update(pro.get(i));
                break;
            }
        }

        // Because of the break, only the first subroutine whose program id equals ProId gets the
        // new name, even if several share that id.
        List<Subroutine> sub = subroutineRepo.getSubroutine();
        for(int i = 0; i < sub.size(); i ++)
        {
            if(sub.get(i).getSubroutineProgramId() == ProId)
            {
                sub.get(i).setSubroutineName(editRoutineInput.getText().toString());
                subroutineRepo.update(sub.get(i));
                break;
            }
        }

        //Finds TableRow for routine and changes the name in the Table
        TableLayout commandTable = (TableLayout)UIManager.getMainScreen().findViewById(R.id.commandTable);
        // Uses the same row layout and match rule as the delete path. It compares against the old
        // routineName, because routineName itself is never changed here.
        for(int i = 0; i < commandTable.getChildCount(); i ++)
        {
            if(commandTable.getChildAt(i).getId() == R.id.routine)
            {
                TableRow currentRoutine = (TableRow)commandTable.getChildAt(i);
                TextView routineText = (TextView) ((LinearLayout)currentRoutine.getChildAt(0)).getChildAt(0);
                if(routineText.getText().toString().equals(routineName))
                {
                    // Only the visible label changes. routineName still holds the old name after
                    // this.
                    routineText.setText(editRoutineInput.getText().toString());
                    break;
                }
            }
        }

        closeMe();
    }

    private void closeMe()
    {
        //Removes fragment
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        // Looked up by the tag "editRoutine". If no fragment has that tag, nothing is removed and
        // the transaction is never committed.
        Fragment fragment = getFragmentManager().findFragmentByTag("editRoutine");
        if(fragment != null)
        {
            fragmentTransaction.remove(fragment).commit();
        }
    }
}
