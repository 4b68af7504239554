/*
 * Runs the screen for editing one turn or spin command: which bots it drives and at what speed.
 * DisplayInformation shows the command's picture and text, records which entry of the shared bot
 * lists is being edited, and calls LoadInBots. LoadInBots places the connected bots into eight
 * slots, raises the slots already chosen for this command to full alpha, and rebuilds selectedBots
 * through BotChosen. Each tap flips a slot between alpha 1, meaning selected, and 0.7, then
 * rebuilds selectedBots from every slot's alpha. Confirm writes selectedBots into the shared list,
 * updates the command's bot icon, count and speed image through UIManager, passes the speed to
 * BotManager and removes the fragment. DisplayInformation reads from view, so onCreateView must
 * run first.
 */
package com.bribevio.snapcoder.BotCode;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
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
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;

import java.util.ArrayList;

public class botEditFragment extends Fragment {

    View view;
    /**
     * Bots chosen for the command being edited. BotChosen clears it and rebuilds it from the slot
     * alphas on every call, and confirm stores this same list object into listOfAffectedBotsLists.
     */
    ArrayList<Bot> selectedBots = new ArrayList<>();
    /**
     * Index into listOfAffectedBotsLists of the command being edited. DisplayInformation sets it
     * before LoadInBots reads that entry, and confirm writes back to it.
     */
    int affectedBotsIndex;
    /**
     * One bot list per command, shared with bot_code_fragment. It is read in onCreateView and
     * assigned back to that fragment's static field on confirm.
     */
    private ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();
    /**
     * The three frames below are the fast, slow and medium positions for speedShifter in
     * changeSpeed. changeSpeed uses them and speedShifter without null checks, so all four must be
     * set before it runs.
     */
    FrameLayout fastSpeed;
    FrameLayout slowSpeed;
    FrameLayout mediumSpeed;
    ImageView speedShifter;
    ImageView speedToggle;
    Button highSpeedButton;
    Button lowSpeedButton;
    ImageView highSpeedImage;
    ImageView lowSpeedImage;
    LayoutInflater inflater;
    /**
     * Layout id of the command being edited, set by DisplayInformation; setBotCodeText maps it to
     * a command name.
     */
    int setCommandId;

    /**
     * Speed chosen in the dialog. The two buttons and DisplayInformation set "Fast" or "Slow", and
     * changeSpeed can also set "Medium". Confirm turns the value into the command's speed image
     * and passes it to BotManager.
     */
    String speedSelected = "Fast";

    // name prefixes stripped from displayed bot names
    private String CIRCUIT_NAME = "MCC";
    private String SC_CONTROLLER_NAME = "SCC";

    /**
     * Inflates the edit layout, hands this fragment to UIManager, and wires the close, confirm and
     * two speed buttons. The bot slots and command details are filled later by DisplayInformation.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIManager.setBotEditSelection(this);
        view = inflater.inflate(R.layout.fragment_bot_edit, container, false);
        this.inflater = inflater;

        ImageButton closeButton = (ImageButton)view.findViewById(R.id.closeBotEditCommandButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeMe();
            }
        });

        // Fetched once at creation. Later reads and the set on confirm need an entry to exist at
        // affectedBotsIndex, or they throw IndexOutOfBoundsException.
        listOfAffectedBotsLists = bot_code_fragment.getListOfAffectedBotsLists();

        ImageButton confirmButton = (ImageButton)view.findViewById(R.id.confirmButton);
        // Confirm builds the final selection, updates the command's bot icon and count label,
        // stores the list, sets the speed image and speed, and then closes. Both icon and label
        // come from UIManager, so they belong to the command that opened this dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ImageButton selectedBotImage = UIManager.getSelectedBotImageForChange();
                AutoResizeTextView selectedBotText = UIManager.getSelectedBotTextForChange();
                // With nothing selected, or a virtual bot first, the command gets the plain bot
                // icon, with no count shown; with nothing selected it gets a blue virtual bot.
                if (selectedBots.size() == 0 || selectedBots.get(0).getIsVirtual()) {
                    // A bot is made on every pass through this branch but added only when the
                    // selection is empty, so an empty confirm still leaves the command with
                    // exactly one bot.
                    Bot newBot = new BotV2();
                    newBot.setIsVirtual(true);
                    newBot.setBotFrameColor("Blue");
                    if (selectedBots.isEmpty())
                        selectedBots.add(newBot);
                    selectedBotImage.setImageResource(R.drawable.bot_icon);

                    selectedBotText.setVisibility(View.INVISIBLE);

                } else {
                    // The command icon follows the first bot's frame colour. Only Red, Blue, Green
                    // and Yellow have a background here, so any other colour leaves the icon as it
                    // was.
                    String color = selectedBots.get(0).getBotFrameColor();
                    switch (color) {
                        case "Red":
                            selectedBotImage.setImageResource(R.drawable.red_module_circuit_background);
                            break;
                        case "Blue":
                            selectedBotImage.setImageResource(R.drawable.blue_module_circuit_background);
                            break;
                        case "Green":
                            selectedBotImage.setImageResource(R.drawable.green_module_circuit_background);
                            break;
                        case "Yellow":
                            selectedBotImage.setImageResource(R.drawable.yellow_module_circuit_background);
                            break;
                    }

                    // with a real bot first, drop every virtual one
                    if (selectedBots.size() > 1) {
                        // Iterates over a copy so that removing from selectedBots inside the loop
                        // does not disturb the iterator. Example: real, virtual, real becomes
                        // real, real.
                        for (Bot selectedBot : new ArrayList<Bot>(selectedBots)) {
                            if (selectedBot.getIsVirtual()) {
                                selectedBots.remove(selectedBot);
                            }
                        }
                    }
                    // With three real bots left the label is shown as "x3". With one it is hidden
                    // but still set to "x1", so showing it later gives a correct count.
                    if (selectedBots.size() > 1) {
                        selectedBotText.setVisibility(View.VISIBLE);
                        selectedBotText.setText("x" + selectedBots.size());
                    } else {
                        selectedBotText.setVisibility(View.INVISIBLE);
                        selectedBotText.setText("x" + selectedBots.size());
                    }
                }

                // A second pass removes another virtual bot only behind a real one, so a list of
                // virtual bots keeps every colour chosen.
                if (selectedBots.size() > 1 && !selectedBots.get(0).getIsVirtual()) {
                    // The break comes right after the single remove, so the for-each iterator
                    // never advances over the changed list.
                    for (Bot selectedBot : selectedBots) {
                        if (selectedBot.getIsVirtual()) {
                            selectedBots.remove(selectedBot);
                            break;
                        }
                    }
                }

                // The stored entry is the selectedBots object itself, not a copy, so any later
                // change to selectedBots shows through listOfAffectedBotsLists as well.
                listOfAffectedBotsLists.set(affectedBotsIndex, selectedBots);
                // Assigning back to the static field keeps bot_code_fragment and this fragment
                // pointing at the same updated list.
                bot_code_fragment.listOfAffectedBotsLists = listOfAffectedBotsLists;
                setBotCodeText();

                // update the speed image on the bot code fragment to the chosen speed
                ImageView speedShifter = UIManager.getSelectedSpeedImageForChange();

                // Fast maps to 1 and Medium to 0, and both end on the sc_h image; Slow maps to 2
                // and ends on sc_l. Any other value stays -1 and leaves the image unchanged.
                // DisplayInformation reads sc_h back as Fast, so a Medium command reopens as Fast.
                int changeFrom = -1;

                switch (speedSelected) {
                    case "Fast":
                        changeFrom = 1;
                        break;
                    case "Medium":
                        changeFrom = 0;
                        break;
                    case "Slow":
                        changeFrom = 2;
                        break;
                }

                switch (changeFrom) {
                    case 0:
                        speedShifter.setImageResource(R.drawable.sc_h);
                        break;
                    case 1:
                        speedShifter.setImageResource(R.drawable.sc_h);
                        break;
                    case 2:
                        speedShifter.setImageResource(R.drawable.sc_l);
                        break;
                }

                // The speed string goes to BotManager as it stands, so "Medium" is passed on even
                // though its image matches Fast.
                BotManager.setSpeed(speedSelected);

                // Closing comes last, after the bot list, icon and speed have all been stored.
                closeMe();
            }
        });

        // The speed holder and its spacer frame are made visible whenever the dialog is created.
        LinearLayout sCLayout = ((LinearLayout) view.findViewById(R.id.motorCircuitSpeedHolder));
        sCLayout.setVisibility(View.VISIBLE);
        FrameLayout sCFrame = ((FrameLayout) view.findViewById(R.id.speedBlank));
        sCFrame.setVisibility(View.VISIBLE);

        speedToggle = ((ImageView)view.findViewById(R.id.speedToggle));
        highSpeedButton = ((Button)view.findViewById(R.id.speedHighButton));
        lowSpeedButton = ((Button)view.findViewById(R.id.speedLowButton));
        highSpeedImage = ((ImageView)view.findViewById(R.id.highImage));
        lowSpeedImage = ((ImageView)view.findViewById(R.id.lowImage));

        // The high button shows the circuitslowtogglevyellow image and selects Fast.
        // DisplayInformation uses the same image for Fast, so the toggle and speedSelected stay in
        // step.
        highSpeedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speedToggle.setImageResource(R.drawable.circuitslowtogglevyellow);
                speedSelected = "Fast";
            }
        });

        // The low button shows circuitfasttogglevyellow and selects Slow, matching how
        // DisplayInformation sets up a Slow command.
        lowSpeedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speedToggle.setImageResource(R.drawable.circuitfasttogglevyellow);
                speedSelected = "Slow";
            }
        });

        return view;
    }

    /**
     * Rebuilds selectedBots from the eight slots after optionally toggling one button. A non-null
     * bot flips between alpha 1 and 0.7. With null nothing is toggled and the slots are only read
     * again, which LoadInBots uses after marking the existing choice.
     */
    void BotChosen(ImageButton bot) {
        selectedBots.clear();

        if (bot != null) {
            if (bot.getAlpha() != 1)
                bot.setAlpha(1f);
            else
                bot.setAlpha(.7f);
        }
        TableRow row1 = (TableRow) view.findViewById(R.id.editCommandFirstRow);
        TableRow row2 = (TableRow) view.findViewById(R.id.editCommandSecondRow);
        // Scans slots bot0 to bot7 in order, so selectedBots lists bots in slot order, not in the
        // order they were tapped.
        for (int i = 0; i < 8; i++) {
            ImageButton hiddenCircuit = new ImageButton(UIManager.getMainScreen());
            switch (i) {
                case 0:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot0)).getChildAt(0);
                    break;
                case 1:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot1)).getChildAt(0);
                    break;
                case 2:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot2)).getChildAt(0);
                    break;
                case 3:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot3)).getChildAt(0);
                    break;
                case 4:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot4)).getChildAt(0);
                    break;
                case 5:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot5)).getChildAt(0);
                    break;
                case 6:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot6)).getChildAt(0);
                    break;
                case 7:
                    hiddenCircuit = (ImageButton) ((LinearLayout)view.findViewById(R.id.bot7)).getChildAt(0);
                    break;
            }
            // Only slots at full alpha count as selected. Each such slot must carry a tag, because
            // toString is called on it. A virtual colour tag makes a new virtual BotV2 of that
            // colour.
            if (hiddenCircuit.getAlpha() == 1) {
                Bot chosenBot = new BotV2();
                String tag = hiddenCircuit.getTag().toString();
                switch (tag) {
                    case "GreenVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Green");
                        break;
                    case "RedVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Red");
                        break;
                    case "BlueVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Blue");
                        break;
                    case "YellowVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Yellow");
                        break;
                    case "PinkVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Pink");
                        break;
                    case "PurpleVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Purple");
                        break;
                    case "TealVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Teal");
                        break;
                    case "OrangeVirtual":
                        chosenBot.setIsVirtual(true);
                        chosenBot.setBotFrameColor("Orange");
                        break;
                    // Any other tag means a connected bot. Slot i is read from child i of the
                    // first row when i is under 4, and from child i - 4 of the second row
                    // otherwise. The connected bot whose address matches that child's tag is
                    // chosen. With no match, the new non-virtual BotV2 is added as it is.
                    default:
                        for (Bot connectedBot : BotManager.getConnectedCircuits()) {
                            if (i < 4) {
                                if (connectedBot.getAddress() == row1.getChildAt(i).getTag().toString()) {
                                    chosenBot = connectedBot;
                                    break;
                                }
                            } else if (connectedBot.getAddress() == row2.getChildAt(i - 4).getTag().toString()) {
                                chosenBot = connectedBot;
                                break;
                            }
                        }
                        break;
                }
                selectedBots.add(chosenBot);
            }

        }
    }

    /**
     * Puts the connected bots into the slots, gives every slot a tap handler, marks the bots
     * already stored for this command as selected, then rebuilds selectedBots. It reads
     * listOfAffectedBotsLists at affectedBotsIndex, so that index must be set first.
     */
    void LoadInBots() {
        // Every slot toggles when tapped: the virtual colours by their layout tags, and the slots
        // that connected bots take over below.
        for (int slot : new int[]{R.id.bot0, R.id.bot1, R.id.bot2, R.id.bot3, R.id.bot4, R.id.bot5, R.id.bot6, R.id.bot7}) {
            final ImageButton slotButton = (ImageButton) ((LinearLayout) view.findViewById(slot)).getChildAt(0);
            slotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BotChosen(slotButton);
                }
            });
        }

        // Whatever list BotManager returns is walked in its own order. An empty list leaves all
        // eight slots to the virtual colours from the layout.
        ArrayList<Bot> botList = BotManager.getConnectedCircuits();

        if (botList.size() > 0) {
            int i = 0;
            // Connected bots fill the slots in list order: the first takes bot0, the second bot1,
            // and so on up to bot7. Each replaces the virtual colour shown in that slot.
            for (Bot bot : botList) {
                ImageButton img = new ImageButton(UIManager.getMainScreen());
                LinearLayout linear = new LinearLayout(UIManager.getMainScreen());
                AutoResizeTextView text = new AutoResizeTextView(UIManager.getMainScreen());
                switch (i) {
                    case 0:
                        linear = (LinearLayout) view.findViewById(R.id.bot0);
                        break;
                    case 1:
                        linear = (LinearLayout) view.findViewById(R.id.bot1);
                        break;
                    case 2:
                        linear = (LinearLayout) view.findViewById(R.id.bot2);
                        break;
                    case 3:
                        linear = (LinearLayout) view.findViewById(R.id.bot3);
                        break;
                    case 4:
                        linear = (LinearLayout) view.findViewById(R.id.bot4);
                        break;
                    case 5:
                        linear = (LinearLayout) view.findViewById(R.id.bot5);
                        break;
                    case 6:
                        linear = (LinearLayout) view.findViewById(R.id.bot6);
                        break;
                    case 7:
                        linear = (LinearLayout) view.findViewById(R.id.bot7);
                        break;
                }
                // Child 0 of each slot is its button and child 1 its name label.
                img = (ImageButton) linear.getChildAt(0);
                text = (AutoResizeTextView) linear.getChildAt(1);
                String color = bot.getBotFrameColor();
                switch (color) {
                    case "Red":
                        img.setImageResource(R.drawable.red_module_circuit_background);
                        break;
                    case "Blue":
                        img.setImageResource(R.drawable.blue_module_circuit_background);
                        break;
                    case "Green":
                        img.setImageResource(R.drawable.green_module_circuit_background);
                        break;
                    case "Yellow":
                        img.setImageResource(R.drawable.yellow_module_circuit_background);
                        break;
                }
                // The slot is made visible, so a bot placed in a slot hidden by the layout still
                // appears.
                linear.setVisibility(View.VISIBLE);

                final ImageButton finalImg = img;
                // Replaces the handler set in the first loop with one that does the same toggle.
                img.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        BotChosen(finalImg);
                    }
                });
                // The button and the slot are both tagged with the address. BotChosen later reads
                // the slot's tag to find the bot again.
                img.setTag(bot.getAddress());
                linear.setTag(bot.getAddress());

                // Names longer than three characters that start with MCC or SCC, in any case, lose
                // that prefix. "MCCRover" shows as "Rover", "scc7" as "7", and a bare "MCC" stays
                // "MCC".
                if(bot.getName().length() > 3 && (bot.getName().substring(0,3).toUpperCase().equals(CIRCUIT_NAME) || bot.getName().substring(0,3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                    text.setText(bot.getName().substring(3));
                } else {
                    text.setText(bot.getName());
                }

                // Connected bots start unselected at 0.7; the loop below raises the ones already
                // chosen for this command.
                img.setAlpha(.7f);
                i++;
            }
        }
        // Raises to alpha 1 each slot for a bot stored for this command, so reopening shows the
        // earlier choice. Alphas of other slots are left as the steps above or the layout set
        // them.
        for (int i = 0; i < listOfAffectedBotsLists.get(affectedBotsIndex).size(); i++) {
            if (listOfAffectedBotsLists.get(affectedBotsIndex).get(i).getIsVirtual()) {
                TableRow row1 = (TableRow) view.findViewById(R.id.editCommandFirstRow);
                TableRow row2 = (TableRow) view.findViewById(R.id.editCommandSecondRow);
                String color = listOfAffectedBotsLists.get(affectedBotsIndex).get(i).getBotFrameColor();
                // Each virtual color maps to a fixed row position.
                switch (color) {
                    case "Green":
                        ((LinearLayout)row2.getChildAt(1)).getChildAt(0).setAlpha(1);
                        break;
                    case "Red":
                        ((LinearLayout)row1.getChildAt(0)).getChildAt(0).setAlpha(1);
                        break;
                    case "Blue":
                        ((LinearLayout)row1.getChildAt(3)).getChildAt(0).setAlpha(1);
                        break;
                    case "Yellow":
                        ((LinearLayout)row2.getChildAt(2)).getChildAt(0).setAlpha(1);
                        break;
                    case "Pink":
                        ((LinearLayout)row1.getChildAt(1)).getChildAt(0).setAlpha(1);
                        break;
                    case "Purple":
                        ((LinearLayout)row1.getChildAt(2)).getChildAt(0).setAlpha(1);
                        break;
                    case "Teal":
                        ((LinearLayout)row2.getChildAt(0)).getChildAt(0).setAlpha(1);
                        break;
                    case "Orange":
                        ((LinearLayout)row2.getChildAt(3)).getChildAt(0).setAlpha(1);
                        break;
                }
            } else if (!listOfAffectedBotsLists.get(affectedBotsIndex).get(i).getIsVirtual()) {
                // A real bot is matched by address tag against all four buttons in each row, so it
                // is found in whichever slot it took above.
                for (int j = 0; j < 4; j++) {
                    TableRow row1 = (TableRow) view.findViewById(R.id.editCommandFirstRow);
                    if (((LinearLayout)row1.getChildAt(j)).getChildAt(0).getTag() == listOfAffectedBotsLists.get(affectedBotsIndex).get(i).getAddress()) {
                        ((LinearLayout)row1.getChildAt(j)).getChildAt(0).setAlpha(1);
                    }
                }
                for (int j = 0; j < 4; j++) {
                    TableRow row2 = (TableRow) view.findViewById(R.id.editCommandSecondRow);
                    if (((LinearLayout)row2.getChildAt(j)).getChildAt(0).getTag() == listOfAffectedBotsLists.get(affectedBotsIndex).get(i).getAddress()) {
                        ((LinearLayout)row2.getChildAt(j)).getChildAt(0).setAlpha(1);
                    }
                }
            }
        }

        // Reads the marked alphas back into selectedBots without toggling any button, so a confirm
        // with no taps keeps the stored selection.
        BotChosen(null);
    }

    /**
     * Entry point for one command. It shows the command's picture and description, records the
     * command id and the bot list index, loads the slots, and sets the speed toggle from the
     * command's current speed image. Any id outside the sixteen turn and spin commands leaves the
     * picture and text as laid out.
     */
    public void DisplayInformation(final int commandId, final int affectedBotsIndex, ImageView speedImage) {
        this.setCommandId = commandId;
        ImageView image = (ImageView) view.findViewById(R.id.commandImage);
        AutoResizeTextView description = (AutoResizeTextView) view.findViewById(R.id.commandDescription);
        switch (commandId) {
            case (R.id.spinHardLeft90):
                image.setImageResource(R.drawable.sc_spin_left_90_empty);
                description.setText("Spins bot left 90 degrees by powering the right wheel forward and left wheel in reverse");
                break;
            case (R.id.spinHardRight90):
                image.setImageResource(R.drawable.sc_spin_right_90_empty);
                description.setText("Turns bot right 90 degrees by powering the left wheel forward and right wheel in reverse");
                break;
            case (R.id.spinSoftLeft90):
                image.setImageResource(R.drawable.sc_turn_left_90_empty);
                description.setText("Turns bot left 90 degrees by powering only the right wheel");
                break;
            case (R.id.spinSoftRight90):
                image.setImageResource(R.drawable.sc_turn_right_90_empty);
                description.setText("Turns bot right 90 degrees by powering only the left wheel");
                break;
            case (R.id.spinHardLeft180):
                image.setImageResource(R.drawable.sc_spin_left_180_empty);
                description.setText("Turns bot left 180 degrees by powering the right wheel forward and left wheel in reverse");
                break;
            case (R.id.spinHardRight180):
                image.setImageResource(R.drawable.sc_spin_right_180_empty);
                description.setText("Turns bot right 180 degrees by powering the left wheel forward and right wheel in reverse");
                break;
            case (R.id.spinSoftLeft180):
                image.setImageResource(R.drawable.sc_turn_left_180_empty);
                description.setText("Turns bot left 180 degrees by powering only the right wheel");
                break;
            case (R.id.spinSoftRight180):
                image.setImageResource(R.drawable.sc_turn_right_180_empty);
                description.setText("Turns bot right 180 degrees by powering only the left wheel");
                break;
            case (R.id.spinHardLeft270):
                image.setImageResource(R.drawable.sc_spin_left_270_empty);
                description.setText("Turns bot left 270 degrees by powering the right wheel forward and left wheel in reverse");
                break;
            case (R.id.spinHardRight270):
                image.setImageResource(R.drawable.sc_spin_right_270_empty);
                description.setText("Turns bot right 270 degrees by powering the left wheel forward and right wheel in reverse");
                break;
            case (R.id.spinSoftLeft270):
                image.setImageResource(R.drawable.sc_turn_left_270_empty);
                description.setText("Turns bot left 270 degrees by powering only the right wheel");
                break;
            case (R.id.spinSoftRight270):
                image.setImageResource(R.drawable.sc_turn_right_270_empty);
                description.setText("Turns bot right 270 degrees by powering only the left wheel");
                break;
            case (R.id.spinHardLeft360):
                image.setImageResource(R.drawable.sc_spin_left_360_empty);
                description.setText("Turns bot left 360 degrees by powering the right wheel forward and left wheel in reverse");
                break;
            case (R.id.spinHardRight360):
                image.setImageResource(R.drawable.sc_spin_right_360_empty);
                description.setText("Turns bot right 360 degrees by powering the left wheel forward and right wheel in reverse");
                break;
            case (R.id.spinSoftLeft360):
                image.setImageResource(R.drawable.sc_turn_left_360_empty);
                description.setText("Turns bot left 360 degrees by powering only the right wheel");
                break;
            case (R.id.spinSoftRight360):
                image.setImageResource(R.drawable.sc_turn_right_360_empty);
                description.setText("Turns bot right 360 degrees by powering only the left wheel");
                break;
        }

        // Must be stored before LoadInBots, which reads the entry at this index.
        this.affectedBotsIndex = affectedBotsIndex;

        LoadInBots();

        // set the speed toggle from the speed image of the command
        Drawable highSpeed = ContextCompat.getDrawable(UIManager.getMainScreen(),
                R.drawable.sc_h);
        // Compares drawable constant states to tell whether the image shows sc_h. Any other image,
        // including sc_l, selects Slow.
        if (speedImage.getDrawable().getConstantState() == highSpeed.getConstantState()) {
            speedToggle.setImageResource(R.drawable.circuitslowtogglevyellow);
            speedSelected = "Fast";
        } else {
            speedToggle.setImageResource(R.drawable.circuitfasttogglevyellow);
            speedSelected = "Slow";
        }

    }


    /**
     * Builds a command line such as "turnLeft90(" followed by the selected bot names. It maps
     * setCommandId to a command name, then adds one entry per bot in selectedBots order. An
     * unmatched id leaves the name empty.
     */
    void setBotCodeText() {
        String commandName = "";
        switch (setCommandId) {
            case R.id.spinHardLeft90:
                commandName = "spinLeft90(";
                break;
            case R.id.spinHardRight90:
                commandName = "spinRight90(";
                break;
            case R.id.spinSoftLeft90:
                commandName = "turnLeft90(";
                break;
            case R.id.spinSoftRight90:
                commandName = "turnRight90(";
                break;
            case R.id.spinHardLeft180:
                commandName = "spinLeft180(";
                break;
            case R.id.spinHardRight180:
                commandName = "spinRight180(";
                break;
            case R.id.spinSoftLeft180:
                commandName = "turnLeft180(";
                break;
            case R.id.spinSoftRight180:
                commandName = "turnRight180(";
                break;
            case R.id.spinHardLeft270:
                commandName = "spinLeft270(";
                break;
            case R.id.spinHardRight270:
                commandName = "spinRight270(";
                break;
            case R.id.spinSoftLeft270:
                commandName = "turnLeft270(";
                break;
            case R.id.spinSoftRight270:
                commandName = "turnRight270(";
                break;
            case R.id.spinHardLeft360:
                commandName = "spinLeft360(";
                break;
            case R.id.spinHardRight360:
                commandName = "spinRight360(";
                break;
            case R.id.spinSoftLeft360:
                commandName = "turnLeft360(";
                break;
            case R.id.spinSoftRight360:
                commandName = "turnRight360(";
                break;
        }
        // Each virtual bot in one of the eight listed colours adds "VSC, "; a virtual bot in
        // another colour adds nothing. Real bots add their name with any MCC or SCC prefix
        // removed, as LoadInBots shows it.
        String fullCommand = "";
        if (!selectedBots.isEmpty()) {
            for (int i = 0; i < selectedBots.size(); i++) {
                if (selectedBots.get(i).getIsVirtual())
                    switch (selectedBots.get(i).getBotFrameColor()) {
                        case "Green":
                            fullCommand += "VSC, ";
                            break;
                        case "Red":
                            fullCommand += "VSC, ";
                            break;
                        case "Blue":
                            fullCommand += "VSC, ";
                            break;
                        case "Yellow":
                            fullCommand += "VSC, ";
                            break;
                        case "Pink":
                            fullCommand += "VSC, ";
                            break;
                        case "Purple":
                            fullCommand += "VSC, ";
                            break;
                        case "Teal":
                            fullCommand += "VSC, ";
                            break;
                        case "Orange":
                            fullCommand += "VSC, ";
                            break;
                    }
                else {
                    if (selectedBots.get(i).getName().length() > 3 &&
                            (selectedBots.get(i).getName().substring(0,3).toUpperCase().equals(CIRCUIT_NAME) ||
                            selectedBots.get(i).getName().substring(0,3).toUpperCase().equals(SC_CONTROLLER_NAME))) {
                        fullCommand += selectedBots.get(i).getName().substring(3) + ", ";
                    }
                    else {
                        fullCommand += selectedBots.get(i).getName() + ", ";
                    }
                }
                // At the last bot of a spin or turn command the trailing ", " is cut. For example,
                // "MCCOne" plus a Red virtual bot gives "One, VSC, " and then "One, VSC".
                if((commandName.contains("spin") || commandName.contains("turn")) && i == selectedBots.size() - 1) {
                    fullCommand = fullCommand.substring(0, fullCommand.length() - 2);
                }

            }
        }
    }

    /**
     * Removes the fragment registered under the tag "botEditSelection" in one committed
     * transaction. If no fragment has that tag, nothing happens.
     */
    private void closeMe() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        android.support.v4.app.Fragment prev = getFragmentManager().findFragmentByTag("botEditSelection");
        if (prev != null) {
            ft.remove(prev).commit();
        }
    }

    /**
     * Moves speedShifter into the frame for the given speed and records the speed on the main
     * screen and in speedSelected. Unknown values are handled like "Fast".
     */
    void changeSpeed(String speed) {
        // The main screen's selectedSpeed is set even when the shifter is already in place,
        // whereas speedSelected changes only when it moves.
        UIManager.getMainScreen().selectedSpeed = speed;
        switch (speed) {
            case "Fast":
                if (!(speedShifter.getParent() == fastSpeed)) {
                    // Clearing the other two frames first detaches speedShifter from its old
                    // parent, because Android throws if a view that still has a parent is added to
                    // another.
                    mediumSpeed.removeAllViews();
                    slowSpeed.removeAllViews();
                    fastSpeed.addView(speedShifter);
                    speedSelected = "Fast";

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speedShifter.getLayoutParams();
                    // Gravity puts the shifter at the top for Fast, centre for Medium and bottom
                    // for Slow, always on the left.
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    speedShifter.setLayoutParams(params);
                }
                break;
            case "Medium":
                if (!(speedShifter.getParent() == mediumSpeed)) {
                    fastSpeed.removeAllViews();
                    slowSpeed.removeAllViews();
                    mediumSpeed.addView(speedShifter);
                    speedSelected = "Medium";

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speedShifter.getLayoutParams();
                    params.gravity = Gravity.CENTER | Gravity.LEFT;
                    speedShifter.setLayoutParams(params);
                }
                break;
            case "Slow":
                if (!(speedShifter.getParent() == slowSpeed)) {
                    fastSpeed.removeAllViews();
                    mediumSpeed.removeAllViews();
                    slowSpeed.addView(speedShifter);
                    speedSelected = "Slow";

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speedShifter.getLayoutParams();
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    speedShifter.setLayoutParams(params);
                }
                break;

            // Any other string takes the Fast position and sets speedSelected to "Fast".
            default:
                if (!(speedShifter.getParent() == fastSpeed)) {
                    mediumSpeed.removeAllViews();
                    slowSpeed.removeAllViews();
                    fastSpeed.addView(speedShifter);
                    speedSelected = "Fast";

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) speedShifter.getLayoutParams();
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    speedShifter.setLayoutParams(params);
                }
                break;
        }
    }
}
