/*
 * Builds a fly-out menu whose buttons all relaunch MainScreen with a key for the screen to show.
 * Each click handler first writes its own key into the shared fragKey field and then calls
 * startDriveWithFragment, which reads that field. So the key must be set before that call. Before
 * launching, running bots and the Blockly execution timer are stopped. The blank area of the menu
 * is reset to no X translation and exposed through a getter.
 */
package com.bribevio.snapcoder.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.MainScreen;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;

import java.util.Timer;
import java.util.TimerTask;

public class FlyOutActivityMenu extends Fragment {
    public static String FLYOUTACTIVITY_LOG="FlyOutActivityMenu";
    RelativeLayout flyOutMenuBlank;
    Timer exTimer;

    /**
     * Holds the key of the most recent button; it stays empty until a button is tapped.
     */
    String fragKey="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(FLYOUTACTIVITY_LOG,"Created FlyOutActivityMenu");
        View view = inflater.inflate(R.layout.fragment_flyout_menu, container, false);

        ImageButton driveButton  = view.findViewById(R.id.driveButton);
        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragKey = "drive_key";
                startDriveWithFragment();
            }
        });
        ImageButton connectButton = view.findViewById(R.id.connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragKey = "connect_key";
                startDriveWithFragment();
            }
        });

        ImageButton botCodeButton = view.findViewById(R.id.botCodeButton);
        botCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragKey = "botCode_key";
                startDriveWithFragment();
            }
        });
        ImageButton myBotsButton = view.findViewById(R.id.myBotsButton);
        myBotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragKey = "myBots_key";
                startDriveWithFragment();
            }
        });
        ImageButton infoButton = view.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragKey = "info_key";
                startDriveWithFragment();
            }
        });
        ImageButton blocklyButton = view.findViewById(R.id.blocklyButton);
        blocklyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragKey = "blockly_key";
                startDriveWithFragment();
            }
        });
        // The blank area is made clickable and enabled, and its horizontal offset is reset to 0,
        // so it starts at its laid-out position.
        flyOutMenuBlank = view.findViewById(R.id.flyOutMenuBlank);
        flyOutMenuBlank.setClickable(true);
        flyOutMenuBlank.setEnabled(true);
        flyOutMenuBlank.setTranslationX(0);


        Log.i(FLYOUTACTIVITY_LOG,"End of onCreate.");


        return view;
    }

    public RelativeLayout getFlyMenuBlank () {
        return flyOutMenuBlank;
    }

    /**
     * Starts the info activity and then closes the menus one second later. Timer callbacks run on
     * a background thread, so the close is posted back with runOnUiThread.
     */
    private class openAppTutorial implements View.OnClickListener {
        public void onClick(View view) {
            UIManager.getMainScreen().startInfoActivity();

            //Timer to close the slide out menu a second after the info activity is started.
            exTimer=new Timer();
            exTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIManager.getMainScreen().closeMenus(view);
                        }
                    });
                }
            }, 1000);

        }
    }

    /** Stops running bots and starts MainScreen with the selected fragment key.
     */
    private void startDriveWithFragment () {

        BotManager.stopBots(true);
        // Also stops Blockly's execution timer through a static call, so no Blockly fragment
        // instance is needed here.
        BlocklyWebViewFragment.stopExecutionTimerBlockly();

        Log.i(FLYOUTACTIVITY_LOG,"Starting DrivingScreen with fragKey="+ fragKey);
        //Create an intent for the main screen and pass the key of the desired fragment.
        Intent intent = new Intent(getActivity(), MainScreen.class);
        // The chosen key travels as a string extra under MainScreen.BUNDLE_KEY; for example, the
        // connect button sends "connect_key".
        intent.putExtra(MainScreen.BUNDLE_KEY, fragKey);
        startActivity(intent);

    }

}
