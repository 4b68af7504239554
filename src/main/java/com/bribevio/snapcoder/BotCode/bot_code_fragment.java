/*
 * Runs the drag-and-drop program editor for the bots. A long press on a palette button, a
 * saved-routine row or a code row starts a drag. A drop on the code bay inserts or moves a row,
 * and a drop on the background deletes the dragged row. Each command row in codeBay2 sits between
 * two fixed leading children and one fixed trailing child, and the static listOfAffectedBotsLists
 * holds one bot list per row at the row's child index minus two, so every insert, move and delete
 * changes the views and that list together. Programs are rebuilt from the SQLite repositories by
 * LoadProgram and from a downloaded code string by loadCode, and are written back by SaveExecution
 * (named saves, read from a hidden bay) and autoSave (the default program, read from the visible
 * bay before each run). postCheckLoops guards the nesting of loop and if blocks, indentCode shows
 * it, and each editor fragment is filled on a 100 ms timer once its views exist.
 */
package com.bribevio.snapcoder.BotCode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.Guideline;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.Classes.BotCodeDatabase;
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
import com.bribevio.snapcoder.fragments.FlyOutMenuLandscape;
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This fragment shows the bot code bay. You can drag and drop commands, create loops with conditions, and change settings
 * for individual commands
 */
@SuppressWarnings("CanBeFinal")
public class bot_code_fragment extends Fragment {

    /**
     * Handles drops onto the code bay: a saved routine is loaded, anything else is treated as a command.
     */
    private class dragEventListenerForCodeBay implements View.OnDragListener {
        /**
         * Only ACTION_DROP does any work here. Returning true for every event, including
         * ACTION_DRAG_STARTED, keeps this view registered for the rest of the drag, so it still
         * receives the drop; returning false at the start would stop later events from reaching
         * it.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                // The running program is stopped before the bay is changed, because the drop below
                // rewrites the rows and the parallel bot lists that a run is built from.
                if (BotCodeManager.programIsExecuting) {
                    BotCodeManager.stopExecutionTimer();
                }
                // draggedView is the view LongTouchListener started the drag on. A saved-routine
                // view loads that stored program through LoadProgram, which inserts its rows at
                // the top of the bay. Any other view goes through respondToCommandDrop with v as
                // the drop target, whose index in codeBay2 decides where the new row lands.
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

    /**
     * Root of the inflated bot_code layout. Most lookups in this fragment and its inner classes go
     * through it, so onCreateView must have set it before any other method here runs; the save
     * classes instead look up views through UIManager's main screen.
     */
    View view;
    public AutoResizeTextView botCodeToChange;
    /**
     * Static so the drag listeners, the nested classes and the drop handlers all see the same
     * view. LongTouchListener sets it when a drag starts, to the palette button, saved-routine
     * view or code-bay holder under the finger, and it keeps that value after the drop until the
     * next drag.
     */
    public static View draggedView;
    /**
     * Both are assigned by searchDatabase each time a cloud search runs; nothing else in this
     * class reads them.
     */
    FirebaseDatabase database;
    DatabaseReference botCodeDatabase;

    /**
     * Four fixed virtual bots, given the colours Blue, Green, Orange and Yellow in onCreateView.
     * LoadProgram maps the stored virtual addresses of those colours onto these same objects, and
     * bot1 is the default entry for loop, end-loop and wait rows and for every row built by
     * loadCode.
     */
    Bot bot1 = new BotV2();
    Bot bot2 = new BotV2();
    Bot bot3 = new BotV2();
    Bot bot4 = new BotV2();

    /**
     * One bot list per command row, kept in step with codeBay2: the row at child index i owns
     * entry i - 2, so a row at child 5 uses entry 3. It is static so the save classes and other
     * screens reach it through getListOfAffectedBotsLists, and onCreateView resets it to an empty
     * list for each new view.
     */
    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();
    /**
     * Set at drag start: true when the dragged view sits directly in codeBay2, which makes
     * MyDragShadowBuilder centre the shadow horizontally over the finger instead of offsetting it.
     */
    static boolean dontModify = false;
    /**
     * The bots a new command from the palette is given when it does not take tempList. LoadInBots
     * fills it with every connected circuit, or with one virtual Blue bot when none is connected,
     * so it is never left empty by that method.
     */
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
    /**
     * Set by setBotnText whenever the list it shows is empty or starts with a virtual bot. The
     * next palette drop of a mode 1 command then copies tempList instead of selectedCircuits and
     * clears the flag again.
     */
    boolean useTempList = false;
    /**
     * Holds the single virtual Blue bot that setBotnText prepares; a row that takes it gets a copy
     * made by cloneList, so clearing tempList later leaves that row's list alone.
     */
    ArrayList<Bot> tempList = new ArrayList<>();


    /**
     * Frame for the flyout menu. It is parked 3000 px to the left and disabled until openFlyout
     * slides it in; flyOut is the fragment placed inside it, whose blank view width decides how
     * far openFlyout slides it back.
     */
    RelativeLayout flyOutFrame;
    FlyOutMenuLandscape flyOut;

    /**
     * Builds the view and wires every listener on the screen, then loads the connected bots and
     * the list of saved programs. The default program itself is not loaded here but in
     * onViewCreated, once the view hierarchy exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.bot_code, container, false);
        this.inflater = inflater;
        // Drops on the root view or on the command table reach dragEventListenerForBackground,
        // which deletes the dragged row. Drops on the code bay container, the placeholder and the
        // two headers reach dragEventListenerForCodeBay, which inserts or moves a row.
        view.setOnDragListener(new dragEventListenerForBackground());
        // Each new view starts with an empty bot list to match the empty code bay; LoadProgram in
        // onViewCreated refills it with one entry per loaded row.
        listOfAffectedBotsLists = new ArrayList<>();
        TableLayout routineDropTarget = (TableLayout) view.findViewById(R.id.commandTable);
        routineDropTarget.setOnDragListener(new dragEventListenerForBackground());

        final ScrollView codeBayContainer = (ScrollView) view.findViewById(R.id.codeBayContainer2);
        // The scroll container is not a child of codeBay2, so a drop that lands on it rather than
        // on a row gives indexOfChild -1, and addCommandToContainer then appends the new row
        // before the trailing fixed child.
        codeBayContainer.setOnDragListener(new dragEventListenerForCodeBay());

        LinearLayout placeBotsHolder = (LinearLayout) view.findViewById(R.id.placeBotsHolder);
        // The placeholder and the start and end headers accept drops as well; where the row lands
        // is worked out from the drop target's index in codeBay2 by addCommandToContainer and
        // postCheckLoops.
        placeBotsHolder.setOnDragListener(new dragEventListenerForCodeBay());

        LinearLayout startHolderDrag = (LinearLayout) view.findViewById(R.id.startHeader);
        startHolderDrag.setOnDragListener(new dragEventListenerForCodeBay());

        LinearLayout endHolderDrag = (LinearLayout) view.findViewById(R.id.endHeader);
        endHolderDrag.setOnDragListener(new dragEventListenerForCodeBay());

        ImageButton loopCommandsButton = (ImageButton) view.findViewById(R.id.loopCommandsButton);
        // Repeat run: any running timer is stopped, and keepLooping is set to true before
        // RunProgram is called, so the new run starts in looping mode.
        loopCommandsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotCodeManager.stopExecutionTimer();
                BotCodeManager.keepLooping = true;
                BotCodeManager.RunProgram();
            }
        });

        ImageButton runProgramButton = (ImageButton) view.findViewById(R.id.runProgramButton);
        runProgramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The default program is rewritten from the visible bay before every run, and
                // onViewCreated loads that same name, so the code shown at the last run comes back
                // the next time this view is created.
                new autoSave().checkSave();

                BotCodeManager.RunProgram();
            }
        });
        ImageView stopProgramButton = (ImageView) view.findViewById(R.id.stopProgramButton);
        stopProgramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops only the execution timer; the rows and their bot lists stay as they are.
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
        ((ImageButton) view.findViewById(R.id.ifButton)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD1On)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD2On)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD3On)).setOnTouchListener(new LongTouchListener());
        ((ImageButton) view.findViewById(R.id.circuitD4On)).setOnTouchListener(new LongTouchListener());



        ((ImageButton) view.findViewById(R.id.singleCircuitOn)).setOnTouchListener(new LongTouchListener());


        ((ImageButton) view.findViewById(R.id.saveProgramButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OpenSaveFragment opens the save form only while the save button is fully opaque,
                // which is the case once the bay holds at least one row.
                OpenSaveFragment();
            }
        });

        ((ImageButton) view.findViewById(R.id.clearCode)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Clears the bay through clearCode, which also stops a running program and empties
                // the bot lists.
                clearCode();
            }});

        final RelativeLayout cloudLoadLayout = (RelativeLayout) view.findViewById(R.id.cloudDownloadHolder);
        ImageButton cloudLoadButton = (ImageButton) view.findViewById(R.id.cloudDownloadButton);
        cloudLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cloud panel holds the code input and search button; its background button
                // below hides it again.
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
                // Looks up the typed share code in the Firebase database and loads the matching
                // program into both bays.
                searchDatabase();
            }
        });


        // Connected circuits are read into selectedCircuits before any palette drop can happen,
        // since a new mode 3 row and, without a virtual default, a new mode 1 row copy that list.
        LoadInBots();

        // Adds one routine row per stored program, each wired to LongTouchListener so it can be
        // dragged into the bay.
        LoadPrograms();
        // The four virtual bots get their colours here; saveCommandList later stores virtual bots
        // of these four colours under fixed ids 1 to 4.
        bot1.setBotFrameColor("Blue");
        bot1.setIsVirtual(true);
        bot2.setBotFrameColor("Green");
        bot2.setIsVirtual(true);
        bot3.setBotFrameColor("Orange");
        bot3.setIsVirtual(true);
        bot4.setBotFrameColor("Yellow");
        bot4.setIsVirtual(true);
        // Shared by all three scroll views. A scroll change counts as movement only while a finger
        // is dragging one of them, because isScrolling is set only by a touch MOVE; scroll changes
        // with no finger down are ignored.
        final ViewTreeObserver.OnScrollChangedListener onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (isScrolling) {

                    // LongTouchListener reads this when its delay expires and skips the drag, so a
                    // swipe that scrolls the palette or the bay does not also pick up the block
                    // under the finger.
                    scrollViewMoved = true;
                }
            }
        };
        final ScrollView commandScrollView = (ScrollView) view.findViewById(R.id.commandScrollView);
        final ScrollView verticalScrollView = (ScrollView) view.findViewById(R.id.codeBayContainer2);
        final HorizontalScrollView horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.codeBayHorizontal);
        // The touch listener only records state and returns false, so the scroll view still
        // handles the gesture itself.
        horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The observer is fetched lazily on the first touch and the shared scroll listener
                // is registered once per observer. A dead observer throws on any call, and its
                // listeners have moved to the live one, so the listener is taken off the live one.
                if (observer == null) {
                    observer = horizontalScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                } else if (!observer.isAlive()) {
                    observer = horizontalScrollView.getViewTreeObserver();
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                }
                // MOVE marks a finger scroll in progress; UP ends it and clears scrollViewMoved so
                // the next press can start a drag again.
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
        // Same bookkeeping as for the horizontal code bay view, here for the vertical code bay
        // scroll view.
        verticalScrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (observer == null) {
                    observer = verticalScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                } else if (!observer.isAlive()) {
                    observer = verticalScrollView.getViewTreeObserver();
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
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

        // Same bookkeeping again for the command palette, so scrolling the palette also blocks a
        // long press from starting a drag.
        commandScrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver observer;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (observer == null) {
                    observer = commandScrollView.getViewTreeObserver();
                    observer.addOnScrollChangedListener(onScrollChangedListener);
                } else if (!observer.isAlive()) {
                    observer = commandScrollView.getViewTreeObserver();
                    observer.removeOnScrollChangedListener(onScrollChangedListener);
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
        // Registers this fragment with UIManager, the same hub through which the editor helpers
        // below hand over the selected row's text, speed image, bot image and bot text.
        UIManager.setbot_code_fragment(this);
        final RelativeLayout reassignLayout = (RelativeLayout) view.findViewById(R.id.reassigningLayout);
        ImageButton reassignButton = (ImageButton) view.findViewById(R.id.reassignBots);
        reassignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bot lists are reassigned first, then the reassigning overlay is shown for
                // 3000 ms. The Timer fires on a background thread, so hiding the overlay is posted
                // back to the UI thread through runOnUiThread.
                reassignBots();
                reassignLayout.setVisibility(View.VISIBLE);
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
        // Only when the layout contains the frame: it starts disabled, not clickable and 3000 px
        // to the left, so it neither shows nor takes touches until openFlyout slides it in.
        if(flyOutFrame != null){
            flyOutFrame.setEnabled(false);
            flyOutFrame.setClickable(false);
            flyOutFrame.setTranslationX(-3000);
        }
        FragmentManager fragmentManager = UIManager.getMainScreen().getSupportFragmentManager();
        flyOut = new FlyOutMenuLandscape();

        // The flyout fragment is added into the frame through the activity's fragment manager,
        // with adding to the back stack disallowed, so pressing Back does not pop it.
        fragmentManager.beginTransaction().add(R.id.botCodeFlyOutFrame, flyOut, "flyout_fragment_menu").disallowAddToBackStack().commit();

        LinearLayout mainHamburger = (LinearLayout) view.findViewById(R.id.mainHamburger);
        mainHamburger.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The hamburger toggles the flyout; openFlyout ignores taps while a slide is still
                // running.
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
        // The loading spinner is hidden once the view exists.
        loadingLayout.setVisibility(View.GONE);
        // Restores the default program that autoSave writes before each run; when no program has
        // that name LoadProgram adds nothing and the bay stays empty.
        LoadProgram("MeeperDefaultProgram");
        // The guidelines are set after 1000 ms so that both holders have been laid out and getX
        // returns their real positions. The Timer thread posts the work to the UI thread because
        // views may only be changed there.
        Timer guidelineTimer = new Timer();
        guidelineTimer.schedule(new TimerTask(){
            @Override
            public void run(){
                UIManager.getMainScreen().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        Guideline guideline = (Guideline) bot_code_fragment.this.view.findViewById(R.id.guidelineLeft);
                        int holderX = (int) bot_code_fragment.this.view.findViewById(R.id.codeHolderTest).getX();
                        // The left guideline sits 15 px right of the left holder's x; a holder at
                        // x = 120 puts it at 135.
                        guideline.setGuidelineBegin(holderX + 15);
                        guideline = (Guideline) bot_code_fragment.this.view.findViewById(R.id.guidelineRight);
                        holderX = (int) bot_code_fragment.this.view.findViewById(R.id.codeHolder).getX();
                        // The right guideline is placed exactly at the code holder's x, with no
                        // offset.
                        guideline.setGuidelineBegin(holderX);
                    }
                });
            }
        }, 1000);
    }

    // Adds a row to the command table for every saved program except the default one.
    private void LoadPrograms() {
        TableLayout commandTable = (TableLayout) view.findViewById(R.id.commandTable);
        for (Program program : new ProgramRepo().getProgram()) {
            // The default program is the autosave slot that onViewCreated restores, so it gets no
            // routine row of its own.
            if (!program.getProgramName().equals("MeeperDefaultProgram")) {
                TableRow row = new TableRow(view.getContext());
                // Child 0 of the inflated saved_routine layout is the TextView showing the program
                // name, which the code-bay drop listener reads back to load the program.
                LinearLayout routineLayout = (LinearLayout) inflater.inflate(R.layout.saved_routine, null);
                ((TextView) routineLayout.getChildAt(0)).setText(program.getProgramName());
                // A long press drags the routine into the bay, where it is loaded; a short press
                // on a view with the routine id opens the routine editor, as decided in
                // LongTouchListener.
                routineLayout.setOnTouchListener(new LongTouchListener());
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                float density = displayMetrics.density;
                // 40 dp and 5 dp are converted to pixels with rounding: at density 2.0 the row is
                // (int)(80.5) = 80 px high with a (int)(10.5) = 10 px bottom margin.
                int rowHeight = (int) (density * 40.0F + 0.5F);
                int bottomMargin = (int) (density * 5.0F + 0.5F);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, rowHeight, 1.0F);
                // span 4 makes the routine row stretch across four columns of the command table
                // instead of taking one cell.
                params.span = 4;
                params.bottomMargin = bottomMargin;
                row.addView(routineLayout, params);
                // The row id marks it as a routine row; createVisual gives rows it adds later the
                // same id.
                row.setId(R.id.routine);
                commandTable.addView(row);
            }
        }
    }

    void OpenSaveFragment(){
        // Alpha 1 marks a bay with rows; addCommandToContainer, LoadProgram and loadCode set it,
        // while clearCode and a delete that empties the bay set 0.5. The form is therefore offered
        // only for a non-empty program.
        if(view.findViewById(R.id.saveProgramButton).getAlpha() == 1)
        {
            ProgramSaver ProgramSaver = new ProgramSaver();
            getFragmentManager().beginTransaction().add(R.id.fragmentHolder, ProgramSaver, "programSaver").commit();
        }
    }

	/**
	 * Events that occur when a command is dropped in the program bay
	 * @param dropTarget
	 */
	private void respondToCommandDrop(View dropTarget) {
		// get the views of the two LinearLayouts we're dealing with
		LinearLayout codeBay = (LinearLayout) view.findViewById(R.id.codeBay2);

		// endView is filled only for a loop start, which needs a matching end row built and
		// inserted along with it.
		LinearLayout clonedView = null;
		LinearLayout endView = null;

		// The speed image of the dragged view decides the new row's speed; it comes from the
		// palette button or from the code row being moved.
		ImageView spdimg = (ImageView) draggedView
				.findViewById(R.id.speedImage);
		String spd;
		// Loop starts, loop ends and views without a speed image always get Fast.
		if (draggedView.getId() != R.id.loopButton
				&& draggedView.getId() != R.id.botCodeEndLoop && spdimg != null) {
			// Drawables are compared by ConstantState. The result is Slow only when the image
			// matches sc_l; an image matching sc_h, or matching neither drawable, gives Fast.
			if (spdimg.getDrawable().getConstantState() == ContextCompat
					.getDrawable(UIManager.getMainScreen(), R.drawable.sc_h)
					.getConstantState()
					|| spdimg.getDrawable().getConstantState() != ContextCompat
							.getDrawable(UIManager.getMainScreen(),
									R.drawable.sc_l).getConstantState()) {
				spd = "Fast";
			} else {
				spd = "Slow";
			}
		} else {
			spd = "Fast";
		}

		// 1 for movement, turn, spin, loop and wait commands and 3 for circuit commands;
		// addCommandToContainer uses it to pick which bot list a palette drop copies.
		int mode = 1;
		// inflate the button corresponding to the one we dropped
		int id = draggedView.getId();
		// Each palette id maps to a layout and icon: botcodemove for timed commands, botcodeturn
		// with selectOnly true for fixed-angle spins, and the loop start and end layouts for
		// loops. The id itself becomes the new row's id, which later code uses to recognise the
		// command.
		switch (id) {
		case R.id.loopButton:
			// A loop start from the palette also builds its end row; the code after the switch
			// inserts the end directly below the start.
			clonedView = setUpCommandContainer(R.id.loopButton,
					R.layout.botcodestartloop, R.drawable.sc_loop_command,
					false, spd, 1);
			endView = setUpCommandContainer(R.id.botCodeEndLoop,
					R.layout.botcodeendloop, R.drawable.sc_image_code_loop_end,
					false, spd, 1);
			break;
		case R.id.botCodeEndLoop:
			// Moving an existing end row rebuilds only that end row, with no partner.
			clonedView = setUpCommandContainer(R.id.botCodeEndLoop,
					R.layout.botcodeendloop, R.drawable.sc_image_code_loop_end,
					false, spd, 1);
			break;
		case R.id.moveForward:
			clonedView = setUpCommandContainer(R.id.moveForward,
					R.layout.botcodemove, R.drawable.sc_fwd_icon_code, false,
					spd, 1);
			break;
		case R.id.moveBackwards:
			clonedView = setUpCommandContainer(R.id.moveBackwards,
					R.layout.botcodemove, R.drawable.sc_back_icon_code, false,
					spd, 1);
			break;
		case R.id.moveRight:
			clonedView = setUpCommandContainer(R.id.moveRight,
					R.layout.botcodemove, R.drawable.sc_turn_right_empty,
					false, spd, 1);
			break;
		case R.id.moveLeft:
			clonedView = setUpCommandContainer(R.id.moveLeft,
					R.layout.botcodemove, R.drawable.sc_turn_left_empty, false,
					spd, 1);
			break;
		case R.id.hardTurnLeft:
			clonedView = setUpCommandContainer(R.id.hardTurnLeft,
					R.layout.botcodemove, R.drawable.sc_spin_left_empty, false,
					spd, 1);
			break;
		case R.id.hardTurnRight:
			clonedView = setUpCommandContainer(R.id.hardTurnRight,
					R.layout.botcodemove, R.drawable.sc_spin_right_empty,
					false, spd, 1);
			break;
		case R.id.waitButton:
			clonedView = setUpCommandContainer(R.id.waitButton,
					R.layout.botcodemove, R.drawable.sc_wait_command, false,
					spd, 1);
			break;
		case R.id.spinHardLeft360:
			// Fixed-angle spins pass selectOnly true, so their rows open bot selection instead of
			// a timer editor; both save paths store fixed durations for them.
			clonedView = setUpCommandContainer(R.id.spinHardLeft360,
					R.layout.botcodeturn, R.drawable.sc_spin_left_360_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight360:
			clonedView = setUpCommandContainer(R.id.spinHardRight360,
					R.layout.botcodeturn, R.drawable.sc_spin_right_360_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight180:
			clonedView = setUpCommandContainer(R.id.spinHardRight180,
					R.layout.botcodeturn, R.drawable.sc_spin_right_180_empty,
					true, spd, 1);
			break;
		case R.id.spinHardLeft180:
			clonedView = setUpCommandContainer(R.id.spinHardLeft180,
					R.layout.botcodeturn, R.drawable.sc_spin_left_180_empty,
					true, spd, 1);
			break;
		case R.id.spinHardLeft90:
			clonedView = setUpCommandContainer(R.id.spinHardLeft90,
					R.layout.botcodeturn, R.drawable.sc_spin_left_90_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight90:
			clonedView = setUpCommandContainer(R.id.spinHardRight90,
					R.layout.botcodeturn, R.drawable.sc_spin_right_90_empty,
					true, spd, 1);
			break;
		case R.id.spinHardLeft270:
			clonedView = setUpCommandContainer(R.id.spinHardLeft270,
					R.layout.botcodeturn, R.drawable.sc_spin_left_270_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight270:
			clonedView = setUpCommandContainer(R.id.spinHardRight270,
					R.layout.botcodeturn, R.drawable.sc_spin_right_270_empty,
					true, spd, 1);
			break;

		case R.id.spinSoftLeft90:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft90,
					R.layout.botcodeturn, R.drawable.sc_turn_left_90_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight90:
			clonedView = setUpCommandContainer(R.id.spinSoftRight90,
					R.layout.botcodeturn, R.drawable.sc_turn_right_90_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftLeft270:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft270,
					R.layout.botcodeturn, R.drawable.sc_turn_left_270_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight270:
			clonedView = setUpCommandContainer(R.id.spinSoftRight270,
					R.layout.botcodeturn, R.drawable.sc_turn_right_270_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftLeft180:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft180,
					R.layout.botcodeturn, R.drawable.sc_turn_left_180_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight180:
			clonedView = setUpCommandContainer(R.id.spinSoftRight180,
					R.layout.botcodeturn, R.drawable.sc_turn_right_180_empty,
					true, spd, 1);
			break;

		case R.id.spinSoftLeft360:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft360,
					R.layout.botcodeturn, R.drawable.sc_turn_left_360_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight360:
			clonedView = setUpCommandContainer(R.id.spinSoftRight360,
					R.layout.botcodeturn, R.drawable.sc_turn_right_360_empty,
					true, spd, 1);
			break;

		case R.id.circuitD1On:
			// Circuit commands pass waitID 3, so their rows open the editor with the infinite
			// option, and mode 3, so a palette drop always copies selectedCircuits rather than
			// tempList.
			clonedView = setUpCommandContainer(R.id.circuitD1On,
					R.layout.botcodemove, R.drawable.sc_d1, false, spd, 3);
			mode = 3;
			break;
		case R.id.circuitD2On:
			clonedView = setUpCommandContainer(R.id.circuitD2On,
					R.layout.botcodemove, R.drawable.sc_d2, false, spd, 3);
			mode = 3;
			break;
		case R.id.circuitD3On:
			clonedView = setUpCommandContainer(R.id.circuitD3On,
					R.layout.botcodemove, R.drawable.sc_d3, false, spd, 3);
			mode = 3;
			break;
		case R.id.circuitD4On:
			clonedView = setUpCommandContainer(R.id.circuitD4On,
					R.layout.botcodemove, R.drawable.sc_d4, false, spd, 3);
			mode = 3;
			break;
		case R.id.singleCircuitOn:
			clonedView = setUpCommandContainer(R.id.singleCircuitOn,
					R.layout.botcodemove, R.drawable.sc_a, false, spd, 3);
			mode = 3;
			break;

		default:
			Log.d("MYTAG","draggedview is returning default");
			break;
		}

		// The new row takes over the timer text and comment of the dragged view when that view has
		// them, so a moved row keeps its duration and note; palette buttons without these views
		// leave the inflated defaults.
		AutoResizeTextView autoResizeTextView = (AutoResizeTextView) clonedView.findViewById(R.id.botTimerText);
		AutoResizeTextView autoResizeTextView2 = (AutoResizeTextView) draggedView.findViewById(R.id.botTimerText);

		if (autoResizeTextView2 != null)
			autoResizeTextView.setText(autoResizeTextView2.getText());

		EditText commentText = (EditText) clonedView.findViewById(R.id.commentText);
		EditText commentText2 = (EditText) draggedView.findViewById(R.id.commentText);

		if (commentText2 != null)
			commentText.setText(commentText2.getText());

		boolean moving = false;
		// Only structure blocks can break nesting, so only they are checked. postCheckLoops must
		// run before the insert because it measures the dragged row at its current index in the
		// bay.
		if (clonedView.getId() == R.id.loopButton || clonedView.getId() == R.id.botCodeEndLoop || clonedView.getId() == R.id.ifButton || clonedView.getId() == R.id.endIfButton) {
			postCheckLoops(dropTarget, codeBay);
		}

		// A row dragged within the bay is moved to the drop target; a button dragged from the
		// palette is inserted there.
		addCommandToContainer(dropTarget, codeBay, clonedView, moving, mode);

		// moving true makes addCommandToContainer skip its move branch, so when an existing loop
		// start is moved the extra end row built above is simply not added. From the palette the
		// end goes in at the drop target's index, which the start row has just pushed down one
		// place, so it lands directly below the start.
		if (endView != null) {
			addCommandToContainer(dropTarget, codeBay, endView, true, mode);

		}
		// Every row is switched back to its code side, closing any comment that was open, so after
		// a drop all rows show the same face.
		for (int i = 2; i < codeBay.getChildCount() - 1; i++) {
			RelativeLayout container = (RelativeLayout) ((LinearLayout) codeBay.getChildAt(i)).getChildAt(1);

			container.findViewById(R.id.codeLayout).setVisibility(View.VISIBLE);
			container.findViewById(R.id.commentLayout).setVisibility(View.GONE);
		}
		// Indentation is recomputed for the whole bay, since one structure block can shift every
		// row below it.
		indentCode(codeBay);
	}

	/**
	 * Adds an instance of a drag clip data object to the container (code bay)
	 * 
	 * @param dropTarget
	 * @param codeBay
	 *            The container
	 * @param clonedView
	 *            The cloned view
	 * @param moving
	 *            true when the command accompanies another dropped command (such as a loop end)
	 * @param mode
	 *            3 uses the selected circuits, 1 may use the temporary list instead
	 */
	private void addCommandToContainer(View dropTarget, LinearLayout codeBay, LinearLayout clonedView, boolean moving, int mode) {

		// The bay the dragged view came from. A code row's parent is codeBay2 itself; a palette
		// button sits inside a TableRow, so its grandparent is taken, and the branches below
		// compare it with commandTable.
		LinearLayout oldCodeBay = null;
		if (draggedView.getParent() != null) {
			if (((View) draggedView.getParent()).getId() == R.id.codeBay2) {
				oldCodeBay = (LinearLayout) draggedView.getParent();
			} else {
				oldCodeBay = (LinearLayout) draggedView.getParent().getParent();
			}
		}
		// The two fixed leading children that turn a child index into a bot-list index.
		int offset = 2;
		int indexOfDestination = codeBay.indexOfChild(dropTarget);
		// Moving a row within the bay. When postCheckLoops has flagged the move, the row stays
		// where it is and the flag is cleared instead.
		if (oldCodeBay != null && oldCodeBay.getId() == R.id.codeBay2 && !moving) {

			if (!loopError) {
				int indexOfStart = oldCodeBay.indexOfChild(draggedView);
				// A start index of 0 or 1 is raised to 2 so that the list index below is never
				// negative.
				if (indexOfStart <= 1)
					indexOfStart = 2;
				// A drop on the trailing fixed child is treated as a drop on the last row.
				if (indexOfDestination == codeBay.getChildCount() - 1)
					indexOfDestination = codeBay.getChildCount() - 2;

				// The row's bot list is taken out before the row is removed and goes back in at
				// the new position, so it stays paired with the moved row.
				ArrayList<Bot> toReplace = listOfAffectedBotsLists.get(indexOfStart - offset);
				listOfAffectedBotsLists.remove(indexOfStart - offset);
				// indexOfDestination was measured before this removal. Moving down from 3 onto the
				// row at 6 inserts at 6, after the target (now at 5); moving up from 6 onto the
				// row at 3 inserts at 3, before the target.
				codeBay.removeView(draggedView);

				// A target outside the bay (-1) appends the row before the trailing child and its
				// list at the end.
				if (indexOfDestination < 0) {
					codeBay.addView(clonedView, codeBay.getChildCount() - 1);
					listOfAffectedBotsLists.add(toReplace);
					listOfAffectedBotsLists.size();
				} else if (indexOfDestination <= 2 && indexOfDestination > -1) {
					codeBay.addView(clonedView, 2);
					listOfAffectedBotsLists.add(0, toReplace);
				} else if (indexOfDestination > 2) {
					codeBay.addView(clonedView,
							indexOfDestination);
					listOfAffectedBotsLists.add(
							indexOfDestination - offset,
							toReplace);

				} else {
					codeBay.addView(clonedView, codeBay.getChildCount() - 1);
					listOfAffectedBotsLists.add(toReplace);
					listOfAffectedBotsLists.size();
				}

				AutoResizeTextView botText = (AutoResizeTextView) clonedView
						.findViewById(R.id.botText);

				// setBotnText turns useTempList on for a virtual list; a move leaves it as it was
				// for the next drop from the palette.
				boolean nextDropUsesTempList = useTempList;
				setBotnText(
						(ImageButton) clonedView
						.findViewById(R.id.botImage),
						toReplace, botText);
				useTempList = nextDropUsesTempList;

				// The new container's command view is made fully opaque when the dragged row's
				// was; otherwise it keeps the alpha it was inflated with.
				if (((LinearLayout) draggedView).getChildAt(1).getAlpha() == 1)
					clonedView.getChildAt(1).setAlpha(1);
			} else {
				// Rejected move: nothing is removed or added, and the flag is cleared so the next
				// drop is judged afresh.
				loopError = false;
			}

		} else if (oldCodeBay != null && oldCodeBay.getId() == R.id.commandTable) {
			// A palette drop inserts nothing while selectedCircuits is empty; LoadInBots always
			// leaves at least one entry in it.
			if (selectedCircuits.size()>0) {

				// get the index of the view the command was dropped on
				int index = codeBay.indexOfChild(dropTarget);
				ArrayList<Bot> newList = new ArrayList<>();
				// Mode 1 takes the virtual default that setBotnText prepared, in
				// setUpCommandContainer, when the new row showed no real bot, and otherwise the
				// selected circuits; mode 3 always takes the selected circuits, and modes 0 and 2
				// give an empty list. Each row gets its own list object holding the same Bot
				// objects.
				switch (mode) {
				case 1:
					if (!useTempList) {
						newList = cloneList(selectedCircuits);
					} else {
						newList = cloneList(tempList);
						useTempList = false;
					}
					break;
				case 0:
					break;
				case 2:
					break;
				case 3:
					newList = cloneList(selectedCircuits);
					break;
				}

				// Drops on the two leading children make the row the first one. An end row goes
				// one lower, to child 3 and entry 1, so it stays below the start row that was just
				// put at child 2.
				if (index >= 0 && index < 2) {
					if (clonedView.getId() != R.id.botCodeEndLoop && clonedView.getId() != R.id.endIfButton) {
						listOfAffectedBotsLists
						.add(0, newList);
						codeBay.addView(clonedView, 2);
					} else {
						listOfAffectedBotsLists
						.add(1, newList);
						codeBay.addView(clonedView, 3);
					}

				} else if (index > 1) {
					// A drop on a row inserts before it, pushing the target down; the list goes in
					// at the same place, index minus 2.
					listOfAffectedBotsLists.add(index
							- offset,
							newList);
					codeBay.addView(clonedView, index);
				} else {
					// A target outside the bay (-1) appends the row before the trailing child and
					// its list at the end.
					listOfAffectedBotsLists.add(
							newList);
					codeBay.addView(clonedView, codeBay.getChildCount() - 1);
					listOfAffectedBotsLists.size();

				}
				codeBay.removeView(draggedView);

			}

		}

		this.setListOfAffectedBotsLists(listOfAffectedBotsLists);
		// More than three children means at least one row besides the three fixed ones: the
		// placeholder is hidden, the end header image is set, and the save button is made opaque,
		// which OpenSaveFragment checks.
		if (codeBay.getChildCount() > 3) {
			((LinearLayout) view.findViewById(R.id.placeBotsHolder)).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.endHeaderImage)).setImageResource(R.drawable.sc_end_button);
			  final ImageButton defaultButton = (ImageButton) view
						.findViewById(R.id.saveProgramButton);
				defaultButton.setAlpha(1f);
		}
	}

	/**
	 * Shallow copy: a new list holding the same Bot objects, so [A, B] becomes a fresh [A, B] that
	 * can gain or lose entries without touching the source list.
	 */
	private static ArrayList<Bot> cloneList(ArrayList<Bot> list) {
		ArrayList<Bot> nList = new ArrayList<>();
		for (int x = 0; x < list.size(); x++) {
			nList.add(list.get(x));
		}
		return nList;
	}

    /**
     * Builds one code row: a holder LinearLayout with an indent spacer at child 0 and the command
     * layout at child 1, both given commandId as their id so that drop, save and indent code can
     * read the command from either view. Which editor a tap opens depends on the flags: timed
     * commands open the bot editor, selectOnly spins open bot selection, waitID 3 circuits open
     * the editor with the infinite option, and loop and wait rows open the number input. The row
     * is returned unattached; callers place it in a bay.
     */
    public LinearLayout setUpCommandContainer(final int commandId, int layoutId, int imageId, boolean selectOnly, String speed, int waitID) {
        final LinearLayout codeBay2 = (LinearLayout) view.findViewById(R.id.codeBay2);
        final AutoResizeTextView durationTextView; //declared final so that we can use it in the listeners

        //this is where we put the commands
        final LinearLayout holder = new LinearLayout(UIManager.getMainScreen());

        //this is the indent
        LinearLayout indent = (LinearLayout) inflater.inflate(R.layout.indent, null);
        // The indent spacer at child 0 is what indentCode resizes to show nesting depth.
        holder.addView(indent, 0);

        //inflate the xml that holds the actual command, and add it on top of the indent
        final RelativeLayout command = (RelativeLayout) inflater.inflate(layoutId, null);
        holder.addView(command, 1);

        command.setId(commandId);
        // Holder and command share the id, so drag code reads it from the holder and the save code
        // from child 1.
        holder.setId(commandId);

        //each command has this textview to hold timers or loop conditions
        durationTextView = (AutoResizeTextView) command.findViewById(R.id.botTimerText);


        // Timed commands that carry bots: everything except loop layouts, selectOnly spins, wait
        // rows and circuit rows (waitID 3).
        if (layoutId != R.layout.botcodeendloop && layoutId != R.layout.botcodestartloop && !selectOnly && commandId != R.id.waitButton && waitID == 1) {
            //anything you run in these onclicks has to be declared final, because it is coming from outside our namespace
            RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);
            final ImageButton editBotButton1 = (ImageButton) command.findViewById(R.id.botImage);
            LinearLayout timer = (LinearLayout) command.findViewById(R.id.botTimerHolder);
            FrameLayout label = (FrameLayout) command.findViewById(R.id.labelHolder);
            FrameLayout speedHolder = (FrameLayout) command.findViewById(R.id.speedHolder);
            final ImageView speedImage2 = (ImageView) command.findViewById(R.id.speedImage);
            final AutoResizeTextView botText2 = (AutoResizeTextView) command.findViewById(R.id.botText);


            // The row's bot icon and badge start from the connected circuits, not from the list
            // the row will hold. This call also sets useTempList when no circuit is connected or
            // the first one is virtual, which addCommandToContainer reads next.
            ArrayList<Bot> connectedBots = BotManager.getConnectedCircuits();

            speedImage2.setVisibility(View.VISIBLE);

            Log.d("MYTAG", "listofaffectedbots size: " + listOfAffectedBotsLists.size() + " view.findViewById(R.id.codeBay2) size: " + ((LinearLayout) view.findViewById(R.id.codeBay2)).getChildCount());
            Log.d("MYTAG", "connectedBots size: " + connectedBots.size());
            setBotnText(editBotButton1, connectedBots, botText2);

            // Medium and unknown speeds show the same sc_h image as Fast, so only Slow looks
            // different in the row.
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

            // Every part of the row opens the same editor. The position is read at tap time with
            // indexOfChild, so it follows the row after moves, and OpenBotEdit turns it into a
            // list index by subtracting 2. The row's views are then stored in UIManager's
            // selected-for-change slots.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenBotEdit(commandId, durationTextView.getText().toString(), codeBay2.indexOfChild(holder), false, speedImage2);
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
            speedHolder.setOnClickListener(new View.OnClickListener() {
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
            // Fixed-angle spins have no editable duration, so taps open bot selection and no timer
            // view is stored in UIManager.
            if (selectOnly) {
                RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);

                final ImageButton editBotButton1 = (ImageButton) command.findViewById(R.id.botImage);
                LinearLayout timer = (LinearLayout) command.findViewById(R.id.botTimerHolder);

                FrameLayout label = (FrameLayout) command.findViewById(R.id.labelHolder);
                FrameLayout speedHolder = (FrameLayout) command.findViewById(R.id.speedHolder);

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
                        // Same position rule as the timed rows: the child index is read at tap
                        // time and turned into a list index by OpenBotSelection.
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
                speedHolder.setOnClickListener(new View.OnClickListener() {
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
                // Circuit rows use the same editor as timed commands but pass needInfinite true,
                // so the editor also shows its infinite button.
                RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);
                final ImageButton editBotButton1 = (ImageButton) command.findViewById(R.id.botImage);
                LinearLayout timer = (LinearLayout) command.findViewById(R.id.botTimerHolder);

                FrameLayout label = (FrameLayout) command.findViewById(R.id.labelHolder);
                FrameLayout speedHolder = (FrameLayout) command.findViewById(R.id.speedHolder);
                final ImageView speedImage2 = (ImageView) command.findViewById(R.id.speedImage);
                final AutoResizeTextView botText2 = (AutoResizeTextView) command.findViewById(R.id.botText);

                ArrayList<Bot> connectedBots = BotManager.getConnectedCircuits();

                setBotnText(editBotButton1, connectedBots, botText2);
                // The single-circuit row leaves its speed image as inflated; the other circuit
                // rows show it with their speed.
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
                speedHolder.setOnClickListener(new View.OnClickListener() {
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
        // The icon passed in by the caller is what tells the commands apart visually, since many
        // commands share one layout.
        commandImg.setImageResource(imageId);


        //if command is a start loop, add this onClick behavior to open the LoopEdit dialog
        if (layoutId == R.layout.botcodestartloop) {

            // Loop rows skip every branch above, so this is the only tap behaviour on their count,
            // and it opens the number input labelled Iterations.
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
            RelativeLayout image = (RelativeLayout) command.findViewById(R.id.botImageHolder);
            image.setVisibility(View.INVISIBLE);
            ImageView speedImage1 = (ImageView) command.findViewById(R.id.speedImage);
            speedImage1.setVisibility(View.INVISIBLE);
            // Wait rows reuse the loop input, labelled Time through needDot; this listener
            // replaces none set earlier, since wait rows skip the bot branches.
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
        // 200 dp by 40 dp, rounded: at density 3.0 that is (int)(600.5) = 600 by (int)(120.5) =
        // 120 px.
        int width =  (int) (200 * displayMetrics.density + 0.5f);
        int loopheight = (int) (40 * displayMetrics.density + 0.5f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, loopheight, 1);
        command.setLayoutParams(params);
        // Rows accept drops, so another block dropped on a row is inserted at that row's index,
        // and a long press on a row starts a drag just like a palette button.
        holder.setOnDragListener(new bot_code_fragment.dragEventListenerForCodeBay());

        holder.setOnTouchListener(new bot_code_fragment.LongTouchListener());

        holder.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, loopheight, 1));



        EditText commentText = (EditText) command.findViewById(R.id.commentText);
        // Scrolling movement lets a long comment scroll inside its fixed 40 dp row;
        // LongTouchListener on the field handles focus and the keyboard rather than dragging.
        commentText.setMovementMethod(new ScrollingMovementMethod());

        commentText.setOnTouchListener(new LongTouchListener());




        FrameLayout commentholder = (FrameLayout) command.findViewById(R.id.commentHolder);
        // The two comment holders swap the row between its code side and its comment side; drops
        // and loads reset every row to the code side.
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
     * Rebuilds the rows of the stored program with the given name, reading every program, command,
     * command-bot link and bot from the repositories once and matching them in memory. A name with
     * no stored program changes nothing.
     */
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

        // Whole tables are read up front; the loops below filter them by id rather than querying
        // per command.
        List<Program> listOfPrograms = programRepo.getProgram();
        List<Command> listOfCommands = commandRepo.getCommand();
        List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
        List<Bots> botsList;
        botsList = botsRepo.GetBots();

        // -1 stands for not found; the check below loads nothing in that case.
        int programID = -1;

        for (int i = 0; i < listOfPrograms.size(); i++) {
            if (listOfPrograms.get(i).getProgramName().equals(programName)) {
                programID = listOfPrograms.get(i).getProgramId();
                break;
            }
        }

        // Next list index to fill. Rows go to child index codePosition + 2, so loaded rows start
        // at the top of the bay, ahead of any rows already there.
        int codePosition = 0;

        boolean popUpNotShown = true;
        if (programID > -1) {

            LinearLayout onLayoutToLoad = null;

            for (int i = 0; i < listOfCommands.size(); i++) {
                // Commands are taken in the order the repository returns them, filtered by their
                // subroutine id against the program id found above.
                if (listOfCommands.get(i).getSubroutineId() == programID) {
                    // Each stored command name maps back to the palette id, layout and icon used
                    // when it was dropped, together with its stored speed.
                    switch (listOfCommands.get(i).getCommandSQL()) {

                        case "moveForwardCommand":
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
                    noBotsAttachedLayout.setVisibility(View.GONE);

                    AutoResizeTextView amountOfTime = onLayoutToLoad.findViewById(R.id.botTimerText);

                    ImageButton saveProgram = view.findViewById(R.id.saveProgramButton);
                    // A loaded row makes the program saveable, so the save button is made fully
                    // opaque.
                    saveProgram.setAlpha(1f);
                    // Loop starts show their iteration count. Other rows show seconds, with the
                    // stored milliseconds cut to whole seconds by integer division, so 2500 shows
                    // as 2.
                    if (listOfCommands.get(i).getCommandSQL().equals("beginningOfLoop")) {
                        amountOfTime.setText(String.valueOf(listOfCommands.get(i).getIteration()));
                    } else {
                        // a duration of 98980 stands for an endless command
                        if (listOfCommands.get(i).getDuration() != 98980f) {
                            amountOfTime.setText(String.valueOf((int) (listOfCommands.get(i).getDuration() / 1000)));
                        } else {
                            amountOfTime.setText(DecimalFormatSymbols.getInstance().getInfinity());
                        }
                    }


                    EditText additionalComments = onLayoutToLoad.findViewById(R.id.commentText);
                    additionalComments.setMovementMethod(new ScrollingMovementMethod());
                    additionalComments.setOnTouchListener(new LongTouchListener());
                    // The stored comment is restored onto the row's comment side.
                    additionalComments.setText(listOfCommands.get(i).getComment());

                    ArrayList<Bot> botsAffectedList = new ArrayList<>();

                    // Loop, end-loop and wait rows always start with bot1, and then also get any
                    // bots linked to them in the table.
                    switch (listOfCommands.get(i).getCommandSQL()) {

                        case "WAIT":
                        case "beginningOfLoop":
                        case "endOfLoop":
                            botsAffectedList.add(bot1);
                            break;
                    }

                    // For each link row of this command, the bot is found by id and its stored
                    // address turned back into a Bot object.
                    for (int j = 0; j < commandBotsList.size(); j++) {
                        if (commandBotsList.get(j).getCommandBotCommandId() == listOfCommands.get(i).getCommandId()) {
                            for (int k = 0; k < botsList.size(); k++) {
                                if (botsList.get(k).getBotId() == commandBotsList.get(j).getBotId()) {

                                    // The first four virtual colours map to the fixed bot1 to
                                    // bot4 objects, the other four to a new virtual bot of their
                                    // colour. Any other address is matched against the currently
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
                                        case "RedVirtual":
                                        case "PinkVirtual":
                                        case "PurpleVirtual":
                                        case "TealVirtual":
                                            Bot virtualBot = new BotV2();
                                            virtualBot.setIsVirtual(true);
                                            virtualBot.setBotFrameColor(botsList.get(k).getBotAddress().replace("Virtual", ""));
                                            botsAffectedList.add(virtualBot);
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
                                                // popUpNotShown ensures the popup is shown at most once per
                                                // load, however many saved circuits are missing. A
                                                // missing circuit is simply left out of the affected
                                                // list.
                                                if (popUpNotShown) {
                                                    PopUp();
                                                    popUpNotShown = false;
                                                }

                                            }
                                            break;
                                        }
                                    }

                                }

                            }
                        }
                    }

                    // The bot list and the row go in at matching positions, keeping entry i - 2
                    // paired with child i.
                    listOfAffectedBotsLists.add(codePosition, botsAffectedList);

                    // add the loaded command to the code bay
                    codeBayLayout.addView(onLayoutToLoad, codePosition + 2);

                    codePosition++;
                }
            }

            setListOfAffectedBotsLists(listOfAffectedBotsLists);

            // show the code side of every command and hide its comment side
            for (int i = 2; i < codeBayLayout.getChildCount() - 1; i++) {
                RelativeLayout onViewToClick = (RelativeLayout) ((LinearLayout) codeBayLayout.getChildAt(i)).getChildAt(1);
                onViewToClick.findViewById(R.id.codeLayout).setVisibility(View.VISIBLE);
                onViewToClick.findViewById(R.id.commentLayout).setVisibility(View.GONE);
            }

            // Indentation is computed once, after every row is in place.
            indentCode(codeBayLayout);

        }

    }

    /**
     * Refills selectedCircuits from the circuits connected now. With none connected it holds one
     * virtual Blue bot, so a palette drop still has a list to copy.
     */
    void LoadInBots() {
        ArrayList<Bot> connectedBots = BotManager.getConnectedCircuits();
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

    /**
     * Returns the shared list itself, not a copy, so callers edit the same lists the rows use.
     */
    public static ArrayList<ArrayList<Bot>> getListOfAffectedBotsLists() {
        return listOfAffectedBotsLists;
    }

    public void setListOfAffectedBotsLists(ArrayList<ArrayList<Bot>> listOfAffectedBotsLists) {
        bot_code_fragment.listOfAffectedBotsLists = listOfAffectedBotsLists;
    }

    // Sets loopError when moving the dragged block would break the nesting of loops or ifs.
    private void postCheckLoops(View v, LinearLayout codeView)
    {
        // Works on the bay as it is before the drop is applied. viewDraggedIndex is the dragged
        // row's child index, or 2 when the dragged view is not a row.
        LinearLayout codeBay = (LinearLayout) view.findViewById(R.id.codeBay2);

        int viewDraggedIndex = codeBay.indexOfChild(draggedView);
        if (viewDraggedIndex <= 1) {
            viewDraggedIndex = 2;
        }

        int viewIndex = codeView.indexOfChild(v);
        int proposedIndex = 0;
        // Target mapping: children 0 to 2 stand for list index 0, a later row for its child index
        // minus 2, and a target outside the bay (-1) for the end, the child count minus 1.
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

        // Each case compares the new list index with the dragged row's own. A drop that keeps the
        // row's list index runs no check at all; otherwise two walks run, one for blocks of the
        // same kind and one for the other kind of block over the span the row crosses.
        if (draggedView.getId() == R.id.loopButton) {
            // Moving a loop start up: in the rows above the new spot, ends may never outnumber
            // other starts, and the crossed span, walked from the old spot upward, must hold only
            // complete if blocks.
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

                    if (endCount > loopCount) {
                        loopError = true;
                        break;
                    }
                }

                int loopCountV = 0;
                int endCountV = 0;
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

                if (endCountV > loopCountV) {
                    loopError = true;
                }
            }
            else if (proposedIndex > viewDraggedIndex - 2) {
                // Moving a loop start down: the rows up to the new spot must never show more ends
                // than other starts. For rows L, F, E, F at children 2 to 5, dropping L onto child
                // 5 gives proposedIndex 3; the walk skips L, meets E at 4 with endCount 1 >
                // loopCount 0, and flags the move.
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
                // The crossed span must hold only complete if blocks; walks stop early at the end
                // of the bay.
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
        else if (draggedView.getId() == R.id.botCodeEndLoop) {
            // Moving an end up: walking from the bottom to the new spot, starts may never
            // outnumber other ends, so no start is left below the end without a partner; the
            // crossed span must not hold more end-ifs than ifs.
            if (proposedIndex < viewDraggedIndex - 2) {
                int loopCount = 0;
                int endCount = 0;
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
                // Moving an end down: the rows above the new spot must never show more ends than
                // starts, and the crossed span must hold only complete if blocks.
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
            // The if cases mirror the loop cases with the roles swapped: the same-kind walks count
            // if and end-if rows, and the crossed span is checked for complete loop blocks.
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
                // As in the loop case, the walk stops at the last child when proposedIndex + 2
                // lies past it.
                for (int index = 2; (index <= (proposedIndex + 2)) && codeBay.getChildAt(index) != null; index++) {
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
                for (int index = viewDraggedIndex; (index <= (proposedIndex + 2)) && codeBay.getChildAt(index) != null; index++) {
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
            // Moving an end-if up or down follows the loop-end case, with if rows in place of loop
            // rows and loop rows checked in the crossed span.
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
                for (int index = 2; (index < (proposedIndex + 2)) && codeBay.getChildAt(index) != null; index++) {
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
                for (int index = viewDraggedIndex; (index <= (proposedIndex + 2)) && codeBay.getChildAt(index) != null; index++) {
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
     * Opens bot_edit_command unless one is already showing, then fills it after 100 ms. The
     * fragment commit runs asynchronously, so its views are looked up on a Timer and the work is
     * posted to the UI thread. position arrives as a child index and is passed on minus 2, as the
     * row's list index.
     */
    private void OpenBotEdit(final int commandId, final String duration, final int position, final boolean needInfinite, final ImageView speedImage)
    {
        if(getFragmentManager().findFragmentByTag("botEditCommand")==null) {
            bot_edit_command command= new bot_edit_command();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, command,"botEditCommand").commit();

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

                            // Only circuit rows pass needInfinite, so only their editor shows the
                            // infinite button.
                            if(needInfinite)
                            {
                                ImageButton onInfinite = (ImageButton)UIManager.getMainScreen().findViewById(R.id.infinite);
                                onInfinite.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            };
            timer.schedule(updateBotEdit, 100);
        }
    }
    /**
     * Same pattern for bot selection on spin rows: a single instance, filled after 100 ms with the
     * row's list index.
     */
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
                            UIManager.getBotEditSelection().DisplayInformation(commandId, position - 2, speedImage);
                        }
                    });
                }
            };
            timer.schedule(updateBot, 100);
        }
    }
    /**
     * needDot true comes from wait rows and labels the input Time; loop starts label it
     * Iterations. The current count or time is copied into the input button.
     */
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

    /**
     * Empties the bay, shows the placeholder again, dims the save button and clears every row's
     * bot list.
     */
    private void clearCode()
    {
        final LinearLayout rectangleBay2 = (LinearLayout) view.findViewById(R.id.codeBay2);
        if(BotCodeManager.programIsExecuting)
        {
            BotCodeManager.stopExecutionTimer();
        }

        // Removes every row between the two leading children and the trailing one: with 7
        // children, 4 views go from index 2, leaving the 3 fixed ones.
        rectangleBay2.removeViews(2, rectangleBay2.getChildCount()-3);

        final LinearLayout placeBotsHolder = (LinearLayout)view.findViewById(R.id.placeBotsHolder);
        placeBotsHolder.setVisibility(View.VISIBLE);

        final ImageView endHeaderImage = (ImageView) view.findViewById(R.id.endHeaderImage);
        endHeaderImage.setImageResource(R.drawable.sc_end_button);

        final ImageButton saveButton = (ImageButton) view.findViewById(R.id.saveProgramButton);
        // Half alpha is the disabled state that OpenSaveFragment checks.
        saveButton.setAlpha(0.5f);

        // The list is cleared in place, so the same static list object keeps serving every holder
        // of it.
        listOfAffectedBotsLists.clear();
        setListOfAffectedBotsLists(listOfAffectedBotsLists);
    }

    /**
     * Shown by LoadProgram at most once per load when a saved circuit is not connected; OK leaves
     * the bot lists as loaded, and Reassign runs reassignBots.
     */
    public void PopUp()
    {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("No SC Controller(s) Found");
        builder.setMessage("The SC Controller for this code was not found.  Please reassign each command to a SC Controller." +
                "\nOr click reassign to automatically assign all connected SC Controllers to any unassigned commands.");
        builder.create();

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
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
     * Sets each row's indent spacer width from its nesting depth. A start or if row is drawn at
     * the depth before it opens and an end row at the depth after it closes, so each pair lines up
     * and the rows between sit one level further in.
     */
    void indentCode(final LinearLayout rectangleBay2)
    {
        int indentSoFar = 0;

        for(int index= 2; index<rectangleBay2.getChildCount()-1; index++)
        {
            if(rectangleBay2.getChildAt(index).getId() == R.id.loopButton
                    || rectangleBay2.getChildAt(index).getId() == R.id.ifButton)
            {
                float scale = getContext().getResources().getDisplayMetrics().density;
                // The cast rounds 15 dp to pixels before the multiply: at density 2.0, (int)(30.5)
                // = 30 px per level, so a row two levels deep gets 60 px.
                final int pixelWidth = (int) ((15 * scale) + 0.5f) * indentSoFar;
                LinearLayout.LayoutParams indentParams = new LinearLayout.LayoutParams(pixelWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                final LinearLayout commandCode = (LinearLayout)rectangleBay2.getChildAt(index);
                final View indentSpace = commandCode.getChildAt(0);
                indentSpace.setLayoutParams(indentParams);

                indentSoFar+= 1;
            }
            else if (rectangleBay2.getChildAt(index).getId() == R.id.botCodeEndLoop
                    || rectangleBay2.getChildAt(index).getId() == R.id.endIfButton)
            {
                // The depth drops before the end row is sized, so the end lines up with its start.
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

    /**
     * v is the saved-routine LinearLayout whose child 0 shows the name. The editor's input and
     * EditRoutineFragment.routineName are filled after 100 ms, once the added fragment's views
     * exist.
     */
    void openEditRoutine(View v)
    {
        if(getFragmentManager().findFragmentByTag("editRoutine")==null) {
            EditRoutineFragment editRoutine = new EditRoutineFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, editRoutine,"editRoutine").commit();

            final LinearLayout routineRow = (LinearLayout) v;
            final TextView routineName = (TextView)routineRow.getChildAt(0);

            Timer timer = new Timer();
            TimerTask updateName = new TimerTask() {
                @Override
                public void run()
                {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        public void run() {
                            EditText nameInput = (EditText) UIManager.getMainScreen().findViewById(R.id.editRoutineInput);
                            nameInput.setText(routineName.getText().toString());

                            EditRoutineFragment.routineName = routineName.getText().toString();
                        }
                    });
                }
            };
            timer.schedule(updateName, 100);
        }
    }

    /**
     * Rebuilds the bot list of each row for the circuits connected now. The command list comes
     * from BotCodeManager and is walked by index alongside a copy of the row lists, so entry i of
     * both must describe the same row.
     */
    void reassignBots() {
        ArrayList<BotCommand> commandList = BotCodeManager.setUpCommandListCodeManager();
        // With no commands nothing changes, and only the log below runs.
        if (commandList.size() > 0) {
            //stop all actions
            BotCodeManager.stopExecutionTimer();

            ArrayList<ArrayList<Bot>> clonelist = new ArrayList<>();
            // A new outer list holding the same inner lists, so removing a bot from an inner list
            // also changes the row's list in listOfAffectedBotsLists.
            clonelist.addAll(listOfAffectedBotsLists);
            if (BotManager.getConnectedCircuits().size() > 0) {
                for (int i = 0; i < commandList.size(); i++) {
                    Log.d("MYTAG", "botCommand: " + commandList.get(i).getCommand() + " commandType: " + commandList.get(i).getCommandType() + " botlist size: " + commandList.get(i).getBotList());
                    // Structure rows with a non-empty list are reset to a list holding only bot1;
                    // the others keep theirs.
                    if (commandList.get(i).getCommand().equals("beginningOfLoop") || commandList.get(i).getCommand().equals("endOfLoop") || commandList.get(i).getCommand().equals("WAIT")) {
                        Log.d("MYTAG", "WHAT" + clonelist.get(i));
                        if (clonelist.get(i).size() > 0) {
                            ArrayList<Bot> tempList = new ArrayList<>();
                            tempList.add(bot1);
                            Log.d("MYTAG", "WHAT: " + clonelist.size() + " " + commandList.size());
                            clonelist.remove(i);
                            clonelist.add(i, tempList);
                            Log.d("MYTAG", "WHAT AFTER: " + clonelist.size() + " " + commandList.size());
                            Log.d("MYTAG", "WHAT AFTER AFTER: " + clonelist.size() + " " + commandList.size());
                        }
                    } else {
                        if (commandList.get(i).getBotList() != null) {
                            // A copy is walked, since the row's own list loses its disconnected bots below.
                            for (Bot b : new ArrayList<>(commandList.get(i).getBotList())) {
                                if (b.getIsVirtual()) {
                                    // The row's entry is replaced, so every row keeps its own place.
                                    clonelist.set(i, BotManager.getConnectedCircuits());
                                    Log.d("MYTAG", "After removal: " + clonelist.get(i).toString());
                                    break;
                                } else {
                                    if (!BotManager.getConnectedCircuits().contains(b)) {
                                        Log.d("MYTAG", "doesn't contain circuit");
                                        clonelist.get(i).remove(b);
                                        if (clonelist.get(i).size() == 0) {
                                            // An entry emptied by removing disconnected bots falls
                                            // back to all connected circuits.
                                            clonelist.set(i, BotManager.getConnectedCircuits());
                                        }
                                    }
                                }
                            }
                        }
                        // A command without bots gets all connected circuits; in this branch at
                        // least one is connected, so that is the case taken.
                        if (commandList.get(i).getBotList() == null || commandList.get(i).getBotList().size() == 0) {
                            Log.d("MYTAG", "EMPTY");
                            ArrayList<Bot> tempList = new ArrayList<>();
                            tempList.add(bot1);
                            if (BotManager.getConnectedCircuits().size() > 0) {
                                clonelist.set(i, BotManager.getConnectedCircuits());
                            } else {
                                clonelist.set(i, tempList);
                            }
                        }
                        Log.d("MYTAG", "clonelist size: " + clonelist.size());
                    }
                }
            } else { //if there are no connected bots then make a default list of a virtual bot
                Log.d("MYTAG", "no connected bots");
                // Without connected circuits, every command row is given this one list holding
                // bot1, shared by all of them; structure rows keep theirs.
                ArrayList<Bot> tempList = new ArrayList<>();
                tempList.add(bot1);
                for (int i = 0; i < commandList.size(); i++) {
                    Log.d("MYTAG", "botCommand: " + commandList.get(i).getCommand() + " commandType: " + commandList.get(i).getCommandType());
                    if (!commandList.get(i).getCommand().equals("beginningOfLoop") && !commandList.get(i).getCommand().equals("endOfLoop") && !commandList.get(i).getCommand().equals("WAIT")) {
                        Log.d("MYTAG", "clonelist.get(i).size: " + clonelist.get(i).size());
                        clonelist.remove(i);
                        clonelist.add(i, tempList);
                    }
                    Log.d("MYTAG", "clonelist size: " + clonelist.size());
                }
            }
            // Copied back with clear and addAll, so the static list object that other code holds
            // stays the same.
            listOfAffectedBotsLists.clear();
            listOfAffectedBotsLists.addAll(clonelist);
        } else {
            Log.d("MYTAG", "no commands");
        }
        //print botList
        for (int i = 0; i < listOfAffectedBotsLists.size(); i++) {
            for (Bot b : listOfAffectedBotsLists.get(i)) {
                if (!b.getIsVirtual()) {
                    Log.d("MYTAG", "listOfAffectedBotsLists name: " + b.getName());
                } else {
                    Log.d("MYTAG", "listOfAffectedBotsLists name: virtual command: ");
                }
            }
        }
    }

    /**
     * Shows a row's bots on its icon and badge. An empty list, or one whose first bot is virtual,
     * shows the plain bot icon with no badge and primes tempList with a virtual Blue bot, setting
     * useTempList. Otherwise the icon takes the first bot's frame colour, Blue for unknown
     * colours, and both views must be non-null in that case.
     */
    void setBotnText(ImageButton bot, ArrayList<Bot> list, AutoResizeTextView n) {
        if (list.size() == 0 || list.get(0).getIsVirtual()) {
            useTempList = true;
            tempList.clear();
            Bot defaultBot = new BotV2();
            defaultBot.setIsVirtual(true);
            defaultBot.setBotFrameColor("Blue");
            tempList.add(defaultBot);
            if (bot != null) {
                bot.setImageResource(R.drawable.bot_icon);
            }
            if (n != null) {
                n.setVisibility(View.INVISIBLE);
            }
        } else {
            String color = list.get(0).getBotFrameColor();
            switch (color) {
                case "Red":
                    bot.setImageResource(R.drawable.red_module_circuit_background);
                    break;
                case "Blue":
                    bot.setImageResource(R.drawable.blue_module_circuit_background);
                    break;
                case "Yellow":
                    bot.setImageResource(R.drawable.yellow_module_circuit_background);
                    break;
                case "Green":
                    bot.setImageResource(R.drawable.green_module_circuit_background);
                    break;
                default:
                    bot.setImageResource(R.drawable.blue_module_circuit_background);
                    break;
            }
            // The badge shows only for two or more bots, so a list of 3 reads "x3". When there is
            // exactly one bot, the badge is hidden.
            if (list.size() > 1) {
                n.setVisibility(View.VISIBLE);
                n.setText("x" + list.size());
            } else if (list.size() == 1) {
                n.setVisibility(View.INVISIBLE);
            } else if (list.size() == 0) {
                n.setVisibility(View.INVISIBLE);
                n.setText("x" + list.size());
                useTempList = true;
                tempList.clear();
                Bot defaultBot = new BotV2();
                defaultBot.setIsVirtual(true);
                defaultBot.setBotFrameColor("Blue");
                tempList.add(defaultBot);
                if (bot != null) {
                    bot.setImageResource(R.drawable.blue_module_circuit_background);
                }
                if (n != null) {
                    n.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Toggles the flyout with a 1500 ms slide. botCodeFlyoutMenuIsMoving blocks further taps
     * during the slide, and the open flag and the enabled and clickable states change only when
     * the animation ends.
     */
    void openFlyout() {
        Log.d("MYTAG", "OPEN@");
        if (!botCodeFlyoutMenuIsMoving) {
            botCodeFlyoutMenuIsMoving = true;
            if (!botCodeFlyoutMenuIsOpen) {
                flyOutFrame.animate().translationX(0).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        botCodeFlyoutMenuIsOpen = true;
                        flyOutFrame.setEnabled(true);
                        flyOutFrame.setClickable(true);
                        botCodeFlyoutMenuIsMoving = false;
                        super.onAnimationEnd(animation);
                    }
                }).start();
            } else {
                // Closing slides it left by the width of the flyout's blank view.
                flyOutFrame.animate().translationX(flyOut.getFlyOutMenuBlank().getWidth() * -1).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        botCodeFlyoutMenuIsOpen = false;
                        flyOutFrame.setEnabled(false);
                        flyOutFrame.setClickable(false);
                        botCodeFlyoutMenuIsMoving = false;
                        super.onAnimationEnd(animation);
                    }
                }).start();
            }
        }
    }

    /**
     * Slides the flyout to -3000 and marks it closed, optionally clearing the bay first; it is
     * ignored while the flyout is moving. The property animator starts by itself on the next
     * frame, so no start() call is needed.
     */
    public void closeMenusBotCode(final View clickedButton, Boolean clearCodeFirst) {
        Log.d("MYTAG", "CLOSING@");
        if (!botCodeFlyoutMenuIsMoving) {
            if (clearCodeFirst) {
                clearCode();
            }
            botCodeFlyoutMenuIsMoving = true;
            flyOutFrame.animate().translationX(-3000).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    botCodeFlyoutMenuIsOpen = false;
                    flyOutFrame.setEnabled(false);
                    flyOutFrame.setClickable(false);
                    botCodeFlyoutMenuIsMoving = false;
                }
            });
        }
    }

    /**
     * Looks up a share code in the Firebase database under "BotCode" and loads the first entry
     * whose code matches, ignoring case. Without a mobile or Wi-Fi connection it only shows a
     * toast.
     */
    void searchDatabase() {
        final EditText codeInput = view.findViewById(R.id.codeInput);
        codeInput.clearFocus();
        database = FirebaseDatabase.getInstance();
        botCodeDatabase = database.getReference("BotCode");
        final ArrayList<BotCodeDatabase> botCodeList = new ArrayList<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) UIManager.getMainScreen().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the mobile and Wi-Fi network types are checked; either one being connected allows
        // the search.
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            // The listener runs once, for this search only; a later change under "BotCode" (a
            // share) does not search again.
            botCodeDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Every entry under BotCode is downloaded and matched on the device.
                    for (DataSnapshot iSnapshot : dataSnapshot.getChildren()) {
                        BotCodeDatabase botCodeDatabase = iSnapshot.getValue(BotCodeDatabase.class);
                        botCodeList.add(botCodeDatabase);
                    }
                    for (BotCodeDatabase code : botCodeList) { //finds the download with the key code
                        Log.d("MYTAG", "BotCodeDB, id: " + code.getId() + ", codeInput: " + codeInput.getText().toString() + ", code: " + code.getCode() + ", date: " + code.getDate() + ", BotCodeString: " + code.getBotCodeString());
                        // Case-insensitive match: the first matching entry is loaded, with its
                        // code in upper case as the program name, and the return ends the search
                        // so the not-found toast is skipped.
                        if (code.getCode().toUpperCase().equals(codeInput.getText().toString().toUpperCase())) { //load the matching BotCode
                            codeInput.setText("");
                            RelativeLayout topFrame = view.findViewById(R.id.cloudDownloadHolder);
                            topFrame.setVisibility(View.GONE);
                            Log.d("MYTAG", "FOUND IT!");
                            String botCodeString = code.getBotCodeString();
                            loadCode(botCodeString, code.getCode().toUpperCase());
                            return;
                        }
                    }
                    Toast.makeText(UIManager.getMainScreen().getApplicationContext(), "No BotCode code was found with code " + codeInput.getText().toString(), Toast.LENGTH_LONG).show();
                }

                // A cancelled read shows no message.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            Toast.makeText(UIManager.getMainScreen().getApplicationContext(), "An internet connection is required to download code.", Toast.LENGTH_LONG).show();
        }
    }

    //loads a saved program string back into the code bays
    public void loadCode(String loadCode, String nameOfProgram) {
        LinearLayout invisCodeBay= (LinearLayout)view.findViewById(R.id.invisCodeBay);
        // Keeps the first two children and the last child of the hidden bay and drops everything
        // between them, so the loaded program replaces the old one rather than being appended to
        // it. The fixed rows at both ends are what the index 2 inserts below rely on. The visible
        // bay and its bot lists are cleared the same way.
        invisCodeBay.removeViews(2,invisCodeBay.getChildCount()-3);
        // clearCode also stops a running program and empties the bot lists before the new rows are
        // added.
        clearCode();

        // Entries are split on ~meep~. Entry 0 is skipped, and the rest are read from last to
        // first with each inserted at index 2, so the bay ends up in string order: [x, A, B, C]
        // inserts C, then B, then A, giving A, B, C.
        String[] seperated=loadCode.split("~meep~");
        for(int i=seperated.length-1; i>0;i--) {
            Log.d("MYTAG","Seperated[i]: "+seperated[i]);
            String[] seperated2=seperated[i].split("~@~");
            // Entries with a single field are skipped. Fields read: 0 the command name, 1 the
            // duration in ms, 2 the speed, 3 the loop iterations, and 6 the comment, with ~null~
            // meaning none.
            if(seperated2.length>1) {
                for (int j = 0; j < seperated2.length; j++) {
                    Log.d("MYTAG", "Seperated2[j]: " + seperated2[j]);
                }
                LinearLayout codeBay2= (LinearLayout)view.findViewById(R.id.codeBay2);

                LinearLayout botCodeDock = null;
                LinearLayout botCodeDock2 = null;
                AutoResizeTextView loadingText;

                // Each command accepts both its stored name and a second spelling. Two identical
                // rows are built: botCodeDock for the visible bay and botCodeDock2 for the hidden
                // one.
                switch (seperated2[0]) {
                    case "moveForwardCommand":
                    case "Forward":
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
                // The timer text and the comment are set on the visible copy, then copied to the
                // hidden copy, which the save below reads.
                loadingText = (AutoResizeTextView) botCodeDock.findViewById(R.id.botTimerText);

                ((ImageButton) view.findViewById(R.id.saveProgramButton)).setAlpha(1f);

                if(seperated2[0].equals("beginningOfLoop")||seperated2[0].equals("Begin Loop")){
                    loadingText.setText(seperated2[3]);
                }
                else {
                    // These three durations show as infinity; any other is shown as whole seconds,
                    // so 4500 shows as 4.
                    if(Integer.parseInt(seperated2[1])==98980||Integer.parseInt(seperated2[1])==989800||Integer.parseInt(seperated2[1])==9898000){
                        loadingText.setText(DecimalFormatSymbols.getInstance().getInfinity());
                    }
                    else {
                        loadingText.setText(String.valueOf(Integer.parseInt(seperated2[1]) / 1000));
                    }
                }
                EditText loadingComment =(EditText)botCodeDock.findViewById(R.id.commentText);
                loadingComment.setMovementMethod(new ScrollingMovementMethod());
                loadingComment.setOnTouchListener(new LongTouchListener());
                if(seperated2[6].equals("~null~")){
                    loadingComment.setText("");
                }
                else{
                    loadingComment.setText(seperated2[6]);
                }
                ((AutoResizeTextView) botCodeDock2.findViewById(R.id.botTimerText)).setText(loadingText.getText());
                ((EditText) botCodeDock2.findViewById(R.id.commentText)).setText(loadingComment.getText());

                // Every loaded row starts with bot1; the reassignBots call in showPopUp then swaps
                // in the connected circuits.
                ArrayList<Bot> botsInProgram=new ArrayList<Bot>();
                botsInProgram.add(bot1);

                // List entry 0 and child 2 are filled together, keeping entry i - 2 paired with
                // child i as rows are prepended.
                listOfAffectedBotsLists.add(0, botsInProgram);
                invisCodeBay.addView(botCodeDock2,2);
                codeBay2.addView(botCodeDock,2);

                setListOfAffectedBotsLists(listOfAffectedBotsLists);

                for (int k = 2; k < (codeBay2.getChildCount())-1; k++) {
                    LinearLayout holder = (LinearLayout) codeBay2.getChildAt(k);
                    RelativeLayout container = (RelativeLayout) holder.getChildAt(1);
                    View mainLayout = container.findViewById(R.id.codeLayout);
                    mainLayout.setVisibility(View.VISIBLE);
                    View commentLayout = container.findViewById(R.id.commentLayout);
                    commentLayout.setVisibility(View.GONE);
                }
                indentCode(codeBay2);
            }
        }

        // The program is saved under its share code. When that name already exists, saveCode
        // deletes the stored program and saves it again.
        new SaveExecution().saveCode(nameOfProgram);
        // The success message and reassignment always follow, whatever the entries held.
        showPopUp("true");
    }

    /**
     * A result of "true" reassigns the bots right away, before the dialog is shown; any other
     * value only shows the failure text.
     */
    void showPopUp(String result){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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

	// Functions pertaining to Save Program
	public class SaveExecution {
		/**
		 * Commands rebuilt by setUpCommandList and written by saveCommandList, in bay order.
		 */
		ArrayList<BotCommand> commandArrayList = new ArrayList<BotCommand>();
		/**
		 * The program name passed to saveCode; saveCommandList and createVisual read it.
		 */
		String loadCode;
		ProgramRepo programRepo = new ProgramRepo();


		//saves program according to the name entered; an existing program with that name is deleted instead
		void saveCode(String loadCode) {
			this.loadCode = loadCode;
			// A name that is empty after trimming, such as "   ", shows the alert instead of
			// saving.
			if (!loadCode.trim().matches("")) {
				for (Program program : programRepo.getProgram()) {
					// DeleteProgram removes the stored program and then saves the current list
					// under the same name, so the return skips the second save and the new table
					// row.
					if (program.getProgramName().equals(this.loadCode)) {//exists!
						DeleteProgram(program.getProgramId());//delete it
						return;
					}
				}
				// Order matters: the list is built from the hidden bay, written to the database,
				// and only then is a routine row added for the name.
				setUpCommandList();
				saveCommandList();
				createVisual();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Program name not entered");
				alertDialog.setMessage("Enter a valid name for the program.");
				alertDialog.create();
				alertDialog.setPositiveButton("OK", null);
				alertDialog.show();
			}
		}


		/**
		 * listOrdinal is the row's child index, so its bots are entry listOrdinal - 2. The list is
		 * attached only when that entry exists and is not empty, and it is the row's own list
		 * object, not a copy.
		 */
		private BotCommand makeBotCommand(int duration, int iterations, int listOrdinal, String command, String commandType, boolean loopCommand, String commandSpeed, String comment) {
			BotCommand botCommand = new BotCommand();
			botCommand.setCommand(command);
			botCommand.setDuration(duration);
			botCommand.setIterations(iterations);
			botCommand.setCommandType(commandType);
			botCommand.setSpeed(commandSpeed);
			botCommand.setComment(comment);

			if(command.equals("beginningOfLoop")){
				botCommand.setBeginLoop(true);
			}else{
				botCommand.setBeginLoop(false);
			}

			if(command.equals("endOfLoop")){
				botCommand.setEndLoop(true);
			}else{
				botCommand.setEndLoop(false);
			}

			botCommand.setLoopCommand(loopCommand);
			botCommand.setListOrdinal(listOrdinal);
			listOfAffectedBotsLists = getListOfAffectedBotsLists();

			if (listOfAffectedBotsLists.size() > listOrdinal - 2) {
				if (!listOfAffectedBotsLists.get(listOrdinal - 2).isEmpty()) {
					botCommand.setBotList(listOfAffectedBotsLists.get(listOrdinal - 2));
				}
			}
			return botCommand;
		}


		// builds the command list from the blocks in the invisible code bay
		private void setUpCommandList() {
			commandArrayList.clear();
			// The hidden bay is read, which loadCode fills alongside the visible one.
			LinearLayout sequenceLayout = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.invisCodeBay);

			for (int i = 2; i < sequenceLayout.getChildCount() - 1; i++) {
				LinearLayout commandBG = (LinearLayout) sequenceLayout.getChildAt(i);

				RelativeLayout command = (RelativeLayout) commandBG.getChildAt(1);

				AutoResizeTextView timerText = (AutoResizeTextView) command.findViewById(R.id.botTimerText);
				String commandSpeed;
				ImageView speedatCommand = (ImageView) command.findViewById(R.id.speedImage);
				EditText commentBoxContents = (EditText) command.findViewById(R.id.commentText);

				if (command.getId() != R.id.loopButton && command.getId() != R.id.botCodeEndLoop) {
					// Drawables are matched by ConstantState because the getDrawable instances
					// differ while their shared state is the same. Rows show sc_l for Slow and
					// sc_h for Fast; any image that matches none of these falls back to Fast.
					if (speedatCommand.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.speed3).getConstantState()) {
						commandSpeed = "Fast";
					} else if (speedatCommand.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.speed2).getConstantState()) {
						commandSpeed = "Medium";
					} else if (speedatCommand.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_l).getConstantState()) {
						commandSpeed = "Slow";
					} else {
						commandSpeed = "Fast";
					}
				} else {
					commandSpeed = "Fast"; // loops always run at full speed
				}

				double commandDuration;
				// Infinity is stored as 98.98 s, which the multiply by 1000 below turns into 98980
				// ms.
				if (timerText.getText().equals(DecimalFormatSymbols.getInstance().getInfinity())) {
					commandDuration = 98.98;
				} else {
					// Any other text must parse as seconds; "2.5" becomes 2500 ms below.
					commandDuration = Double.parseDouble(timerText.getText() + "");
				}

				String commandComment;
				if (commentBoxContents.getText().equals("") || commentBoxContents.getText().equals(null)) {
					commandComment = "";
				} else {
					commandComment = commentBoxContents.getText().toString();
				}

				//ms from second, int from double
				int intCommandDuration = (int) (commandDuration * 1000);

				switch (command.getId()) {//figure out what to do based on bot command from loaded program
					//DIRECTION
					case R.id.moveForward:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "moveForwardCommand", "directionCommand", false, commandSpeed, commandComment));
						break;
					case R.id.moveBackwards:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "moveBackwardCommand", "directionCommand", false, commandSpeed, commandComment));
						break;
					case R.id.waitButton:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "WAIT", "directionCommand", false, commandSpeed, commandComment));
						break;

					//TURN
					case R.id.moveLeft:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnLeftCommand", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.moveRight:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnRightCommand", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.hardTurnLeft:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "hardTurnLeftCommand", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.hardTurnRight:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "hardTurnRightCommand", "turnCommand", false, commandSpeed, commandComment));
						break;

					//SPIN - fixed durations per angle
					case R.id.spinHardLeft90:
						// The row's timer is ignored for spins: each 90 degrees takes 1000 ms, up
						// to 4000 ms for 360.
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnLeftSpinHard90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardLeft180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnLeftSpinHard180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardLeft270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnLeftSpinHard270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardLeft360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnLeftSpinHard360Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft90:
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnLeftSpinSoft90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnLeftSpinSoft180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnLeftSpinSoft270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnLeftSpinSoft360Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight90:
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnRightSpinHard90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnRightSpinHard180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnRightSpinHard270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnRightSpinHard360Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight90:
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnRightSpinSoft90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnRightSpinSoft180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnRightSpinSoft270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnRightSpinSoft360Command", "turnCommand", false, commandSpeed, commandComment));
						break;

					//CIRCUIT
					case R.id.singleCircuitOn:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnSingleCircuitOnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;

					// Individual Circuit On Commands
					case R.id.circuitD1On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD1OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;
					case R.id.circuitD2On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD2OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;
					case R.id.circuitD3On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD3OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;
					case R.id.circuitD4On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD4OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;

					//LOOPS - the timer value of a loop block is its iteration count
					case R.id.loopButton:
						// Dividing by 1000 gives back the count: "4" is 4000 ms and 4 iterations.
						commandArrayList.add(makeBotCommand(intCommandDuration, intCommandDuration / 1000, i, "beginningOfLoop", "structureCommand", false, commandSpeed, commandComment));
						break;
					case R.id.botCodeEndLoop:
						// End rows carry no duration and no iterations.
						commandArrayList.add(makeBotCommand(0, 0, i, "endOfLoop", "structureCommand", false, commandSpeed, commandComment));
						break;
				}
			}
		}

        /**
         * Writes one Program, one Subroutine pointing at it, then one Command per list entry with
         * commandOrder i, and one CommandBots link for each bot in that entry's list.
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
            subroutine.setSubRoutineProgramId((int) programId);
            long subroutineId = subroutineRepo.insert(subroutine);
            for (int i = 0; i < commandArrayList.size(); ++i) {
                Log.d("SAVELOG", commandArrayList.get(i).getCommand() + ", " + commandArrayList.get(i).getDuration() + ", " + i);
                Command command = new Command();
                command.setDuration(commandArrayList.get(i).getDuration());
                command.setIteration(commandArrayList.get(i).getIterations());
                command.setCommandOrder(i);
                command.setCommandSQL(commandArrayList.get(i).getCommand());
                command.setSubroutineId((int)subroutineId);
                command.setCommandType(commandArrayList.get(i).getCommandType());

                command.setSpeed(commandArrayList.get(i).getSetSpeed());
                command.setComment(commandArrayList.get(i).getComment());
                long commandId = commandRepo.insert(command);
                BotCommand workingCommand = commandArrayList.get(i);
                if (workingCommand.getBotList() != null) {
                    for (Bot workingBot : workingCommand.getBotList()) {
                        CommandBots commandBot = new CommandBots();
                        commandBot.setCommandBotCommandId((int) commandId);
                        if (!workingBot.getIsVirtual()) {
                            boolean botSet = false;
                            List<Bots> bots = botsRepo.GetBots();
                            for (Bots dbBots: bots)
                            {
                                // A stored bot matches when its address is the same String object
                                // as the live address or contains it. A bot that is not yet stored
                                // is inserted, and its new id is used.
                                if (dbBots.getBotAddress() == workingBot.getAddress() || dbBots.getBotAddress().contains(workingBot.getAddress()))
                                {
                                    commandBot.setBotId(dbBots.getBotId());
                                    botSet = true;
                                    break;
                                }
                            }
                            if (!botSet) {
                                Bots newBot = new Bots();
                                newBot.setBotAddress(workingBot.getAddress());
                                long botId = botsRepo.insert(newBot);
                                commandBot.setBotId((int) botId);
                            }
                        } else {
                            // Virtual bots map to a fixed bot id by frame colour: Blue 1, Green 2,
                            // Orange 3, Yellow 4. The other colours take the id of their stored
                            // virtual bot, found by its address, e.g. "RedVirtual".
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
                                default:
                                    // When several stored rows match, the last one's id is kept;
                                    // with none, the link keeps whatever id CommandBots starts
                                    // with.
                                    for (Bots dbBots : botsRepo.GetBot(workingBot.getBotFrameColor() + "Virtual")) {
                                        commandBot.setBotId(dbBots.getBotId());
                                    }
                                    break;
                            }
                        }
                        commandBotsRepo.insert(commandBot);
                    }
                }
            }
            // The whole tables are logged after the save.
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
         * Cascading delete: for each subroutine of the program, its commands' bot links go first,
         * then the commands, then the subroutine, and finally the program itself.
         */
        void DeleteProgram(int deleteProgramId) {
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();

            final List<Subroutine> searchSubroutine;
            searchSubroutine = subroutineRepo.getSubroutine();
            int subSize = searchSubroutine.size();
            for (int i=0; i<subSize; ++i) {
                if (searchSubroutine.get(i).getSubroutineProgramId() == deleteProgramId) {
                    final List<Command> searchCommands;
                    // Commands are re-read for each matching subroutine, so earlier deletions are
                    // reflected.
                    searchCommands = commandRepo.getCommand();
                    int comSize = searchCommands.size();
                    for (int j=0; j<comSize; ++j)
                        if (searchCommands.get(j).getSubroutineId() == searchSubroutine.get(i).getSubroutineId()) {
                            final List<CommandBots> searchCommandBots;
                            searchCommandBots = commandBotsRepo.getCommandBots();
                            int ComBotsSize = searchCommandBots.size();
                            for (int k=0; k<ComBotsSize; ++k)
                            {
                                if (searchCommandBots.get(k).getCommandBotCommandId() == searchCommands.get(j).getCommandId())
                                {
                                    commandBotsRepo.delete(searchCommandBots.get(k).getCommandBotId());
                                }
                            }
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

            // After the delete the hidden bay is saved again under loadCode, so saveCode
            // overwrites an existing name rather than adding a second copy; createVisual is not
            // called on this path.
            setUpCommandList();
            saveCommandList();
        }

        /**
         * Adds a routine row for the new name to the command table, with the same 40 dp height, 5
         * dp margin and 4-column span as LoadPrograms, and wires it to LongTouchListener so it can
         * be dragged.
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
            float px = 40 * metrics.density;
            // At density 1.5 the row is (int)(60.5) = 60 px high and the margin (int)(8.0) = 8 px.
            final int PAD = (int)(px + 0.5f);
            float mpx = 5 * metrics.density;
            final int BOTTOM_MARGIN = (int)(mpx + 0.5f);

            TableRow.LayoutParams trpar = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT, PAD, 1f);
            trpar.span = 4;
            trpar.bottomMargin = BOTTOM_MARGIN;

            tr.setId(R.id.routine);

            tr.addView(savedRoutineView, trpar);
            tl.addView(tr);

            savedRoutineView.setOnTouchListener(new LongTouchListener());
        }
	}

	/**
	 * Turns a press held for longClickDuration into a drag, and handles taps on routine views and
	 * comment fields. It shares isLongPress and scrollViewMoved with the fragment, so one press at
	 * a time is tracked.
	 */
	public class LongTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			// DOWN starts the delayed check. An UP before it fires clears isLongPress, which the
			// check reads.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                /* Start the timer */
				isLongPress = true;
				final Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						// Still pressed, not scrolled and not a comment: a drag is started. The
						// ClipData is empty because the drop handlers read the static draggedView
						// instead.
						if (isLongPress && !scrollViewMoved && v.getId() != R.id.commentText) {

							// A row directly in codeBay2 gets a centred shadow; other views get an
							// offset one.
							if (((LinearLayout) v.getParent()).getId() == R.id.codeBay2) {

								dontModify = true;
							} else {

								dontModify = false;
							}
							ClipData data = ClipData.newPlainText("", "");
							MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(v);
							// The fragment's root view is passed as the drag's local state.
							v.startDrag(data, shadowBuilder, view, 0);
							draggedView = v;
						} else if (!isLongPress && v.getId() == R.id.routine) {
							openEditRoutine(v);
						} else if (isLongPress && v.getId() == R.id.commentText) {
							v.clearFocus();
							v.getParent().requestDisallowInterceptTouchEvent(true);

						} else if (!isLongPress && v.getId() == R.id.commentText) {
							// A quick tap on a comment: UP has just cleared focus, then this gives
							// focus back and forces the keyboard open.
							v.requestFocus();
							InputMethodManager mgr = (InputMethodManager) UIManager.getMainScreen().getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}, longClickDuration);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
                /* Clear flag here */
				isLongPress = false;
				// UP lets the parents intercept touches again after a comment scroll.
				if (v.getId() == R.id.commentText) {
					v.clearFocus();
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

			// The touch is consumed for every view except comment fields, so a comment field still
			// gets its own touches for the cursor and scrolling.
			if (v.getId() != R.id.commentText) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * A drop outside the code bay deletes the dragged row together with its bot list, plus its
	 * partner loop or if row when it has one.
	 */
	private class dragEventListenerForBackground implements View.OnDragListener {
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			if (action == DragEvent.ACTION_DROP) {
				if (BotCodeManager.programIsExecuting) BotCodeManager.stopExecutionTimer();
				LinearLayout codeBay = (LinearLayout) view.findViewById(R.id.codeBay2);
				/*  This removes the list for the affected bot if it exists */
				try {
					// For a palette view indexOfChild is -1, so remove(-3) throws and the catch
					// leaves the list unchanged.
					listOfAffectedBotsLists.remove(codeBay.indexOfChild(draggedView) - 2);
				} catch (Exception e) {
					codeBay.indexOfChild(draggedView);
				}


				// Only rows in the bay are removed; a palette drop here changes nothing else.
				if (draggedView.getParent() == codeBay) {// if the view is actually here

					// Deleting a start also deletes the first end row below it. That end's entry
					// is i - 3, not i - 2, because the start's own entry is already gone and every
					// later entry has moved up one.
					if (draggedView.getId() == R.id.loopButton) {//delete an end loop if they tried deleting a start
						for (int i = codeBay.indexOfChild(draggedView); i < codeBay.getChildCount() - 1; i++) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.botCodeEndLoop) {
								if (listOfAffectedBotsLists.size() > i - 3) {
									listOfAffectedBotsLists.remove(i - 3);
								}

								codeBay.removeView(child);

								break;
							}
						}
					}
					// Deleting an end also deletes the nearest start above it; entries above the
					// removed one did not shift, so i - 2 is used.
					if (draggedView.getId() == R.id.botCodeEndLoop) {//delete a start loop if they tried deleting an end
						for (int i = codeBay.indexOfChild(draggedView); i >= 2; i--) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.loopButton) {
								if (listOfAffectedBotsLists.size() > i - 2) {
									listOfAffectedBotsLists.remove(i - 2);
								}

								codeBay.removeView(child);

								break;
							}
						}
					}
					if (draggedView.getId() == R.id.ifButton) {//if they tried to delete an if button
						for (int i = codeBay.indexOfChild(draggedView); i < codeBay.getChildCount() - 1; i++) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.endIfButton) {
								if (listOfAffectedBotsLists.size() > i - 3) {
									listOfAffectedBotsLists.remove(i - 3);
								}

								codeBay.removeView(child);

								break;
							}
						}
					}
					if (draggedView.getId() == R.id.endIfButton) {//delete an if if they tried to delete an end if
						for (int i = codeBay.indexOfChild(draggedView); i >= 2; i--) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.ifButton) {
								if (listOfAffectedBotsLists.size() > i - 2) {
									listOfAffectedBotsLists.remove(i - 2);
								}

								codeBay.removeView(child);

								break;
							}
						}

					}
					codeBay.removeView(draggedView);
				}

				setListOfAffectedBotsLists(listOfAffectedBotsLists);


				// Fewer than four children means only the three fixed ones remain: the placeholder
				// is shown again and the save button dimmed.
				if (codeBay.getChildCount() < 4) {
					LinearLayout placeBots = (LinearLayout) view.findViewById(R.id.placeBotsHolder);
					placeBots.setVisibility(View.VISIBLE);

					ImageView endHeaderOnDragRemove = (ImageView) view.findViewById(R.id.endHeaderImage);
					endHeaderOnDragRemove.setImageResource(R.drawable.sc_end_button);
					ImageButton save = (ImageButton) view.findViewById(R.id.saveProgramButton);
					save.setAlpha(.5f);
				} else {
					// a loop is being dragged and is being removed but other blocks must move to the left again
					if (draggedView.getId() == R.id.loopButton || draggedView.getId() == R.id.botCodeEndLoop ||
							draggedView.getId() == R.id.endIfButton || draggedView.getId() == R.id.ifButton) {

						indentCode(codeBay);
					}
				}
			}
			return true;
		}
	}

    //The following class builds the shadow shown while a view is dragged.
	public static class MyDragShadowBuilder extends View.DragShadowBuilder {

		/**
		 * Builds a drag shadow that is a copy of the dragged view.
		 */
		public MyDragShadowBuilder(View v) {
			super(v);
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			// The shadow is the view's own size, with the touch point 25 dp below its bottom edge
			// so the shadow rides above the finger. Palette drags put the finger 25 dp in from the
			// left edge, and bay rows centre it. At density 2.0 a 400 x 80 px row gives a touch
			// point of (200, 130).
			int width = getView().getWidth();
			int height = getView().getHeight();

			final float scale = UIManager.getMainScreen().getResources().getDisplayMetrics().density;
			int marginTouchPoint = (int) (25 * scale + 0.5f);


			size.set(width, height);
			if (!dontModify) {
				touch.set(marginTouchPoint, height + marginTouchPoint);
			} else {
				touch.set(width / 2, height + marginTouchPoint);
			}
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			// The shadow is the dragged view drawn as it is.
			getView().draw(canvas);
		}
	}

    /**
     * Same save path as SaveExecution, but for the fixed default program: it reads the visible
     * bay, needs no name and adds no table row.
     */
    class autoSave{

        //ArrayList that stores the commands
        ArrayList<BotCommand> commandArrayList = new ArrayList<BotCommand>();
        //Repos
        ProgramRepo programRepo = new ProgramRepo();

        /*Method that replaces the saved default program with the current code bay, deleting the old one first if present*/
        void checkSave() {
            List<Program> progList = programRepo.getProgram();
            for(int x = 0; x < progList.size(); x++){
                if (progList.get(x).getProgramName().equals("MeeperDefaultProgram")){
                    // DeleteProgram saves again after deleting, so the return avoids writing a
                    // second copy.
                    DeleteProgram(progList.get(x).getProgramId());
                    return;
                }
            }
            setUpCommandList();
            saveCommandList();
        }

        /**
         * The same cascade as SaveExecution.DeleteProgram: bot links, commands and subroutine are
         * removed before the program, then the current bay is saved.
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

            for (int i = 0; i < subroutineList.size(); i++) {
                if (subroutineList.get(i).getSubroutineProgramId() == programId) {
                    //Find the commands for that subroutine
                    List<Command> commandList = commandRepo.getCommand();

                    for (int j = 0; j < commandList.size(); j++) {
                        if (commandList.get(j).getSubroutineId() == subroutineList.get(i).getSubroutineId()) {
                            //Find and delete the commandBots for that command
                            List<CommandBots> commandBotsList = commandBotsRepo.getCommandBots();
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
            setUpCommandList();
            saveCommandList();
        }

        /*Method that builds the arrayList of commands from the code lines in the code bay*/
        void setUpCommandList(){
            // The list is emptied so rows from an earlier save are not written twice.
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
                // contains rather than equals, so any text holding the infinity sign counts as
                // endless and becomes 98.98 s, which is 98980 ms.
                if (botTimerText.getText().toString().contains(DecimalFormatSymbols.getInstance().getInfinity())) {
                    time = 98.98;
                } else {
                    // Otherwise the text must parse as seconds; "3" becomes 3000 ms.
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
                        // "3" on a loop row becomes 3000 ms and 3 iterations.
                        int iterations = duration / 1000;
                        String command = "beginningOfLoop";
                        BotCommand botCommand = makeBotCommand(duration, iterations, i, command, "structureCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.botCodeEndLoop): {
                        String command = "endOfLoop";
                        BotCommand botCommand = makeBotCommand(0, 0, i, command, "structureCommand", false, speed, comment);
                        commandArrayList.add(botCommand);
                        break;
                    }
                    case (R.id.waitButton): {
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
                        // Spins ignore the row's timer; the 90 degree spins store 1000 ms, and
                        // each further 90 degrees adds 1000.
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

                    // Rows whose id is not listed, such as if blocks, are not saved.
                    default:
                        break;
                }
            }
        }

        /*Method that builds a BotCommand object*/
        private BotCommand makeBotCommand(int duration, int iterations, int i, String command, String commandType, boolean loopCommand, String speed, String comment){
            // Same as SaveExecution.makeBotCommand: the entry at i - 2 is attached only when it
            // exists and is not empty.
            BotCommand botCommand = new BotCommand();
            botCommand.setCommand(command);
            botCommand.setDuration(duration);
            botCommand.setIterations(iterations);
            botCommand.setCommandType(commandType);
            botCommand.setSpeed(speed);
            botCommand.setComment(comment);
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
            botCommand.setLoopCommand(loopCommand);
            botCommand.setListOrdinal(i);

            listOfAffectedBotsLists = getListOfAffectedBotsLists();
            if (listOfAffectedBotsLists.size() > i - 2) {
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
            // Writes the default program's Program, Subroutine, Command and CommandBots rows in
            // the same way as SaveExecution.saveCommandList.
            ProgramRepo programRepo = new ProgramRepo();
            SubroutineRepo subroutineRepo = new SubroutineRepo();
            CommandRepo commandRepo = new CommandRepo();
            CommandBotsRepo commandBotsRepo = new CommandBotsRepo();
            BotsRepo botsRepo = new BotsRepo();

            Program program = new Program();
            program.setProgramName("MeeperDefaultProgram");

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
                command.setCommandOrder(i);
                command.setCommandSQL(commandArrayList.get(i).getCommand());
                command.setSubroutineId((int) subroutineId);
                command.setCommandType(commandArrayList.get(i).getCommandType());
                command.setSpeed(commandArrayList.get(i).getSetSpeed());
                command.setComment(commandArrayList.get(i).getComment());

                long commandId = commandRepo.insert(command);

                BotCommand botCommand = commandArrayList.get(i);

                if (botCommand.getBotList() != null) {
                    for (Bot eachBot : botCommand.getBotList()) {
                        CommandBots commandBots = new CommandBots();
                        commandBots.setCommandBotCommandId((int) commandId);

                        if (!eachBot.getIsVirtual()) {
                            List<Bots> botsList = botsRepo.GetBots();
                            boolean botFound = false;
                            for (Bots b : botsList) {
                                // Same address match as the named save: the same String object, or
                                // a stored address that contains the live one.
                                if (b.getBotAddress() == eachBot.getAddress() || b.getBotAddress().contains(eachBot.getAddress())) {
                                    commandBots.setBotId(b.getBotId());
                                    botFound = true;
                                    break;
                                }
                            }

                            //Store an unknown physical bot before linking it
                            if (!botFound) {
                                Bots newBot = new Bots();
                                newBot.setBotAddress(eachBot.getAddress());
                                commandBots.setBotId((int) botsRepo.insert(newBot));
                            }
                        } else {
                            //Virtual bots use fixed ids by frame color
                            switch (eachBot.getBotFrameColor()) {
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
                                // The other colours take the id of their stored virtual bot,
                                // found by its address, e.g. "RedVirtual".
                                default:
                                    for (Bots b : botsRepo.GetBot(eachBot.getBotFrameColor() + "Virtual")) {
                                        commandBots.setBotId(b.getBotId());
                                    }
                                    break;
                            }

                        }
                        commandBotsRepo.insert(commandBots);
                    }
                }
            }

            // The whole tables are logged after the default save.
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

}
