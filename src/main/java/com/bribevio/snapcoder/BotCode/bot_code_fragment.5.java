package com.bribevio.snapcoder.BotCode;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class bot_code_fragment extends Fragment {

    public static View draggedView;

    private boolean loopError = false;

    View view;

    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();

    // Sets loopError when moving the dragged block would break the nesting of loops or ifs.
    private void postCheckLoops(View v, LinearLayout codeView)
    {
        LinearLayout codeBay = (LinearLayout) view.findViewById(R.id.codeBay2);

        // Children 0 and 1 of codeBay2 are header rows, so code blocks start at index 2; a dragged
        // view that is missing (-1) or sits in the header is clamped to the first code slot.
        int viewDraggedIndex = codeBay.indexOfChild(draggedView);
        if (viewDraggedIndex <= 1) {
            viewDraggedIndex = 2;
        }

        // proposedIndex is a position counted in code blocks, not in children of codeView; adding
        // 2 turns it back into a codeBay2 child index. Example: viewIndex 5 gives proposedIndex 3,
        // which is child 5 of codeBay2.
        int viewIndex = codeView.indexOfChild(v);
        int proposedIndex = 0;
        // The first three positions of codeView all map to the first code block. A viewIndex of -1
        // falls through to the last two branches and targets the end of the list.
        if(viewIndex <= 2 && viewIndex > -1)
        {
            proposedIndex = 0;
        }
        else if(viewIndex > 2)
        {
            proposedIndex = viewIndex - 2;
        }
        else if(viewIndex == codeView.getChildCount()-1)
        {
            proposedIndex = codeView.getChildCount()-2;
        }
        else
        {
            proposedIndex = codeView.getChildCount()-1;
        }

        // Each dragged block type checks two things: that its own kind of pair stays balanced at
        // the target, and that the other kind of pair between the old and new position is not
        // split by the move.
        if (draggedView.getId() == R.id.loopButton) {
            // Moving upward. Blocks before the target are scanned first, and the dragged view
            // itself is skipped so it does not count as an opener.
            if (proposedIndex < viewDraggedIndex - 2) {
                int loopCount = 0;
                int endCount = 0;
                for (int index = 2; (index < (proposedIndex + 2)); index++) {

                    if(codeBay.getChildAt(index).getId() == R.id.loopButton && codeBay.getChildAt(index) != draggedView)
                    {
                        loopCount+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop)
                    {
                        endCount+= 1;
                    }

                    // A running surplus of end-loops over loops before the target means the moved
                    // loop would land inside an unmatched region.
                    if (endCount > loopCount) {
                        loopError = true;
                        break;
                    }
                }

                int loopCountV = 0;
                int endCountV = 0;
                // Walks from the old position back down to the target. Meeting an if before its
                // end-if while walking backwards means the moved loop would cross into an if
                // block.
                for (int index = viewDraggedIndex; (index >= (proposedIndex + 2)); index--) {

                    if(codeBay.getChildAt(index).getId() == R.id.ifButton)
                    {
                        loopCountV+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.endIfButton)
                    {
                        endCountV+= 1;
                    }

                    if (loopCountV > endCountV) {
                        loopError = true;
                        break;
                    }
                }

                // An end-if surplus left over after the walk means the loop would jump out of an
                // open if.
                if (endCountV > loopCountV) {
                    loopError = true;
                }
            }
            else if (proposedIndex > viewDraggedIndex - 2) {
                int endCount = 0;
                int loopCount = 0;
                for (int index = 2; (index <= (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index) != null)
                    {
                        if(codeBay.getChildAt(index).getId() == R.id.loopButton && codeBay.getChildAt(index) != draggedView)
                        {
                            loopCount+= 1;
                        }
                        else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop)
                        {
                            endCount+= 1;
                        }
                    }
                    else
                    {
                        break;
                    }

                    if (loopCount < endCount) {
                        loopError = true;
                        break;
                    }
                }

                int loopCountV = 0;
                int endCountV = 0;
                // Walks forward from the old position to the target. An end-if seen before its if
                // means the loop would leave an if block it was inside.
                for (int index = viewDraggedIndex; (index <= (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index) != null)
                    {
                        if(codeBay.getChildAt(index).getId() == R.id.ifButton)
                        {
                            loopCountV+= 1;
                        }
                        else if(codeBay.getChildAt(index).getId() == R.id.endIfButton)
                        {
                            endCountV+= 1;
                        }
                    }
                    else
                    {
                        break;
                    }

                    if (endCountV > loopCountV) {
                        loopError = true;
                        break;
                    }
                }

                // An if left open after the walk means the loop would end up inside that if block.
                if (loopCountV > endCountV) {
                    loopError = true;
                }
            }
        }
        else if (draggedView.getId() == R.id.botCodeEndLoop) {
            if (proposedIndex < viewDraggedIndex - 2) {
                int loopCount = 0;
                int endCount = 0;
                // Starts at the last child, so the bottom footer row is also read by getChildAt
                // here.
                for (int index = codeBay.getChildCount() - 1; (index >= (proposedIndex + 2)); index--) {
                    if(codeBay.getChildAt(index).getId() == R.id.loopButton)
                    {
                        loopCount+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop && codeBay.getChildAt(index) != draggedView)
                    {
                        endCount+= 1;
                    }

                    if (loopCount > endCount) {
                        loopError = true;
                        break;
                    }
                }

                int loopCountV = 0;
                int endCountV = 0;
                // Unlike the other cases, this walk has no early exit; only the final surplus of
                // end-ifs is checked.
                for (int index = viewDraggedIndex; (index >= (proposedIndex + 2)); index--) {
                    if(codeBay.getChildAt(index).getId() == R.id.ifButton)
                    {
                        loopCountV+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.endIfButton)
                    {
                        endCountV+= 1;
                    }
                }

                if (endCountV > loopCountV) {
                    loopError = true;
                }
            }
            else if (proposedIndex > viewDraggedIndex - 2) {
                int loopCount = 0;
                int endCount = 0;
                for (int index = 2; (index < (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index) != null)
                    {
                        if(codeBay.getChildAt(index).getId() == R.id.loopButton)
                        {
                            loopCount+= 1;
                        }
                        else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop && codeBay.getChildAt(index) != draggedView)
                        {
                            endCount+= 1;
                        }
                    }
                    else
                    {
                        break;
                    }

                    if (endCount > loopCount) {
                        loopError = true;
                        break;
                    }
                }

                int loopCountV = 0;
                int endCountV = 0;
                for (int index = viewDraggedIndex; (index <= (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index) != null)
                    {
                        if(codeBay.getChildAt(index).getId() == R.id.ifButton)
                        {
                            loopCountV+= 1;
                        }
                        else if(codeBay.getChildAt(index).getId() == R.id.endIfButton)
                        {
                            endCountV+= 1;
                        }
                    }
                    else
                    {
                        break;
                    }

                    if (endCountV > loopCountV) {
                        loopError = true;
                        break;
                    }
                }

                if (loopCountV > endCountV) {
                    loopError = true;
                }
            }
        }
        else if (draggedView.getId() == R.id.ifButton) {
            if (proposedIndex < viewDraggedIndex - 2) {
                int ifCount = 0;
                int endCount = 0;
                for (int index = 2; (index < (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index).getId() == R.id.ifButton && codeBay.getChildAt(index) != draggedView)
                    {
                        ifCount+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.endIfButton)
                    {
                        endCount+= 1;
                    }

                    if (endCount > ifCount) {
                        loopError = true;
                        break;
                    }
                }

                int ifCountV = 0;
                int endCountV = 0;
                for (int index = viewDraggedIndex; (index >= (proposedIndex + 2)); index--) {
                    if(codeBay.getChildAt(index).getId() == R.id.loopButton)
                    {
                        ifCountV+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop)
                    {
                        endCountV+= 1;
                    }

                    if (ifCountV > endCountV) {
                        loopError = true;
                        break;
                    }
                }

                if (endCountV > ifCountV) {
                    loopError = true;
                }
            }
            else if (proposedIndex > viewDraggedIndex - 2) {
                int endCount = 0;
                int ifCount = 0;
                // Here, unlike the loop case, there is no null check, so the loop counts on
                // proposedIndex + 2 being a valid child.
                for (int index = 2; (index <= (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index).getId() == R.id.ifButton && codeBay.getChildAt(index) != draggedView)
                    {
                        ifCount+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.endIfButton)
                    {
                        endCount+= 1;
                    }

                    if (ifCount < endCount) {
                        loopError = true;
                        break;
                    }
                }

                int endCountV = 0;
                int ifCountV = 0;
                for (int index = viewDraggedIndex; (index <= (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index).getId() == R.id.loopButton)
                    {
                        ifCountV+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop)
                    {
                        endCountV+= 1;
                    }

                    if (endCountV > ifCountV) {
                        loopError = true;
                        break;
                    }
                }

                if (ifCountV > endCountV) {
                    loopError = true;
                }
            }
        }
        else if (draggedView.getId() == R.id.endIfButton) {
            if (proposedIndex < viewDraggedIndex - 2) {
                int ifCount = 0;
                int endCount = 0;
                for (int index = codeBay.getChildCount() - 1; (index >= (proposedIndex + 2)); index--) {
                    if(codeBay.getChildAt(index).getId() == R.id.ifButton)
                    {
                        ifCount+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.endIfButton && codeBay.getChildAt(index) != draggedView)
                    {
                        endCount+= 1;
                    }

                    if (ifCount > endCount) {
                        loopError = true;
                        break;
                    }
                }

                int endCountV = 0;
                int ifCountV = 0;
                for (int index = viewDraggedIndex; (index >= (proposedIndex + 2)); index--) {
                    if(codeBay.getChildAt(index).getId() == R.id.loopButton)
                    {
                        ifCountV+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop)
                    {
                        endCountV+= 1;
                    }
                }

                if (endCountV > ifCountV) {
                    loopError = true;
                }
            }
            else if (proposedIndex > viewDraggedIndex - 2) {
                int ifCount = 0;
                int endCount = 0;
                for (int index = 2; (index < (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index).getId() == R.id.ifButton)
                    {
                        ifCount+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.endIfButton && codeBay.getChildAt(index) != draggedView)
                    {
                        endCount+= 1;
                    }

                    if (endCount > ifCount) {
                        loopError = true;
                        break;
                    }
                }

                int endCountV = 0;
                int ifCountV = 0;
                for (int index = viewDraggedIndex; (index <= (proposedIndex + 2)); index++) {
                    if(codeBay.getChildAt(index).getId() == R.id.loopButton)
                    {
                        ifCountV+= 1;
                    }
                    else if(codeBay.getChildAt(index).getId() == R.id.botCodeEndLoop)
                    {
                        endCountV+= 1;
                    }

                    if (endCountV > ifCountV) {
                        loopError = true;
                        break;
                    }
                }

                if (ifCountV > endCountV) {
                    loopError = true;
                }
            }
        }
    }

    /**
     * position is a codeBay2 child index; the editor receives it minus 2, which is the command's
     * index among the code blocks.
     */
    private void OpenBotEdit(final int commandId, final String duration, final int position, final boolean needInfinite, final ImageView speedImage)
    {
        // The tag check keeps a second tap from stacking another editor on top of one that is
        // already open.
        if(getFragmentManager().findFragmentByTag("botEditCommand")==null) {
            bot_edit_command command= new bot_edit_command();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, command,"botEditCommand").commit();

            // The fragment's views do not exist right after commit(), so the fields are filled in
            // after a 100 ms delay. The work is posted back to the UI thread because Timer runs on
            // its own thread.
            Timer timer = new Timer();
            TimerTask updateBotEdit = new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Button timerInput = (Button)UIManager.getBotEditCommand().view.findViewById(R.id.botTimerInput);
                            timerInput.setText(duration);

                            UIManager.getBotEditCommand().DisplayInformation(commandId, position-2, speedImage);

                            if(needInfinite)
                            {
                                ImageButton onInfinite = (ImageButton)UIManager.getMainScreen().findViewById(R.id.infinite);
                                onInfinite.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            };
            // If the fragment has not inflated within 100 ms, UIManager's view lookup may still
            // return null.
            timer.schedule(updateBotEdit, 100);
        }
    }
    private void OpenBotSelection (final int commandId, final int position, final ImageView speedImage)
    {
        if(getFragmentManager().findFragmentByTag("botEditSelection")==null) {
            botEditFragment edit= new botEditFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, edit,"botEditSelection").commit();

            Timer timer = new Timer();
            TimerTask updateBot = new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The same offset of 2 turns the child index into an index among the
                            // commands.
                            UIManager.getBotEditSelection().DisplayInformation(commandId, position - 2, speedImage);
                        }
                    });
                }
            };
            timer.schedule(updateBot, 100);
        }
    }
    private void OpenLoopEdit(final String duration, final boolean needDot)
    {
        if(getFragmentManager().findFragmentByTag("loopEditCommand")==null) {
            loop_input loop = new loop_input();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, loop,"loopEditCommand").commit();

            Timer timer = new Timer();
            TimerTask updateLoopEdit = new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // needDot chooses the input label: iteration count when false, time
                            // when true.
                            if(!needDot)
                            {
                                TextView name = (TextView)UIManager.getMainScreen().findViewById(R.id.inputText);
                                name.setText("Iterations");
                            }
                            else
                            {
                                TextView name = (TextView)UIManager.getMainScreen().findViewById(R.id.inputText);
                                name.setText("Time");
                            }

                            Button timerInput = (Button)UIManager.getLoopEdit().view.findViewById(R.id.botTimerInput);
                            timerInput.setText(duration);
                        }
                    });
                }
            };
            timer.schedule(updateLoopEdit, 100);
        }
    }

    private void clearCode()
    {
        // The programme is stopped first so that a running timer does not step through views that
        // are about to be removed.
        final LinearLayout rectangleBay2 = (LinearLayout) view.findViewById(R.id.codeBay2);
        if(BotCodeManager.programIsExecuting)
        {
            BotCodeManager.stopExecutionTimer();
        }

        // Removes everything between the two header rows and the last child. With N children, it
        // removes N-3 views starting at index 2, which keeps the headers and the trailing footer.
        rectangleBay2.removeViews(2, rectangleBay2.getChildCount()-3);

        final LinearLayout placeBotsHolder = (LinearLayout)view.findViewById(R.id.placeBotsHolder);
        placeBotsHolder.setVisibility(View.VISIBLE);

        final ImageView endHeaderImage = (ImageView) view.findViewById(R.id.endHeaderImage);
        endHeaderImage.setImageResource(R.drawable.sc_end_button);

        final ImageButton saveButton = (ImageButton) view.findViewById(R.id.saveProgramButton);
        saveButton.setAlpha(0.5f);

        // The shared static list is emptied in place and then passed back through its setter so
        // other holders of it see the cleared state.
        listOfAffectedBotsLists.clear();
        setListOfAffectedBotsLists(listOfAffectedBotsLists);
    }

    public void PopUp()
    {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No SC Controller(s) Found");
        builder.setMessage("The SC Controller for this code was not found.  Please reassign each command to a SC Controller." +
                "\nOr click reassign to automatically assign all connected SC Controllers to any unassigned commands.");
        // The returned dialog is discarded; the dialog that is actually shown comes from show(),
        // after the buttons are set.
        builder.create();

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        // The negative button is used as the Reassign action, so only this choice changes any
        // bots.
        builder.setNegativeButton("Reassign", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                reassignBots();
            }

        });
        builder.show();
    }

    /**
     * Sets each block's leading spacer to 15 dp times its nesting depth. Openers are indented at
     * the current depth and then raise it; closers lower it first so they line up with their
     * opener.
     */
    void indentCode(final LinearLayout rectangleBay2)
    {
        int indentSoFar = 0;

        // The last child is the footer and is not indented.
        for(int index= 2; index<rectangleBay2.getChildCount()-1; index++)
        {
            if(rectangleBay2.getChildAt(index).getId() == R.id.loopButton
                    || rectangleBay2.getChildAt(index).getId() == R.id.ifButton)
            {
                float scale = getContext().getResources().getDisplayMetrics().density;
                // The +0.5 rounds 15 dp to whole pixels before multiplying by depth. Example: at
                // density 2.0 and depth 3, that is 30 px × 3 = 90 px.
                final int pixelWidth = (int) ((15 * scale) + 0.5f) * indentSoFar;
                LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(pixelWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                final LinearLayout commandCode = (LinearLayout)rectangleBay2.getChildAt(index);
                // Each code row is expected to be a LinearLayout whose first child is the spacer
                // view.
                final View indentSpace = commandCode.getChildAt(0);
                indentSpace.setLayoutParams(indentParams);

                indentSoFar+= 1;
            }
            else if (rectangleBay2.getChildAt(index).getId() == R.id.botCodeEndLoop
                    || rectangleBay2.getChildAt(index).getId() == R.id.endIfButton)
            {
                // Unbalanced closers can drive the depth below zero, which gives a negative width
                // for the spacer.
                indentSoFar-= 1;

                float scale = getContext().getResources().getDisplayMetrics().density;
                final int pixelWidth = (int) ((15 * scale) + 0.5f) * indentSoFar;
                LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(pixelWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                final LinearLayout commandCode = (LinearLayout) rectangleBay2.getChildAt(index);
                final View indentSpace = commandCode.getChildAt(0);
                indentSpace.setLayoutParams(indentParams);
            }
            else
            {
                float scale = getContext().getResources().getDisplayMetrics().density;
                final int pixelWidth = (int) ((15 * scale) + 0.5f) * indentSoFar;
                LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(pixelWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                final LinearLayout commandCode = (LinearLayout) rectangleBay2.getChildAt(index);
                final View indentSpace = commandCode.getChildAt(0);
                indentSpace.setLayoutParams(indentParams);
            }
        }
    }

    void openEditRoutine(View v)
    {
        if(getFragmentManager().findFragmentByTag("editRoutine")==null) {
            EditRoutineFragment editRoutine = new EditRoutineFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, editRoutine,"editRoutine").commit();

            // v is expected to be a routine row whose first child is the TextView holding its
            // name.
            final LinearLayout rectangleBay2Child = (LinearLayout) v;
            final TextView routineName = (TextView)rectangleBay2Child.getChildAt(0);

            Timer timer = new Timer();
            TimerTask updateName = new TimerTask() {
                @Override
                public void run()
                {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        public void run() {
                            RelativeLayout editRoutine = (RelativeLayout) UIManager.getMainScreen().findViewById(R.id.editRoutineContainer);
                            EditText nameInput = (EditText) UIManager.getMainScreen().findViewById(R.id.editRoutineInput);
                            nameInput.setText(routineName.getText().toString());

                            // The name is also stored in a static field so that
                            // EditRoutineFragment can read it when the edit is saved.
                            EditRoutineFragment.routineName = routineName.getText().toString();
                        }
                    });
                }
            };
            timer.schedule(updateName, 100);
        }
    }
}
