/*
 * An Android fragment for editing one command in a bot program. It shows the command's icon and
 * description and eight bot slots that toggle between selected (alpha 1) and unselected (alpha
 * .7). It also has a duration button fed by the number picker and, for every command except the
 * single A-snap circuit, a fast/slow toggle. A caller runs onCreateView, then DisplayInformation,
 * which records the command id and list index and calls LoadInBots. LoadInBots fills the slots,
 * restores the earlier selection and rebuilds selectedBots through BotChosen. On confirm,
 * duration, icon, count badge and speed go back to views held by UIManager, the selection into the
 * shared list, and the fragment closes.
 */
package com.bribevio.snapcoder.BotCode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.fragments.NumberPickerCallback;
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class bot_edit_command extends Fragment {

    /**
     * Root view inflated in onCreateView. Every slot and widget lookup goes through it, so
     * DisplayInformation, LoadInBots and BotChosen only work after onCreateView has run.
     */
    View view;
    LayoutInflater inflater;
    /**
     * One Bot for each fully opaque slot. BotChosen clears and refills this list on every call,
     * and confirm stores this same list object into listOfAffectedBotsLists.
     */
    ArrayList<Bot> selectedBots = new ArrayList<>();
    /**
     * One selection list per command, replaced in onCreateView by the list held by
     * bot_code_fragment. affectedBotsIndex picks which entry this editor reads and overwrites.
     */
    private ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();
    /**
     * Both are set by DisplayInformation before LoadInBots runs. setCommandId decides whether the
     * speed row is shown and which speed image confirm writes.
     */
    int affectedBotsIndex, setCommandId;
    /**
     * Holds "Fast" or "Slow" from the toggle, or "Medium" through changeSpeed. When the speed row
     * is shown, LoadInBots sets it from the command's current image.
     */
    String speedSelected = "Fast";
    /**
     * The three frames that changeSpeed moves the speedShifter image between. Only one of them
     * holds it at a time.
     */
    FrameLayout fastSpeed, slowSpeed, mediumSpeed;

    ImageView speedShifter;
    ImageView speedToggle;
    Button highSpeedButton;
    Button lowSpeedButton;
    ImageView highSpeedImage;
    ImageView lowSpeedImage;

    /**
     * Three-letter name prefixes that LoadInBots strips from slot labels. They are compared after
     * the name is upper-cased, so "scc" and "SCC" both match.
     */
    private String SC_CONTROLLER_NAME = "SCC";
    private String CIRCUIT_NAME = "MCC";
    /**
     * LoadInBots sets this to true for the five circuit command ids, and other ids leave it
     * unchanged. Confirm reads it to choose how to map speedSelected to an image.
     */
    boolean isCircuit = true;
    Button durationButton;

    /**
     * Receives the picker's whole current entry after each key press and mirrors it onto the
     * duration button, capping whole numbers at 100. For example, "250" resets the picker entry
     * and shows "100", while "99" is shown unchanged.
     */
    NumberPickerCallback pickerCallback = new NumberPickerCallback() {
        @Override
        public void onButtonPressed(String newNumber) {
            String displayNum = newNumber;
            Button botTimerInput = (Button) view.findViewById(R.id.botTimerInput);
            if (!displayNum.isEmpty()) {
                // Integer.parseInt throws on a decimal or the locale's infinity sign, so those
                // strings skip the cap and are shown as typed. For example, "150.5" is displayed
                // as-is.
                if (!newNumber.contains(".") && !newNumber.contains(DecimalFormatSymbols.getInstance().getInfinity())) {
                    if (Integer.parseInt(newNumber) >= 100) {
                        // Resets the picker's own stored entry as well, so the picker and the
                        // button show the same "100".
                        UIManager.getNumberPickerFragment().setUserEnteredString("100");
                        displayNum = "100";
                    }
                }
            }
            botTimerInput.setText(displayNum);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance with UIManager so code elsewhere can reach it, for example to
        // call DisplayInformation after the view exists.
        UIManager.setBotEditCommand(this);
        view = inflater.inflate(R.layout.bot_edit_command,container, false);
        this.inflater = inflater;


        ImageButton closingButton = (ImageButton) view.findViewById(R.id.closeBotEditCommandButton);
        closingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMe();
            }
        });

        // Confirm later writes the edited selection into this list at affectedBotsIndex and
        // assigns the list back to bot_code_fragment.
        listOfAffectedBotsLists = bot_code_fragment.getListOfAffectedBotsLists();

        // From here on, number-picker key presses update the duration button live through
        // pickerCallback.
        UIManager.getNumberPickerFragment().setNumberPickerCallback(pickerCallback);

        // This is the same botTimerInput button that pickerCallback writes to.
        durationButton = (Button) view.findViewById(R.id.botTimerInput);


        ImageButton confirmButton = (ImageButton) view.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes are applied only when the duration text is not empty and not a lone "."
                // — otherwise the dialog just closes, because closeMe runs either way.
                if (!durationButton.getText().equals("") &&
                        !durationButton.getText().equals(null) && !durationButton.getText().equals(".")) {
                    // Copies the duration into the text view UIManager marks as the command's
                    // current duration.
                    UIManager.getSelectedTextViewForChange().setText(durationButton.getText());
                    ImageButton oldImageView = UIManager.getSelectedBotImageForChange();
                    AutoResizeTextView oldAmountText = UIManager.getSelectedBotTextForChange();
                    // A non-empty selection whose first entry is a real bot gets that bot's
                    // controller icon. An empty selection, or one that starts with a virtual bot,
                    // falls to the else branch, where an empty one becomes a single virtual Blue bot.
                    if (selectedBots.size() != 0 && !selectedBots.get(0).getIsVirtual()) {
                        // A frame colour outside these four leaves the previous icon in place.
                        switch (selectedBots.get(0).getBotFrameColor()) {
                            case "Blue":
                                oldImageView.setImageResource(R.drawable.sc_blue_controller_icon);
                                break;
                            case "Green":
                                oldImageView.setImageResource(R.drawable.sc_green_controller_icon);
                                break;
                            case "Yellow":
                                oldImageView.setImageResource(R.drawable.sc_yellow_controller_icon);
                                break;
                            case "Red":
                                oldImageView.setImageResource(R.drawable.sc_red_controller_icon);
                                break;
                        }
                        // Every virtual bot behind the real one is removed, walking a copy so
                        // the removals do not upset the loop. This step runs before the count
                        // badge is set, so the "xN" figure leaves the virtual entries out.
                        if (selectedBots.size() > 1) {
                            for (Bot bot : new ArrayList<Bot>(selectedBots)) {
                                if (bot.getIsVirtual()) {
                                    selectedBots.remove(bot);
                                }
                            }
                        }
                        // Example: one real bot plus two virtual ones drops to size 1 after the
                        // removal above, so the badge is hidden with "x1". Two real bots show a
                        // visible "x2".
                        if (selectedBots.size() > 1) {
                            oldAmountText.setVisibility(View.VISIBLE);
                            oldAmountText.setText("x" + selectedBots.size());
                        } else {
                            oldAmountText.setVisibility(View.INVISIBLE);
                            oldAmountText.setText("x" + selectedBots.size());
                        }
                    } else {
                        // Built on every pass through this branch but added only when the
                        // selection is empty. A list that starts with a virtual bot keeps its own
                        // entries.
                        Bot NewVirtualBot = new BotV2();
                        NewVirtualBot.setIsVirtual(true);
                        NewVirtualBot.setBotFrameColor("Blue");
                        if (selectedBots.isEmpty())
                            selectedBots.add(NewVirtualBot);
                        // Any selection led by a virtual bot, or an empty one, gets the generic
                        // bot icon with no count badge.
                        oldImageView.setImageResource(R.drawable.bot_icon);
                        oldAmountText.setVisibility(View.INVISIBLE);
                    }
                    // This is a second single removal, run after either branch but only behind a
                    // real bot, so a list of virtual bots keeps every colour chosen.
                    if (selectedBots.size() > 1 && !selectedBots.get(0).getIsVirtual()) {
                        for (Bot bot : selectedBots) {
                            if (bot.getIsVirtual()) {
                                selectedBots.remove(bot);
                                break;
                            }
                        }
                    }
                    // The edited list replaces this command's entry, and the whole list is written
                    // back to bot_code_fragment's field.
                    listOfAffectedBotsLists.set(affectedBotsIndex, selectedBots);
                    bot_code_fragment.listOfAffectedBotsLists = listOfAffectedBotsLists;
                    ImageView speedShifterLocal = UIManager.getSelectedSpeedImageForChange();
                    // Non-circuit mapping: "Fast" and "Medium" both show sc_h, and "Slow" shows
                    // sc_l.
                    if (!isCircuit) {
                        switch (speedSelected)
                        {
                            case "Fast":
                                speedShifterLocal.setImageResource(R.drawable.sc_h);
                                break;
                            case "Slow":
                                speedShifterLocal.setImageResource(R.drawable.sc_l);
                                break;
                            case "Medium":
                                speedShifterLocal.setImageResource(R.drawable.sc_h);
                                break;
                        }
                    }
                    else if (isCircuit && setCommandId != R.id.singleCircuitOn) {
                        switch (speedSelected) {
                            case "Fast":
                                speedShifterLocal.setImageResource(R.drawable.sc_h);
                                break;
                            case "Slow":
                                speedShifterLocal.setImageResource(R.drawable.sc_l);
                                break;
                        }
                    }
                    // Runs for every confirmed command, including the single A-snap circuit, where
                    // speedSelected keeps its starting value of "Fast".
                    BotManager.setSpeed(speedSelected);
                }
                // Reached both after applying changes and after an empty or "." duration, so
                // confirm always dismisses the editor.
                closeMe();
            }
        });

        return view;
    }

    //Changes transparency of bot icons to indicate whether they are selected or not.
    //Also checks for connected bot with the corresponding address and adds it to selectedBots list
    void BotChosen(ImageButton sentImageButton){
        // The selection is rebuilt from the slots' alphas on every call rather than updated
        // incrementally. A null argument skips the toggle and only re-reads the current alphas.
        selectedBots.clear();
        if (sentImageButton != null) {
            // Any alpha other than 1 becomes 1, and 1 becomes .7, so each tap flips a slot between
            // selected and unselected.
            if (sentImageButton.getAlpha() != 1) {
                sentImageButton.setAlpha(1f);
            } else {
                sentImageButton.setAlpha(.7f);
            }
        }
        TableRow firstRow = (TableRow) view.findViewById(R.id.editCommandFirstRow);
        TableRow secondRow = (TableRow) view.findViewById(R.id.editCommandSecondRow);
        // Eight fixed slots. Counts 0–3 map to the first table row and 4–7 to the second row at
        // count − 4, as the address lookup below relies on.
        for (int count = 0; count < 8; count++)
        {
            // These placeholders are replaced by the slot's real button in the switch.
            ImageButton buttonFound = new ImageButton(UIManager.getMainScreen());
            LinearLayout container = new LinearLayout(UIManager.getMainScreen());
            switch (count) {
                case 0:
                    container = (LinearLayout) view.findViewById(R.id.bot0);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
                case 1:
                    container = (LinearLayout) view.findViewById(R.id.bot1);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
                case 2:
                    container = (LinearLayout) view.findViewById(R.id.bot2);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
                case 3:
                    container = (LinearLayout) view.findViewById(R.id.bot3);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
                case 4:
                    container = (LinearLayout) view.findViewById(R.id.bot4);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
                case 5:
                    container = (LinearLayout) view.findViewById(R.id.bot5);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
                case 6:
                    container = (LinearLayout) view.findViewById(R.id.bot6);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
                case 7:
                    container = (LinearLayout) view.findViewById(R.id.bot7);
                    buttonFound = (ImageButton)container.getChildAt(0);
                    break;
            }
            // Only fully opaque slots contribute a bot, and each contributes exactly one entry.
            if (buttonFound.getAlpha() == 1){
                Bot botFound = new BotV2();
                // The tag is either a colour name ending in "Virtual" from the layout or, after
                // LoadInBots, a connected bot's address.
                switch (buttonFound.getTag().toString()){
                    case "OrangeVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Orange");
                        break;
                    case "PinkVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Pink");
                        break;
                    case "PurpleVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Purple");
                        break;
                    case "TealVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Teal");
                        break;
                    case "GreenVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Green");
                        break;
                    case "YellowVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Yellow");
                        break;
                    case "RedVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Red");
                        break;
                    case "BlueVirtual":
                        botFound.setIsVirtual(true);
                        botFound.setBotFrameColor("Blue");
                        break;
                    // A non-virtual tag is matched against the tag of the row child at this
                    // position, which LoadInBots set to the same address as the button.
                    default:
                            ArrayList<Bot> connectedBots = new ArrayList<>();
                            connectedBots = BotManager.getConnectedCircuits();
                            for (Bot bot : connectedBots) {
                                if (count < 4) {
                                    if (bot.getAddress() == firstRow.getChildAt(count).getTag().toString()) {
                                        botFound = bot;
                                        break;
                                    }
                                } else {
                                    if (bot.getAddress() == secondRow.getChildAt(count -4).getTag().toString()) {
                                        botFound = bot;
                                        break;
                                    }
                                }
                            }
                        break;
                }
                // The bot is added even when no connected bot matched, in which case it is the
                // blank BotV2 created above.
                selectedBots.add(botFound);
            }
        }
    }

    //Connects to BotManager to gather all connected bots and then loops through them placing them
    //in the bot slots and assigning each of them an onClick event to register whether or not they
    //are chosen
    void LoadInBots(ImageView commandImageView){

        // Only these five circuit ids touch isCircuit, and all of them set it to true.
        switch (setCommandId) {
            case R.id.singleCircuitOn:
                isCircuit = true;
                break;
            case R.id.circuitD1On:
                isCircuit = true;
                break;
            case R.id.circuitD2On:
                isCircuit = true;
                break;
            case R.id.circuitD3On:
                isCircuit = true;
                break;
            case R.id.circuitD4On:
                isCircuit = true;
                break;
        }

        // Every slot toggles when tapped: the virtual colours by their layout tags, and the slots
        // that connected bots take over below.
        for (int slot : new int[]{R.id.bot0, R.id.bot1, R.id.bot2, R.id.bot3, R.id.bot4, R.id.bot5, R.id.bot6, R.id.bot7}) {
            // Each slot is a LinearLayout whose first child is its ImageButton. The second child
            // is the name label used below.
            final ImageButton slotButton = (ImageButton) ((LinearLayout) view.findViewById(slot)).getChildAt(0);
            slotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotChosen(slotButton);
                }
            });
        }

        //Gather list of connected bots
        ArrayList<Bot> connectedBots = new ArrayList<>();
        connectedBots = BotManager.getConnectedCircuits();
        int count = 0;

        // Connected bots fill the slots in order, so the n-th connected bot takes slot bot n and
        // replaces that slot's virtual colour.
        if (connectedBots.size() > 0) {
            for (Bot bot : connectedBots) {
                ImageButton botButton = new ImageButton(UIManager.getMainScreen());
                LinearLayout container = new LinearLayout(UIManager.getMainScreen());
                AutoResizeTextView botName = new AutoResizeTextView(UIManager.getMainScreen());
                switch (count) {
                    case 0:
                        container = (LinearLayout) view.findViewById(R.id.bot0);
                        break;
                    case 1:
                        container = (LinearLayout) view.findViewById(R.id.bot1);
                        break;
                    case 2:
                        container = (LinearLayout) view.findViewById(R.id.bot2);
                        break;
                    case 3:
                        container = (LinearLayout) view.findViewById(R.id.bot3);
                        break;
                    case 4:
                        container = (LinearLayout) view.findViewById(R.id.bot4);
                        break;
                    case 5:
                        container = (LinearLayout) view.findViewById(R.id.bot5);
                        break;
                    case 6:
                        container = (LinearLayout) view.findViewById(R.id.bot6);
                        break;
                    case 7:
                        container = (LinearLayout) view.findViewById(R.id.bot7);
                        break;
                }
                botButton = (ImageButton) container.getChildAt(0);
                botName = (AutoResizeTextView) container.getChildAt(1);
                // Only these four frame colours change the icon. Any other colour keeps the slot's
                // layout image.
                switch (bot.getBotFrameColor()) {
                    case "Blue":
                        botButton.setImageResource(R.drawable.sc_blue_controller_icon);
                        break;
                    case "Green":
                        botButton.setImageResource(R.drawable.sc_green_controller_icon);
                        break;
                    case "Yellow":
                        botButton.setImageResource(R.drawable.sc_yellow_controller_icon);
                        break;
                    case "Red":
                        botButton.setImageResource(R.drawable.sc_red_controller_icon);
                        break;
                }
                container.setVisibility(View.VISIBLE);
                // Replaces the listener set in the slot loop above with one that has the same
                // effect.
                final ImageButton finalBotButton = botButton;
                finalBotButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BotChosen(finalBotButton);
                    }
                });
                // The tag changes from a virtual colour name to the bot's address, so BotChosen
                // sends this slot to its address lookup instead of a virtual colour case.
                botButton.setTag(bot.getAddress());
                container.setTag(bot.getAddress());
                // Example: "scc12" upper-cases to a "SCC" prefix and is shown as "12". A name of
                // exactly three letters, such as "MCC", is shown whole, so the label is never
                // empty.
                if (bot.getName().length() > 3 &&
                        (bot.getName().substring(0, 3).toUpperCase().equals(SC_CONTROLLER_NAME) ||
                                bot.getName().toUpperCase().substring(0, 3).equals(CIRCUIT_NAME))) {
                    botName.setText(bot.getName().substring(3));
                } else {
                    botName.setText(bot.getName());
                }
                // Connected slots start unselected, and the restore loop below lights the ones
                // already in this command's list.
                botButton.setAlpha(.7f);
                count++;
            }
        }

        // Restores the stored selection. Virtual colours have fixed positions: the first row is
        // Red, Pink, Purple, Blue and the second row is Teal, Green, Yellow, Orange.
        for (int botsInList = 0; botsInList < listOfAffectedBotsLists.get(affectedBotsIndex).size(); botsInList++)
        {
            LinearLayout container;
            if (listOfAffectedBotsLists.get(affectedBotsIndex).get(botsInList).getIsVirtual()){
                TableRow firstRow = (TableRow) view.findViewById(R.id.editCommandFirstRow);
                TableRow secondRow = (TableRow) view.findViewById(R.id.editCommandSecondRow);
                switch (listOfAffectedBotsLists.get(affectedBotsIndex).get(botsInList).getBotFrameColor()) {
                    case "Blue":
                        container = (LinearLayout) firstRow.getChildAt(3);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                    case "Green":
                        container = (LinearLayout) secondRow.getChildAt(1);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                    case "Orange":
                        container = (LinearLayout) secondRow.getChildAt(3);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                    case "Purple":
                        container = (LinearLayout) firstRow.getChildAt(2);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                    case "Pink":
                        container = (LinearLayout) firstRow.getChildAt(1);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                    case "Yellow":
                        container = (LinearLayout) secondRow.getChildAt(2);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                    case "Red":
                        container = (LinearLayout) firstRow.getChildAt(0);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                    case "Teal":
                        container = (LinearLayout) secondRow.getChildAt(0);
                        container.getChildAt(0).setAlpha(1f);
                        break;
                }
                // A virtual entry has no address to match, so it skips the address search.
                continue;
            }
            // A real bot lights every slot whose button tag equals its address, searching both
            // rows.
            if (!listOfAffectedBotsLists.get(affectedBotsIndex).get(botsInList).getIsVirtual()){
                for (int side = 0; side < 4; side++) {
                    TableRow firstRow = (TableRow) view.findViewById(R.id.editCommandFirstRow);
                    container = (LinearLayout) firstRow.getChildAt(side);
                    if (container.getChildAt(0).getTag() == listOfAffectedBotsLists.get(affectedBotsIndex).get(botsInList).getAddress()) {
                        container.getChildAt(0).setAlpha(1f);
                    }
                }
                for (int side = 0; side < 4; side++) {
                    TableRow secondRow = (TableRow) view.findViewById(R.id.editCommandSecondRow);
                    container = (LinearLayout) secondRow.getChildAt(side);
                    if (container.getChildAt(0).getTag() == listOfAffectedBotsLists.get(affectedBotsIndex).get(botsInList).getAddress()) {
                        container.getChildAt(0).setAlpha(1f);
                    }
                }
            }
        }
        // Rebuilds selectedBots from the restored alphas without toggling any slot, so confirming
        // without changes keeps the stored selection.
        BotChosen(null);

        // The fast/slow row appears for every command id except the single A-snap circuit,
        // including the movement commands.
        if (setCommandId != R.id.singleCircuitOn) {
            LinearLayout speedHolder = (LinearLayout) view.findViewById(R.id.motorCircuitSpeedHolder);
            speedHolder.setVisibility(View.VISIBLE);

            speedToggle = (ImageView)view.findViewById(R.id.speedToggle);
            highSpeedButton = (Button)view.findViewById(R.id.speedHighButton);
            lowSpeedButton = (Button)view.findViewById(R.id.speedLowButton);
            highSpeedImage = (ImageView)view.findViewById(R.id.highImage);
            lowSpeedImage = (ImageView)view.findViewById(R.id.lowImage);

            // The high button shows circuitslowtogglevyellow and selects "Fast". The low button
            // below shows circuitfasttogglevyellow and selects "Slow".
            highSpeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speedToggle.setImageResource(R.drawable.circuitslowtogglevyellow);
                    speedSelected = "Fast";
                }
            });

            lowSpeedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speedToggle.setImageResource(R.drawable.circuitfasttogglevyellow);
                    speedSelected = "Slow";
                }
            });

            // Drawables loaded separately are different objects but share a ConstantState, so
            // comparing states checks which resource the command currently shows. sc_h starts on
            // "Fast", and anything else, such as sc_l, starts on "Slow".
            if (commandImageView.getDrawable().getConstantState() ==
                    ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.sc_h).getConstantState()){
                speedToggle.setImageResource(R.drawable.circuitslowtogglevyellow);
                speedSelected = "Fast";
            }
            else{
                speedToggle.setImageResource(R.drawable.circuitfasttogglevyellow);
                speedSelected = "Slow";
            }
        }
    }



    //Method called by other classes to display the bots that are currently selected for their slot
    //and also to show the image and description of their current command
    public void DisplayInformation(int sentSetCommandId, int sentAffectedBots, ImageView CommandImageView) {
        // Known command ids get their icon and description. Any other id leaves the layout's
        // defaults in both views.
        ImageView commandImage = (ImageView) view.findViewById(R.id.commandImage);
        AutoResizeTextView commandDescription = (AutoResizeTextView) view.findViewById(R.id.commandDescription);
        // Must be stored before LoadInBots runs, because LoadInBots reads it to set isCircuit and
        // to decide on the speed row.
        setCommandId = sentSetCommandId;
        switch (sentSetCommandId){
            case R.id.moveForward: commandImage.setImageResource(R.drawable.sc_fwd_icon_code);
                commandDescription.setText("Power both wheels forward");
                break;
            case R.id.hardTurnLeft: commandImage.setImageResource(R.drawable.sc_spin_left_empty);
                commandDescription.setText("Turns bot hard left by powering right wheel forward and left wheel in reverse");
                break;
            case R.id.moveLeft: commandImage.setImageResource(R.drawable.sc_turn_left_empty);
                commandDescription.setText("Turns bot left by powering only the right wheel");
                break;
            case R.id.moveBackwards: commandImage.setImageResource(R.drawable.sc_back_icon_code);
                commandDescription.setText("Power both wheels in reverse");
                break;
            case R.id.hardTurnRight: commandImage.setImageResource(R.drawable.sc_spin_right_empty);
                commandDescription.setText("Turns bot hard right by powering left wheel forward and right wheel in reverse");
                break;
            case R.id.moveRight: commandImage.setImageResource(R.drawable.sc_turn_right_empty);
                commandDescription.setText("Turns bot right by powering only the left wheel");
                break;
            case R.id.singleCircuitOn: commandImage.setImageResource(R.drawable.sc_a);
                commandDescription.setText("Turns on voltage at A snap");
                break;
            case R.id.circuitD1On: commandImage.setImageResource(R.drawable.sc_d1);
                commandDescription.setText("Turns on voltage at D1 snap");
                break;
            case R.id.circuitD2On: commandImage.setImageResource(R.drawable.sc_d2);
                commandDescription.setText("Turns on voltage at D2 snap");
                break;
            case R.id.circuitD3On: commandImage.setImageResource(R.drawable.sc_d3);
                commandDescription.setText("Turns on voltage at D3 snap");
                break;
            case R.id.circuitD4On: commandImage.setImageResource(R.drawable.sc_d4);
                commandDescription.setText("Turns on voltage at D4 snap");
                break;
        }
        // Also needed before LoadInBots, which reads this command's stored selection at this
        // index.
        affectedBotsIndex = sentAffectedBots;
        LoadInBots(CommandImageView);
    }

    private void closeMe() {
        // Removes whatever fragment is registered under the "botEditCommand" tag. If none is
        // found, no transaction is committed and the editor stays shown.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment oldFragment = getFragmentManager().findFragmentByTag("botEditCommand");
        if (oldFragment != null) {
            transaction.remove(oldFragment).commit();
        }
    }

    void changeSpeed(String speedName) {
        // The raw name goes to the main screen first, so an unknown name is stored there unchanged
        // even though the view below treats it as "Fast".
        UIManager.getMainScreen().selectedSpeed = speedName;
        switch (speedName){
            case "Fast":
                // If the shifter is already in the target frame, nothing moves and speedSelected
                // keeps its current value. Clearing the other two frames detaches the shifter from
                // its old parent, which Android requires before addView.
                if (speedShifter.getParent() != fastSpeed){
                    mediumSpeed.removeAllViews();
                    slowSpeed.removeAllViews();
                    fastSpeed.addView(speedShifter);
                    speedSelected = "Fast";
                }
                break;
            case "Medium":
                if (speedShifter.getParent() != mediumSpeed){
                    fastSpeed.removeAllViews();
                    slowSpeed.removeAllViews();
                    mediumSpeed.addView(speedShifter);
                    speedSelected = "Medium";
                }
                break;
            case "Slow":
                if (speedShifter.getParent() != slowSpeed){
                    fastSpeed.removeAllViews();
                    mediumSpeed.removeAllViews();
                    slowSpeed.addView(speedShifter);
                    speedSelected = "Slow";
                }
                break;
            // Any name other than the three listed behaves like "Fast", placing the shifter in the
            // fast frame and storing "Fast" in speedSelected.
            default:
                if (speedShifter.getParent() != fastSpeed){
                    mediumSpeed.removeAllViews();
                    slowSpeed.removeAllViews();
                    fastSpeed.addView(speedShifter);
                    speedSelected = "Fast";
                }
                break;
        }
    }


}
