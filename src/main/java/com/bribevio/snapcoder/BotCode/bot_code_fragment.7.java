package com.bribevio.snapcoder.BotCode;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class bot_code_fragment extends Fragment {
    View view;

    /**
     * Static, so the list is shared by every instance of this fragment and keeps its contents when
     * the fragment is recreated. Its order must match the rows in codeBay2.
     */
    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<ArrayList<Bot>>();
    /**
     * The one bot that every loaded row is assigned to.
     */
    Bot bot1=new BotV2();

    //loads a saved program string back into the code bays
    public void loadCode(String loadCode, String nameOfProgram) {
        LinearLayout invisCodeBay= (LinearLayout)view.findViewById(R.id.invisCodeBay);
        // Keeps the first two children and the last child of the hidden bay and drops everything
        // between them, so the loaded program replaces the old one rather than being appended to
        // it. The fixed rows at both ends are what the index 2 inserts below rely on.
        invisCodeBay.removeViews(2,invisCodeBay.getChildCount()-3);
        String save=loadCode;

        String[] seperated=save.split("~meep~");
        // Walks the segments from last to first and stops before index 0, so any text before the
        // first "~meep~" is never read as a command. Each new row is inserted at position 2, which
        // pushes earlier inserts down. Going backwards is what leaves the rows in saved order: for
        // segments A, B, C, C goes in first, then B above it, then A on top.
        for(int i=seperated.length-1; i>0;i--) {
            Log.d("MYTAG","Seperated[i]: "+seperated[i]);
            String[] seperated2=seperated[i].split("~@~");
            // A segment with no "~@~" field separator is skipped entirely. A segment that does
            // split must have at least seven fields, because index 6 is read for every command.
            if(seperated2.length>1) {
                for (int j = 0; j < seperated2.length; j++) {
                    Log.d("MYTAG", "Seperated2[j]: " + seperated2[j]);
                }
                // Field layout as read below: 0 is the command name, 1 is the time in
                // milliseconds, 2 is passed to setUpCommandContainer, 3 is the loop text for loop
                // starts, and 6 is the comment.
                LinearLayout codeBay2= (LinearLayout)view.findViewById(R.id.codeBay2);

                LinearLayout botCodeDock = null;
                LinearLayout botCodeDock2 = null;
                AutoResizeTextView loadingText;

                String lib=seperated2[0];

                // Each command is accepted under two spellings, the internal name and the display
                // label. The first field must match one of these cases, because botCodeDock is
                // dereferenced without a check right after the switch.
                switch (lib) {
                    case "moveForwardCommand":
                    case "Forward":
                        // Two separate containers are built from identical arguments. A view can
                        // have only one parent, and one copy goes into the hidden bay while the
                        // other goes into the visible one.
                        botCodeDock = setUpCommandContainer(R.id.moveForward, R.layout.botcodemove, R.drawable.sc_fwd_icon_code, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.moveForward, R.layout.botcodemove, R.drawable.sc_fwd_icon_code, false, seperated2[2], 1);

                        break;
                    case "moveBackwardCommand":
                    case "Reverse":
                        botCodeDock = setUpCommandContainer(R.id.moveBackwards, R.layout.botcodemove, R.drawable.sc_back_icon_code, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.moveBackwards, R.layout.botcodemove, R.drawable.sc_back_icon_code, false, seperated2[2], 1);

                        break;
                    case "turnRightCommand":
                    case "Right":
                        botCodeDock = setUpCommandContainer(R.id.moveRight, R.layout.botcodemove, R.drawable.sc_turn_right_empty, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.moveRight, R.layout.botcodemove, R.drawable.sc_turn_right_empty, false, seperated2[2], 1);
                        break;
                    case "turnLeftCommand":
                    case "Left":
                        botCodeDock = setUpCommandContainer(R.id.moveLeft, R.layout.botcodemove, R.drawable.sc_turn_left_empty, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.moveLeft, R.layout.botcodemove, R.drawable.sc_turn_left_empty, false, seperated2[2], 1);
                        break;
                    case "hardTurnRightCommand":
                    case "Fast Right":
                        botCodeDock = setUpCommandContainer(R.id.hardTurnRight, R.layout.botcodemove, R.drawable.sc_spin_right_empty, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.hardTurnRight, R.layout.botcodemove, R.drawable.sc_spin_right_empty, false, seperated2[2], 1);
                        break;
                    case "hardTurnLeftCommand":
                    case "Fast Left":
                        botCodeDock = setUpCommandContainer(R.id.hardTurnLeft, R.layout.botcodemove, R.drawable.sc_spin_left_empty, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.hardTurnLeft, R.layout.botcodemove, R.drawable.sc_spin_left_empty, false, seperated2[2], 1);
                        break;
                    case "turnSingleCircuitOnCommand":
                    case "Single Circuit On":
                        // The circuit commands pass 3 as the last argument, where the movement,
                        // loop and wait commands pass 1.
                        botCodeDock = setUpCommandContainer(R.id.singleCircuitOn, R.layout.botcodemove, R.drawable.sc_a, false, seperated2[2], 3);
                        botCodeDock2 = setUpCommandContainer(R.id.singleCircuitOn, R.layout.botcodemove, R.drawable.sc_a, false, seperated2[2], 3);
                        break;
                    case "turnCircuitD1OnCommand":
                    case "D1 On":
                        botCodeDock = setUpCommandContainer(R.id.circuitD1On, R.layout.botcodemove, R.drawable.sc_d1, false, seperated2[2], 3);
                        botCodeDock2 = setUpCommandContainer(R.id.circuitD1On, R.layout.botcodemove, R.drawable.sc_d1, false, seperated2[2], 3);
                        break;
                    case "turnCircuitD2OnCommand":
                    case "D2 On":
                        botCodeDock = setUpCommandContainer(R.id.circuitD2On, R.layout.botcodemove, R.drawable.sc_d2, false, seperated2[2], 3);
                        botCodeDock2 = setUpCommandContainer(R.id.circuitD2On, R.layout.botcodemove, R.drawable.sc_d2, false, seperated2[2], 3);
                        break;
                    case "turnCircuitD3OnCommand":
                    case "D3 On":
                        botCodeDock = setUpCommandContainer(R.id.circuitD3On, R.layout.botcodemove, R.drawable.sc_d3, false, seperated2[2], 3);
                        botCodeDock2 = setUpCommandContainer(R.id.circuitD3On, R.layout.botcodemove, R.drawable.sc_d3, false, seperated2[2], 3);
                        break;
                    case "turnCircuitD4OnCommand":
                    case "D4 On":
                        botCodeDock = setUpCommandContainer(R.id.circuitD4On, R.layout.botcodemove, R.drawable.sc_d4, false, seperated2[2], 3);
                        botCodeDock2 = setUpCommandContainer(R.id.circuitD4On, R.layout.botcodemove, R.drawable.sc_d4, false, seperated2[2], 3);
                        break;
                    case "beginningOfLoop":
                    case "Begin Loop":
                        botCodeDock = setUpCommandContainer(R.id.loopButton, R.layout.botcodestartloop, R.drawable.sc_loop_command, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.loopButton, R.layout.botcodestartloop, R.drawable.sc_loop_command, false, seperated2[2], 1);
                        break;
                    case "endOfLoop":
                    case "End Loop":
                        botCodeDock = setUpCommandContainer(R.id.botCodeEndLoop, R.layout.botcodeendloop, R.drawable.sc_image_code_loop_end, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.botCodeEndLoop, R.layout.botcodeendloop, R.drawable.sc_image_code_loop_end, false, seperated2[2], 1);
                        break;
                    case "turnLeftSpinSoft90Command":
                    case "Left90":
                        // The fixed-angle turns use the turn layout and pass true as the fourth
                        // argument. The other commands pass false.
                        botCodeDock = setUpCommandContainer(R.id.spinSoftLeft90, R.layout.botcodeturn, R.drawable.sc_turn_left_90_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftLeft90, R.layout.botcodeturn, R.drawable.sc_turn_left_90_empty, true, seperated2[2], 1);
                        break;
                    case "turnLeftSpinHard90Command":
                    case "Fast Left90":
                        botCodeDock = setUpCommandContainer(R.id.spinHardLeft90, R.layout.botcodeturn, R.drawable.sc_spin_left_90_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardLeft90, R.layout.botcodeturn, R.drawable.sc_spin_left_90_empty, true, seperated2[2], 1);
                        break;
                    case "turnLeftSpinSoft180Command":
                    case "Left180":
                        botCodeDock = setUpCommandContainer(R.id.spinSoftLeft180, R.layout.botcodeturn, R.drawable.sc_turn_left_180_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftLeft180, R.layout.botcodeturn, R.drawable.sc_turn_left_180_empty, true, seperated2[2], 1);
                        break;
                    case "turnLeftSpinHard180Command":
                    case "Fast Left180":
                        botCodeDock = setUpCommandContainer(R.id.spinHardLeft180, R.layout.botcodeturn, R.drawable.sc_spin_left_180_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardLeft180, R.layout.botcodeturn, R.drawable.sc_spin_left_180_empty, true, seperated2[2], 1);
                        break;
                    case "turnLeftSpinSoft270Command":
                    case "Left270":
                        botCodeDock = setUpCommandContainer(R.id.spinSoftLeft270, R.layout.botcodeturn, R.drawable.sc_turn_left_270_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftLeft270, R.layout.botcodeturn, R.drawable.sc_turn_left_270_empty, true, seperated2[2], 1);
                        break;
                    case "turnLeftSpinHard270Command":
                    case "Fast Left270":
                        botCodeDock = setUpCommandContainer(R.id.spinHardLeft270, R.layout.botcodeturn, R.drawable.sc_spin_left_270_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardLeft270, R.layout.botcodeturn, R.drawable.sc_spin_left_270_empty, true, seperated2[2], 1);
                        break;
                    case "turnLeftSpinSoft360Command":
                    case "Left360":
                        botCodeDock = setUpCommandContainer(R.id.spinSoftLeft360, R.layout.botcodeturn, R.drawable.sc_turn_left_360_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftLeft360, R.layout.botcodeturn, R.drawable.sc_turn_left_360_empty, true, seperated2[2], 1);
                        break;
                    case "turnLeftSpinHard360Command":
                    case "Fast Left360":
                        botCodeDock = setUpCommandContainer(R.id.spinHardLeft360, R.layout.botcodeturn, R.drawable.sc_spin_left_360_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardLeft360, R.layout.botcodeturn, R.drawable.sc_spin_left_360_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinSoft90Command":
                    case "Right90":
                        botCodeDock = setUpCommandContainer(R.id.spinSoftRight90, R.layout.botcodeturn, R.drawable.sc_turn_right_90_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftRight90, R.layout.botcodeturn, R.drawable.sc_turn_right_90_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinHard90Command":
                    case "Fast Right90":
                        botCodeDock = setUpCommandContainer(R.id.spinHardRight90, R.layout.botcodeturn, R.drawable.sc_spin_right_90_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardRight90, R.layout.botcodeturn, R.drawable.sc_spin_right_90_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinSoft180Command":
                    case "Right180":
                        botCodeDock = setUpCommandContainer(R.id.spinSoftRight180, R.layout.botcodeturn, R.drawable.sc_turn_right_180_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftRight180, R.layout.botcodeturn, R.drawable.sc_turn_right_180_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinHard180Command":
                    case "Fast Right180":
                        botCodeDock = setUpCommandContainer(R.id.spinHardRight180, R.layout.botcodeturn, R.drawable.sc_spin_right_180_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardRight180, R.layout.botcodeturn, R.drawable.sc_spin_right_180_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinSoft270Command":
                    case "Right270":
                        botCodeDock = setUpCommandContainer(R.id.spinSoftRight270, R.layout.botcodeturn, R.drawable.sc_turn_right_270_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftRight270, R.layout.botcodeturn, R.drawable.sc_turn_right_270_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinHard270Command":
                    case "Fast Right270":
                        botCodeDock = setUpCommandContainer(R.id.spinHardRight270, R.layout.botcodeturn, R.drawable.sc_spin_right_270_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardRight270, R.layout.botcodeturn, R.drawable.sc_spin_right_270_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinSoft360Command":
                    case "Right360":
                        botCodeDock = setUpCommandContainer(R.id.spinSoftRight360, R.layout.botcodeturn, R.drawable.sc_turn_right_360_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinSoftRight360, R.layout.botcodeturn, R.drawable.sc_turn_right_360_empty, true, seperated2[2], 1);
                        break;
                    case "turnRightSpinHard360Command":
                    case "Fast Right360":
                        botCodeDock = setUpCommandContainer(R.id.spinHardRight360, R.layout.botcodeturn, R.drawable.sc_spin_right_360_empty, true, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.spinHardRight360, R.layout.botcodeturn, R.drawable.sc_spin_right_360_empty, true, seperated2[2], 1);
                        break;
                    case "WAIT":
                    case "Pause":
                        botCodeDock = setUpCommandContainer(R.id.waitButton, R.layout.botcodemove, R.drawable.sc_wait_command, false, seperated2[2], 1);
                        botCodeDock2 = setUpCommandContainer(R.id.waitButton, R.layout.botcodemove, R.drawable.sc_wait_command, false, seperated2[2], 1);
                        break;
                }

                ((LinearLayout) view.findViewById(R.id.placeBotsHolder)).setVisibility(View.GONE);
                // The timer text and the comment are set only on the visible copy. The hidden copy
                // keeps whatever setUpCommandContainer gave it.
                loadingText = (AutoResizeTextView) botCodeDock.findViewById(R.id.botTimerText);

                ((ImageButton) view.findViewById(R.id.saveProgramButton)).setAlpha(1);

                // A loop start shows field 3 instead of a time, so its field 1 is never parsed
                // here.
                if(seperated2[0].equals("beginningOfLoop")||seperated2[0].equals("Begin Loop")){
                    loadingText.setText(seperated2[3]);
                }
                else {
                    // These three values of field 1 are shown as the locale's infinity symbol
                    // instead of a number of seconds. Field 1 must parse as an int, or parseInt
                    // throws and the rest of the load is abandoned.
                    if(Integer.parseInt(seperated2[1])==98980||Integer.parseInt(seperated2[1])==989800||Integer.parseInt(seperated2[1])==9898000){
                        loadingText.setText(DecimalFormatSymbols.getInstance().getInfinity());
                    }
                    else {
                        // Milliseconds become whole seconds through integer division, so 2500
                        // shows as "2" and 999 shows as "0".
                        loadingText.setText(String.valueOf(Integer.parseInt(seperated2[1]) / 1000));
                    }
                }
                EditText loadingComment =(EditText)botCodeDock.findViewById(R.id.commentText);
                loadingComment.setMovementMethod(new ScrollingMovementMethod());
                loadingComment.setOnTouchListener(new LongTouchListener());
                // "~null~" is the saved marker for an empty comment and is turned back into an
                // empty string.
                if(seperated2[6].equals("~null~")){
                    loadingComment.setText("");
                }
                else{
                    loadingComment.setText(seperated2[6]);
                }

                // Every loaded row gets its own list holding the single shared bot1, so all loaded
                // commands target the same bot.
                ArrayList<Bot> botsInProgram=new ArrayList<Bot>();
                botsInProgram.add(bot1);

                // Inserted at index 0 to mirror the row being added at the top of the code rows.
                // Together with the backwards walk, this keeps entry n of the list lined up with
                // row n of the bay.
                listOfAffectedBotsLists.add(0, botsInProgram);
                // Both bays take the new row at index 2, just below their two fixed leading
                // children, so the two bays stay in the same order.
                invisCodeBay.addView(botCodeDock2,2);
                codeBay2.addView(botCodeDock,2);

                // Republishes the shared list after each row, so anything reading it sees the same
                // number of entries as there are rows.
                setListOfAffectedBotsLists(listOfAffectedBotsLists);

                // Covers only the command rows, from index 2 up to but not including the last
                // child. Each row is switched back to code view with its comment hidden. Every
                // child in that range is assumed to be a LinearLayout whose second child is a
                // RelativeLayout.
                for (int k = 2; k < (codeBay2.getChildCount())-1; k++) {
                    LinearLayout dummyCodeContainter = (LinearLayout) codeBay2.getChildAt(k);
                    RelativeLayout dummyContainer = (RelativeLayout) dummyCodeContainter.getChildAt(1);
                    View mainLayout = dummyContainer.findViewById(R.id.codeLayout);
                    mainLayout.setVisibility(View.VISIBLE);
                    View commentLayout = dummyContainer.findViewById(R.id.commentLayout);
                    commentLayout.setVisibility(View.GONE);
                }
                // Indentation is recomputed after every insert, so loop bodies are re-indented as
                // rows arrive.
                indentCode(codeBay2);
            }
        }

        // The loaded program is saved at once under the given name, after all rows are in place.
        new SaveExecution().saveCode(nameOfProgram);
        // Always reports success here. Any exception above ends the method before this point, so
        // the failure message never comes from this path.
        showPopUp("true");
    }

    void showPopUp(String result){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only the success path calls reassignBots, after the rows and the affected-bots list have
        // been rebuilt.
        if(result.equals("true")) {
            builder.setMessage("Your code was loaded successfully.");
            reassignBots();
        }
        else{
            builder.setMessage("There was an issue loading your code.");
        }
        builder.create();
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();
    }
}
