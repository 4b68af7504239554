/*
 * Runs the app's main driving screen. On creation it registers itself with UIManager, requests
 * Bluetooth and location permissions, seeds the local database with virtual bots and a version
 * row, and wires the dashboard controls for speed, drive mode and the A button. It also adds the
 * fly-out menu and background-swap fragments. Drive modes work by swapping one of three controller
 * fragments inside controllerHolder, tracked by three boolean fields and driveModeSelected. The
 * two menus slide on and off screen with animations guarded by open and moving flags. Permission
 * results feed the discovery fragment through UIManager, and the odometer, dashboard reset and
 * circuit views are filled in by public methods reachable through UIManager.getMainScreen().
 */
package com.bribevio.snapcoder;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.model.Version;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.VersionRepo;
import com.bribevio.snapcoder.fragments.BGSwapMenu;
import com.bribevio.snapcoder.fragments.BlocklyWebViewFragment;
import com.bribevio.snapcoder.fragments.FlyOutMenu;
import com.bribevio.snapcoder.fragments.GamePadFragment;
import com.bribevio.snapcoder.fragments.JoystickFragment;
import com.bribevio.snapcoder.fragments.TankModeFragment;
import com.bribevio.snapcoder.fragments.circuitItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the listener for background-swap list taps: BGSwapMenu reports the chosen item
 * through onBGListInteraction below.
 */
public class MainScreen extends AppCompatActivity implements BGSwapMenu.OnBGListInteractionListener{


    /**
     * Log tag for messages about which screen the launch intent asked for.
     */
    private static String STARTUP_LOG_KEY = "DrivingScreen_Startup";


    /**
     * Log tag for menu and background-swap events while driving.
     */
    private static String DRIVING_LOG_KEY = "DrivingScreen_Log";

    /**
     * Created in onCreate, which also calls createList on it right away; it is public, so other
     * code can reach it through the registered main screen.
     */
    public BatteryChecker batteryChecker;
    /**
     * Added into drivingFlyOutFrame in onCreate; the intent switch calls its open and close
     * methods, so it has to exist before that switch runs.
     */
    FlyOutMenu flyOut;

    //Intent key values for bundles.
    public static final String BOTCODE_KEY = "botCode_key";
    /**
     * These key values are matched against the string extra stored under BUNDLE_KEY in the launch
     * intent to pick the starting page.
     */
    public static final String INFO_KEY = "info_key";
    public static final String BLOCKLY_KEY = "blockly_key";
    public static final String MYBOTS_KEY = "myBots_key";
    public static final String DRIVE_KEY = "drive_key";
    public static final String CONNECT_KEY = "connect_key";
    /**
     * Extra name the launch intent is read with; startInfoActivity uses the same name when it
     * starts ChapterActivity.
     */
    public static String BUNDLE_KEY = "bundle_key";

    //BGSwap Code!
    RelativeLayout bgSwapFrame;
    /**
     * Fragment added into rl_backSwapFrame; the frame itself is what openBGSwap slides and fades.
     */
    BGSwapMenu bgSwap;

    //Holds the views for all animated layouts
    RelativeLayout flyOutFrame;
    /**
     * Tapping it toggles the fly-out menu through openFlyOutMenu.
     */
    LinearLayout hamButton;
    /**
     * openBGSwap uses its height as the vertical offset for the background list.
     */
    LinearLayout toolbarLayout;

    //Which drive mode is the user currently in
    public boolean commandDriveIsOpen = true;
    /**
     * Each of setCommandDrive, setTouchDrive and setTankDrive sets exactly one of these three to
     * true and the other two to false.
     */
    public boolean touchDriveIsOpen = false;
    public boolean tankDriveIsOpen = false;

    //Is the side menu open? Is it currently animating?
    boolean flyoutMenuIsOpen = false;
    /**
     * Set while a slide animation runs and cleared in its end listener; while it is true, further
     * open or close requests are ignored.
     */
    boolean flyoutMenuIsMoving = false;
    //BG SWAP:
    boolean bgSwapIsOpen = false;
    /**
     * Same guard for the background-swap panel, with bgSwapIsOpen telling openBGSwap whether to
     * open or close.
     */
    boolean bgSwapIsMoving = false;

    //If the user has selected a bot to calibrate, we pass along the bot's address and it's color to be
    //used in calibration.
    public boolean discoveryScreenOpen = false;
    public String addressOfBotToBeCustomized = "";
    public String BotColor = "Orange";
    public String nameOfBotToBeCustomized = "";
    public String colorOfBotToBeCustomized = "";

    /**
     * Mirrors the speed toggle: setSpeed writes "Slow" or "Fast" here and to BotManager together.
     */
    public String selectedSpeed = "Fast";
    /**
     * Compared with the first stored version row in onCreate; on a mismatch a row holding this
     * value is inserted.
     */
    private int versionNum = 1;
    /**
     * Cycles 1 → 2 → 3 → 1 in setDriveMode. It starts at 1 because checkSize opens command drive
     * first.
     */
    private int driveModeSelected = 1; //1 == CMD, 2 == Tank, 3 == Touch

    public String mainTimeDriven = "";
    private String SCC_NAME = "SCC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout uses
        // it.
        setTheme(R.style.splashScreenTheme);
        super.onCreate(savedInstanceState);

        // Registered first because later steps reach this activity through
        // UIManager.getMainScreen(), for example the permission check and the orientation call.
        UIManager.setMainScreen(this);

        // On API 33 and up the whole PERMISSIONS_STORAGE list is requested once here with request
        // code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermissions();
        }

        setContentView(R.layout.mainscreen);

        //region Dashboard ActionBar
        ImageButton dashboardCalibrate = findViewById(R.id.dashboardCalibrate);

        // The button only acts when fully opaque. resetDashboard sets its alpha to 0, so alpha
        // works as its enabled state.
        dashboardCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dashboardCalibrate.getAlpha() == 1f) {
                    // A throwaway View is passed because the menu method takes one as its
                    // argument.
                    UIManager.getFlyOutMenu().OpenMyBotsMenu(new View(UIManager.getMainScreen()));
                }
            }
        });
        //endregion

        //Have to ge the speed before making any selections.
        RelativeLayout slowSpeedSelection = findViewById(R.id.slowSpeedSelection);
        // The slow area and the left arrow both select speed 1; the right arrow and the fast area
        // select speed 3.
        slowSpeedSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSpeed(1);
            }
        });

        Button speedLeftButton = findViewById(R.id.speedLeftButton);
        speedLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSpeed(1);
            }
        });
        Button speedRightButton = findViewById(R.id.speedRightButton);
        speedRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSpeed(3);
            }
        });

        RelativeLayout fastSpeedSelection = findViewById(R.id.fastSpeedSelection);
        fastSpeedSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSpeed(3);
            }
        });

        //Request the location and bluetooth permissions if necessary.
        checkBluetoothPermissions();

        //Open the discovery screen if location is already granted.
        if ( ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED  ) {
            // openDiscoveryFragment ignores its View argument, so a new TextView is passed just to
            // satisfy the signature.
            openDiscoveryFragment(new TextView(this));
        }

        //Create 8 virtual bots and store it in SQL so that the user has the ability to drive the app without bots.
        BotsRepo repo = new BotsRepo();
        Bots sqlBots = new Bots();
        // The same sqlBots object is refilled by CreateVirtual before every insert below, so each
        // insert gets that call's address, icon and name.
        List<Bots> listOfSQLBots = repo.GetBots();

        //List of bots is empty. Create 8 default bots.
        if(listOfSQLBots.size() == 0){
            CreateVirtual(sqlBots, "BlueVirtual", "Blue", "Blue Virtual Bot");
            repo.insert(sqlBots);
            CreateVirtual(sqlBots, "GreenVirtual", "Green", "Green Virtual Bot");
            repo.insert(sqlBots);
            CreateVirtual(sqlBots, "OrangeVirtual", "Orange", "Orange Virtual Bot");
            repo.insert(sqlBots);
            CreateVirtual(sqlBots, "YellowVirtual", "Yellow", "Yellow Virtual Bot");
            repo.insert(sqlBots);
            CreateVirtual(sqlBots, "RedVirtual", "Red", "Red Virtual Bot");
            repo.insert(sqlBots);
            CreateVirtual(sqlBots, "PinkVirtual", "Pink", "Pink Virtual Bot");
            repo.insert(sqlBots);
            CreateVirtual(sqlBots, "PurpleVirtual", "Purple", "Purple Virtual Bot");
            repo.insert(sqlBots);
            CreateVirtual(sqlBots, "TealVirtual", "Teal", "Teal Virtual Bot");
            repo.insert(sqlBots);
        }
        //If the loaded list has no Pink virtual bot, create Red, Pink, Purple and Teal bots and store them in SQL.
        {
            // The list is read again so that bots inserted just above are counted in the
            // PinkVirtual search.
            listOfSQLBots = repo.GetBots();
            boolean createdAllVirtuals = false;
            for (Bots sqlBot: listOfSQLBots){
                if (sqlBot.getBotAddress().equals("PinkVirtual")){
                    createdAllVirtuals = true;
                    break;
                }
            }
            // listOfSQLBots is read again after the inserts above. A stored list that has no
            // PinkVirtual entry gets the Red, Pink, Purple and Teal virtual bots added.
            if(!createdAllVirtuals){
                CreateVirtual(sqlBots, "RedVirtual", "Red", "Red Virtual Bot");
                repo.insert(sqlBots);
                CreateVirtual(sqlBots, "PinkVirtual", "Pink", "Pink Virtual Bot");
                repo.insert(sqlBots);
                CreateVirtual(sqlBots, "PurpleVirtual", "Purple", "Purple Virtual Bot");
                repo.insert(sqlBots);
                CreateVirtual(sqlBots, "TealVirtual", "Teal", "Teal Virtual Bot");
                repo.insert(sqlBots);
            }
        }

        //region sql version
        VersionRepo versionRepo = new VersionRepo();
        Version SQLVersion = new Version();
        // Only the first row is compared. An empty table gets one row with versionNum. If the
        // first row differs, another row is inserted; nothing is updated or deleted.
        List<Version> versionRows = versionRepo.GetVersion();
        if(versionRows.size() == 0){
           SQLVersion.setVersionId(versionNum);
           versionRepo.insert(SQLVersion);

        }else{
            if(versionRows.get(0).getVersionId() != versionNum){
                SQLVersion.setVersionId(versionNum);
                versionRepo.insert(SQLVersion);

            }
        }
        //endregion

        //region Drive mode Selection
        LinearLayout leftDriveModeButton = findViewById(R.id.dashboardDriveModeLeft);
        // The left control steps the drive mode backward and the right one steps it forward, both
        // through setDriveMode.
        LinearLayout rightDriveModeButton = findViewById(R.id.dashboardDriveModeRight);

        //Change the drive mode and update the text.
        leftDriveModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDriveMode(false);
            }
        });
        rightDriveModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Change the drive mode and update the text.
                setDriveMode(true);
            }
        });
        //endregion

        //Set the odometer.
        displayOdometer("000000");

        //Create the battery checker and the list of bots that will have their batteries checked.
        batteryChecker = new BatteryChecker();
        // The checker builds its list of bots to poll right after it is created.
        batteryChecker.createList();

        //Set the orientation of the phone:
        UIManager.getMainScreen().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Add the flyOut Menu
        FragmentManager manager = getSupportFragmentManager();
        //Add the fragment
        flyOut = new FlyOutMenu();
        // The fly-out fragment is tagged "flyout_fragment_menu" and kept off the back stack, so
        // the back key never removes it.
        manager.beginTransaction().add(R.id.drivingFlyOutFrame, flyOut,"flyout_fragment_menu").disallowAddToBackStack().commit();

        //Find the view for the flyOutMenu

        flyOutFrame = findViewById(R.id.drivingFlyOutFrame);

        //Check if it's null.
        if (flyOutFrame != null) {
            // The hidden frame is disabled and made non-clickable so it takes no touches while
            // parked at -3000 px to the left; openFlyOutMenu enables it only after its slide-in
            // finishes.
            flyOutFrame.setEnabled(false);
            flyOutFrame.setClickable(false);

            //Set it off screen.
            flyOutFrame.setTranslationX(-3000);
        }

        hamButton = findViewById(R.id.mainHamburger);

        // Taps on the hamburger toggle the fly-out menu; the view is passed on but is not needed
        // for the toggle.
        hamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(DRIVING_LOG_KEY, "Clicked Driving Hamburger!");
                openFlyOutMenu(view);
            }
        });

        //Was StartUp Called via an Intent? If so which screen is it going to?
        if(getIntent().getExtras() != null) {
            // A null extra leaves the screen as it is. Bot code, Blockly and My Bots open their
            // fly-out pages; Connect, Drive and any other value go through closeAll with "Connect"
            // or "Drive".
            String screen = getIntent().getExtras().getString(BUNDLE_KEY);
            //Bundles come in a String so we have to check which String is was sent.
            if (screen != null) {
                switch (screen) {
                    //region botCode Screen
                    case BOTCODE_KEY:
                        Log.i(STARTUP_LOG_KEY, "Passed " + screen + ". Loading BotCode Screen.");
                        flyOut.openBotCODE(flyOutFrame);
                        break;
                    //endregion

                    //region blockly Screen
                    case BLOCKLY_KEY:
                        Log.i(STARTUP_LOG_KEY, "Passed " + screen + ". Loading Blockly Screen.");
                        flyOut.openBlockly(flyOutFrame);
                        break;
                    //endregion

                    //region myBots Screen
                    case MYBOTS_KEY:
                        Log.i(STARTUP_LOG_KEY, "Passed " + screen + ". Loading MyBots Screen.");
                        flyOut.OpenMyBotsMenu(flyOutFrame);
                        break;
                    //endregion

                    //region connect screen
                    case CONNECT_KEY:
                        Log.i(STARTUP_LOG_KEY, "Passed " + screen + ". Loading Connect Screen.");
                        flyOut.closeAll("Connect");
                        break;
                    //endregion

                    //region Drive Screen
                    case DRIVE_KEY:
                        Log.i(STARTUP_LOG_KEY, "Passed " + screen + ". Loading Drive Screen.");
                        flyOut.closeAll("Drive"); //Open Driving Content
                        break;
                    //endregion

                    default:
                        Log.e(STARTUP_LOG_KEY, "Passed (Nothing/Incompatible Key). Loading Drive Screen.");
                        flyOut.closeAll("Drive"); //Open Driving Content
                        break;
                }
            }
        }


        //Add the backgroundSwap fragment.
        toolbarLayout = findViewById(R.id.drivingBanner);
        // The background-swap fragment goes into the same frame that is hidden just below.
        bgSwap = new BGSwapMenu();
        manager.beginTransaction().add(R.id.rl_backSwapFrame, bgSwap).disallowAddToBackStack().commit();

        LinearLayout bgSwapButton = findViewById(R.id.backgroundSwapButton);

        bgSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBGSwap();
            }
        });

        //Get the measurements of the phones screen. We do this so that no matter the device the app is being opened on, the layout code acts the same way.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        //Find the RelativeLayout of the BGSwap menu fragment and give it (x) times it's height.
        bgSwapFrame = findViewById(R.id.rl_backSwapFrame);

        if (bgSwapFrame != null) {
            bgSwapFrame.setEnabled(false);
            bgSwapFrame.setClickable(false);

            //Set it off screen by twice the screen height.
            bgSwapFrame.setTranslationY(-2 * screenHeight);
            bgSwapFrame.setMinimumHeight(screenHeight/3);
        }

        // Command drive cannot be set up yet because the controller holder has no measured height;
        // checkSize polls until it does.
        checkSize();

        ImageView drivingAStud = findViewById(R.id.drivingAStud);

        // The top and bottom halves of the A button both toggle the same stud image through
        // BotManager.
        FrameLayout driveButtonATop = findViewById(R.id.driveButtonATop);
        driveButtonATop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotManager.toggleA(drivingAStud);
            }
        });

        FrameLayout driveButtonABottom = findViewById(R.id.driveButtonABottom);
        driveButtonABottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BotManager.toggleA(drivingAStud);
            }
        });

        //region Privacy stuff
        LinearLayout privacyPolicyHolder = findViewById(R.id.privacyPolicyHolder);
        // Closing the privacy panel only hides it; loadWebpage is what fills it.
        ImageButton closePrivacy = findViewById(R.id.closePrivacy);
        closePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyPolicyHolder.setVisibility(View.GONE);
            }
        });
        //endregion
    }

    /**
     * Every 250 ms a new Timer hops onto the UI thread, where views may be read. Once
     * controllerHolder has a nonzero height, setCommandDrive runs; until then the method schedules
     * itself again.
     */
    void checkSize(){
        //Wait until the controller holder has a height before setting the command drive.
        Timer checkSize = new Timer();

        checkSize.schedule(new TimerTask() {
            @Override
            public void run() {
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (findViewById(R.id.controllerHolder).getHeight() != 0) {
                            setCommandDrive();
                        } else {
                            checkSize();
                        }
                    }
                });
            }
        }, 250);
    }

    /**
     * Requested as a whole on API 33 and up, and walked entry by entry in
     * showPhoneStatePermission; index 0 is fine location, which is the only result
     * onRequestPermissionsResult reads.
     */
    private static String [] PERMISSIONS_STORAGE = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
    };

    private static String [] PERMISSIONS_LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
    };

    /**
     * Uses request code 1, so its answer goes through case 1 of onRequestPermissionsResult.
     */
    public void checkPermissions() {

        ActivityCompat.requestPermissions(
                this,
                PERMISSIONS_STORAGE,
                1
        );

    }



    /**
     * The page loads only when the mobile or Wi-Fi network reports CONNECTED; otherwise the
     * no-internet panel is shown instead. JavaScript is switched on before loading the page.
     */
    public void loadWebpage() {
        WebView myWebView = findViewById(R.id.privacyPolicyLayout);
        RelativeLayout noInternet = findViewById(R.id.privacyNoInternet);
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
                || (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED)){
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.loadUrl("https://company.example/privacy-policy/");
            noInternet.setVisibility(View.GONE);
            myWebView.setVisibility(View.VISIBLE);
        }else{
            myWebView.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both Bluetooth counters are reset to 0 before the connecting screen is shown, then the
     * discovery fragment re-checks Bluetooth. The View argument is never read.
     */
    public void openDiscoveryFragment(View v) {
        RelativeLayout connectingScreen = findViewById(R.id.connectingScreen);
        BluetoothManager.setNumberOfBotsToBeConnected(0);
        BluetoothManager.setNumberOfConnectedBots(0);
        connectingScreen.setVisibility(View.VISIBLE);
        discoveryScreenOpen = true;

        UIManager.getDiscoveryFragment().checkBluetooth();
    }

    /**
     * API 23–32 asks only for fine location through the platform call. API 33 and up first asks
     * for each missing permission one by one, then asks for the whole list again if fine location
     * is still missing. Below API 23 nothing is requested.
     */
    public void checkBluetoothPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(UIManager.getMainScreen(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            showPhoneStatePermission();
            int AccessFineLocationPermission = ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (AccessFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                        1
                );
            }
        }
    }


    /**
     * For each permission not yet granted, either a dialog explains it and its OK button asks for
     * it, or it is asked for at once. Every request uses code 1, so each answer lands in case 1 of
     * onRequestPermissionsResult.
     */
    public void showPhoneStatePermission() {

        ArrayList<String> permissionsToRequest = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS_STORAGE.length; i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[i])
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSIONS_STORAGE[i])) {
                    showExplanation("Permission Needed", "Rationale", PERMISSIONS_STORAGE[i], 1);
                } else {
                    permissionsToRequest.add(PERMISSIONS_STORAGE[i]);
                    requestPermission(PERMISSIONS_STORAGE[i], 1);
                }
            }
        }
    }

    /**
     * Wraps a single permission in its own array so each one is a separate system request.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        ActivityCompat.requestPermissions(this,
                new String[]{permissionName}, permissionRequestCode);
    }

    /**
     * Shows a dialog with only an OK button; the permission is requested only if OK is pressed.
     */
    private void showExplanation(String title,
                                 String message,
                                 final String permission,
                                 final int permissionRequestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermission(permission, permissionRequestCode);
                    }
                });
        builder.create().show();
    }

    /**
     * Case 1 reads only the first result. For example, an answer of {GRANTED, DENIED} to the
     * PERMISSIONS_STORAGE request sets locationIsOn to true, because index 0 is fine location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UIManager.getDiscoveryFragment().locationIsOn = true;
                } else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    UIManager.getDiscoveryFragment().locationIsOn = false;

                }
                // Empty results are a request the system cancelled, as it does with each request
                // made while another is still open; only an answered one opens discovery.
                if (grantResults.length > 0) {
                    UIManager.getMainScreen().openDiscoveryFragment(new TextView(this));
                }
                break;
            }
            case 789:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    for (int gResult = 0; gResult < permissions.length; gResult++) {

                        if (grantResults.length > 0) {
                            int grantResult = grantResults[gResult];
                        }

                    }
                }
        }
    }

    //region ------------Drive Mode Selection-------------

    public void setCommandDrive() {

        // Copies speedHImage's measured width and height onto speedLImage and centres it
        // vertically; both sizes are 0 before the first layout pass.
        ImageView speedLImage = findViewById(R.id.speedLImage);
        ImageView speedHImage = findViewById(R.id.speedHImage);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                speedHImage.getWidth(),
                speedHImage.getHeight()
        );
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        speedLImage.setLayoutParams(params1);

        commandDriveIsOpen = true;
        touchDriveIsOpen = false;
        tankDriveIsOpen = false;

        // A game pad is added only if no fragment tagged "gamePad" exists, so repeated calls do
        // not stack copies. commitAllowingStateLoss lets this run from the checkSize timer
        // callback even after state is saved.
        GamePadFragment gamePad = new GamePadFragment();
        FragmentTransaction gamePadTransactionUnderscore = this.getFragmentManager().beginTransaction();
        Fragment gamePadFragment = this.getFragmentManager().findFragmentByTag("gamePad");
        if(gamePadFragment == null){
            gamePadTransactionUnderscore.add(R.id.controllerHolder, gamePad, "gamePad").commitAllowingStateLoss();
        }

        // Any joystick or tank controller is removed in its own transaction, leaving the game pad
        // as the only controller in controllerHolder.
        FragmentTransaction joyStickTransactionUnderscore = this.getFragmentManager().beginTransaction();
        Fragment joyStickFragment = this.getFragmentManager().findFragmentByTag("joyStick");
        if(joyStickFragment != null) {
            joyStickTransactionUnderscore.remove(joyStickFragment);
            joyStickTransactionUnderscore.commitAllowingStateLoss();
        }

        FragmentTransaction tankModeTransactionUnderscore = this.getFragmentManager().beginTransaction();
        Fragment tankModeFragment = this.getFragmentManager().findFragmentByTag("tank");
        if(tankModeFragment != null) {
            tankModeTransactionUnderscore.remove(tankModeFragment);
            tankModeTransactionUnderscore.commitAllowingStateLoss();
        }
    }

    /**
     * Same add-if-absent, remove-the-others pattern as setCommandDrive, keyed on "joyStick". It
     * uses plain commit, which throws if called after the activity has saved its state.
     */
    public void setTouchDrive() {
        commandDriveIsOpen = false;
        touchDriveIsOpen = true;
        tankDriveIsOpen = false;

        JoystickFragment joystick = new JoystickFragment();
        FragmentTransaction joyStickTransactionUnderscore = this.getFragmentManager().beginTransaction();
        Fragment joyStickFragment = this.getFragmentManager().findFragmentByTag("joyStick");
        if(joyStickFragment == null){
            joyStickTransactionUnderscore.add(R.id.controllerHolder, joystick, "joyStick").commit();
        }

        FragmentTransaction gamePadTransactionUnderscore2 = this.getFragmentManager().beginTransaction();
        Fragment gamePadFragment = this.getFragmentManager().findFragmentByTag("gamePad");
        if(gamePadFragment != null) {
            gamePadTransactionUnderscore2.remove(gamePadFragment);
            gamePadTransactionUnderscore2.commit();
        }

        FragmentTransaction tankModeTransactionUnderscore3 = this.getFragmentManager().beginTransaction();
        Fragment tankModeFragment = this.getFragmentManager().findFragmentByTag("tank");
        if(tankModeFragment != null) {
            tankModeTransactionUnderscore3.remove(tankModeFragment);
            tankModeTransactionUnderscore3.commit();
        }
    }

    /**
     * Like the other two modes, but it also removes any fragment tagged "energyLeash", which the
     * other modes leave alone.
     */
    public void setTankDrive() {
        commandDriveIsOpen = false;
        touchDriveIsOpen = false;
        tankDriveIsOpen = true;

        TankModeFragment tankModeFragment = new TankModeFragment();
        FragmentTransaction tankModeTransactionUnderScore = this.getFragmentManager().beginTransaction();
        Fragment tankModeFrag = this.getFragmentManager().findFragmentByTag("tank");
        if(tankModeFrag == null){
            tankModeTransactionUnderScore.add(R.id.controllerHolder, tankModeFragment, "tank").commit();
        }

        FragmentTransaction gamePadTransactionUnderscore2 = this.getFragmentManager().beginTransaction();
        Fragment gamePadFragment = this.getFragmentManager().findFragmentByTag("gamePad");
        if(gamePadFragment != null) {
            gamePadTransactionUnderscore2.remove(gamePadFragment);
            gamePadTransactionUnderscore2.commit();
        }

        FragmentTransaction joyStickTransactionUnderscore3 = this.getFragmentManager().beginTransaction();
        Fragment joyStickFragment = this.getFragmentManager().findFragmentByTag("joyStick");
        if(joyStickFragment != null) {
            joyStickTransactionUnderscore3.remove(joyStickFragment);
            joyStickTransactionUnderscore3.commit();
        }

        FragmentTransaction energyLeashTransactionUnderscore4 = this.getFragmentManager().beginTransaction();
        Fragment energyLeashFragment = this.getFragmentManager().findFragmentByTag("energyLeash");
        if(energyLeashFragment != null) {
            energyLeashTransactionUnderscore4.remove(energyLeashFragment);
            energyLeashTransactionUnderscore4.commit();
        }
    }


    //endregion

    //Open the side menu by moving it onto view.
    public void openFlyOutMenu(View v) {

        // Acts as a toggle and ignores taps while a slide is running. Opening slides to x = 0 over
        // 1.5 s and enables the frame only at the end. Closing slides left by the menu blank's
        // width and disables it at the end.
        if (!flyoutMenuIsMoving) {
            flyoutMenuIsMoving = true;
            Log.i(DRIVING_LOG_KEY, "In openFlyOutMenuNew! flyoutMenuIsOpen = " + flyoutMenuIsOpen);
            if (!flyoutMenuIsOpen) {
                flyOutFrame.animate().translationX(0).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flyoutMenuIsOpen = true;
                        flyOutFrame.setEnabled(true);
                        flyOutFrame.setClickable(true);
                        flyoutMenuIsMoving = false;
                        super.onAnimationEnd(animation);
                    }
                }).start();


            } else {
                // This close offset is the blank's measured width, while onCreate and closeMenus
                // park the frame at -3000.
                flyOutFrame.animate().translationX(-1 * flyOut.getFlyOutMenuBlank().getWidth()).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flyoutMenuIsOpen = false;
                        flyOutFrame.setEnabled(false);
                        flyOutFrame.setClickable(false);
                        flyoutMenuIsMoving = false;
                        super.onAnimationEnd(animation);
                    }
                }).start();

            }
        }

    }

    //Open or close the background swap menu.
    public void openBGSwap() {

        // Opening first offsets the list by the toolbar height so it starts below the banner, then
        // fades in and slides to y = 0 over 1 s. Input is enabled only when the animation ends.
        if (!bgSwapIsMoving && !bgSwapIsOpen) {
            RecyclerView bgList = ((RecyclerView) UIManager.getMainScreen().findViewById(R.id.list));

            //Set it to match the toolbar.
            bgList.setTranslationY(toolbarLayout.getHeight());


            bgSwapIsMoving = true;
            bgSwapFrame.animate().alpha(1).translationY(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bgSwapIsMoving = false;
                    bgSwapFrame.setEnabled(true);
                    bgSwapFrame.setClickable(true);
                    bgSwapIsOpen = true;
                }
            }).start();
        } else if (!bgSwapIsMoving) {
            // Closing disables input before the fade starts, so taps cannot reach the panel while
            // it slides to -3000.
            bgSwapIsMoving = true;
            bgSwapFrame.setEnabled(false);
            bgSwapFrame.setClickable(false);

            bgSwapFrame.animate().alpha(0).translationY(-3000).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bgSwapIsMoving = false;
                    bgSwapIsOpen = false;
                    bgSwapFrame.setEnabled(false);
                    bgSwapFrame.setClickable(false);
                }
            }).start();

        }


    }

    //Close the flyOutMenu.
    public void closeMenus(View v) {
        // Always closes, whatever the open flag says; it skips only while another fly-out slide is
        // running, and resets both flags when it ends.
        if (!flyoutMenuIsMoving) {
            flyoutMenuIsMoving = true;
            (flyOutFrame).animate().translationX(-3000).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    flyoutMenuIsOpen = false;
                    flyOutFrame.setEnabled(false);
                    flyOutFrame.setClickable(false);
                    flyoutMenuIsMoving = false;
                    Log.i(DRIVING_LOG_KEY, "flyOutMenu finished Closing. flyOutMenuOpen = " + flyoutMenuIsOpen);
                }
            });
        }
    }

    //Close the flyOutMenu.

    public void closeMenuBotCode() {
        (flyOutFrame).animate().translationX(-3000).setDuration(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With a zero duration the frame jumps off screen at once. Unlike closeMenus, this
                // path neither checks nor sets flyoutMenuIsMoving before starting, so it also runs
                // mid-slide; its end listener still clears both flags.
                flyoutMenuIsOpen = false;
                flyOutFrame.setEnabled(false);
                flyOutFrame.setClickable(false);
                flyoutMenuIsMoving = false;
            }
        });


    }

    //Starts a new Activity
    public void startInfoActivity() {
        // Passes the loadInfo string under BUNDLE_KEY so ChapterActivity can tell which content to
        // load.
        Intent intent = new Intent(MainScreen.this, ChapterActivity.class);
        intent.putExtra(BUNDLE_KEY, getResources().getString(R.string.loadInfo));
        startActivity(intent);
    }

    public void startBlockly() {
        // Starts BlocklyWebViewFragment with an intent that carries no extras.
        Intent intent = new Intent(MainScreen.this, BlocklyWebViewFragment.class);
        startActivity(intent);
    }

    /**
     * super is not called, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
        //Disable the back button.
    }



    @Override
    public void onBGListInteraction(BGData.BGItem item) {
        // "Default Theme" stops the bots and shows the window layout instead of the circuits.
        // "Meeper Circuit" stops the bots and builds the circuit views. Either way openBGSwap runs
        // next, and since the panel is open and still, it slides closed.
        Log.i(DRIVING_LOG_KEY, "BGSwap Interaction. Background to Swap: " + item.title);
        if (item.title == "Default Theme") {
            BotManager.stopBots(true);
            findViewById(R.id.windowLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.circuitHolder).setVisibility(View.GONE);
        } else if (item.title == "Meeper Circuit") {
            //Set the layout to circuit:
            BotManager.stopBots(true);
            setCircuits();
        }
        openBGSwap();
    }

    void setDriveMode(boolean forward){
        // Bots are stopped before any controller fragment is swapped.
        BotManager.stopBots(false);
        if (forward) {
            driveModeSelected++;
        } else {
            driveModeSelected--;
        }
        // Wraps the mode into 1..3. For example, going back from 1 gives 0, which wraps to 3
        // (touch); going forward from 3 gives 4, which wraps to 1 (command).
        if (driveModeSelected <= 0) {
            driveModeSelected = 3;
        } else if (driveModeSelected >= 4) {
            driveModeSelected = 1;
        }

        // The label always matches the mode just applied: 1 command, 2 tank, 3 touch.
        AutoResizeTextView driveModeText = (AutoResizeTextView) findViewById(R.id.dashboardDriveModeText);

        switch (driveModeSelected) {
            case 1:
                setCommandDrive();
                driveModeText.setText("COMMAND DRIVE");
                break;
            case 2:
                setTankDrive();
                driveModeText.setText("TANK DRIVE");
                break;
            case 3:
                setTouchDrive();
                driveModeText.setText("TOUCH DRIVE");
                break;
        }
    }

    public void displayOdometer(String mainTime) {
        AutoResizeTextView odometerSingle = findViewById(R.id.odometerSingle);
        AutoResizeTextView odometerTens = findViewById(R.id.odometerTens);
        AutoResizeTextView odometerHundreds = findViewById(R.id.odometerHundreds);
        AutoResizeTextView odometerThousands = findViewById(R.id.odometerThousands);
        AutoResizeTextView odometerTenThousand = findViewById(R.id.odometerTenThousands);
        AutoResizeTextView odometerHundredThousand = findViewById(R.id.odometerHundredThousands);



        //If the odometer goes over 999 999 the value is capped at 999999.
        if (mainTime.length() > 6) {
            mainTime = "999999";
        }

        //Add 0's to the odometer's value while the string is less than 6
        while (mainTime.length() < 6) {
            mainTime = "0" + mainTime;
        }

        Character[] digitArray = new Character[mainTime.length()];

        for (int i = 0; i < mainTime.length(); i++) {
            Character c = mainTime.charAt(i);
            digitArray[i] = c;

        }

        // Index 5 is the units digit and index 0 the hundred-thousands digit. "001234" shows 4, 3,
        // 2, 1, 0, 0 from the units upward.
        odometerSingle.setText(digitArray[5].toString());
        odometerTens.setText(digitArray[4].toString());
        odometerHundreds.setText(digitArray[3].toString());
        odometerThousands.setText(digitArray[2].toString());
        odometerTenThousand.setText(digitArray[1].toString());
        odometerHundredThousand.setText(digitArray[0].toString());

    }

    // Create and Fill in Virtual Bots.
    void CreateVirtual(Bots b, String address, String icon, String name){

        // Sets every field listed here, so a reused Bots instance carries nothing over from the
        // previous bot. Turn factors start at 1, both turning directions at "Right", both
        // configurations at 1 and all calibrated values at 0.
        b.setBotAddress(address);
        b.setBotIcon(icon);
        b.setBotsName(name);


        b.setRightTurnSoft360(1F);
        b.setLeftTurnSoft360(1F);

        b.setRightTurnHard360(1F);
        b.setLeftTurnHard360(1F);

        b.setTurningDirection("Right");
        b.setReverseTurningDirection("Right");

        b.setStraightConfiguration(1);
        b.setReverseConfiguration(1);

        b.setCalibratedStraight(0);
        b.setCalibratedReverse(0);
        b.setCalibratedSpinLeft(0);
        b.setCalibratedSpinRight(0);
        b.setCalibratedTurnLeft(0);
        b.setCalibratedTurnRight(0);

    }

    public void resetDashboard(){
        ((TextView)UIManager.getMainScreen().findViewById(R.id.dashboardBotName)).setText("");
        ((ImageView)UIManager.getMainScreen().findViewById(R.id.dashboardBotFrame)).setAlpha(0f);
        ((ImageView)UIManager.getMainScreen().findViewById(R.id.dashboardCalibrate)).setAlpha(0f);
        ((AutoResizeTextView)UIManager.getMainScreen().findViewById(R.id.odometerHundredThousands)).setText("0");
        ((AutoResizeTextView)UIManager.getMainScreen().findViewById(R.id.odometerTenThousands)).setText("0");
        ((AutoResizeTextView)UIManager.getMainScreen().findViewById(R.id.odometerThousands)).setText("0");
        ((AutoResizeTextView)UIManager.getMainScreen().findViewById(R.id.odometerHundreds)).setText("0");
        ((AutoResizeTextView)UIManager.getMainScreen().findViewById(R.id.odometerTens)).setText("0");
        ((AutoResizeTextView)UIManager.getMainScreen().findViewById(R.id.odometerSingle)).setText("0");

        ((LinearLayout)UIManager.getMainScreen().findViewById(R.id.singleBotDash)).setVisibility(View.VISIBLE);
        ((LinearLayout)UIManager.getMainScreen().findViewById(R.id.multiBotDash)).setVisibility(View.GONE);

        ((HorizontalScrollView)UIManager.getMainScreen().findViewById(R.id.disabledLayout)).setVisibility(View.GONE);

        // The no-bots panel is shown only when no circuits are connected. It is never hidden here,
        // so a panel shown earlier stays visible.
        if(BotManager.getConnectedCircuits().size() == 0){
            ((LinearLayout)UIManager.getMainScreen().findViewById(R.id.noBotsLayout)).setVisibility(View.VISIBLE);

        }

        ((ImageButton)UIManager.getMainScreen().findViewById(R.id.noBotsConnectButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIManager.getMainScreen().openDiscoveryFragment(view);
            }
        });

    }

    //@param choice: 1 == Slow, 3 == fast.
    void setSpeed(int choice){
        // Only 1 and 3 are handled. Any other value changes neither the toggle image, BotManager
        // nor selectedSpeed.
        ImageView toggle = findViewById(R.id.speedToggleImage);

        switch(choice){
            case 1:
                toggle.setImageResource(R.drawable.togglevyellowhorizontalleft);
                BotManager.setSpeed("Slow");
                selectedSpeed = "Slow";
                break;
            case 3:
                toggle.setImageResource(R.drawable.togglevyellowhorizontalright);
                BotManager.setSpeed("Fast");
                selectedSpeed = "Fast";
                break;
        }
    }

    public void checkIfLandscape(){

        // Polls every 250 ms on the UI thread until the screen is in portrait and checkIfCloser
        // returns true; only then does it build the circuit views.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && !checkIfCloser() )){
            Timer startCodeCheck = new Timer();

            startCodeCheck.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkIfLandscape();
                        }
                    });
                }
            },  250);
        }else{
            setCircuits();
        }

    }

    boolean checkIfCloser(){

        LinearLayout circuitHolder = findViewById(R.id.circuitHolder);
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Both margins subtract the holder's height. For example, on a 1080×1920 display with a
        // 500 px holder, width gives 580 and height gives 1420, so the method returns false. With
        // a 1200 px holder, width gives -120 and it returns true. A width margin of exactly 0
        // returns false.
        height = height - circuitHolder.getHeight();
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        width = width - circuitHolder.getHeight();
        return width < 0 || (width > 0 && height < width);
    }

    public void setCircuits(){
        findViewById(R.id.windowLayout).setVisibility(View.GONE);
        findViewById(R.id.circuitHolder).setVisibility(View.VISIBLE);

        FrameLayout circuitHolder1 = findViewById(R.id.circuitHolder1);
        FrameLayout circuitHolder2 = findViewById(R.id.circuitHolder2);

        // Both holders are emptied first, so repeated calls do not stack circuit fragments. The
        // second holder stays hidden unless two circuits are connected.
        circuitHolder1.removeAllViews();
        circuitHolder2.removeAllViews();
        circuitHolder2.setVisibility(View.GONE);

        RelativeLayout noneConnected = findViewById(R.id.circuitNoneConnectedView);
        noneConnected.setVisibility(View.GONE);

        // The second circuit is index 1. UIManager's circuit2 and useCircuit2 are set before its
        // fragment is added; both circuit fragments share the tag "circuit".
        if(BotManager.getConnectedCircuits().size() >= 2){
            circuitHolder2.setVisibility(View.VISIBLE);
            circuitItem c = new circuitItem();
            UIManager.setCircuit2(BotManager.getConnectedCircuits().get(1));

            UIManager.useCircuit2 = true;
            getFragmentManager().beginTransaction().add(R.id.circuitHolder2, c, "circuit").commitAllowingStateLoss();
        }

        // This condition is the same as one or more circuits. The first holder always shows
        // circuit index 0.
        if(BotManager.getConnectedCircuits().size() >= 2 || BotManager.getConnectedCircuits().size() == 1){
            circuitItem c = new circuitItem();
            UIManager.setCircuit1(BotManager.getConnectedCircuits().get(0));
            UIManager.useCircuit1 = true;

            getFragmentManager().beginTransaction().add(R.id.circuitHolder1, c, "circuit").commitAllowingStateLoss();
        }

        // With no circuits connected, the none-connected panel appears and its connect button
        // opens discovery.
        if(BotManager.getConnectedCircuits().size() == 0){
            noneConnected.setVisibility(View.VISIBLE);

            ImageButton connectButton = findViewById(R.id.circuitConnectButton);
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    UIManager.getMainScreen().openDiscoveryFragment(view);
                }
            });
        }
    }
}
