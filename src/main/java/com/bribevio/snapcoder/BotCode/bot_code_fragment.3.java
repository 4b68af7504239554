package com.bribevio.snapcoder.BotCode;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;
import java.util.ArrayList;

/**
 * This fragment shows the bot code bay. You can drag and drop commands, create loops with conditions, and change settings
 * for individual commands
 */

public class bot_code_fragment extends Fragment {
    /**
     * Static, so every instance of this fragment shares the same list of lists. It is only read
     * here, to log its size next to the number of commands in codeBay2.
     */
    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();
    LayoutInflater inflater;
    View view;

    /**
     * Builds one code bay row: a holder with the indent at index 0 and the inflated command at
     * index 1. Listeners are picked by the flags. Loop start/end, the wait button, or any waitID
     * other than 1 or 3 (when not selectOnly) get no edit or selection listeners from the branches
     * below. The returned holder is not added to codeBay2 here; the caller places it.
     */
    public LinearLayout setUpCommandContainer(final int commandId, int layoutId, int imageId, boolean selectOnly, String speed, int waitID) {
        final LinearLayout codeBay2 = (LinearLayout) view.findViewById(R.id.codeBay2);
        // Every listener reads this view, so it must be final. Because it is shared, a later
        // setOnClickListener on it replaces an earlier one; the start-loop and wait blocks below
        // rely on that.
        final AutoResizeTextView durationTextView; //declared final so that we can use it in the listeners

        //this is where we put the commands
        final LinearLayout holder = new LinearLayout(UIManager.getMainScreen());

        //this is the indent
        LinearLayout indent = (LinearLayout) inflater.inflate(R.layout.indent, null);
        // The indent must stay at index 0 and the command at index 1. Moving either changes the
        // layout order of the row.
        holder.addView(indent, 0);

        //inflate the xml that holds the actual command, and add it on top of the indent
        final RelativeLayout command = (RelativeLayout) inflater.inflate(layoutId, null);
        holder.addView(command, 1);

        // The command and the holder share commandId. Any lookup by id inside codeBay2 therefore
        // finds the holder first, because it is the direct child.
        command.setId(commandId);
        holder.setId(commandId);

        //each command has this textview to hold timers or loop conditions
        durationTextView = (AutoResizeTextView) command.findViewById(R.id.botTimerText);


        // The normal edit path: an ordinary command, not in selection mode, with waitID 1. Its
        // clicks open the bot edit dialog with the last argument false. The waitID 3 path below
        // passes true.
        if (layoutId != R.layout.botcodeendloop && layoutId != R.layout.botcodestartloop && !selectOnly && commandId != R.id.waitButton && waitID == 1) {
            //anything you run in these onclicks has to be declared final, because it is coming from outside our namespace
            RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);
            final ImageButton editBotButton1 = (ImageButton) command.findViewById(R.id.botImage);
            LinearLayout timer = (LinearLayout) command.findViewById(R.id.botTimerHolder);
            FrameLayout label = (FrameLayout) command.findViewById(R.id.labelHolder);
            FrameLayout speed2 = (FrameLayout) command.findViewById(R.id.speedHolder);
            final ImageView speedImage2 = (ImageView) command.findViewById(R.id.speedImage);
            final AutoResizeTextView botText2 = (AutoResizeTextView) command.findViewById(R.id.botText);


            // Fetched fresh for each row, so the bot image and text reflect whichever circuits are
            // connected when the row is built, not later.
            ArrayList<Bot> connectedBots = BotManager.getConnectedCircuits();

            speedImage2.setVisibility(View.VISIBLE);

            Log.d("MYTAG", "listofaffectedbots size: " + listOfAffectedBotsLists.size() + " view.findViewById(R.id.codeBay2) size: " + ((LinearLayout) view.findViewById(R.id.codeBay2)).getChildCount());
            Log.d("MYTAG", "connectedBots size: " + connectedBots.size());
            setBotnText(editBotButton1, connectedBots, botText2);

            // "Fast", "Medium" and any unknown value all show sc_h; only "Slow" shows sc_l. A null
            // speed throws NullPointerException, because switch on a String calls hashCode.
            switch (speed) {
                case "Fast":
                    speedImage2.setImageResource(R.drawable.sc_h);
                    break;
                case "Medium":
                    speedImage2.setImageResource(R.drawable.sc_h);
                    break;
                case "Slow":
                    speedImage2.setImageResource(R.drawable.sc_l);
                    break;
                default:
                    speedImage2.setImageResource(R.drawable.sc_h);
                    break;
            }

            // All seven click targets below do the same thing, so tapping anywhere on the row
            // opens the editor. The row index is computed at click time through indexOfChild, so
            // it stays correct after rows are inserted or removed above. It is -1 if the holder is
            // no longer in codeBay2.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
                    // The selected views are stored after OpenBotEdit returns. Anything
                    // OpenBotEdit reads from UIManager at that moment still sees the previously
                    // selected row.
                    UIManager.setSelectedTextViewForChange(durationTextView);
                    UIManager.setSelectedSpeedImageForChange(speedImage2);
                    UIManager.setSelectedBotImageForChange(editBotButton1);
                    UIManager.setSelectedBotTextForChange(botText2);
                }
            });
            timer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                    UIManager.setSelectedSpeedImageForChange(speedImage2);
                    UIManager.setSelectedBotImageForChange(editBotButton1);
                    UIManager.setSelectedBotTextForChange(botText2);

                }
            });
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                    UIManager.setSelectedSpeedImageForChange(speedImage2);
                    UIManager.setSelectedBotImageForChange(editBotButton1);
                    UIManager.setSelectedBotTextForChange(botText2);

                }
            });
            speed2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                    UIManager.setSelectedSpeedImageForChange(speedImage2);
                    UIManager.setSelectedBotImageForChange(editBotButton1);
                    UIManager.setSelectedBotTextForChange(botText2);

                }
            });
            editBotButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                    UIManager.setSelectedSpeedImageForChange(speedImage2);
                    UIManager.setSelectedBotImageForChange(editBotButton1);
                    UIManager.setSelectedBotTextForChange(botText2);
                }
            });
            durationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                    UIManager.setSelectedSpeedImageForChange(speedImage2);
                    UIManager.setSelectedBotImageForChange(editBotButton1);
                    UIManager.setSelectedBotTextForChange(botText2);

                }
            });
            speedImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                    UIManager.setSelectedSpeedImageForChange(speedImage2);
                    UIManager.setSelectedBotImageForChange(editBotButton1);
                    UIManager.setSelectedBotTextForChange(botText2);

                }
            });
        } else {
            // Selection mode only lets the user pick a bot and speed. Its listeners never register
            // durationTextView as the selected text, so the timer text of this row cannot be
            // changed from here.
            if (selectOnly) {
                RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);

                final ImageButton editBotButton1 = (ImageButton) command.findViewById(R.id.botImage);
                LinearLayout timer = (LinearLayout) command.findViewById(R.id.botTimerHolder);

                FrameLayout label = (FrameLayout) command.findViewById(R.id.labelHolder);
                FrameLayout speed2 = (FrameLayout) command.findViewById(R.id.speedHolder);

                final ImageView speedImage2 = (ImageView) command.findViewById(R.id.speedImage);
                final AutoResizeTextView botText2 = (AutoResizeTextView) command.findViewById(R.id.botText);

                ArrayList<Bot> connectedBots = BotManager.getConnectedCircuits();
                speedImage2.setVisibility(View.VISIBLE);

                setBotnText(editBotButton1, connectedBots, botText2);

                switch (speed) {
                    case "Fast":
                        speedImage2.setImageResource(R.drawable.sc_h);

                        break;
                    case "Medium":
                        speedImage2.setImageResource(R.drawable.sc_h);
                        break;
                    case "Slow":
                        speedImage2.setImageResource(R.drawable.sc_l);
                        break;
                    default:
                        speedImage2.setImageResource(R.drawable.sc_h);
                        break;
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the edit path, nothing is passed about the duration text. This
                        // call gets only the id, the current row index and the speed image.
                        OpenBotSelection(commandId, codeBay2.indexOfChild(holder), speedImage2);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);
                    }
                });
                timer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotSelection(commandId, codeBay2.indexOfChild(holder), speedImage2);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);
                    }
                });
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotSelection(commandId, codeBay2.indexOfChild(holder), speedImage2);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);
                    }
                });
                speed2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotSelection(commandId, codeBay2.indexOfChild(holder), speedImage2);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
               editBotButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotSelection(commandId, codeBay2.indexOfChild(holder), speedImage2);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
                durationTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotSelection(commandId, codeBay2.indexOfChild(holder), speedImage2);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
                speedImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotSelection(commandId, codeBay2.indexOfChild(holder), speedImage2);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });

            } else if (waitID == 3) {
                RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);
                final ImageButton editBotButton1 = (ImageButton) command.findViewById(R.id.botImage);
                LinearLayout timer = (LinearLayout) command.findViewById(R.id.botTimerHolder);

                FrameLayout label = (FrameLayout) command.findViewById(R.id.labelHolder);
                FrameLayout speed2 = (FrameLayout) command.findViewById(R.id.speedHolder);
                final ImageView speedImage2 = (ImageView) command.findViewById(R.id.speedImage);
                final AutoResizeTextView botText2 = (AutoResizeTextView) command.findViewById(R.id.botText);

                ArrayList<Bot> connectedBots = BotManager.getConnectedCircuits();

                setBotnText(editBotButton1, connectedBots, botText2);
                // For singleCircuitOn the speed image keeps whatever visibility the layout gives
                // it. "Medium" has no case here, so it lands on default and shows sc_h, the same
                // as in the other branches.
                if (commandId != R.id.singleCircuitOn) {
                    speedImage2.setVisibility(View.VISIBLE);

                    switch (speed) {
                        case "Fast":
                            speedImage2.setImageResource(R.drawable.sc_h);
                            break;
                        case "Slow":
                            speedImage2.setImageResource(R.drawable.sc_l);
                            break;
                        default:
                            speedImage2.setImageResource(R.drawable.sc_h);
                            break;
                    }
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), true, speedImage2);
                        UIManager.setSelectedTextViewForChange(durationTextView);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
                timer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), true, speedImage2);
                        UIManager.setSelectedTextViewForChange(durationTextView);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), true, speedImage2);
                        UIManager.setSelectedTextViewForChange(durationTextView);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
                speed2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), true, speedImage2);
                        UIManager.setSelectedTextViewForChange(durationTextView);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
               editBotButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), true, speedImage2);
                        UIManager.setSelectedTextViewForChange(durationTextView);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
                durationTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), true, speedImage2);
                        UIManager.setSelectedTextViewForChange(durationTextView);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
                speedImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), true, speedImage2);
                        UIManager.setSelectedTextViewForChange(durationTextView);
                        UIManager.setSelectedSpeedImageForChange(speedImage2);
                        UIManager.setSelectedBotImageForChange(editBotButton1);
                        UIManager.setSelectedBotTextForChange(botText2);

                    }
                });
            }
        }

        //add the correct picture to the command
        ImageView commandImg = (ImageView) command.findViewById(R.id.botCommandImage);
        commandImg.setImageResource(imageId);


        //if command is a start loop, add this onClick behavior to open the LoopEdit dialog
        if (layoutId == R.layout.botcodestartloop) {

            // This replaces any duration listener set above, so tapping the condition text opens
            // the loop editor. The false argument distinguishes a loop from a wait.
            durationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenLoopEdit(durationTextView.getText().toString(), false);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                }
            });
        }

        //hides the bot image and speed of wait commands
        if (commandId == R.id.waitButton) {
            // INVISIBLE, not GONE, so the hidden bot image and speed icon still take up space.
            // This keeps wait rows aligned with the other rows.
            RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);
            image.setVisibility(View.INVISIBLE);
            ImageView speedImage1 = (ImageView) command.findViewById(R.id.speedImage);
            speedImage1.setVisibility(View.INVISIBLE);
            // Runs after the branches above and overrides their duration listener. Only the
            // duration text opens the loop editor, with true marking it as a wait.
            durationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenLoopEdit(durationTextView.getText().toString(), true);
                    UIManager.setSelectedTextViewForChange(durationTextView);
                }
            });
        }


        //these keep the command container objects at the right size
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Both values are in dp: 200 dp wide and 40 dp tall. The third argument, 1, is the layout
        // weight.
        int width =  (int) (200 * displayMetrics.density + 0.5f);
        int loopheight = (int) (40 * displayMetrics.density + 0.5f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, loopheight, 1);
        command.setLayoutParams(params);
        // Each row is its own drop target, so a drop onto an existing row is handled by the same
        // listener as the bay.
        holder.setOnDragListener(new bot_code_fragment.dragEventListenerForCodeBay());

        holder.setOnTouchListener(new bot_code_fragment.LongTouchListener());

        // The holder wraps its content in width but is fixed to the same height as the command, so
        // every row in the bay is one loop height tall.
        holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, loopheight, 1));



        // Scrolling movement lets long comments scroll inside the fixed-height row. The long-touch
        // listener is attached here too, so a press on the comment still starts the same touch
        // handling as the rest of the holder.
        EditText c2 = (EditText) command.findViewById(R.id.commentText);
        c2.setMovementMethod(new ScrollingMovementMethod());

        c2.setOnTouchListener(new LongTouchListener());




        FrameLayout commentholder = (FrameLayout) command.findViewById(R.id.commentHolder);
        // commentHolder and commentHolder2 toggle between the code view and the comment view of
        // this command. Exactly one of codeLayout and commentLayout is visible after either click.
        commentholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                command.findViewById(R.id.codeLayout).setVisibility(View.GONE);
                command.findViewById(R.id.commentLayout).setVisibility(View.VISIBLE);
            }
        });
        FrameLayout commentholder2 = (FrameLayout) command.findViewById(R.id.commentHolder2);
        commentholder2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                command.findViewById(R.id.codeLayout).setVisibility(View.VISIBLE);
                command.findViewById(R.id.commentLayout).setVisibility(View.GONE);


            }
        });

        return holder;
    }

    /**
     * dragEventListenerForCodeBay handles what happens when you drop something into the code bay.
     */
    private class dragEventListenerForCodeBay implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {

            switch (event.getAction()) {

                case DragEvent.ACTION_DROP:
                    // A running program is stopped before the bay changes, so execution never runs
                    // while rows are being inserted or replaced.
                    if (BotCodeManager.programIsExecuting) {
                        BotCodeManager.stopExecutionTimer();
                    }
                    // A dragged routine carries its folder name in its routineName text. That text
                    // is passed straight to LoadProgram as the program to load.
                    if (draggedView.getId() == R.id.routine) {
                        //someone tried to drag a routine into the code bay
                        TextView routineNameTextView = (TextView) draggedView.findViewById(R.id.routineName);
                        String folderName = routineNameTextView.getText().toString();

                        LoadProgram(folderName);


                    } else {
                        //otherwise just respond to the command drop
                        respondToCommandDrop(v);
                    }

                // ACTION_DROP has no break and falls through to default, which only breaks. Adding
                // a case between the two would make drops run it as well.
                default:
                    break;
            }

            return true;
        }
    }
}
