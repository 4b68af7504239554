/*
 * Shows each connected circuit as a table row with a coloured icon and a display name, and opens
 * the customization fragment when a row is tapped. onCreateView inflates the layout, passes this
 * fragment to UIManager.setMyBots and wires the three header buttons. Both table builders clear
 * the table, read BotManager.getConnectedCircuits(), look up each bot's stored record by address
 * through BotsRepo, choose the icon and name text, and append a row followed by a separator. The
 * after-customization builder puts a supplied name on the row at a given position. A row tap
 * writes the bot's name, address and colour into fields on the main screen, then
 * OpenBotCustomization adds the customization fragment and opens it 500 ms later on the UI thread.
 */
package com.bribevio.snapcoder.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyBots extends Fragment {

    /**
     * Root view inflated in onCreateView; the hamburger and code-button listeners pass this root,
     * not the button that was clicked.
     */
    View view;

    /**
     * Compared against the upper-cased first three characters of a name, so "scc" and "Scc" both
     * match; the name must also be longer than three characters.
     */
    private String SC_CONTROLLER_NAME = "SCC";
    private String CIRCUIT_NAME = "MCC";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_my_bots, container, false);
        UIManager.setMyBots(this);
        ImageButton mybots_hamburger = view.findViewById(R.id.myBotsHamburger);
        mybots_hamburger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MyBots.this.view is needed because the listener's own parameter, also named
                // view, hides the field.
                UIManager.getMainScreen().openFlyOutMenu(MyBots.this.view);
            }
        });

        ImageButton mybots_drive = view.findViewById(R.id.myBotsDriveButton);
        mybots_drive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the unqualified view is the clicked button, which closeMenus receives after
                // closeAll("Drive") has run.
                UIManager.getFlyOutMenu().closeAll("Drive");
                UIManager.getFlyOutMenu().closeMenus(view);
            }
        });

        ImageButton mybots_botcode = view.findViewById(R.id.myBotsCodeButton);
        mybots_botcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIManager.getFlyOutMenu().openBotCODE(MyBots.this.view);
            }
        });

        return view;
    }

    /**
     * Rebuilds the whole table from the current connected circuits; the table is found through the
     * main screen, so this fragment's layout must already be in that screen's view hierarchy when
     * called.
     */
    public void getConnectedBotIconsForMyBotsScreen(){
        TableLayout table = (TableLayout) UIManager.getMainScreen().findViewById(R.id.botTable);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        table.removeAllViews();
        // Retrieve layout inflater from the current activity
        LayoutInflater inflater = UIManager.getMainScreen().getLayoutInflater();

        new TableRow(UIManager.getMainScreen());

        ArrayList<Bot> controllersList = new ArrayList<>();
        controllersList.addAll(BotManager.getConnectedCircuits());
         BotsRepo botsRepo = new BotsRepo();
        for(final Bot b: controllersList){

            // Only the first matching record is used; an empty list means the address has no
            // stored record.
            List<Bots> foundBot     = botsRepo.GetBot(b.getAddress());

            String botIcon, botsName;
            if (foundBot.size() > 0) {
                botIcon     = foundBot.get(0).getBotIcon();
                botsName    = foundBot.get(0).getBotsName();
            }
            else {
                // "foo" marks the missing record: the name check below tests for it, and as an
                // icon it falls through to the blue default.
                botsName    = "foo";
                botIcon     = "foo";
            }

            final TableRow finalBotRowView = (TableRow) inflater.inflate(R.layout.my_bots_insert, null);

            // get the image view and set the picture accordingly
            ImageView image = (ImageView) finalBotRowView.findViewById(R.id.snapImage);
            // A stored row may hold a null icon; switching on a null String would throw
            // NullPointerException, so null is shown blue.
            if(botIcon == null)
                botIcon = "Blue";

            // Matching is case sensitive, so "red" or "foo" both show the blue icon.
            switch (botIcon) {
                case "Blue"   : image.setImageResource(R.drawable.sc_blue_controller_icon); break;
                case "Red"    : image.setImageResource(R.drawable.sc_red_controller_icon); break;
                case "Yellow" : image.setImageResource(R.drawable.sc_yellow_controller_icon); break;
                case "Green"  : image.setImageResource(R.drawable.sc_green_controller_icon); break;
                default: image.setImageResource(R.drawable.sc_blue_controller_icon); break;
            }
            // first get the name view from the row and change it depending on what kind of bot it is
            final AutoResizeTextView textOfBot = (AutoResizeTextView) finalBotRowView.findViewById(R.id.snapNameText);

            Log.d("MYTAG", "name: " + botsName);
            // Name priority: the bot's changed name first, then the stored name, then the bot's
            // own name with its prefix removed.
            if (b.getChangedName() == null) {
                // Every branch below sets the stored name unchanged; the prefix tests do not alter
                // the shown text.
                if (!botsName.equals("foo")) {
                    String checkName    = botsName;
                    if (checkName.length() > 3 && (checkName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                            || checkName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {

                        textOfBot.setText(checkName);

                    } else if (b.getName().length() > 3 && (b.getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                            || b.getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {

                        textOfBot.setText(botsName);

                    } else {

                        textOfBot.setText(botsName);

                    }
                }
                else {
                    // No stored name: a prefixed own name loses its first three characters, e.g.
                    // "MCCRover" shows "Rover" and "scc1" shows "1", while "MCC" alone is shown
                    // whole because its length is not above three.
                    String checkName = b.getName();
                    if (checkName.length() > 3 && (checkName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                            || checkName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {

                        textOfBot.setText((checkName.substring(3)));

                    }
                    else {
                        textOfBot.setText(checkName);
                    }
                }
            } else {
                // A changed name wins even when a stored record exists.
                textOfBot.setText(b.getChangedName());
            }

            // botIcon is reassigned above, so it is not effectively final and cannot be captured
            // by the listener; this final copy can.
            final String botColor = botIcon;
            // the selected bot's details are passed on through the main screen before opening the customization
            finalBotRowView.setOnClickListener(new View.OnClickListener() {

                // The name is read from the row at click time, so it stores whatever text the row
                // shows.
                @Override
                public void onClick(View view) {
                    // first I get the text view object for the bot that was clicked
                    final AutoResizeTextView textOfChangedBot = (AutoResizeTextView) finalBotRowView.findViewById(R.id.snapNameText);

                    // next I store the selected bot's name, address and color in the main screen
                    UIManager.getMainScreen().nameOfBotToBeCustomized = textOfChangedBot.getText().toString();
                    // The address and colour come from this loop pass, so each row's listener
                    // carries its own bot's values; all three fields are set before
                    // OpenBotCustomization runs.
                    UIManager.getMainScreen().addressOfBotToBeCustomized = b.getAddress();
                    UIManager.getMainScreen().colorOfBotToBeCustomized = botColor;

                    // now call the open bot screen by calling the view that passes in the bot that is to be changed
                    OpenBotCustomization(finalBotRowView);
                }
            });

            // Each bot adds two children, a row then a line, so three bots give six table
            // children.
            TableRow horizontalLine = (TableRow) inflater.inflate(R.layout.horizontal_line, null);
            table.addView(finalBotRowView);
            table.addView(horizontalLine);

        }
    }

    /**
     * Builds the same table, but the row at zero-based position index in the connected-circuit
     * order shows name instead of the stored name; with three circuits and index 1, only the
     * second row is affected, and an index outside 0 to size-1 affects none.
     */
    public void getConnectedBotIconsForMyBotsScreenAfterCustomization(String name, int index) {
        TableLayout table = (TableLayout) UIManager.getMainScreen().findViewById(R.id.botTable);
        table.removeAllViews();
        // Retrieve layout inflater from the current activity
        LayoutInflater inflater = UIManager.getMainScreen().getLayoutInflater();

        BotsRepo botsRepo = new BotsRepo();
        ArrayList<Bot> controllersList = new ArrayList<>();
        controllersList.addAll(BotManager.getConnectedCircuits());
        int count = 0;
        for (final Bot b : controllersList) {

            List<Bots> foundBot     = botsRepo.GetBot(b.getAddress());
            String botIcon, botsName;

            if (foundBot.size() > 0) {
                botIcon     = foundBot.get(0).getBotIcon();
                botsName    = foundBot.get(0).getBotsName();
            }
            else {
                botsName    = "foo";
                botIcon     = "foo";
            }
            final View finalBotRowView = inflater.inflate(R.layout.my_bots_insert, null);

            // get the image view and set the picture accordingly
            ImageView image = (ImageView) finalBotRowView.findViewById(R.id.snapImage);

            // A stored row may have no icon; null is shown blue, as in the table built above.
            if(botIcon == null)
                botIcon = "Blue";

            switch (botIcon) {
                case "Blue": image.setImageResource(R.drawable.sc_blue_controller_icon);
                    break;
                case "Red": image.setImageResource(R.drawable.sc_red_controller_icon);
                    break;
                case "Yellow": image.setImageResource(R.drawable.sc_yellow_controller_icon);
                    break;
                case "Green": image.setImageResource(R.drawable.sc_green_controller_icon);
                    break;
                default: image.setImageResource(R.drawable.sc_blue_controller_icon);
                    break;
            }
            // first get the name view from the row and change it depending on what kind of bot it is
            final AutoResizeTextView textOfBot = (AutoResizeTextView) finalBotRowView.findViewById(R.id.snapNameText);
            // count tracks the current position and is increased only at the end of each pass.
            if(count == index) {
                // A supplied "foo" falls back to the bot's own name; every branch below sets name
                // unchanged.
                if (!name.equals("foo")) {
                    String checkName = name;
                    if (checkName.length() > 3 && (checkName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                            || checkName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                        textOfBot.setText(checkName);
                    }
                    else if (b.getName().length() > 3 && (b.getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                            || b.getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                            textOfBot.setText(checkName);
                    }
                    else {
                        textOfBot.setText(checkName);
                    }
                }
                else {
                    // Unlike the other fallbacks, this one keeps the prefix: "MCCRover" is shown
                    // as "MCCRover".
                    String checkName = b.getName();
                    if(checkName.length() > 3 && (checkName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                      || checkName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                        textOfBot.setText((checkName));
                    }
                    else {
                        textOfBot.setText(checkName);
                    }
                }
            }
            else {
                // The other rows follow the first builder's rules, except that the bot's changed
                // name is not consulted here.
                if(!botsName.equals("foo")) {
                    String checkName = botsName;
                    if(checkName.length() > 3 && (checkName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                            || checkName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                        textOfBot.setText(checkName);
                    }
                    else if(b.getName().length() > 3 && (b.getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)
                            || b.getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                        textOfBot.setText(botsName);
                    }
                    else {
                        textOfBot.setText(botsName);
                    }
                }
                else {
                    String checkName = b.getName();
                    if(checkName.length() > 3 && (checkName.substring(0, 3).toUpperCase().equals(CIRCUIT_NAME) ||
                            checkName.substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                            // Prefix removed as in the first builder: "SCCArm" shows "Arm".
                            textOfBot.setText(checkName.substring(3));
                    }
                    else {
                        textOfBot.setText(checkName);
                    }

                }
            }

            final String botColor = botIcon;
            // the selected bot's details are passed on through the main screen before opening the customization
            finalBotRowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // first I get the text view object for the bot that was clicked
                    final AutoResizeTextView textOfChangedBot = (AutoResizeTextView) finalBotRowView.findViewById(R.id.snapNameText);

                    // next I store the selected bot's name, address and color in the main screen
                    UIManager.getMainScreen().nameOfBotToBeCustomized = textOfChangedBot.getText().toString();
                    UIManager.getMainScreen().addressOfBotToBeCustomized = b.getAddress();
                    UIManager.getMainScreen().colorOfBotToBeCustomized = botColor;

                    // now call the open bot screen by calling the view that passes in the bot that is to be changed
                    OpenBotCustomization(finalBotRowView);
                }
            });

            // inflate a horizontal line row to act as a separator between rows
            TableRow horizontalLine = (TableRow) inflater.inflate(R.layout.horizontal_line, null);

            // add the row and the separator to the table
            table.addView(finalBotRowView);
            table.addView(horizontalLine);
            // Increased after the row is added, so count equals the zero-based position of the
            // next bot.
            count++;

        }

    }

    /**
     * view is the tapped row; it is handed on unchanged to the customization fragment's own
     * OpenBotCustomization.
     */
    public void OpenBotCustomization(final View view) {
        BotCustomizationFragment popup = new BotCustomizationFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentHolder, popup, "BotCustomization");
        // commit only schedules the transaction, so the new fragment is not ready right after this
        // call.
        transaction.commit();


        // give the customization fragment time to be added before opening it
        Timer timer = new Timer();
        // Waits 500 ms after the commit before calling into the customization fragment.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, and Android views may be
                // touched only on the UI thread, so the call is posted there.
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UIManager.getBotCustomizationFragment().OpenBotCustomization(view);
                    }
                });
            }
        }, 500);
    }


}
