package com.bribevio.snapcoder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.fragments.FlyOutActivityMenu;

import java.util.Arrays;

public class ChapterActivity extends AppCompatActivity {

    private static final String INFO = "loadInfo";
    public static final int DEFAULT_INDEX = -1;
    public static final String CHAP_LOG_KEY = "chapter_log";
    public static final String CHAPTER_PASS = "chapter_pass";
    public static final String CHAPTER_ERROR_KEY = "CHAPTER_ERROR";
    public static final int TITLECARD_INDEX = 0;    //NOTE: Titlecard is always the 0 page when using an array.

    public static int CHAPTER_COUNT;
    public static ChapterClass[] chapters;

    FlyOutActivityMenu flyOut;

    public static String loadType;      //Load information choice from Button click

    //View references
    ImageView hamButton;
    ImageButton[] chapButtons;
    TextView[] chapCaps;
    ViewGroup.LayoutParams buttonParams;
    ViewGroup.LayoutParams captionParams;
    GridLayout gridView;
    TextView titleView;

    private RelativeLayout flyOutFrame;

    boolean flyOutMenuOpen = false;
    boolean flyOutMoving = false;

    //Chapter details
    public boolean[] chapterChecks;
    public ChapterClass infoChapterOne;
    public ChapterClass infoChapterTwo;
    public ChapterClass infoChapterThree;
    public ChapterClass infoChapterFour;
    public ChapterClass infoChapterFive;
    public ChapterClass infoChapterSix;




    // ============================= Activity LifeCycle Callbacks ===================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        titleView = (TextView) findViewById(R.id.chapAct_title);

        //Read in Intent
        Intent passedInLoadInfo = getIntent();  //Intent with loadType info appended

        // loadType is static, so when the Intent has no extras the value from an earlier launch is
        // kept; if none was ever set, the switch below throws on a null string.
        if (passedInLoadInfo.getExtras() != null) {
            //Save Loadtype
            loadType = passedInLoadInfo.getStringExtra(MainScreen.BUNDLE_KEY);
        }

        //Set up Chapter Activity for using dynamic TextViews and buttons.
        switch (loadType) {
            // Only the INFO load type fills chapters; any other loadType leaves chapters as it
            // was, so the loop below depends on an earlier run having set it.
            case INFO:
                //TODO: Set up image references, count, and page numbers for each Chapter of Tutorials
                infoChapterOne = new ChapterClass(1, 6,
                        this.getResources().obtainTypedArray(R.array.ch1_tutorial),
                        R.drawable.tutorial_1_1_600x600, "How to Use the App - Summary");
                infoChapterTwo = new ChapterClass(2,2,
                        this.getResources().obtainTypedArray(R.array.ch2_tutorial),
                        R.drawable.tutorial_4_1, "Code Sharing");

                // The chapter's place in this array is the number sent to ComicViewActivity, so
                // reordering it changes which chapter each button opens.
                chapters = new ChapterClass[] {infoChapterOne, infoChapterTwo};
                // CHAPTER_COUNT is static and must match chapters.length, because gridSetup loops
                // by the count but indexes chapButtons, which is sized by the array.
                CHAPTER_COUNT = chapters.length;

                titleView.setText(getResources().getString(R.string.info_welcome));

                break;
        }

        //Count and setup number of Chapters for a button and Caption TextView set,
        //These will be dynamically generated.
        chapterChecks = new boolean[CHAPTER_COUNT];
            // A null entry is logged and marked false rather than thrown, so the grid can skip
            // that chapter and still build the rest.
            for (int i = 0; i < chapters.length; i++) {
                if (chapters[i] == null) {
                    Log.e(CHAPTER_ERROR_KEY, "ERROR: chapters[" + i + "] is null!");
                    chapterChecks[i] = false;
                }
                else {
                    chapterChecks[i] = true;
                }
            }
        Log.i(CHAP_LOG_KEY, "ChapterChecks: " + Arrays.toString(chapterChecks));

        // =========================== GridLayout Setup =========================================
        gridView = (GridLayout) findViewById(R.id.chapAct_grid);


        // These arrays are indexed by chapter position; a skipped null chapter leaves its slots
        // null.
        chapButtons = new ImageButton[chapters.length];
        chapCaps = new TextView[chapters.length];

        //Chapter Image icon view size setup
        buttonParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //Chapter Image icon's caption view size setup
        captionParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Must run after chapters, chapButtons, chapCaps and both param objects exist, since
        // gridSetup reads all of them.
        gridSetup();

        Log.i(CHAP_LOG_KEY, "Number of Rows: " + gridView.getRowCount());


        // =========================== FlyOut Setup =========================================
        flyOutMenuOpen = false;

        //Set FlyOut Menu Fragment
        FragmentManager manager = getSupportFragmentManager();
        // A screen recreated after a rotation already holds the restored menu.
        flyOut = (FlyOutActivityMenu) manager.findFragmentByTag("flyout_activity_menu");
        if (flyOut == null) {
            flyOut = new FlyOutActivityMenu();
            // commit() is asynchronous, so flyOut's views may not exist yet when this method returns;
            // getFlyMenuBlank() is only called later, from a click.
            manager.beginTransaction()
                    .add(R.id.flyOutActivityFrame, flyOut, "flyout_activity_menu")
                    .disallowAddToBackStack()
                    .commit();      //Using commit() to allow Asynchronous fragment commit
        }

        flyOutFrame = (RelativeLayout) findViewById(R.id.flyOutActivityFrame);
        if (flyOutFrame != null) {
            flyOutFrame.setEnabled(false);
            flyOutFrame.setClickable(false);
            // Starts the menu parked off screen; openFlyOutActivityMenu slides it to 0, while the
            // close paths move it back by the menu width instead of this fixed distance.
            flyOutFrame.setTranslationX(-1500);
        }

        //FlyOutMenu Setup
        hamButton = (ImageView) findViewById(R.id.chapActHamburger);

        //Set Menu Button Click Listener
        hamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(CHAP_LOG_KEY, "Clicked Hamburgler!");
                openFlyOutActivityMenu();
            }
        });

        //Prevent user clicking on banner
        RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner_layout);
        // Returning true consumes every touch, so nothing under the banner gets taps.
        banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //Do nothing
                return true;
            }
        });

    }


    //Override the Back button
    @Override
    public void onBackPressed() {
        //Do Nothing
    }



    //Inflate Button Layout, modify ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_chapter, menu);

        ActionBar actionBar = getSupportActionBar();        //Android's Action Bar access

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);        //Disable default title
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    // ============================= Activity Custom Methods ===============================

    //Fill chapter icons buttons into a grid view. Attach click listeners
    private void gridSetup(){
        String buttonLabel;     //Chapter Title
        Point size = new Point();
        // size.x is the display width in pixels, used for the 40% button width limit; with a width
        // of 1080 the cap is 432.
        this.getWindowManager().getDefaultDisplay().getSize(size);

        //Set up ImageButton and Caption TextView
            for (int i = 0; i < CHAPTER_COUNT; i++) {
                if (chapters[i] == null) {
                    Log.e(CHAP_LOG_KEY, "ERROR: chapters[" + i + "] is null!");
                }
                else {
                    //Button View Setup
                    chapButtons[i] = new ImageButton(this);
                    chapButtons[i].setImageDrawable(null);
                    chapButtons[i].setLayoutParams(buttonParams);

                    chapButtons[i].setMinimumWidth(400);        //TODO: Adjust according to screen size?
                    // On displays narrower than 1000 px this cap falls below the 400 minimum set
                    // above.
                    chapButtons[i].setMaxWidth((int)(size.x * 0.4));            //Screen Width only
                    chapButtons[i].setMinimumHeight(350);
                    chapButtons[i].setMaxHeight(475);

                    chapButtons[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    chapButtons[i].setAdjustViewBounds(true);


                    //Set Button Image Reference
                    chapButtons[i].setId(i);
                    chapButtons[i].setTag(i);
                    // Page 0 of each chapter's array is its titlecard; if that entry has no
                    // resource, DEFAULT_INDEX (-1) is passed to setImageResource.
                    chapButtons[i].setImageResource(chapters[i].getRef(TITLECARD_INDEX, DEFAULT_INDEX));

                    //Send chapter number to Comic Activity
                    final int finalI = i;       //Needed another integer variable

                    //View Click Listener, between activities
                    chapButtons[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                            {
                                Intent openComic = new Intent(ChapterActivity.this,
                                        ComicViewActivity.class);

                                //Send chapter number to ComicViewActivity for loading
                                openComic.putExtra(CHAPTER_PASS, finalI);

                                startActivity(openComic);
                            }
                    });

                    //Set Text Captions below image icon
                    //Application caption display determines by loadType
                    switch (loadType) {
                        case INFO:
                            buttonLabel = chapters[i].getTitle();
                            break;
                        default:
                            //Catch-all for other load types:
                            buttonLabel = "Chapter " + (i+1);
                            break;
                    }

                    chapCaps[i] = new TextView(this);
                    chapCaps[i].setText(buttonLabel);
                    chapCaps[i].setTextColor(Color.WHITE);
                    chapCaps[i].setLayoutParams(captionParams);
                    chapCaps[i].setPadding(5, 5, 5, 25);

                    //Attach both the Button and Textview to the Grid view:
                    //Even i goes in column 0, odd i in column 1;
                    //each caption sits in the row just below its button.


                    //Add Button at correct row/column
                    gridView.addView(chapButtons[i],
                            new GridLayout.LayoutParams(
                                    GridLayout.spec((i+1)%2 == 0 ? i : (i+1),
                                            GridLayout.CENTER),         //Row
                                    GridLayout.spec((i+1)%2 == 0 ? 1 : 0,
                                            GridLayout.CENTER)          //Column
                            ));

                    //Add Caption at correct row/column
                    gridView.addView(chapCaps[i],
                            new GridLayout.LayoutParams(
                                    GridLayout.spec((i+1)%2 == 0 ? (i+1) : (i+2),
                                            GridLayout.CENTER),         //Row
                                    GridLayout.spec((i+1)%2 == 0 ? 1 : 0,
                                            GridLayout.CENTER)          //Column
                            ));
                }   //end else
            }   //end for
    }   //end gridSetup()




    // ============================= FlyOutMenu Callbacks ===============================

    //Check if menu is open or closed: Move accordingly
    private void openFlyOutActivityMenu() {
        // Taps that arrive during an animation are ignored, so open and close never overlap.
        if (!flyOutMoving) {
            if (!flyOutMenuOpen) {
                Log.i(CHAP_LOG_KEY, "flyOutMenu Opening");
                //Move menu into view
                flyOutMoving = true;
                flyOutFrame.animate()          //Move menu into view
                        .translationX(0)
                        .setDuration(1500)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The state flips only when the slide ends, so the frame stays
                                // unclickable for the whole 1.5 s.
                                flyOutMenuOpen = true;
                                flyOutFrame.setEnabled(true);
                                flyOutFrame.setClickable(true);
                                Log.i(CHAP_LOG_KEY, "flyOutMenu finished Opening. " +
                                        "flyOutMenuOpen = " + flyOutMenuOpen);
                                flyOutMoving = false;
                                super.onAnimationEnd(animation);
                            }
                        }).start();

            }
            else {
                Log.i(CHAP_LOG_KEY, "flyOutMenu Closing");
                //Move menu back out of view
                flyOutMoving = true;
                flyOutFrame.animate()
                        .translationX(-1 * flyOut.getFlyMenuBlank().getWidth()) //Get the width of flyMenuBlank horizontal LinearLayout and then multiply it by -1 to move it off screen.
                        .setDuration(1500)          //Slide out at 1500ms time: 1.5 seconds
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                flyOutMenuOpen = false;
                                flyOutFrame.setEnabled(false);
                                flyOutFrame.setClickable(false);
                                Log.i(CHAP_LOG_KEY, "flyOutMenu finished Closing. " +
                                        "flyOutMenuOpen = " + flyOutMenuOpen);
                                flyOutMoving = false;
                                super.onAnimationEnd(animation);
                            }
                        }).start();
            }
        }
    }


    /**
     * Closes the menu whether or not it is open; if it is already closed, it still re-runs the
     * slide off screen.
     */
    public void closeMenus(View view) {
        if (!flyOutMoving) {
            //Move menu back out of view
            flyOutMoving = true;
            // This chain has no start() call, unlike the others.
            flyOutFrame.animate()
                    .translationX(-1 * flyOut.getFlyMenuBlank().getWidth()) //Get the width of flyMenuBlank horizontal LinearLayout and then multiply it by -1 to move it off screen.
                    .setDuration(1500)          //Slide out at 1500ms time: 1.5 seconds
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        flyOutMenuOpen = false;
                        flyOutFrame.setEnabled(false);
                        flyOutFrame.setClickable(false);
                        Log.i(CHAP_LOG_KEY, "flyOutMenu finished Closing. " +
                                    "flyOutMenuOpen = " + flyOutMenuOpen);
                        flyOutMoving = false;
                    }
                });
        }

    }




}
