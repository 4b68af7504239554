/*
 * Runs the in-screen fly-out menu that switches between screens hosted in R.id.fragmentHolder.
 * onCreateView stores this fragment in UIManager and wires each button. The BotCode, MyBots and
 * Blockly buttons add their fragment under a tag only if that tag is not already present. Info
 * starts an activity instead. After a Timer delay, closeAll removes every other screen, posted to
 * the UI thread with runOnUiThread. The close helpers share this delayed pattern, using
 * commitAllowingStateLoss, and every menu close also stops running bots.
 */
package com.bribevio.snapcoder.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.BotCode.BotCodeManager;
import com.bribevio.snapcoder.BotCode.bot_code_fragment;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;

import java.util.Timer;
import java.util.TimerTask;

public class FlyOutMenu extends Fragment {
    RelativeLayout flyOutMenuBlank;
    /**
     * Root of the inflated layout; the button lookups run against it.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stores this instance in UIManager before the layout is inflated.
        UIManager.setFlyOutMenu(this);
        view = inflater.inflate(R.layout.fragment_flyout_menu, container, false);



        ImageButton botCodeButton = view.findViewById(R.id.botCodeButton);
        botCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh View on MainScreen's context is passed instead of the clicked button;
                // the open methods only forward it to closeMenus.
                openBotCODE(new View(UIManager.getMainScreen()));
            }
        });
        ImageButton myBotsButton = view.findViewById(R.id.myBotsButton);
        myBotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenMyBotsMenu(new View(UIManager.getMainScreen()));
            }
        });

        ImageButton driveButton  = view.findViewById(R.id.driveButton);
        driveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drive adds no fragment of its own, so closeAll removes every other screen, then
                // the menu closes.
                closeAll("Drive");
                closeMenus(view);
            }
        });
        ImageButton connectButton = view.findViewById(R.id.connectButton);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The discovery screen is opened first; closeAll("Connect") skips closeConnect, so
                // it stays open.
                UIManager.getMainScreen().openDiscoveryFragment(new View(UIManager.getMainScreen()));
                closeAll("Connect");
                closeMenus(view);
            }
        });
        ImageButton blocklyButton = view.findViewById(R.id.blocklyButton);
        blocklyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBlockly(new View(UIManager.getMainScreen()));
            }
        });
        ImageButton infoButton = view.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInfo(new View(UIManager.getMainScreen()));
            }
        });
        flyOutMenuBlank = view.findViewById(R.id.flyOutMenuBlank);
        flyOutMenuBlank.setClickable(true);
        flyOutMenuBlank.setEnabled(true);
        flyOutMenuBlank.setTranslationX(0);

        return view;
    }

    public void openBotCODE(View view) {
        bot_code_fragment botCODEFrag = new bot_code_fragment();
        // The tag lookup keeps a second BotCode fragment from being added; if one already exists,
        // the menu just closes.
        if (getFragmentManager().findFragmentByTag("botCODE") == null)  {
            getFragmentManager().beginTransaction().add(R.id.fragmentHolder, botCODEFrag, "botCODE").commit();
            closeMenusLandscape();
            // BotCode forces landscape; closeBotCode switches back to portrait.
            UIManager.getMainScreen().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Timer hold = new Timer();
            hold.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // closeAll("BotCode") omits closeBotCode, which would reset
                            // orientation to portrait and remove the fragment just added.
                            closeAll("BotCode");
                        }
                    });
                }
            }, 500);
        }
        else {
            closeMenus(view);
        }
    }

    public void OpenMyBotsMenu(View view) {

        // Adds MyBots only once; otherwise the tap just closes the menus.
        if (getFragmentManager().findFragmentByTag("myBots") == null) {
            MyBots myBotsFragment = new MyBots();
            getFragmentManager().beginTransaction().add(R.id.fragmentHolder, myBotsFragment, "myBots").commit();

            // commit() runs asynchronously, so the icon refresh and closing are deferred 500 ms
            // and then run on the UI thread.
            Timer hold = new Timer();
            hold.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UIManager.getMyBots().getConnectedBotIconsForMyBotsScreen();
                            closeAll("MyBots");
                            closeMenus(view);
                        }
                    });
                }
            }, 500);
        }
        else {closeMenus(view);}
    }

    public void openBlockly(View view) {

        // Bots are stopped even when the Blockly fragment already exists.
        BotManager.stopBots(true);

        if (getFragmentManager().findFragmentByTag("blockly") == null) {
            BlocklyWebViewFragment blocklyFragment = new BlocklyWebViewFragment();
            getFragmentManager().beginTransaction().add(R.id.fragmentHolder, blocklyFragment, "blockly").commit();
            Timer hold = new Timer();
            hold.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeAll("blockly");
                            closeMenus(view);
                        }
                    });
                }
            }, 500);
        }
        else {closeMenus(view);}
    }

    public void openInfo(View view) {

        BotManager.stopBots(true);
        // Info is an activity, not a fragment, so nothing is added. One second later, the fragment
        // screens are closed with "tutorial" as the current screen.
        UIManager.getMainScreen().startInfoActivity();

        Timer hold = new Timer();
        hold.schedule(new TimerTask() {
            @Override
            public void run() {
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeAll("tutorial");
                        UIManager.getMainScreen().closeMenus(view);
                    }
                });
            }
        }, 1000);
    }

    /**
     * Closing the menu always stops bots before MainScreen hides the menus.
     */
    void closeMenus(View v) {
        BotManager.stopBots(true);
        UIManager.getMainScreen().closeMenus(v);
    }

    /**
     * Same as closeMenus but uses MainScreen's BotCode-specific close.
     */
    void closeMenusLandscape() {
        BotManager.stopBots(true);
        UIManager.getMainScreen().closeMenuBotCode();
    }

    /**
     * Each case closes every screen except the named one; for example, "blockly" closes MyBots,
     * BotCode, Connect and tutorial. An unrecognised name closes nothing.
     */
    public void closeAll(String currentFrag) {
        switch (currentFrag) {
            case "Drive":
                closeMyBots();
                closeBotCode();
                closeConnect();
                closeBlockly();
                closeTutorial();
                break;
            case "MyBots":
                closeBotCode();
                closeConnect();
                closeBlockly();
                closeTutorial();
                break;
            case "Connect":
                closeMyBots();
                closeBotCode();
                closeBlockly();
                closeTutorial();
                break;
            case "BotCode":
                closeMyBots();
                closeConnect();
                closeBlockly();
                closeTutorial();
                break;
            case "blockly":
                closeMyBots();
                closeBotCode();
                closeConnect();
                closeTutorial();
                break;
            case "tutorial":
                closeMyBots();
                closeBotCode();
                closeConnect();
                closeBlockly();
                break;
        }
    }

    void closeMyBots() {
        // The transaction and fragment are captured now, but the removal runs 250 ms later on the
        // UI thread. commitAllowingStateLoss avoids the exception commit() throws after the
        // activity state is saved.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment myBots = getFragmentManager().findFragmentByTag("myBots");
        if (myBots != null){
            Timer hold = new Timer();
            hold.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myBots != null) {
                                ft.remove(myBots);
                                ft.commitAllowingStateLoss();
                            }
                        }
                    });
                }
            }, 250);
        }

    }

    void closeBotCode() {
        Fragment fragmentToClose = getFragmentManager().findFragmentByTag("botCODE");
        // The orientation is reset to portrait even when no BotCode fragment exists. So every
        // closeAll case except "BotCode" returns the screen to portrait.
        UIManager.getMainScreen().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (fragmentToClose != null) {
                // The BotCode execution timer is stopped right away, before the delayed removal.
                BotCodeManager.stopExecutionTimer();
                Timer hold = new Timer();
                // The FragmentManager is used on the UI thread, through runOnUiThread as the other
                // close methods do.
                hold.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        UIManager.getMainScreen().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                // Unlike closeMyBots, the fragment is looked up again inside the
                                // callback. It is removed only if it still exists after the delay.
                                Fragment botCODE = getFragmentManager().findFragmentByTag("botCODE");
                                if (botCODE != null) {
                                    ft.remove(botCODE).commitAllowingStateLoss();
                                }
                                // The related "botCODEView" and "tronView" fragments are removed
                                // in their own transactions when present.
                                if (getFragmentManager().findFragmentByTag("botCODEView") != null) {
                                    getFragmentManager().beginTransaction().remove(
                                            getFragmentManager().findFragmentByTag("botCODEView")).commitAllowingStateLoss();
                                }
                                FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                                Fragment tron = getFragmentManager().findFragmentByTag("tronView");
                                if (tron != null) {
                                    ft2.remove(tron).commitAllowingStateLoss();
                                }
                            }
                        });
                    }
                }, 250);
            }
    }

    void closeConnect() {
        // Delegates to the discovery fragment held by UIManager and runs at once, without a delay.
        UIManager.getDiscoveryFragment().closeConnectScreen();
    }

    void closeBlockly() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment blocklyFragment = getFragmentManager().findFragmentByTag("blockly");
        // The timer is scheduled even when no Blockly fragment was found; the null check happens
        // in the callback.
        Timer hold = new Timer();
        hold.schedule(new TimerTask() {
            @Override
            public void run() {
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blocklyFragment != null) {
                            ft.remove(blocklyFragment);
                            ft.commitAllowingStateLoss();
                        }
                    }
                });
            }
        }, 250);
    }

    void closeTutorial() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment tutorialFragment = getFragmentManager().findFragmentByTag("tutorial");
        // Same delayed removal as closeBlockly, for the fragment tagged "tutorial".
        Timer hold = new Timer();
        hold.schedule(new TimerTask() {
            @Override
            public void run() {
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tutorialFragment != null) {
                            ft.remove(tutorialFragment);
                            ft.commitAllowingStateLoss();
                        }
                    }
                });
            }
        }, 250);
    }

    /**
     * Returns the blank area set up in onCreateView; it is null before the view is created.
     */
    public RelativeLayout getFlyOutMenuBlank () {
        return flyOutMenuBlank;
    }



}
