/*
 * Landscape fly-out menu with six buttons that switch what the app shows and then close the menu,
 * plus a blank overlay that closes it without switching anything. Opening a screen adds a tagged
 * fragment to R.id.fragmentHolder only when no fragment with that tag exists. It then waits on a
 * Timer and returns to the UI thread through runOnUiThread to call closeAll, which tears down the
 * botCODE fragments, and closeMenusBotCode, which calls BotManager.stopBots and hands menu closing
 * to the fragment UIManager.getbot_code_fragment returns. Fragment tags are the shared state:
 * botCODE, myBots and blockly are added here, and the close methods remove those plus botCODEView
 * and tronView.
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

public class FlyOutMenuLandscape extends Fragment {

    //region declare vars
    View view;
    /**
     * Blank area that closes the menu when tapped; null until onCreateView has run, and returned
     * by getFlyOutMenuBlank.
     */
    RelativeLayout flyOutMenuBlank;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSstate) {
        super.onCreate(savedInstanceSstate);

        view = inflater.inflate(R.layout.fragment_flyout_menu_landscape, container, false);

        ImageButton botCodeButton = (ImageButton) view.findViewById(R.id.botCodeButton);
        botCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The argument is a fresh View whose context is the main screen, not the clicked
                // button; openBotCODE only keeps it to pass to closeMenusBotCode later.
                openBotCODE(new View(UIManager.getMainScreen()));
            }
        });

        ImageButton myBotsButton = (ImageButton) view.findViewById(R.id.myBotsButton);
        myBotsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The menu is closed here and then again inside OpenMyBotsMenu (after 500 ms if it
                // adds the fragment, at once if myBots already exists), so closeMenusBotCode and
                // BotManager.stopBots run twice per tap.
                closeMenusBotCode(view, true);
                OpenMyBotsMenu(new View(UIManager.getMainScreen()));
            }
        });

        ImageButton driveButton = (ImageButton) view.findViewById(R.id.driveButton);
        driveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Drive adds no fragment: closeAll("Drive") requests portrait and, if a botCODE
                // fragment exists, removes it and later calls the main screen's checkIfLandscape.
                closeAll("Drive");
                closeMenusBotCode(view, true);
            }
        });

        ImageButton bConnect = (ImageButton) view.findViewById(R.id.connectButton);
        bConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The discovery screen is opened first; the closeAll that follows lands in its
                // default case and only tears down botCODE, leaving discovery alone.
                UIManager.getMainScreen().openDiscoveryFragment(new View(UIManager.getMainScreen()));
                closeAll("Connect");
                closeMenusBotCode(view, true);
            }
        });

        ImageButton bBlockly = (ImageButton) view.findViewById(R.id.blocklyButton);
        bBlockly.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openBlockly(new View(UIManager.getMainScreen()));
                closeMenusBotCode(view, true);
            }
        });

        ImageButton bInfo = (ImageButton) view.findViewById(R.id.infoButton);
        bInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closeMenusBotCode(view, true);
                openInfo(new View(UIManager.getMainScreen()));
            }
        });

        //region Close menu button
        flyOutMenuBlank = (RelativeLayout) view.findViewById(R.id.flyOutMenuBlank);
        // Clickable, enabled and a zero translationX are set in code so the overlay sits unshifted
        // and catches taps each time this view is created.
        flyOutMenuBlank.setClickable(true);
        flyOutMenuBlank.setEnabled(true);
        flyOutMenuBlank.setTranslationX(0);
        flyOutMenuBlank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the overlay closes the menu with clearCodeFirst false, the same flag
                // openBotCODE uses when botCODE is already open.
                closeMenusBotCode(view, false);
            }
        });
        //endregion

        return view;
    }

    /**
     * Opens the code editor and forces landscape; when a botCODE fragment already exists, only the
     * menu is closed, with clearCodeFirst false instead of true.
     */
    public void openBotCODE(final View view) {
        Fragment botCodeFragment = new bot_code_fragment();
        if (getFragmentManager().findFragmentByTag("botCODE") == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, botCodeFragment, "botCODE")
                    .commit();
            UIManager.getMainScreen().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The 500 ms delay lets the add transaction and the orientation change settle before
            // closeAll runs; closeAll("BotCode") leaves the botCODE just opened in place.
            Timer waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeAll("BotCode");
                            closeMenusBotCode(view, true);
                        }
                    });
                }
            }, 500);
        } else {
            // Already open: no delay and no closeAll, just the menu closed at once.
            closeMenusBotCode(view, false);
        }

    }

    /**
     * Stops the robots, adds the MyBots fragment under tag myBots if it is absent, and refreshes
     * its connected-robot icons once the add has had time to run.
     */
    public void OpenMyBotsMenu(final View view) {
        BotManager.stopBots(true);
        if (getFragmentManager().findFragmentByTag("myBots") == null) {
            MyBots myBotsFragment = new MyBots();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, myBotsFragment, "myBots")
                    .commit();
            Timer waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // commit() only schedules the add, so the icon refresh is deferred by
                            // the 500 ms timer instead of running straight after commit.
                            UIManager.getMyBots().getConnectedBotIconsForMyBotsScreen();
                            // "MyBots" matches no case in closeAll, so an open botCODE is removed
                            // and portrait is requested.
                            closeAll("MyBots");
                            closeMenusBotCode(view, true);
                        }
                    });
                }
            }, 500);
        } else {
            closeMenusBotCode(view, true);
        }

    }

    public void openBlockly(final View view) {
        BotManager.stopBots(true);
        if (getFragmentManager().findFragmentByTag("blockly") == null) {
            Fragment blocklyFragment = new BlocklyWebViewFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.fragmentHolder, blocklyFragment, "blockly")
                    .commit();
            Timer waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // String switch matching is case-sensitive, so "blockly" lands in
                            // default like "MyBots": botCODE is removed and portrait requested.
                            closeAll("blockly");
                            closeMenusBotCode(view, true);
                        }
                    });
                }
            }, 500);
        } else {
            closeMenusBotCode(view, true);
        }
    }

    /**
     * Launches the info activity rather than a fragment, so there is no tag check; after 1000 ms
     * botCODE is closed through closeAll's default and the menus are closed through the main
     * screen's closeMenus rather than closeMenusBotCode.
     */
    public void openInfo(final View view) {
        BotManager.stopBots(true);
        UIManager.getMainScreen().startInfoActivity();
        Timer waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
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

    //region close menus and fragments
    void closeMenusBotCode(View view, boolean clearCodeFirst) {
        // Reached from every button and from each delayed open task, so stopBots(true) can run
        // more than once per tap; the closing itself is delegated to the fragment held by
        // UIManager.
        BotManager.stopBots(true);
        UIManager.getbot_code_fragment().closeMenusBotCode(view, clearCodeFirst);
    }

    /**
     * "BotCode" closes nothing and "Drive" is handled specially. Every other value, including
     * unknown names, lands in default.
     */
    public void closeAll(String menuToOpen) {
        // "Drive" also returns to the control screen; botCODE is closed for every other menu
        switch (menuToOpen) {
            case "BotCode":
                break;
            // No break follows, so "Drive" runs closeBotCode(true) and then default's
            // closeBotCode(false); each looks up botCODE at once and re-checks the tags when its
            // own timer fires.
            case "Drive":
                closeBotCode(true);
            default:
                closeBotCode(false);
                break;
        }
    }

    /**
     * Looks up myBots now but removes it 250 ms later on the UI thread, using a transaction begun
     * at call time; commitAllowingStateLoss lets the commit go through even after the activity has
     * saved its state.
     */
    void closeMyBots() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment myBots = getFragmentManager().findFragmentByTag("myBots");
        if (myBots != null) {
            Timer waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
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

    /**
     * Portrait is requested whether or not botCODE exists; when it does, the execution timer is
     * stopped at once and the fragments are removed 250 ms later.
     */
    void closeBotCode(final boolean openLandscapeScreen) {
        final Fragment botCode = getFragmentManager().findFragmentByTag("botCODE");

        UIManager.getMainScreen().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (botCode != null) {
            BotCodeManager.stopExecutionTimer();
            Timer waitTimer = new Timer();
            waitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The fragment manager is used on the UI thread, as in FlyOutMenu.
                    UIManager.getMainScreen().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The tags are looked up again inside the delayed task instead of
                            // reusing botCode, so a fragment already removed in the meantime is
                            // skipped.
                            final FragmentTransaction ftOne = getFragmentManager().beginTransaction();
                            final Fragment fragmentToRemove = getFragmentManager().findFragmentByTag("botCODE");
                            if(fragmentToRemove != null) {
                                ftOne.remove(fragmentToRemove).commitAllowingStateLoss();
                            }
                            // botCODEView and tronView are removed in their own transactions, each
                            // only when its tag is present.
                            if(getFragmentManager().findFragmentByTag("botCODEView") != null) {
                                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("botCODEView")).commitAllowingStateLoss();
                            }
                            final FragmentTransaction ftTwo = getFragmentManager().beginTransaction();
                            final Fragment tronViewFragmentToRemove = getFragmentManager().findFragmentByTag("tronView");
                            if(tronViewFragmentToRemove != null) {
                                ftTwo.remove(tronViewFragmentToRemove).commitAllowingStateLoss();
                            }
                            // Only closeAll's Drive path passes true, handing over to the main
                            // screen's checkIfLandscape after the removals are scheduled.
                            if(openLandscapeScreen) {
                                checkIfLandcscape();
                            }
                        }
                    });
                }
            }, 250);
        }
    }

    void closeConnect() {
        // Delegates to the discovery fragment held by UIManager; no tagged fragment is removed
        // here.
        UIManager.getDiscoveryFragment().closeConnectScreen();
    }

    void closeBlockly() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Fragment blocklyFragment = getFragmentManager().findFragmentByTag("blockly");
        // Unlike closeMyBots, the timer is scheduled even when no blockly fragment exists; the
        // null check then runs inside the task and nothing is committed.
        Timer waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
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
    //endregion

    public RelativeLayout getFlyOutMenuBlank() {
        return flyOutMenuBlank;
    }

    /**
     * Reached only from closeBotCode when openLandscapeScreen is true.
     */
    void checkIfLandcscape(){
        UIManager.getMainScreen().checkIfLandscape();
    }

}
