package com.bribevio.snapcoder;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.model.Bot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scrollable list of Bluetooth devices found during discovery. Each one is shown as a row in the
 * discovered table, tagged with its address.
 */
public class DiscoveredBotBay extends HorizontalScrollView {
    private LinearLayout botBay = new LinearLayout(UIManager.getMainScreen());
    private LayoutInflater inflater = UIManager.getMainScreen().getLayoutInflater();
    private String SC_CONTROLLER_NAME = "SCC";
    private String CIRCUIT_NAME = "MCC";
    /**
     * This holds the addresses with a connection attempt in progress. checkBots retries while an
     * address stays here, and removeBots takes addresses out.
     */
    public List<String> connectingBots;

    private SharedPreferences pref;


    public DiscoveredBotBay(Context context,  AttributeSet attrs) {
        super(context, attrs);
        addView(botBay);
        UIManager.setDiscoveredBotBay(this);
        // removeBots may run on a Bluetooth callback thread while checkBots loops on the UI
        // thread, so the list is one that can be changed while it is looped over.
        connectingBots = new CopyOnWriteArrayList<>();
        // The chosen frame colour is cached per device address in the "MyPref" preferences.
        pref = UIManager.getMainScreen().getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);


    }

    public void addBotToBay(BluetoothDevice bot)
    {
        //create a new tablerow for the bot and add it to the discovered table
        createBotIcon(bot);

    }

    private TableRow createBotIcon(final BluetoothDevice bot)
    {
        SharedPreferences.Editor editor = pref.edit();
        //create new table row
        TableRow botRow = new TableRow(UIManager.getMainScreen());

        BotsRepo botsRepo = new BotsRepo();

        List<Bots> existingBot = botsRepo.GetBot(bot.getAddress());


        //Set bot color
        String botColor;

        //if bot is still in the database
        if (existingBot.size() > 0) {
            //get the current bot color stored in the database
            botColor = existingBot.get(0).getBotIcon();

        }
        else
        {
            botColor = "foo";
        }
        final TableRow finalBotRowView;
        botRow = (TableRow)inflater.inflate(R.layout.discovery_fragment_icon, null);
        finalBotRowView = botRow;
        ImageView botImage = (ImageView)botRow.findViewById(R.id.snapImage);


        //changes color of image icon based off of bot color in database
        if (botColor == null || botColor.equals("foo")) {
            botImage.setImageResource(R.drawable.sc_blue_controller_icon);
            editor.putString(bot.getAddress(), "Blue");
        } else {
            switch (botColor) {
                case ("Red"):
                    botImage.setImageResource(R.drawable.sc_red_controller_icon);
                    editor.putString(bot.getAddress(), "Red");
                    break;
                case ("Blue"):
                    botImage.setImageResource(R.drawable.sc_blue_controller_icon);
                    editor.putString(bot.getAddress(), "Blue");
                    break;
                case ("Green"):
                    botImage.setImageResource(R.drawable.sc_green_controller_icon);
                    editor.putString(bot.getAddress(), "Green");
                    break;
                case ("Yellow"):
                    botImage.setImageResource(R.drawable.sc_yellow_controller_icon);
                    editor.putString(bot.getAddress(), "Yellow");
                    break;
                default:
                    botImage.setImageResource(R.drawable.sc_blue_controller_icon);
                    editor.putString(bot.getAddress(), "Blue");
                    break;
            }
        }
            editor.apply();

        AutoResizeTextView botsName = (AutoResizeTextView)botRow.findViewById(R.id.snapNameText);

        //if the name of the bot is not in the database, the device name is used without its prefix
        String botName = "foo";

        //Set name on discoveryFragment
            //check name is same
            if(existingBot.size() > 0)
            {
                // The device advertises its name with an "SCC" prefix. If the advertised name
                // differs, the database name is replaced by the advertised one.
                String prefixedName = SC_CONTROLLER_NAME + existingBot.get(0).getBotsName();
                if(bot.getName().equals(prefixedName))
                {
                    botName = existingBot.get(0).getBotsName();
                }
                else
                {
                    existingBot.get(0).setBotsName(bot.getName());
                    botName = bot.getName();
                    botsRepo.update(existingBot.get(0));
                }
            }
            if(!botName.equals("foo")) {
                // This prefix test is case-insensitive, unlike ConnectedBay's.
                if (botName.length() > 3 && (botName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME) || botName.toUpperCase().substring(0,3).equals(CIRCUIT_NAME))) {
                    botsName.setText(botName.substring(3));
                    botName = botName.substring(3);
                } else {
                    botsName.setText(botName);
                }

            }
        else
            {
                botName = bot.getName();
                    if (botName.length() > 3 && (botName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME)
                            || botName.toUpperCase().substring(0,3).equals(CIRCUIT_NAME))) {
                        botsName.setText(botName.substring(3));
                        botName = botName.substring(3);
                    } else {
                        botsName.setText(botName);
                    }
                }

        //store the displayed name for that bot if it differs from the name in the database
        List<Bots> foundBot = botsRepo.GetBot(bot.getAddress());
        String finalBotName = botName;
        if(foundBot.size() > 0)
        {
            //the name doesnt match what was found in the repo
            if(!foundBot.get(0).getBotsName().equals(botName))
            {
                //update it
                foundBot.get(0).setBotsName(finalBotName);
                Log.d("MYTAG", "bot name: " + foundBot.get(0).getBotsName());
                botsRepo.update(foundBot.get(0));
            }
        }


        //mark the bot as connected if it is already in the connected list
        for(Bot connectedCircuit : BotManager.getConnectedCircuits()) {
            if (!connectedCircuit.getAddress().equals(bot.getAddress())) continue;
            ImageView connectedBot = (ImageView)botRow.findViewById(R.id.snapConnectedImage);
                     connectedBot.setImageResource(R.drawable.sc_connected);
            if(connectedCircuit.getChangedName() != null) botsName.setText(connectedCircuit.getChangedName());
            break;
        }

        //When the row is pressed, it disconnects a connected bot or starts connecting to a disconnected one
        botRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameLayout frame =(FrameLayout) finalBotRowView.findViewById(R.id.connectingLayer);
                ImageView connectionStatus = (ImageView)finalBotRowView.findViewById(R.id.snapConnectedImage);
                if(frame.getVisibility() != View.VISIBLE) {
                    //Bot is connected already and is disconnecting
                    if (connectionStatus.getDrawable().getConstantState() != ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_disconnected).getConstantState()) {
                        connectionStatus.setImageResource(R.drawable.sc_disconnected);
                        //disconnect from bot
                        for (Bot botInfo : BotManager.getConnectedCircuits()) {
                            if (botInfo.getAddress().equals(bot.getAddress())) {
                                //reset the battery checker's dropped flag before disconnecting
                                UIManager.getMainScreen().batteryChecker.dropped = false;
                                botInfo.getGatt().disconnect();
                                break;
                            }
                        }
                    } else {
                        connectionStatus.setImageResource(R.drawable.sc_connected);
                        //Bot is disconnected and intends to connect
                        BluetoothManager.getBluetoothHelper().connectToBotByAddress(bot.getAddress());
                        ((ImageButton)UIManager.getMainScreen().findViewById(R.id.driveConnectionButton)).setAlpha(.5f);
                        ((ImageButton)UIManager.getMainScreen().findViewById(R.id.codeConnectionButton)).setAlpha(.5f);
                        frame.setVisibility(View.VISIBLE);
                        insertConnectingBot(bot.getAddress());
                    }
                }
            }

        });

        botRow.setTag(bot.getAddress());

        TableLayout discoveredTable = (TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable);
        boolean alreadyShown = false;
        for(int i = 0; i < discoveredTable.getChildCount(); i++)
        {
            View child = discoveredTable.getChildAt(i);
            if(child.getTag() != null) {
                if (child.getTag().equals(botRow.getTag())) {
                    alreadyShown = true;
                    break;
                }
            }
        }



        TableRow line = (TableRow) inflater.inflate(R.layout.horizontal_line, null);
        // Only a new address gets a row and a divider. This keeps the table to one row per
        // address.
        if(!alreadyShown) {
            discoveredTable.addView(botRow);
            discoveredTable.addView(line);
            //Hide text
            UIManager.getMainScreen().findViewById(R.id.statusText).setVisibility(View.GONE);
            UIManager.getMainScreen().findViewById(R.id.scanningText).setVisibility(View.GONE);
            UIManager.getMainScreen().findViewById(R.id.hintText).setVisibility(View.GONE);
            UIManager.getMainScreen().findViewById(R.id.noBotsHolder).setVisibility(View.GONE);
            UIManager.getDiscoveryFragment().stopTextHandler();
        }
        else
        {
            // For a duplicate, the row is added and then removed again, so the table ends up
            // unchanged.
            discoveredTable.addView(botRow);
            discoveredTable.addView(line);
            discoveredTable.removeView(botRow);
            discoveredTable.removeView(line);
        }

        return botRow;

    }

    public void removeAllBots()
    {
        TableLayout discoveredTable = (TableLayout) UIManager.getMainScreen().findViewById(R.id.discoveredBotTable);
        discoveredTable.removeAllViews();
    }

    void insertConnectingBot(final String newBot)
    {
        connectingBots.add(newBot);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first recheck runs 10 seconds after the attempt, with the retry count
                // starting at 0.
                checkBots(newBot, 0);
            }
        }, 10000);
    }

    /* Called 10 seconds after a connection attempt. If the bot is still in the connecting list and fewer than
       three retries have been made, it reconnects and schedules another check 10 seconds later. */
    void checkBots(final String address, final int attempts)
    {
        // If the same address is in the list twice, each copy triggers its own retry chain.
        for(final String bots : connectingBots)
        {
            //Connecting still, check if we should reattempt connection or abort
            if(bots.equals(address) && attempts < 3)
            {
                // At most three retries are made, 10 seconds apart. After that the address stays
                // in connectingBots until removeBots is called.
                final int newCount = attempts + 1;
                BluetoothManager.getBluetoothHelper().connectToBotByAddress(bots);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkBots(bots, newCount);
                    }
                }, 10000);
            }
        }
    }

    //Removes a bot from the connecting list; restores the connection buttons once no bot is connecting
    public void removeBots(String address)
    {
        for(String connectedAddress: connectingBots)
        {
            if(connectedAddress.equals(address)) {
                // The loop breaks right after removing, which avoids a
                // ConcurrentModificationException from the list iterator.
                connectingBots.remove(connectedAddress);
                break;
            }
        }
        if(connectingBots.size() == 0)
        {
            Runnable setView = new Runnable() {
                @Override
                public void run() {
                    ((ImageButton)UIManager.getMainScreen().findViewById(R.id.driveConnectionButton)).setAlpha(1f);
                    ((ImageButton)UIManager.getMainScreen().findViewById(R.id.codeConnectionButton)).setAlpha(1f);
                }};
            // This may be called from the Bluetooth callback thread, so the view change is posted
            // to the UI thread.
            UIManager.getMainScreen().runOnUiThread(setView);
        }
    }
}
