package com.bribevio.snapcoder.BotCode;

import android.os.Bundle;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.SQLite.data.model.Program;
import com.bribevio.snapcoder.SQLite.data.repo.ProgramRepo;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.fragments.FlyOutMenuLandscape;
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class bot_code_fragment extends Fragment {

    /**
     * Handles drops onto the code bay: a saved routine is loaded, anything else is treated as a command.
     */
    private class dragEventListenerForCodeBay implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Only the drop is acted on; returning true for every action keeps this view receiving
            // the rest of the drag events.
            if (event.getAction() == DragEvent.ACTION_DROP) {
                // A running program is stopped before the code bay changes under it.
                if (BotCodeManager.programIsExecuting) {
                    BotCodeManager.stopExecutionTimer();
                }
                // draggedView is the static view recorded when the drag began; routine rows carry
                // the id R.id.routine.
                if (draggedView.getId() == R.id.routine) {
                    TextView routineName = (TextView) draggedView.findViewById(R.id.routineName);
                    LoadProgram(routineName.getText().toString());
                } else {
                    respondToCommandDrop(v);
                }
            }
            return true;
        }
    }

    View view;
    public AutoResizeTextView botCodeToChange;
    public static View draggedView;
    FirebaseDatabase database;
    DatabaseReference botCodeDatabase;

    Bot bot1 = new BotV2();
    Bot bot2 = new BotV2();
    Bot bot3 = new BotV2();
    Bot bot4 = new BotV2();

    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();
    static boolean dontModify = false;
    ArrayList<Bot> selectedCircuits = new ArrayList<>();
    /**
     * True if a misconfigured loop has been detected.
     */
    private boolean loopError = false;
    /**
     * True while one of the scroll views is being dragged by touch.
     */
    boolean isScrolling = false;

    /**
     * True if the bot code flyout menu is in motion.
     */
    boolean botCodeFlyoutMenuIsMoving = false;

    /**
     * True if the bot code flyout menu is open.
     */
    boolean botCodeFlyoutMenuIsOpen = false;
    /**
     * The inflater passed to onCreateView.
     */
    LayoutInflater inflater;
    /**
     * The length of time in milliseconds that a long click will last.
     */
    int longClickDuration = 300;
    /**
     * True while a long press is in progress.
     */
    boolean isLongPress = false;
    /**
     * True if a scroll view actually moved during the current touch scroll.
     */
    boolean scrollViewMoved = false;
    boolean useTempList = false;
    ArrayList<Bot> tempList = new ArrayList<>();


    RelativeLayout flyOutFrame;
    FlyOutMenuLandscape flyOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.bot_code, container, false);
        this.inflater = inflater;
        view.setOnDragListener(new dragEventListenerForBackground());
        // Reset on every view creation because the list is static and would otherwise keep bots
        // from an earlier view.
        listOfAffectedBotsLists = new ArrayList<>();
        TableLayout routineDropTarget = (TableLayout) view.findViewById(R.id.commandTable);
        routineDropTarget.setOnDragListener(new dragEventListenerForBackground());

        final ScrollView codeBayContainer = (ScrollView) view.findViewById(R.id.codeBayContainer2);
        codeBayContainer.setOnDragListener(new dragEventListenerForCodeBay());

        LinearLayout placeBotsHolder = (LinearLayout) view.findViewById(R.id.placeBotsHolder);
        placeBotsHolder.setOnDragListener(new dragEventListenerForCodeBay());

        LinearLayout startHolderDrag = (LinearLayout) view.findViewById(R.id.startHeader);
        startHolderDrag.setOnDragListener(new dragEventListenerForCodeBay());

        LinearLayout endHolderDrag = (LinearLayout) view.findViewById(R.id.endHeader);
        endHolderDrag.setOnDragListener(new dragEventListenerForCodeBay());

        ImageButton loopCommandsButton = (ImageButton) view.findViewById(R.id.loopCommandsButton);
        loopCommandsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any running execution is stopped first, so the looping run starts from the
                // beginning rather than overlapping the old timer.
                BotCodeManager.stopExecutionTimer();
                BotCodeManager.keepLooping = true;
                BotCodeManager.RunProgram();
            }
        });

        ImageButton runProgramButton = (ImageButton) view.findViewById(R.id.runProgramButton);
        runProgramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The program is auto-saved before it runs.
                autoSave test = new autoSave();
                test.checkSave();

                BotCodeManager.RunProgram();
            }
        });
        ImageView stopProgramButton = (ImageView) view.findViewById(R.id.stopProgramButton);
        stopProgramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotCodeManager.stopExecutionTimer();
            }
        });



        // Longclick listeners
        ((ImageButton) view.findViewById(R.id.moveForward)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.moveBackwards)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.moveLeft)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.moveRight)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.hardTurnLeft)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.hardTurnRight)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.loopButton)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftLeft90)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftLeft180)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftLeft270)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftLeft360)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftRight90)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftRight180)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftRight270)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinSoftRight360)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardLeft90)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardLeft180)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardLeft270)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardLeft360)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardRight90)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardRight180)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardRight270)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.spinHardRight360)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.waitButton)).setOnTouchListener(new LongTouchListener());
        final ImageButton blueToothButton = (ImageButton) view.findViewById(R.id.blueToothButton);
        ((ImageButton) view.findViewById(R.id.ifButton)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD1On)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD2On)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD3On)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD4On)).setOnTouchListener(new LongTouchListener());



        ((ImageButton) view.findViewById(R.id.singleCircuitOn)).setOnTouchListener(new LongTouchListener());


        ((ImageButton) view.findViewById(R.id.saveProgramButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenSaveFragment();
            }
        });

        ((ImageButton) view.findViewById(R.id.clearCode)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                clearCode();
            }});

        final RelativeLayout cloudLoadLayout = (RelativeLayout) view.findViewById(R.id.cloudDownloadHolder);
        ImageButton cloudLoadButton = (ImageButton) view.findViewById(R.id.cloudDownloadButton);
        cloudLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudLoadLayout.setVisibility(View.VISIBLE);
            }
        });
        ImageButton cloudLoadBackground = (ImageButton) view.findViewById(R.id.cloudLoadBackground);
        cloudLoadBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cloudLoadLayout.setVisibility(View.GONE);
            }
        });
        ImageButton searchDatabaseButton = (ImageButton) view.findViewById(R.id.searchButton);
        searchDatabaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchDatabase();
            }
        });


        // Bots are loaded before the saved routines are listed and before the four virtual bots
        // get their frame colours.
        LoadInBots();

        LoadPrograms();
        final TextView botCodeText = (TextView) view.findViewById(R.id.botCodeText);
        bot1.setBotFrameColor("Blue");
        bot1.setIsVirtual(true);
        bot2.setBotFrameColor("Green");
        bot2.setIsVirtual(true);
        bot3.setBotFrameColor("Orange");
        bot3.setIsVirtual(true);
        bot4.setBotFrameColor("Yellow");
        bot4.setIsVirtual(true);
        final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Scroll changes made by code, outside a touch drag, are ignored so
                // scrollViewMoved reflects only user scrolling.
                if (isScrolling) {

                    scrollViewMoved = true;
                }
            }
        };
        final ScrollView commandScrollView = (ScrollView) view.findViewById(R.id.commandScrollView);
        final ScrollView verticalScrollView = (ScrollView) view.findViewById(R.id.codeBayContainer2);
        final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.codeBayHorizontal);
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The observer is fetched lazily on the first touch and the shared scroll listener
                // is registered once per observer.
                if (observer == null) {
                    observer = horizontalScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                } else if (!observer.isAlive()) {
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer = horizontalScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                // Only a finger movement counts as scrolling; onScrollChanged then records whether
                // the view actually moved.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isScrolling = true;
                }
                // Both flags reset when the finger lifts, so the next touch starts with no scroll
                // recorded.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollViewMoved = false;
                    isScrolling = false;
                }
                // Returning false leaves the event to the scroll view, which still performs the
                // scroll itself.
                return false;
            }
        });
        verticalScrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (observer == null) {
                    observer = verticalScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                } else if (!observer.isAlive()) {
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer = verticalScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isScrolling = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollViewMoved = false;
                    isScrolling = false;
                }
                return false;
            }
        });

        commandScrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (observer == null) {
                    observer = commandScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                } else if (!observer.isAlive()) {
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer = commandScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    isScrolling = true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollViewMoved = false;
                    isScrolling = false;
                }
                return false;
            }
        });
        // Registers this fragment with UIManager so code elsewhere can reach it; done after the
        // scroll listeners are set.
        UIManager.setbot_code_fragment(this);
        final RelativeLayout reassignLayout = (RelativeLayout) view.findViewById(R.id.reassigningLayout);
        ImageButton reassignButton = (ImageButton) view.findViewById(R.id.reassignBots);
        reassignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reassignBots();
                reassignLayout.setVisibility(View.VISIBLE);
                // A new Timer is created per click; its thread is not the UI thread, so hiding the
                // layout is posted back with runOnUiThread after 3000 ms.
                Timer animatingTimer = new Timer();
                animatingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UIManager.getMainScreen().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reassignLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 3000);

                }


        });
        flyOutFrame = (RelativeLayout) view.findViewById(R.id.botCodeFlyOutFrame);
        // The flyout frame is disabled and moved 3000 px to the left so it stays off screen and
        // ignores touches until opened.
        if(flyOutFrame != null){
            flyOutFrame.setEnabled(false);
            flyOutFrame.setClickable(false);
            flyOutFrame.setTranslationX(-3000);
        }
        FragmentManager fragmentManager = UIManager.getMainScreen().getSupportFragmentManager();
        flyOut = new FlyOutMenuLandscape();

        // The flyout is added with the activity's fragment manager, not this fragment's child
        // manager, and kept off the back stack so Back does not remove it.
        fragmentManager.beginTransaction().add(R.id.botCodeFlyOutFrame, flyOut, "flyout_fragment_menu").disallowAddToBackStack().commit();

        LinearLayout mainHamburger = (LinearLayout) view.findViewById(R.id.mainHamburger);
        mainHamburger.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                openFlyout();
            }
        });
        return view;
    }



    // This code runs after the view is created.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Remove spinner
        RelativeLayout loadingLayout = (RelativeLayout) this.view.findViewById(R.id.loadingPanel);
        loadingLayout.setVisibility(View.GONE);
        // The program named MeeperDefaultProgram is loaded into the code bay each time the view is
        // created.
        LoadProgram("MeeperDefaultProgram");
        // Guideline positions depend on laid-out X coordinates, which are only valid after layout;
        // the one second delay waits for that before reading getX().
        Timer guidelineTimer = new Timer();
        guidelineTimer.schedule(new TimerTask(){
            @Override
            public void run(){
                UIManager.getMainScreen().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Guideline test = (Guideline) bot_code_fragment.this.view.findViewById(R.id.guidelineLeft);
                        int dum = (int) bot_code_fragment.this.view.findViewById(R.id.codeHolderTest).getX();
                        // The left guideline sits 15 px to the right of codeHolderTest's left
                        // edge; an X of 200 gives a guideline begin of 215.
                        test.setGuidelineBegin(dum + 15);
                        test = (Guideline) bot_code_fragment.this.view.findViewById(R.id.guidelineRight);
                        dum = (int) bot_code_fragment.this.view.findViewById(R.id.codeHolder).getX();
                        test.setGuidelineBegin(dum);
                    }
                });
            }
        }, 1000);
    }

    // Adds a row to the command table for every saved program except the default one.
    private void LoadPrograms() {
        TableLayout commandTable = (TableLayout) view.findViewById(R.id.commandTable);
        for (Program program : new ProgramRepo().getProgram()) {
            // The default program is loaded into the code bay in onViewCreated, so it is kept out
            // of the list of user routines.
            if (!program.getProgramName().equals("MeeperDefaultProgram")) {
                TableRow row = new TableRow(view.getContext());
                LinearLayout routineLayout = (LinearLayout) inflater.inflate(R.layout.saved_routine, null);
                ((TextView) routineLayout.getChildAt(0)).setText(program.getProgramName());
                routineLayout.setOnTouchListener(new LongTouchListener());
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                float density = displayMetrics.density;
                // Converts 40 dp to pixels, rounding to nearest; at density 2.0 this gives
                // (int)(80.5) = 80 px.
                int rowHeight = (int) (density * 40.0F + 0.5F);
                // Same dp-to-pixel rounding for the 5 dp gap under each row; at density 1.5 this
                // gives (int)(8.0) = 8 px.
                int bottomMargin = (int) (density * 5.0F + 0.5F);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, rowHeight, 1.0F);
                // Spans four columns so the routine row takes the full width of a table whose
                // command rows hold four buttons.
                params.span = 4;
                params.bottomMargin = bottomMargin;
                row.addView(routineLayout, params);
                // Every routine row gets the same id R.id.routine; the code bay drop listener
                // compares the dragged view's id with it to load a routine instead of adding a
                // command.
                row.setId(R.id.routine);
                commandTable.addView(row);
            }
        }
    }

    void OpenSaveFragment(){
        // The save button's alpha doubles as its enabled state: the save fragment opens only at
        // full opacity, and a faded button does nothing.
        if(view.findViewById(R.id.saveProgramButton).getAlpha() == 1)
        {
            ProgramSaver ProgramSaver = new ProgramSaver();
            // Uses add rather than replace, so the saver overlays whatever is in fragmentHolder.
            getFragmentManager().beginTransaction().add(R.id.fragmentHolder, ProgramSaver, "programSaver").commit();
        }
    }

}
