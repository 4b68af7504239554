package com.bribevio.snapcoder.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BluetoothManager;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFragment extends Fragment {
    //create the UI Elements
    AutoResizeTextView scanningText, statusText, hintText;
    LinearLayout welcomeLayout, normalLayout;
    FrameLayout noBotsLayout;
    View view;
    /**
     * Devices seen since the last prune pass. Anything discovered but absent here is removed on
     * the next pass.
     */
    public ArrayList<BluetoothDevice> checkBots = new ArrayList<>();

    public Boolean locationIsOn = true;

    boolean alreadyStarted = false;
    /**
     * firstTime makes the first prune pass only clear checkBots. alreadyStarted keeps
     * startRepeatingTask from chaining twice. checkBluetooth resets both.
     */
    boolean firstTime = true;
    ImageButton scanButton, cancelBotButton;
    boolean driveButtonPressed = false;
    private String SC_CONTROLLER_NAME= "SCC";
    private String CIRCUIT_NAME = "MCC";
    /**
     * This applies to both scan paths. The 15000 ms delay field is never read by the scan
     * scheduling.
     */
    int scanTime = 15000; //how long to scan time in miliseconds

    int dotCount = 0; //used for animation of scanning dots
    Handler textHandler = new Handler();
    Runnable textRunnable;

    boolean skip = false;
    int delay = 15000;
    Handler handlers = new Handler();
    private Handler mHandler;
    Runnable runnable;
    boolean isScanning = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // This calls onCreate, not onCreateView, on the superclass. The view returned below is
        // built entirely here.
        super.onCreate(savedInstanceState);
        //set fragment to the ui manager
        UIManager.setDiscoveryFragment(this);

        //load the fragment view
        View view = inflater.inflate(R.layout.fragment_connecting_screen, container, false);

        //set the view
        this.view = view;

        //create the organization layout out
        welcomeLayout = view.findViewById(R.id.welcomeLayout);
        normalLayout = view.findViewById(R.id.normalLayout);
        noBotsLayout = view.findViewById(R.id.noBotsHolder);

        //find the UI elements
        statusText = view.findViewById(R.id.statusText);
        hintText = view.findViewById(R.id.hintText);

        //create the buttons
        cancelBotButton = view.findViewById(R.id.driveConnectionButton);

        //create a listener for the driveconnectButton that can tell if the button is clickable
        cancelBotButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //if bot button is clickable
                if(cancelBotButton.getAlpha() == 1f)
                {
                    closeConnectScreen();
                }
            }
        });

        //create the buttons
        final ImageButton codeConnectionButton = view.findViewById(R.id.codeConnectionButton);
        codeConnectionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //if code button is clickable, open up the botcode screen
                if(codeConnectionButton.getAlpha() == 1f)
                {
                    UIManager.getFlyOutMenu().openBotCODE(view);
                }
            }
        });

        //open the flyout menu in connect screen
        final LinearLayout hamburger = view.findViewById(R.id.connectingHamburger);
        hamburger.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //open up the flyout menu in the mainscreeen
                UIManager.getMainScreen().openFlyOutMenu(DiscoveryFragment.this.view);
            }
        });

        //create the scanning elements (add animation to the scanning elements)
        scanningText = view.findViewById(R.id.scanningText);
        scanButton = view.findViewById(R.id.scanButton);
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //if the bot is already scanning, stop scanning
                if(isScanning)
                {
                    //if the discovery screen is open
                    if(UIManager.getMainScreen().discoveryScreenOpen)
                    {
                        //remove the handler
                        handlers.removeCallbacks(runnable);

                        //stop the scan
                        BluetoothManager.getBluetoothHelper().stopScan();
                        isScanning = false;

                        //change the picture of the scan button and change status text
                        scanButton.setImageResource(R.drawable.sc_green_start_button_backround_blank);
                        scanningText.setText("START SCAN TO FIND SC CONTROLLER(S)");

                        //stop the scan text animation
                        stopTextHandler();
                    }
                }
                else
                {
                    //make sure bluetooth is turned on
                    if(BluetoothManager.getBluetoothHelper().isBluetoothEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(UIManager.getMainScreen(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)))
                    {
                        runnable = new Runnable()
                        {
                            public void run()
                            {
                                //if the discovery screen is open
                                if(UIManager.getMainScreen().discoveryScreenOpen)
                                {
                                    //stop the scan
                                    BluetoothManager.getBluetoothHelper().stopScan();
                                    isScanning = false;

                                    //change the picture of the scan button and change status text
                                    scanButton.setImageResource(R.drawable.sc_green_start_button_backround_blank);
                                    scanningText.setText("START SCAN TO FIND SC CONTROLLER(S)");
                                    stopTextHandler();
                                }

                            }
                        };

                        //clear the discovered bots array
                        BotManager.getDiscoveredBots().clear();

                        //clear the drive down discovered bots table UI
                        TableLayout table = UIManager.getMainScreen().findViewById(R.id.discoveredBotTable);
                        table.removeAllViews();

                        //add all the bots that are connected to the list again
                        for(Bot bot : BotManager.getConnectedCircuits())
                        {
                            UIManager.getDiscoveredBotBay().addBotToBay(bot.getGatt().getDevice());
                        }

                        //wait, and then end the scan after 15 seconds
                        handlers.postDelayed(runnable, scanTime);

                        //start the scan for the bot
                        BluetoothManager.getBluetoothHelper().scanForBots();
                        isScanning = true;

                        //change the picture of the scan button and change status text
                        scanButton.setImageResource(R.drawable.sc_red_stop_button_backround_blank);
                        scanningText.setText("SCANNING FOR SC CONTROLLER(S)");

                        //start the scan text animation
                        dotCount = 0;
                        textHandler.postDelayed(textRunnable, 1000);

                        //if the bots cannot be found, display message
                        if(((TableLayout) view.findViewById(R.id.discoveredBotTable)).getChildCount() == 0)
                        {
                            noBotsLayout.setVisibility(View.VISIBLE);
                            normalLayout.setVisibility(View.VISIBLE);
                            statusText.setText("NO SC CONTROLLER(S) FOUND...");
                            hintText.setText("Make sure your SC Controller is turned on and has working batteries.");

                            //make texts visible
                            statusText.setVisibility(View.VISIBLE);
                            hintText.setVisibility(View.VISIBLE);
                            scanningText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        welcomeLayout.setVisibility(View.GONE);
                        noBotsLayout.setVisibility(View.VISIBLE);
                        normalLayout.setVisibility(View.VISIBLE);
                        scanButton.setEnabled(false);

                        //present the two buttons
                        final LinearLayout noBluetoothLayout = view.findViewById(R.id.blueToothButtons);
                        noBluetoothLayout.setVisibility(View.VISIBLE);
                        scanningText.setText("YOUR BLUETOOTH IS TURNED OFF...");
                        statusText.setText("BLUETOOTH IS REQUIRED TO CONTROL A SC CONTROLLER.");
                        hintText.setText("Would you like to turn on your Bluetooth?");
                        statusText.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        scanningText.setVisibility(View.VISIBLE);
                        ((LinearLayout) view.findViewById(R.id.locationButtons)).setVisibility(View.GONE);

                        final ImageButton driveConnectionButton = view.findViewById(R.id.driveConnectionButton);
                        driveConnectionButton.setVisibility(View.GONE);
                        final ImageButton codeConnectionButton = view.findViewById(R.id.codeConnectionButton);
                        codeConnectionButton.setVisibility(View.GONE);
                        final TableLayout discoveredTable = view.findViewById(R.id.discoveredBotTable);
                        discoveredTable.setVisibility(View.GONE);


                        //button that listens to if the bluetooth is wanted to be turned on
                        ImageButton bluetoothYesButton = view.findViewById(R.id.bluetoothYesButton);
                        bluetoothYesButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                //check permissions
                                UIManager.getMainScreen().checkBluetoothPermissions();

                                //turn the bluetooth on (see if OS version should use other method)
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                                {
                                    BluetoothAdapter.getDefaultAdapter().enable();
                                }
                                else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                {
                                    UIManager.getMainScreen().showPhoneStatePermission();
                                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBtIntent, 1);
                                }

                                // About a second later, the prompt is hidden and the full check is
                                // rerun. A denied enable request leads back to the prompt.
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        //dismiss the links
                                        noBluetoothLayout.setVisibility(View.GONE);
                                        statusText.setVisibility(View.GONE);
                                        hintText.setVisibility(View.GONE);
                                        scanningText.setVisibility(View.GONE);
                                        noBotsLayout.setVisibility(View.GONE);

                                        //make sure the other buttons will be seen on return
                                        driveConnectionButton.setVisibility(View.VISIBLE);
                                        codeConnectionButton.setVisibility(View.VISIBLE);
                                        discoveredTable.setVisibility(View.VISIBLE);

                                        checkBluetooth();
                                    }
                                }, 1000);


                            }
                        });

                        //button that listens to if the bluetooth is not wanted to be turned on
                        final ImageButton bluetoothNoButton = view.findViewById(R.id.bluetoothNoButton);
                        bluetoothNoButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                //if no was clicked, tell them bluetooth is required
                                scanningText.setText("BLUETOOTH IS REQUIRED TO CONTROL A SC CONTROLLER.");
                                statusText.setText("");
                                hintText.setText("Would you like to enable Bluetooth?");


                                //a second no opens the botcode screen
                                bluetoothNoButton.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        //open up the botcode screen
                                        UIManager.getFlyOutMenu().openBotCODE(view);
                                    }
                                });
                            }
                        });
                    }
                }

            }
        });

        //create the handler
        mHandler = new Handler();

        //create the scanning screen dot animation
        textRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                //animate the dots
                dotCount += 1;
                if(dotCount > 3)
                {
                    dotCount = 0;
                    scanningText.setText("SCANNING FOR SC CONTROLLER(S)");
                }
                else
                {
                    scanningText.setText(scanningText.getText() + ".");
                }

                //start the handler again
                textHandler.postDelayed(textRunnable, 1000);
            }
        };

        //button that listens to if the privacy policy button is clicked
        Button privacyPolicyButton = view.findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //load up the webpage
                UIManager.getMainScreen().loadWebpage();

                //make the webpage visible
                UIManager.getMainScreen().findViewById(R.id.privacyPolicyHolder).setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    /**
     * Re-evaluates BLE support, Bluetooth state and permission, and location, then either starts a
     * 15 s scan or shows the matching prompt. It resets the prune-task state so that a later
     * startRepeatingTask begins fresh. It always returns true.
     */
    public boolean checkBluetooth()
    {
        alreadyStarted = false;
        firstTime = true;
        // on below line we are checking if
        // our device has bluetooth feature or not.
        if (UIManager.getMainScreen().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            // check that bluetooth is enabled and, on newer versions, the scan permission is granted
            if (BluetoothManager.getBluetoothHelper().isBluetoothEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(UIManager.getMainScreen(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)))
            {
                // on below line we are checking if the location is enabled or disabled
                if ((checkLocation() || skip) && locationIsOn)
                {
                    // a scan already running ends at this new scan's end, not at its own
                    handlers.removeCallbacks(runnable);
                    runnable = new Runnable()
                    {
                        public void run()
                        {
                            //if the discovery screen is open
                            if(UIManager.getMainScreen().discoveryScreenOpen)
                            {
                                //stop the scan
                                BluetoothManager.getBluetoothHelper().stopScan();
                                isScanning = false;

                                //change the picture of the scan button and change status text
                                scanButton.setImageResource(R.drawable.sc_green_start_button_backround_blank);
                                scanningText.setText("START SCAN TO FIND SC CONTROLLER(S)");
                                stopTextHandler();
                            }
                        }
                    };
                    // The scan ends after scanTime (15000 ms). The runnable acts only if the
                    // discovery screen is still open, so a closed screen is left untouched.
                    handlers.postDelayed(runnable, scanTime);
                    isScanning = true;
                    scanButton.setImageResource(R.drawable.sc_red_stop_button_backround_blank);
                    scanningText.setText("SCANNING FOR SC CONTROLLER(S)");

                    //start the scan text animation
                    dotCount = 0;
                    // The dot animation reposts itself every second until stopTextHandler is
                    // called, so a chain already running is stopped first.
                    stopTextHandler();
                    textHandler.postDelayed(textRunnable, 1000);

                    welcomeLayout.setVisibility(View.VISIBLE);
                    noBotsLayout.setVisibility(View.GONE);
                    normalLayout.setVisibility(View.GONE);
                    ((LinearLayout) view.findViewById(R.id.blueToothButtons)).setVisibility(View.GONE);
                    ((LinearLayout) view.findViewById(R.id.locationButtons)).setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    scanningText.setVisibility(View.GONE);
                    scanButton.setEnabled(true);
                    ((ImageButton) view.findViewById(R.id.driveConnectionButton)).setVisibility(View.VISIBLE);
                    ((ImageButton) view.findViewById(R.id.codeConnectionButton)).setVisibility(View.VISIBLE);
                    ((TableLayout) view.findViewById(R.id.discoveredBotTable)).setVisibility(View.VISIBLE);

                    //add all the bots that are connected to the list
                    for(Bot bot : BotManager.getConnectedCircuits())
                    {
                        UIManager.getDiscoveredBotBay().addBotToBay(bot.getGatt().getDevice());
                    }

                    //make sure the bot list is empty before scanning
                    BotManager.getDiscoveredBots().clear();

                    // on below line we are checking if the bluetooth is enabled or not.
                    if(BluetoothManager.getBluetoothHelper().isBluetoothEnabled() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(UIManager.getMainScreen(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)))
                    {
                        //scan for bluetooth
                        BluetoothManager.getBluetoothHelper().scanForBots();

                        //prune the bots that stop advertising while the screen is open
                        startRepeatingTask();
                    }

                    // The welcome layout stays up for 3 s. After that, an empty table switches to
                    // the "none found" message.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            welcomeLayout.setVisibility(View.GONE);
                            normalLayout.setVisibility(View.VISIBLE);

                            //if the bots cannot be found, display message
                            if(((TableLayout) view.findViewById(R.id.discoveredBotTable)).getChildCount() == 0)
                            {
                                noBotsLayout.setVisibility(View.VISIBLE);
                                statusText.setText("NO SC CONTROLLER(S) FOUND...");
                                hintText.setText("Make sure your SC Controller is turned on and has working batteries.");

                                //make texts visible
                                hintText.setVisibility(View.VISIBLE);
                                statusText.setVisibility(View.VISIBLE);
                                scanningText.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 3000);
                }
                else
                {
                    welcomeLayout.setVisibility(View.GONE);
                    noBotsLayout.setVisibility(View.VISIBLE);
                    normalLayout.setVisibility(View.VISIBLE);
                    scanButton.setEnabled(false);

                    //present the two buttons
                    final LinearLayout noBluetoothLayout = view.findViewById(R.id.blueToothButtons);
                    noBluetoothLayout.setVisibility(View.VISIBLE);
                    scanningText.setText("YOU MAY NEED TO ACCEPT THE LOCATION SERVICES IN ORDER FOR BLUETOOTH TO WORK...");
                    statusText.setText("BLUETOOTH IS REQUIRED TO CONTROL A SC CONTROLLER.");
                    hintText.setText("Would you like to accept the Location Services?");

                    //make texts visible
                    statusText.setVisibility(View.VISIBLE);
                    hintText.setVisibility(View.VISIBLE);
                    scanningText.setVisibility(View.VISIBLE);

                    final ImageButton driveConnectionButton = view.findViewById(R.id.driveConnectionButton);
                    driveConnectionButton.setVisibility(View.GONE);
                    final ImageButton codeConnectionButton = view.findViewById(R.id.codeConnectionButton);
                    codeConnectionButton.setVisibility(View.GONE);
                    final TableLayout discoveredTable = view.findViewById(R.id.discoveredBotTable);
                    discoveredTable.setVisibility(View.GONE);


                    //button that listens to if the location services are wanted to be accepted
                    ImageButton bluetoothYesButton = view.findViewById(R.id.bluetoothYesButton);
                    bluetoothYesButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //check permissions
                            UIManager.getMainScreen().checkBluetoothPermissions();

                            //turn the bluetooth on (see if older version should use other method)
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                            {
                                BluetoothAdapter.getDefaultAdapter().enable();
                            }
                            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            {
                                UIManager.getMainScreen().showPhoneStatePermission();
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, 1);
                            }


                            //wait until the bluetooth adapter is fully on
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    //dismiss the links
                                    noBluetoothLayout.setVisibility(View.GONE);
                                    statusText.setVisibility(View.GONE);
                                    hintText.setVisibility(View.GONE);
                                    scanningText.setVisibility(View.GONE);
                                    noBotsLayout.setVisibility(View.GONE);

                                    //make sure the other buttons will be seen on return
                                    driveConnectionButton.setVisibility(View.VISIBLE);
                                    codeConnectionButton.setVisibility(View.VISIBLE);
                                    discoveredTable.setVisibility(View.VISIBLE);

                                    checkBluetooth();
                                }
                            }, 1000);


                        }
                    });

                    //button that listens to if the location services are not wanted to be accepted
                    final ImageButton bluetoothNoButton = view.findViewById(R.id.bluetoothNoButton);
                    bluetoothNoButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //if no was clicked, tell them location services are required
                            scanningText.setText("LOCATION SERVICES NEED TO BE ACCEPTED TO CONTROL A SC CONTROLLER.");
                            statusText.setText("");
                            hintText.setText("Would you like to accept the Location Services?");


                            //a second no opens the botcode screen
                            bluetoothNoButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    //open up the botcode screen
                                    UIManager.getFlyOutMenu().openBotCODE(view);
                                }
                            });
                        }
                    });
                }
            }
            else
            {
                welcomeLayout.setVisibility(View.GONE);
                noBotsLayout.setVisibility(View.VISIBLE);
                normalLayout.setVisibility(View.VISIBLE);
                scanButton.setEnabled(false);

                //present the two buttons
                final LinearLayout noBluetoothLayout = view.findViewById(R.id.blueToothButtons);
                noBluetoothLayout.setVisibility(View.VISIBLE);
                scanningText.setText("YOUR BLUETOOTH IS TURNED OFF...");
                statusText.setText("BLUETOOTH IS REQUIRED TO CONTROL A SC CONTROLLER.");
                hintText.setText("Would you like to turn on your Bluetooth?");
                statusText.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.VISIBLE);
                scanningText.setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.locationButtons)).setVisibility(View.GONE);

                final ImageButton driveConnectionButton = view.findViewById(R.id.driveConnectionButton);
                driveConnectionButton.setVisibility(View.GONE);
                final ImageButton codeConnectionButton = view.findViewById(R.id.codeConnectionButton);
                codeConnectionButton.setVisibility(View.GONE);
                final TableLayout discoveredTable = view.findViewById(R.id.discoveredBotTable);
                discoveredTable.setVisibility(View.GONE);

                //button that listens to if the bluetooth is wanted to be turned on
                ImageButton bluetoothYesButton = view.findViewById(R.id.bluetoothYesButton);
                bluetoothYesButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //turn the bluetooth on (see if older version should use other method)
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                        {
                            BluetoothAdapter.getDefaultAdapter().enable();
                        }
                        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        {
                            UIManager.getMainScreen().showPhoneStatePermission();
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enableBtIntent, 1);
                        }


                        //wait until the bluetooth adapter is fully on
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //dismiss the links
                                noBluetoothLayout.setVisibility(View.GONE);
                                statusText.setVisibility(View.GONE);
                                hintText.setVisibility(View.GONE);
                                scanningText.setVisibility(View.GONE);
                                noBotsLayout.setVisibility(View.GONE);

                                //make sure the other buttons will be seen on return
                                driveConnectionButton.setVisibility(View.VISIBLE);
                                codeConnectionButton.setVisibility(View.VISIBLE);
                                discoveredTable.setVisibility(View.VISIBLE);

                                checkBluetooth();
                            }
                        }, 1000);


                    }
                });

                //button that listens to if the bluetooth is not wanted to be turned on
                final ImageButton bluetoothNoButton = view.findViewById(R.id.bluetoothNoButton);
                bluetoothNoButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //if no was clicked, tell them bluetooth is required
                        scanningText.setText("BLUETOOTH IS REQUIRED TO CONTROL A SC CONTROLLER.");
                        statusText.setText("");
                        hintText.setText("Would you like to enable Bluetooth?");


                        //a second no opens the botcode screen
                        bluetoothNoButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                //open up the botcode screen
                                UIManager.getFlyOutMenu().openBotCODE(view);
                            }
                        });
                    }
                });
            }
        }
        else
        {
            // bluetooth low energy is not supported, display a message
            welcomeLayout.setVisibility(View.GONE);
            scanningText.setText("INCOMPATIBLE BLUETOOTH DETECTED...");
            statusText.setText("YOUR DEVICE NEEDS TO HAVE AT LEAST BLUETOOTH 4.0 IN ORDER TO CONNECT TO A SC CONTROLLER.");
            normalLayout.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
            scanningText.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);

            // on below line we are checking request code.
            // check if the request code is same as what is passed.
            if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            {
                // on below line we are calling check Bluetooth method.
                checkBluetooth();

            }
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Returns false and shows the location prompt when neither the GPS nor the network provider is
     * enabled on API 23 and above. Below 23 it always returns true. A provider query that throws
     * counts as disabled.
     */
    boolean checkLocation()
    {
        // on below line we are checking if
        // location is enabled or not.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            LocationManager service = (LocationManager)UIManager.getMainScreen().getSystemService(Context.LOCATION_SERVICE);

            boolean gps_enabled = false;
            boolean network_enabled = false;

            try
            {
                gps_enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch(Exception ex)
            {}

            try
            {
                network_enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            catch(Exception ex)
            {}

            // if the location is disabled, ask the user to turn it on
            if((gps_enabled == false) && (network_enabled == false))
            {
                welcomeLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
                noBotsLayout.setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.blueToothButtons)).setVisibility(View.GONE);
                scanningText.setText("NEW VERSIONS OF BLUETOOTH MAY REQUIRE LOCATION TO BE ENABLED.");
                hintText.setText("Would you like to turn on Location settings?");

                //make texts visible
                scanningText.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
                scanButton.setEnabled(false);

                final ImageButton driveConnectionButton = view.findViewById(R.id.driveConnectionButton);
                driveConnectionButton.setVisibility(View.GONE);
                final ImageButton codeConnectionButton = view.findViewById(R.id.codeConnectionButton);
                codeConnectionButton.setVisibility(View.GONE);
                final TableLayout discoveredTable = view.findViewById(R.id.discoveredBotTable);
                discoveredTable.setVisibility(View.GONE);

                //present the two buttons
                final LinearLayout noLocationLayout = view.findViewById(R.id.locationButtons);
                noLocationLayout.setVisibility(View.VISIBLE);

                //button that listens to if the location is wanted to be turned on
                ImageButton locationYesButton = view.findViewById(R.id.locationYesButton);
                locationYesButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //open up location settings
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                        {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            UIManager.getMainScreen().startActivity(intent);
                        }
                        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                        {
                            UIManager.getMainScreen().checkPermissions();
                        }


                        //wait a moment, then check again
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //dismiss the links
                                noLocationLayout.setVisibility(View.GONE);
                                noBotsLayout.setVisibility(View.GONE);
                                statusText.setVisibility(View.GONE);
                                hintText.setVisibility(View.GONE);
                                scanningText.setVisibility(View.GONE);

                                //make sure the other buttons will be seen on return
                                driveConnectionButton.setVisibility(View.VISIBLE);
                                codeConnectionButton.setVisibility(View.VISIBLE);
                                discoveredTable.setVisibility(View.VISIBLE);

                                checkBluetooth();
                            }
                        }, 1000);
                    }
                });

                //button that listens to if the location is not wanted to be turned on
                final ImageButton noLocationButton = view.findViewById(R.id.locationNoButton);
                noLocationButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //if no was clicked, tell them location is required
                        scanningText.setText("LOCATION IS REQUIRED TO CONTROL A SC CONTROLLER");
                        hintText.setText("Would you like to enable Location?");


                        //a second no opens the botcode screen
                        noLocationButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                //open up the botcode screen
                                UIManager.getFlyOutMenu().openBotCODE(view);
                            }
                        });
                    }
                });
                return false;
            }


        }
        return true;
    }



    /**
     * Finishes the discovery flow. It moves connected controllers into the connected bay, adds new
     * ones to the database with defaults, fills the dashboard from the first connected controller,
     * hides the connecting screen, and stops scanning, the animation and the prune task.
     */
    public void closeConnectScreen()
    {
        //whether the bot still needs to be put in the connected bay
        boolean canContinue = true;

        //close the discovery screen
        UIManager.getMainScreen().discoveryScreenOpen = false;


        for(Bot bot : BotManager.getConnectedCircuits())
        {
            canContinue = true;
            // The connected bay's first child is a LinearLayout row holder. Its child count is
            // checked only when it has at least one child.
            if(((LinearLayout) UIManager.getConnectedBay().getChildAt(0)).getChildAt(0) != null)
            {
                for(int i = 0; i < ((LinearLayout) UIManager.getConnectedBay().getChildAt(0)).getChildCount(); i++)
                {
                    //see if the bot is already in the connected bay
                    if(((LinearLayout) UIManager.getConnectedBay().getChildAt(0)).getChildAt(i).getTag() == bot.getAddress())
                    {
                        //if the bot is already in the connected bay, do not put it in again
                        canContinue = false;
                    }
                }
            }

            if(canContinue)
            {
                //put sc controller in the connected bay
                UIManager.getConnectedBay().addBotToBay(bot);
            }
        }

        //clear the disabled table
        ((LinearLayout) UIManager.getMainScreen().findViewById(R.id.disabledTable)).removeAllViews();

        //now that the bot has connected, pull up its name and odometer from the sql database
        ArrayList<Bot> botsConnected = BotManager.getConnectedCircuits();

        if(botsConnected.size() != 0)
        {
            //pull up the SQLite repo
            final BotsRepo repo = new BotsRepo();
            TextView name;

            //make a model for the Bots object used in SQLite
            Bots newBot = new Bots();

            //populate the selected Bots array
            List<Bots> storedBots = repo.GetBots();

            //go through all the bots connected
            for(int i = 0; i < botsConnected.size(); i++)
            {
                //turn the sleep mode off
                botsConnected.get(i).sleepOff();

                //check if the bot is already in the database
                boolean inDatabase = false;

                //check if the bot information needs to be updated
                for(Bots botInfo : storedBots)
                {
                    //see if the bot is already in the database
                    if(botInfo.getBotAddress().equals(botsConnected.get(i).getAddress()))
                    {
                        //put the bot back its color frame, blue when its row has no icon
                        botsConnected.get(i).setBotFrameColor(botInfo.getBotIcon() != null ? botInfo.getBotIcon() : "Blue");

                        //if all a calibration was done, put the configuration in place
                        if(botInfo.getCalibratedStraight()==1 && botInfo.getStraightConfiguration() != 0)
                        {
                            //put the bot in forward all
                            botsConnected.get(i).useAllforward = true;
                        }

                        //if all reverse calibration was done, put the configuration in place
                        if(botInfo.getCalibratedReverse()==1 && botInfo.getReverseConfiguration() != 0)
                        {
                            //put the bot in reverse all
                            botsConnected.get(i).useAllReverse = true;
                        }

                        //the bot is already in the database
                        inDatabase = true;

                        break;
                    }
                }

                //only update if the bot isn't already in the database
                if(!inDatabase)
                {
                    //give a default name and frame color if the bot is new
                    String botName;

                    //set the bots frame color to blue
                    botsConnected.get(i).setBotFrameColor("Blue");

                    //save the information in the black box memory
                    newBot.setBotAddress(botsConnected.get(i).getAddress());
                    newBot.setBotIcon("Blue");
                    newBot.setLeftTurnSoft360(8000);
                    newBot.setRightTurnSoft360(8000);
                    newBot.setLeftTurnHard360(4300);
                    newBot.setRightTurnHard360(4300);
                    newBot.setTurningDirection("Right");
                    newBot.setReverseTurningDirection("Right");
                    newBot.setReverseConfiguration(15);
                    newBot.setStraightConfiguration(70);
                    newBot.setCalibratedStraight(0);
                    newBot.setCalibratedReverse(0);
                    newBot.setCalibratedSpinLeft(0);
                    newBot.setCalibratedSpinRight(0);
                    newBot.setCalibratedTurnLeft(0);
                    newBot.setCalibratedTurnRight(0);

                    //take off the bluetooth name if INSIDE the updated bot
                    if(botsConnected.get(i).getName().length() > 3)
                    {
                        // Names longer than three characters have a leading "SCC" or "MCC" prefix
                        // stripped, case-insensitively. For example, "sccAlpha" is saved as
                        // "Alpha". A name of exactly three characters is stored unchanged.
                        if(botsConnected.get(i).getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME) || botsConnected.get(i).getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME))
                        {
                            botName = botsConnected.get(i).getName().substring(3);
                            newBot.setBotsName(botName);
                        }
                        else
                        {
                            newBot.setBotsName(botsConnected.get(i).getName());
                        }
                    }
                    else
                    {
                        newBot.setBotsName(botsConnected.get(i).getName());
                    }

                    //put info in black box
                    repo.insert(newBot);
                }
            }

            //retrieve the odometer stats
            String timeDrivenString;
            double timeDriven = 0;
            List<Bots> storedBotsAfterInsert = repo.GetBots();

            for(Bots botInfo : storedBotsAfterInsert)
            {
                Log.d("MYTAG", botInfo.getBotId() + " " +  botInfo.getBotAddress() + " " + botInfo.getBotsName() + " " + botInfo.getBotIcon() + " " + botInfo.getLeftTurnSoft360() + " " + botInfo.getRightTurnSoft360() + " " + botInfo.getLeftTurnHard360() + " " + botInfo.getRightTurnHard360() + " " + botInfo.getStraightConfiguration() + " " + botInfo.getTurningDirection());

                // The dashboard odometer, name and frame always come from the first connected
                // controller, even in a multi-controller setup.
                if(botInfo.getBotAddress().equals(botsConnected.get(0).getAddress()))
                {
                    timeDriven = botInfo.getTimeDriven();
                }
            }


            //multiply odometer count by 2.3
            timeDriven = timeDriven * 2.3;

            //reformat the info to six digits (ex. 000000)
            timeDrivenString = Integer.toString((int)timeDriven);
            // The odometer is left-padded to six digits, for example 1234 * 2.3 = 2838.2 giving
            // "002838". A value of 1000000 or more leaves a longer string, and the digit slices
            // below then show only the leading six characters.
            while(timeDrivenString.length() < 6)
            {
                timeDrivenString = "0" + timeDrivenString;
            }

            //set the odometer in the main class
            UIManager.getMainScreen().mainTimeDriven = timeDrivenString;

            //set the odometers
            AutoResizeTextView odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerHundredThousands);
            odometerSections.setText(timeDrivenString.substring(0, 1));
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerTenThousands);
            odometerSections.setText(timeDrivenString.substring(1, 2));
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerThousands);
            odometerSections.setText(timeDrivenString.substring(2, 3));
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerHundreds);
            odometerSections.setText(timeDrivenString.substring(3, 4));
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerTens);
            odometerSections.setText(timeDrivenString.substring(4, 5));
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerSingle);
            odometerSections.setText(timeDrivenString.substring(5));

            name = UIManager.getMainScreen().findViewById(R.id.dashboardBotName);
            //if the bot has a new name, use that name
            if(botsConnected.get(0).getChangedName() != null)
            {
                name.setText(botsConnected.get(0).getChangedName());
            }
            //if the bot doesn't, delete the bluetooth name first
            else if(botsConnected.get(0).getName().length() > 3)
            {
                if(botsConnected.get(0).getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME) || botsConnected.get(0).getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME))
                {
                    String botName = botsConnected.get(0).getName().substring(3);
                    newBot.setBotsName(botName);
                    name.setText(botName);
                }
                else
                {
                    //if there was no bluetooth name in front, just use the device name
                    name.setText(botsConnected.get(0).getName());
                }
            }
            else
            {
                name.setText(botsConnected.get(0).getName());
            }

            //put the color on the bot
            setBotImage(botsConnected.get(0).getBotFrameColor());


            //if more than one bot is connected, it's a multibot setup
            if(botsConnected.size() > 1)
            {
                LinearLayout layout = UIManager.getMainScreen().findViewById(R.id.singleBotDash);
                layout.setVisibility(View.GONE);
                layout = UIManager.getMainScreen().findViewById(R.id.multiBotDash);
                layout.setVisibility(View.VISIBLE);
            }
            else
            {
                LinearLayout layout = UIManager.getMainScreen().findViewById(R.id.singleBotDash);
                layout.setVisibility(View.VISIBLE);
                layout = UIManager.getMainScreen().findViewById(R.id.multiBotDash);
                layout.setVisibility(View.GONE);
            }


            //show the disabled layout (as SC Controllers were just connected and are currently disabled)
            HorizontalScrollView disabledLayout =  UIManager.getMainScreen().findViewById(R.id.disabledLayout);
            disabledLayout.setVisibility(View.VISIBLE);

            //hide the no bots layout
            LinearLayout layout = UIManager.getMainScreen().findViewById(R.id.noBotsLayout);
            layout.setVisibility(View.GONE);
        }
        else
        {
            //turn the bot's name to blank
            TextView name = UIManager.getMainScreen().findViewById(R.id.dashboardBotName);
            name.setText("");

            //turn the circuit icons invisible
            ImageView image = UIManager.getMainScreen().findViewById(R.id.dashboardBotFrame);
            image.setAlpha(0f);
            image = UIManager.getMainScreen().findViewById(R.id.dashboardCalibrate);
            image.setAlpha(0f);

            //update the odometers
            AutoResizeTextView odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerHundredThousands);
            odometerSections.setText("0");
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerTenThousands);
            odometerSections.setText("0");
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerThousands);
            odometerSections.setText("0");
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerHundreds);
            odometerSections.setText("0");
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerTens);
            odometerSections.setText("0");
            odometerSections = UIManager.getMainScreen().findViewById(R.id.odometerSingle);
            odometerSections.setText("0");

            //hide the disabled layout as bots have been disconnected
            LinearLayout layout = UIManager.getMainScreen().findViewById(R.id.singleBotDash);
            layout.setVisibility(View.VISIBLE);
            layout = UIManager.getMainScreen().findViewById(R.id.multiBotDash);
            layout.setVisibility(View.GONE);
            HorizontalScrollView disabledLayout =  UIManager.getMainScreen().findViewById(R.id.disabledLayout);
            disabledLayout.setVisibility(View.GONE);

            // This branch is reached only when the connected list was empty above, so the
            // non-empty check here can succeed only if the list changed in between.
            if(BotManager.getConnectedCircuits().size() != 0)
            {
                if(UIManager.getMainScreen().findViewById(R.id.circuitHolder).getVisibility() == View.VISIBLE)
                {
                    UIManager.getMainScreen().setCircuits();
                }
            }
            else
            {
                layout = UIManager.getMainScreen().findViewById(R.id.noBotsLayout);
                layout.setVisibility(View.VISIBLE);

                //create the no bots dialogues
                ImageButton connectButton = UIManager.getMainScreen().findViewById(R.id.noBotsConnectButton);
                connectButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UIManager.getMainScreen().openDiscoveryFragment(DiscoveryFragment.this.view);
                    }
                });
            }

        }


        //for the bots connected, AND in the SQLite, assign the botFrameColor
        botsConnected = BotManager.getConnectedCircuits();
        if(botsConnected.size() > 0)
        {
            //pull up the SQLite repo
            final BotsRepo repo = new BotsRepo();

            //make a model for the Bots object used in SQLite
            Bots newBot = new Bots();

            //populate the selected Bots array
            List<Bots> storedBots = repo.GetBots();


            //go through all the bots connected
            for(int i = 0; i < botsConnected.size(); i++)
            {
                //turn the sleep mode off
                botsConnected.get(i).sleepOff();

                //check if the bot is already in the database
                boolean inDatabase = false;

                //check if the bot information needs to be updated
                for(Bots botInfo : storedBots)
                {
                    //see if the bot is already in the database
                    if(botInfo.getBotAddress().equals(botsConnected.get(i).getAddress()))
                    {
                        //put the bot back its color frame, blue when its row has no icon
                        botsConnected.get(i).setBotFrameColor(botInfo.getBotIcon() != null ? botInfo.getBotIcon() : "Blue");

                        //the bot is already in the database
                        inDatabase = true;

                        break;
                    }
                }

                //only update if the bot isn't already in the database
                if(!inDatabase)
                {
                    //give a default name and frame color if the bot is new
                    String botName;

                    //set the bots frame color to blue
                    botsConnected.get(i).setBotFrameColor("Blue");

                    //save the information in the black box memory
                    newBot.setBotAddress(botsConnected.get(i).getAddress());
                    newBot.setBotIcon("Blue");
                    newBot.setLeftTurnSoft360(8000);
                    newBot.setRightTurnSoft360(8000);
                    newBot.setLeftTurnHard360(4300);
                    newBot.setRightTurnHard360(4300);
                    newBot.setTurningDirection("Right");
                    newBot.setReverseTurningDirection("Right");
                    newBot.setReverseConfiguration(15);
                    newBot.setStraightConfiguration(70);
                    newBot.setCalibratedStraight(0);
                    newBot.setCalibratedReverse(0);
                    newBot.setCalibratedSpinLeft(0);
                    newBot.setCalibratedSpinRight(0);
                    newBot.setCalibratedTurnLeft(0);
                    newBot.setCalibratedTurnRight(0);

                    //take off the bluetooth name if INSIDE the updated bot
                    if(botsConnected.get(i).getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME))
                    {
                        botName = botsConnected.get(i).getName().substring(3);
                        newBot.setBotsName(botName);
                    }
                    else
                    {
                        newBot.setBotsName(botsConnected.get(i).getName());
                    }

                    //put info in black box
                    repo.insert(newBot);

                }
            }
        }



        //show the connected bay
        UIManager.getMainScreen().findViewById(R.id.circuitHolder).setVisibility(View.VISIBLE);

        //go through all the bots connected
        UIManager.getMainScreen().setCircuits();


        //close the connecting screen
        UIManager.getMainScreen().findViewById(R.id.connectingScreen).setVisibility(View.GONE);

        //clear the discovered bot bay on the UI thread
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                UIManager.getDiscoveredBotBay().removeAllBots();
            }
        };
        UIManager.getMainScreen().runOnUiThread(myRunnable);

        //stop the scan
        if(BluetoothManager.getBluetoothHelper() != null)
        {
            BluetoothManager.getBluetoothHelper().stopScan();

            //stop the scan text animation
            stopTextHandler();
        }
        driveButtonPressed = false;

        //stop the listener for connected circuits
        stopRepeatingTask();


    }

    /**
     * Shows the dashboard frame and calibrate icons and picks the frame drawable by colour name.
     * Unknown names fall back to blue. A null colour throws in the switch.
     */
    public void setBotImage(String color)
    {
        //grab the image views
        ImageView frameImage = UIManager.getMainScreen().findViewById(R.id.dashboardBotFrame);
        ImageView calibrateImage = UIManager.getMainScreen().findViewById(R.id.dashboardCalibrate);

        //make them visible
        frameImage.setAlpha(1f);
        calibrateImage.setAlpha(1f);

        //change the bot's color frame according to the selected color
        switch(color)
        {
            case "Red":
                frameImage.setImageResource(R.drawable.sc_red_controller_icon);
                break;
            case "Yellow":
                frameImage.setImageResource(R.drawable.sc_yellow_controller_icon);
                break;
            case "Blue":
                frameImage.setImageResource(R.drawable.sc_blue_controller_icon);
                break;
            case "Green":
                frameImage.setImageResource(R.drawable.sc_green_controller_icon);
                break;
            default:
                frameImage.setImageResource(R.drawable.sc_blue_controller_icon);
                break;
        }
    }

    /**
     * Prunes discovered controllers that stopped advertising. Each pass removes every discovered
     * device not re-added to checkBots since the previous pass, then clears checkBots for the next
     * window. It reposts itself every 5000 ms from the finally block, so it keeps running even if
     * the pruning logic throws.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {

            ArrayList<BluetoothDevice> removeBots = new ArrayList<>();

            try
            {
                // The first pass only arms the window. Until checkBots has been filled for one
                // full interval, every discovered device would look unseen and be removed. While
                // no scan runs nothing can be seen, so nothing is judged.
                if(firstTime == false && isScanning)
                {
                    for(BluetoothDevice bot : BotManager.getDiscoveredBots())
                    {
                        //bots not seen since the last check get removed
                        if(!checkBots.contains(bot))
                        {
                            removeBots.add(bot);
                        }
                    }
                    //dont remove a bot that is connected
                    ArrayList<BluetoothDevice> addThese = new ArrayList<>();
                    // Connected controllers are kept even when they have stopped advertising.
                    for(BluetoothDevice  bot : removeBots)
                    {
                        for(Bot connected : BotManager.getConnectedCircuits())
                        {
                            if(connected.getAddress().equals(bot.getAddress()))
                            {
                                addThese.add(bot);
                            }
                        }
                    }
                    // This removes by index while iterating forward, so an element that shifts
                    // into the freed slot is not rechecked on this pass.
                    for(BluetoothDevice remove : addThese)
                    {
                        for(int i = 0; i < removeBots.size(); i++)
                        {
                            if(removeBots.get(i).getAddress().equals(remove.getAddress()))
                            {
                                removeBots.remove(i);
                            }
                        }
                    }
                }
                else
                {
                    firstTime = false;
                }
                // checkBots is cleared after every pass, including the first, so each pass judges
                // only the sightings since the previous one.
                checkBots.clear();

            }
            finally {
                //remove the disconnected bots
                for(BluetoothDevice bot : removeBots)
                {
                    if(BotManager.getDiscoveredBots().contains(bot))
                    {
                        BotManager.getDiscoveredBots().remove(bot);

                        //grab and remove one view at a time from the table layout
                        TableLayout table = UIManager.getMainScreen().findViewById(R.id.discoveredBotTable);
                        for(int i = 0; i < table.getChildCount(); i++)
                        {
                            if(table.getChildAt(i).getTag() != null && table.getChildAt(i).getTag().equals(bot.getAddress()))
                            {
                                // Each controller occupies two consecutive table rows starting at
                                // the tagged row, so both are removed together. The rows are
                                // removed while the loop index keeps advancing.
                                table.removeViews(i, 2);

                                //if the amount of discovered bots is 0, display this message
                                if(table.getChildCount() == 0)
                                {
                                    welcomeLayout.setVisibility(View.GONE);
                                    normalLayout.setVisibility(View.VISIBLE);
                                    noBotsLayout.setVisibility(View.VISIBLE);
                                    statusText.setText("NO SC CONTROLLER(S) FOUND...");
                                    hintText.setText("Make sure your SC Controller is turned on and has working batteries.");

                                    //make texts visible
                                    statusText.setVisibility(View.VISIBLE);
                                    hintText.setVisibility(View.VISIBLE);
                                    scanningText.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                removeBots.clear();


                // This runs after pruning, so the interval is 5000 ms from the end of one pass to
                // the start of the next.
                mHandler.postDelayed(mStatusChecker, 5000);
            }
        }
    };


    /**
     * alreadyStarted guards against a second call starting a second self-reposting chain, which
     * would double the prune rate. checkBluetooth resets the flag, so a start after that begins a
     * new chain in place of the one already posted.
     */
    public void startRepeatingTask() {
        if(alreadyStarted == false)
        {
            alreadyStarted = true;
            stopRepeatingTask();
            // The first pass runs synchronously on the caller's thread. Later passes run on
            // mHandler's looper.
            mStatusChecker.run();
        }

    }

    /**
     * This cancels only the pending post. A pass already executing will still repost once.
     */
    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }


    /**
     * This cancels the dot animation's pending post. The scanning text keeps whatever dots it had.
     */
    public void stopTextHandler()
    {
        //stop the handler
        textHandler.removeCallbacks(textRunnable);
    }
}
