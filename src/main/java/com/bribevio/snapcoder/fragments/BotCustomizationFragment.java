/*
 * Drives the bot customization panel: picking one of four frame colors, renaming the bot being
 * customized, and an instructions overlay whose visibility is stored in a DoNotShow row keyed
 * BotCustomization. State is shared with the main screen activity through its fields.
 * OpenBotCustomization reads nameOfBotToBeCustomized and colorOfBotToBeCustomized and seeds
 * BotColor, SetColor overwrites BotColor, and SaveName reads BotColor and
 * addressOfBotToBeCustomized. SaveName pushes the new name and color to the visible bot views, the
 * in-memory Bot objects and the BotsRepo table, and tells the My Bots screen.
 * CloseBotCustomization then removes the fragment after a short delay.
 */
package com.bribevio.snapcoder.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.ConnectedBay;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.SQLite.data.model.DoNotShow;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.SQLite.data.repo.DoNotShowRepo;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BotCustomizationFragment extends Fragment {
    /**
     * Repository and record for the instructions overlay; doNotShow ends up as the matched or
     * newly inserted row, and the confirm button listener reads it again.
     */
    private DoNotShowRepo doNotShowRepo;
    private DoNotShow doNotShow;
    /**
     * Three-letter prefixes compared with the upper-cased first three characters of a bot's name
     * to pick the prefix passed to Bot.setName.
     */
    private String SC_CONTROLLER_NAME = "SCC";
    private String CIRCUIT_NAME = "MCC";
    public BotCustomizationFragment() {
    }

    /**
     * Kept so the info button can hide the keyboard using this view's window token.
     */
    View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment
        view =  inflater.inflate(R.layout.bot_customization_layout, container, false);
        // Hands this instance to UIManager so code outside the fragment can reach it.
        UIManager.setBotCustomizationFragment(this);
        //handles picking the bots color in customization menu
        ImageButton blueSnapButton = (ImageButton) view.findViewById(R.id.blueSnap);
        // Each color button only records a choice through SetColor; nothing is saved until the
        // confirm button calls SaveName.
        blueSnapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetColor(blueSnapButton);
            }
        });
        ImageButton redSnapButton = (ImageButton) view.findViewById(R.id.redSnap);
        redSnapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetColor(redSnapButton);
            }
        });
        ImageButton greenSnapButton = (ImageButton) view.findViewById(R.id.greenSnap);
        greenSnapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetColor(greenSnapButton);
            }
        });
        ImageButton yellowSnapButton = (ImageButton) view.findViewById(R.id.yellowSnap);
        yellowSnapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetColor(yellowSnapButton);
            }
        });
        //handles exit and save buttons for customization menu
        ImageButton customizationExitButton = (ImageButton) view.findViewById(R.id.customizationExitButton);
        // Exit closes without saving; the confirm button saves the name and color and then closes.
        customizationExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseBotCustomization();
            }
        });
        ImageButton customizationConfirmButton = (ImageButton) view.findViewById(R.id.customizationConfirmButton);
        customizationConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveName();
            }
        });

        // A new DoNotShow serves as the record to insert if the loop below finds none.
        doNotShowRepo = new DoNotShowRepo();
        doNotShow = new DoNotShow();
        // Looks for the overlay's saved setting; if several rows carry the location name, the last
        // one wins, since each match overwrites doNotShow and showAgain.
        List<DoNotShow> doNotShowList = doNotShowRepo.getDoNotShowList();
        boolean isFound = false;
        boolean showAgain = true;
        for(DoNotShow item : doNotShowList){
            if(item.getLocationName().equals("BotCustomization")) {
                Log.d("MYTAG", "first check: " + item.getLocationName() + " " + item.getShowAgain() + " " + item.getDoNotShowId());
                doNotShow = item;
                isFound = true;
                // The flag is stored as the text True or False; any other text counts as False.
                if (item.getShowAgain().equals("True")) {
                    Log.d("MYTAG", "Found and True");
                    showAgain = true;//show again true
                } else {
                    Log.d("MYTAG", "Found and False");
                    showAgain = false;//show again false
                }
            }
        }
        // First visit: the blank record is filled in and inserted with True, so the instructions
        // show.
        if(!isFound){//if not found, need to insert and set show again to true/ never before seen
            Log.d("MYTAG", "DIDNT FIND");
            doNotShow.setLocationName("BotCustomization");
            doNotShow.setShowAgain("True");
            doNotShowRepo.insert(doNotShow);
        }
        final CheckBox showAgainCheckbox = (CheckBox) view.findViewById(R.id.dontShowToggle);
        // The checkbox means do not show again, so it is set to the inverse of showAgain.
        showAgainCheckbox.setChecked(!showAgain);
        final RelativeLayout instructionView = (RelativeLayout)view.findViewById(R.id.instructionView);
        // When the setting is False the overlay keeps whatever visibility the layout gives it;
        // only True forces it visible.
        if(showAgain){
            instructionView.setVisibility(View.VISIBLE);
        }
        ImageButton confirmButton = (ImageButton) view.findViewById(R.id.confirmButton);
        // Hides the overlay and stores the checkbox state; the list is read again and every row
        // named BotCustomization is updated, so the flag is written even when doNotShow is the
        // just-inserted object.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionView.setVisibility(View.GONE);
                if(showAgainCheckbox.isChecked()){
                    doNotShow.setShowAgain("False");
                }else{
                    doNotShow.setShowAgain("True");
                }
                List<DoNotShow> dnsList = doNotShowRepo.getDoNotShowList();
                for(DoNotShow item : dnsList){
                    if(item.getLocationName().equals("BotCustomization")){
                        item.setShowAgain(doNotShow.getShowAgain());
                        doNotShowRepo.update(item);
                    }
                }
            }
        });
        ImageButton infoButton = (ImageButton)view.findViewById(R.id.infoButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears focus from the name field and hides the keyboard before showing the
                // overlay again, whatever the saved setting.
                EditText nameField = (EditText)UIManager.getMainScreen().findViewById(R.id.snapNameTextEdit);
                nameField.clearFocus();
                hideKeyboard(view);
                instructionView.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }

    /**
     * Applies the typed name and the chosen BotColor to the connected bot whose address is
     * addressOfBotToBeCustomized. With more than one connected bot it edits that bot's row in the
     * bottom bay; with exactly one it edits the dashboard frame and name and, if present, the bay
     * row. In both cases it updates the Bot object, the stored Bots row and the My Bots list, then
     * closes the panel. An empty name shows a toast and leaves the panel open.
     */
    public void SaveName(){
        EditText editText = (EditText)UIManager.getMainScreen().findViewById(R.id.snapNameTextEdit);
        if(editText.getText().length() != 0) {
            // A new list filled from the connected bots in the same order, so index i also
            // addresses getConnectedCircuits().get(i) further down.
            List<Bot> bots = new ArrayList<Bot>();
            bots.addAll(BotManager.getConnectedCircuits());
            BotsRepo botsRepo = new BotsRepo();
            // If no stored row has this bot's address, this fresh Bots object is the one passed to
            // botsRepo.update.
            com.bribevio.snapcoder.SQLite.data.model.Bots bot = new com.bribevio.snapcoder.SQLite.data.model.Bots();
            // Stays 0 when no connected bot has the address, and the My Bots call below still
            // receives 0.
            int changedBotIndex = 0;

            for (int i = 0; i < bots.size(); i++) {
                // The bot to edit is the one whose address equals addressOfBotToBeCustomized;
                // every matching entry is processed.
                if (bots.get(i).getAddress().equals(UIManager.getMainScreen().addressOfBotToBeCustomized)) {
                    // Only the first stored row for the address is used.
                    List<com.bribevio.snapcoder.SQLite.data.model.Bots> changedBot = botsRepo.GetBot(bots.get(i).getAddress());
                    if(changedBot.size() > 0){
                        bot = changedBot.get(0);
                    }

                    // The bay's first child is a LinearLayout whose children are TableRow rows,
                    // one per bot, each tagged with its address.
                    ConnectedBay connectedBay = (ConnectedBay) UIManager.getMainScreen().findViewById(R.id.connectedBotsBay);
                    // With several bots the name and frame live in the bottom bay; with exactly
                    // one they live on the dashboard views and in the bay's row.
                    if (BotManager.getConnectedCircuits().size() > 1) {
                        // row of this bot in the bottom bar, or its list position if no row carries its address
                        int childIndex = i;
                        for (int j = 0; j < ((LinearLayout) connectedBay.getChildAt(0)).getChildCount(); j++) {
                            if (((LinearLayout) connectedBay.getChildAt(0)).getChildAt(j).getTag() == bots.get(i).getAddress()) {
                                childIndex = j;
                                break;
                            }
                        }

                        TableRow child = (TableRow) ((LinearLayout) connectedBay.getChildAt(0)).getChildAt(childIndex);
                        String TagetColor = UIManager.getMainScreen().BotColor;

                        // the frame in this bot's own row
                        ImageView botFrame = (ImageView) child.findViewById(R.id.botFrame);
                        // The Bot gets the raw BotColor value, while the switch below maps it to
                        // an icon and a stored name; e.g. Green gives the green icon and Green,
                        // and any unlisted value gives the blue icon and Blue.
                        bots.get(i).setBotFrameColor(TagetColor);

                        String botColor = "Blue";
                        switch (TagetColor){
                            case "Yellow":
                                botFrame.setImageResource(R.drawable.sc_yellow_controller_icon);
                                botColor = "Yellow";
                                break;
                            case "Red":
                                botFrame.setImageResource(R.drawable.sc_red_controller_icon);
                                botColor = "Red";
                                break;
                            case "Blue":
                                botFrame.setImageResource(R.drawable.sc_blue_controller_icon);
                                botColor = "Blue";
                                break;
                            case "Green":
                                botFrame.setImageResource(R.drawable.sc_green_controller_icon);
                                botColor = "Green";
                                break;
                            default:
                                botFrame.setImageResource(R.drawable.sc_blue_controller_icon);
                                botColor = "Blue";
                                break;

                        }
                        TextView name = (TextView) child.findViewById(R.id.botName);
                        // The same text goes to the row label, the stored row, the Bot's changed
                        // name and, with the prefix, its full name.
                        String text = editText.getText().toString();

                        name.setText(text);

                        bot.setBotsName(text);

                        bots.get(i).setChangedName(text);
                        // Refreshes the My Bots icons after the changed name is set on the Bot.
                        UIManager.getMyBots().getConnectedBotIconsForMyBotsScreen();
                        Log.d("MYTAG", "Multibot Saving color: " + botColor);
                        bot.setBotIcon(botColor);
                        // Picks the prefix from the current name's first three letters,
                        // upper-cased: e.g. mcc-rover gives MCC and SCC7 gives SCC; any other
                        // name, and in this branch a three-letter name other than SCC, keeps the
                        // SCC default.
                        String namePrefix = SC_CONTROLLER_NAME;
                        if (bots.get(i).getName().length() > 3 && bots.get(i).getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME)) {
                            namePrefix = SC_CONTROLLER_NAME;
                        } else if (bots.get(i).getName().length() > 3 && bots.get(i).getName().substring(0, 3).toUpperCase().equals(CIRCUIT_NAME)) {
                            namePrefix = CIRCUIT_NAME;
                        } else if (bots.get(i).getName().length() == 3 && bots.get(i).getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME)) {
                            namePrefix = SC_CONTROLLER_NAME;
                        }
                        bots.get(i).setName(namePrefix,text);
                        BotManager.getConnectedCircuits().get(i).setName(namePrefix,text);

                        // Writes the new name and icon color to the stored Bots row.
                        botsRepo.update(bot);
                        // Recorded so the My Bots list renames this bot's entry, at its place
                        // in the connected list.
                        changedBotIndex = i;
                    } else {
                        // Only exactly one connected bot updates the dashboard; otherwise nothing
                        // is drawn, but changedBotIndex is still set to i below.
                        if (BotManager.getConnectedCircuits().size() == 1) {
                            String botColor = "Blue";
                            ImageView botFrame = (ImageView) UIManager.getMainScreen().findViewById(R.id.dashboardBotFrame);
                            String TagetColor = UIManager.getMainScreen().BotColor;

                            bots.get(i).setBotFrameColor(TagetColor);

                            switch (TagetColor){
                                case "Yellow":
                                    botFrame.setImageResource(R.drawable.sc_yellow_controller_icon);
                                    botColor = "Yellow";
                                    break;
                                case "Red":
                                    botFrame.setImageResource(R.drawable.sc_red_controller_icon);
                                    botColor = "Red";
                                    break;
                                case "Blue":
                                    botFrame.setImageResource(R.drawable.sc_blue_controller_icon);
                                    botColor = "Blue";
                                    break;
                                case "Green":
                                    botFrame.setImageResource(R.drawable.sc_green_controller_icon);
                                    botColor = "Green";
                                    break;
                                default:
                                    botFrame.setImageResource(R.drawable.sc_blue_controller_icon);
                                    botColor = "Blue";
                                    break;
                            }
                            TextView name = (TextView) UIManager.getMainScreen().findViewById(R.id.dashboardBotName);
                            String text = editText.getText().toString();

                            name.setText(text);

                            // this bot's own row in the bottom bay, once the connect screen has put it there
                            View row = connectedBay.findViewWithTag(bots.get(i).getAddress());
                            if (row != null) {
                                // The bay's setColor helper is used here instead of a switch, and
                                // it is given the already normalised color name.
                                connectedBay.setColor((ImageView) row.findViewById(R.id.botFrame), botColor);
                                ((TextView) row.findViewById(R.id.botName)).setText(text);
                            }

                            bot.setBotsName(text);

                            bots.get(i).setChangedName(text);
                            UIManager.getMyBots().getConnectedBotIconsForMyBotsScreen();
                            bot.setBotIcon(botColor);
                            Log.d("MYTAG", "Single bot saving color: " + botColor);
                            // Same prefix rule as above, except that a three-letter name is also
                            // checked against MCC, so a name of exactly MCC gives MCC.
                            String namePrefix = SC_CONTROLLER_NAME;
                            if(bots.get(i).getName().length() > 3 && bots.get(i).getName().substring(0,3).toUpperCase().equals(SC_CONTROLLER_NAME)){
                                namePrefix = SC_CONTROLLER_NAME;
                            }else if(bots.get(i).getName().length() > 3 && bots.get(i).getName().substring(0,3).toUpperCase().equals(CIRCUIT_NAME)){
                                namePrefix = CIRCUIT_NAME;
                            }else if(bots.get(i).getName().length() == 3){
                                if(bots.get(i).getName().substring(0,3).toUpperCase().equals(SC_CONTROLLER_NAME)) {
                                    namePrefix = SC_CONTROLLER_NAME;
                                }else if(bots.get(i).getName().substring(0,3).toUpperCase().equals(CIRCUIT_NAME)){
                                    namePrefix = CIRCUIT_NAME;
                                }
                            }
                            bots.get(i).setName(namePrefix,text);
                            BotManager.getConnectedCircuits().get(i).setName(namePrefix,text);
                            botsRepo.update(bot);
                        }
                        changedBotIndex = i;
                    }
                }
            }
            //change bot names in mybots listbox
            UIManager.getMyBots().getConnectedBotIconsForMyBotsScreenAfterCustomization(editText.getText().toString(), changedBotIndex);


            CloseBotCustomization();
        }else{
            Toast toast = Toast.makeText(UIManager.getMainScreen(),"SC Controller name must be between 1 and 8 characters.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Dims all four color buttons, fully shows the pressed one, and stores its color name in the
     * main screen's BotColor, which SaveName reads. A view with any other id only changes the
     * alpha values.
     */
    public void SetColor(View colorIcon){
        ClearBotColors(colorIcon);
        colorIcon.setAlpha(1.0f);
        //set bot color based on button pressed
        switch (colorIcon.getId()){
            case R.id.blueSnap:
                UIManager.getMainScreen().BotColor = "Blue";
                break;
            case R.id.greenSnap:
                UIManager.getMainScreen().BotColor = "Green";
                break;
            case R.id.redSnap:
                UIManager.getMainScreen().BotColor = "Red";
                break;
            case R.id.yellowSnap:
                UIManager.getMainScreen().BotColor = "Yellow";
                break;
        }
        Log.d("MYTAG", "pressed color: " + UIManager.getMainScreen().BotColor);
    }

    /**
     * Sets all four color buttons, found through the main screen activity, to 0.6 alpha; callers
     * then raise the selected one to 1.0.
     */
    public void ClearBotColors(View colorIcon){
        //set alpha to default so its clear it wasnt the pressed color
        ImageButton redSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.redSnap);
        ImageButton blueSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.blueSnap);
        ImageButton greenSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.greenSnap);
        ImageButton yellowSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.yellowSnap);
        redSnapButton.setAlpha(0.6f);
        blueSnapButton.setAlpha(0.6f);
        greenSnapButton.setAlpha(0.6f);
        yellowSnapButton.setAlpha(0.6f);


    }

    /**
     * Prepares and slides in the panel for the bot the main screen has marked for customization,
     * taking its name and color from nameOfBotToBeCustomized and colorOfBotToBeCustomized.
     */
    public void OpenBotCustomization(View botRow){
        EditText editText = (EditText)UIManager.getMainScreen().findViewById(R.id.snapNameTextEdit);



        // Hides the soft keyboard whenever the name field loses focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
        ImageButton redSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.redSnap);
        ImageButton blueSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.blueSnap);
        ImageButton greenSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.greenSnap);
        ImageButton yellowSnapButton = (ImageButton) UIManager.getMainScreen().findViewById(R.id.yellowSnap);
        //set bot name from previous bot name
        editText.setText(UIManager.getMainScreen().nameOfBotToBeCustomized);


        ClearBotColors(botRow);
        // Highlights the current color; a color other than the four names leaves every button
        // dimmed.
        switch (UIManager.getMainScreen().colorOfBotToBeCustomized){
            case "Yellow":
                yellowSnapButton.setAlpha(1.0f);
                break;
            case "Red":
                redSnapButton.setAlpha(1.0f);
                break;
            case "Blue":
                blueSnapButton.setAlpha(1.0f);
                break;
            case "Green":
                greenSnapButton.setAlpha(1.0f);
                break;
        }

        // Seeds BotColor with the current color, so saving without pressing a color button keeps
        // the bot's color.
        UIManager.getMainScreen().BotColor = UIManager.getMainScreen().colorOfBotToBeCustomized;

        RelativeLayout relativeLayout = (RelativeLayout) UIManager.getMainScreen().findViewById(R.id.botCustomizeLayout);

        // Animates the panel's horizontal offset to 0 over 1000 ms, bringing it to its laid-out
        // position.
        relativeLayout.animate().translationX(0).setDuration(1000).start();


    }
    /**
     * Removes the fragment tagged BotCustomization 250 ms after the call. The transaction and the
     * fragment are captured now, but the Timer fires on its own thread. The removal is therefore
     * posted with runOnUiThread, because fragment transactions are committed on the main thread.
     * If no fragment has that tag, nothing is committed.
     */
    public void CloseBotCustomization(){

        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        final Fragment BotCustomization = getFragmentManager().findFragmentByTag("BotCustomization");
        Timer timer = new Timer();



        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UIManager.getMainScreen().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(BotCustomization != null) {
                            ft.remove(BotCustomization);
                            ft.commit();
                        }
                    }
                });

            }
        }, 250);






    }
    /**
     * Hides the soft keyboard for the window that holds the given view; flags 0 request no special
     * behaviour.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager)UIManager.getMainScreen().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



}
