package com.bribevio.snapcoder.BotCode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.Classes.BotCodeDatabase;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.fragments.FlyOutMenuLandscape;
import com.bribevio.snapcoder.model.Bot;
import com.bribevio.snapcoder.model.BotV2;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;

public class bot_code_fragment extends Fragment {
    View view;
    static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();
    Bot bot1 = new BotV2();

    boolean botCodeFlyoutMenuIsMoving = false;
    boolean botCodeFlyoutMenuIsOpen = false;

    boolean useTempList = false;
    ArrayList<Bot> tempList = new ArrayList<>();

    FirebaseDatabase database;
    DatabaseReference botCodeDatabase;

    FlyOutMenuLandscape flyOut;
    RelativeLayout flyOutFrame;

    /**
     * Rebuilds listOfAffectedBotsLists so that entry i holds the bots that command i acts on,
     * keeping the two lists index-aligned. Entries are read with clonelist.get(i), so the static
     * list must already have at least as many entries as there are commands, or an
     * IndexOutOfBoundsException follows.
     */
    void reassignBots() {
        ArrayList<BotCommand> commandList = BotCodeManager.setUpCommandListCodeManager();
        if (commandList.size() > 0) {
            //stop all actions
            BotCodeManager.stopExecutionTimer();

            // Changes are made on a shallow copy and written back only at the end. The inner lists
            // are shared with the static list, so removals on them show up in both.
            ArrayList<ArrayList<Bot>> clonelist = new ArrayList<>();
            clonelist.addAll(listOfAffectedBotsLists);
            if (BotManager.getConnectedCircuits().size() > 0) {
                for (int i = 0; i < commandList.size(); i++) {
                    Log.d("MYTAG", "botCommand: " + commandList.get(i).getCommand() + " commandType: " + commandList.get(i).getCommandType() + " botlist size: " + commandList.get(i).getBotList());
                    // Loop markers and WAIT act on no bot. A non-empty entry is swapped for a
                    // one-element list holding bot1, so the slot never shows real circuits.
                    if (commandList.get(i).getCommand().equals("beginningOfLoop") || commandList.get(i).getCommand().equals("endOfLoop") || commandList.get(i).getCommand().equals("WAIT")) {
                        Log.d("MYTAG", "WHAT" + clonelist.get(i));
                        if (clonelist.get(i).size() > 0) {
                            ArrayList<Bot> tempList = new ArrayList<>();
                            tempList.add(bot1);
                            Log.d("MYTAG", "WHAT: " + clonelist.size() + " " + commandList.size());
                            // Remove then add at the same index replaces the entry and keeps the
                            // list size equal to the command count.
                            clonelist.remove(i);
                            clonelist.add(i, tempList);
                            Log.d("MYTAG", "WHAT AFTER: " + clonelist.size() + " " + commandList.size());
                            Log.d("MYTAG", "WHAT AFTER AFTER: " + clonelist.size() + " " + commandList.size());
                        }
                    } else {
                        if (commandList.get(i).getBotList() != null) {
                            for (Bot b : commandList.get(i).getBotList()) {
                                if (b.getIsVirtual()) {
                                    // add(i, …) inserts rather than replaces, so every later entry
                                    // moves up by one. For example, with 3 commands and 3 entries,
                                    // one virtual bot at i=0 leaves 4 entries, and entry 1 now
                                    // holds what command 0 had.
                                    clonelist.add(i, BotManager.getConnectedCircuits());
                                    Log.d("MYTAG", "After removal: " + clonelist.get(i).toString());
                                    break;
                                } else {
                                    if (!BotManager.getConnectedCircuits().contains(b)) {
                                        Log.d("MYTAG", "doesn't contain circuit");
                                        // This removes from the shared inner list, so the static
                                        // entry is changed before the copy is written back.
                                        clonelist.get(i).remove(b);
                                        if (clonelist.get(i).size() == 0) {
                                            // An entry emptied by removing disconnected bots falls
                                            // back to all connected circuits. This is an insert,
                                            // so later entries shift as well.
                                            clonelist.add(i, BotManager.getConnectedCircuits());
                                        }
                                    }
                                }
                            }
                        }
                        // A command with no bot list targets every connected circuit. The else
                        // branch cannot run here, because this block is only reached when at least
                        // one circuit is connected.
                        if (commandList.get(i).getBotList() == null || commandList.get(i).getBotList().size() == 0) {
                            Log.d("MYTAG", "EMPTY");
                            ArrayList<Bot> tempList = new ArrayList<>();
                            tempList.add(bot1);
                            if (BotManager.getConnectedCircuits().size() > 0) {
                                clonelist.add(i, BotManager.getConnectedCircuits());
                            } else {
                                clonelist.add(i, tempList);
                            }
                        }
                        Log.d("MYTAG", "clonelist size: " + clonelist.size());
                    }
                }
            } else { //if there are no connected bots then make a default list of a virtual bot
                Log.d("MYTAG", "no connected bots");
                // One list instance is shared by every replaced slot, so changing one of these
                // entries changes them all.
                ArrayList<Bot> tempList = new ArrayList<>();
                tempList.add(bot1);
                for (int i = 0; i < commandList.size(); i++) {
                    Log.d("MYTAG", "botCommand: " + commandList.get(i).getCommand() + " commandType: " + commandList.get(i).getCommandType());
                    if (!commandList.get(i).getCommand().equals("beginningOfLoop") && !commandList.get(i).getCommand().equals("endOfLoop") && !commandList.get(i).getCommand().equals("WAIT")) {
                        Log.d("MYTAG", "clonelist.get(i).size: " + clonelist.get(i).size());
                        clonelist.remove(i);
                        clonelist.add(i, tempList);
                    }
                    Log.d("MYTAG", "clonelist size: " + clonelist.size());
                }
            }
            // Written back in place with clear and addAll, so other holders of the static list
            // reference see the new contents.
            listOfAffectedBotsLists.clear();
            listOfAffectedBotsLists.addAll(clonelist);
        } else {
            Log.d("MYTAG", "no commands");
        }
        //print botList
        for (int i = 0; i < listOfAffectedBotsLists.size(); i++) {
            for (Bot b : listOfAffectedBotsLists.get(i)) {
                if (!b.getIsVirtual()) {
                    Log.d("MYTAG", "listOfAffectedBotsLists name: " + b.getName());
                } else {
                    Log.d("MYTAG", "listOfAffectedBotsLists name: virtual command: ");
                }
            }
        }
    }

    /**
     * Sets the bot icon and the "xN" count badge from the first bot in the list. An empty list, or
     * a virtual first bot, turns on useTempList with a single virtual blue bot and hides the
     * badge. In that case bot and n may be null. In the other branch they are dereferenced without
     * a check.
     */
    void setBotnText(ImageButton bot, ArrayList<Bot> list, AutoResizeTextView n) {
        if (list.size() == 0 || list.get(0).getIsVirtual()) {
            useTempList = true;
            tempList.clear();
            Bot defaultBot = new BotV2();
            defaultBot.setIsVirtual(true);
            defaultBot.setBotFrameColor("Blue");
            tempList.add(defaultBot);
            if (bot != null) {
                bot.setImageResource(R.drawable.bot_icon);
            }
            if (n != null) {
                n.setVisibility(View.INVISIBLE);
            }
        } else {
            String color = list.get(0).getBotFrameColor();
            // Frame colours are matched case-sensitively. A null colour throws a
            // NullPointerException from the switch. An unknown colour shows the blue background.
            switch (color) {
                case "Red":
                    bot.setImageResource(R.drawable.red_module_circuit_background);
                    break;
                case "Blue":
                    bot.setImageResource(R.drawable.blue_module_circuit_background);
                    break;
                case "Yellow":
                    bot.setImageResource(R.drawable.yellow_module_circuit_background);
                    break;
                case "Green":
                    bot.setImageResource(R.drawable.green_module_circuit_background);
                    break;
                default:
                    bot.setImageResource(R.drawable.blue_module_circuit_background);
                    break;
            }
            // The badge shows only for two or more bots, so a list of 3 reads "x3". When there is
            // exactly one bot, the badge's visibility is left as it was.
            if (list.size() > 1) {
                n.setVisibility(View.VISIBLE);
                n.setText("x" + list.size());
            } else if (list.size() == 0) {
                n.setVisibility(View.INVISIBLE);
                n.setText("x" + list.size());
                useTempList = true;
                tempList.clear();
                Bot defaultBot = new BotV2();
                defaultBot.setIsVirtual(true);
                defaultBot.setBotFrameColor("Blue");
                tempList.add(defaultBot);
                if (bot != null) {
                    bot.setImageResource(R.drawable.blue_module_circuit_background);
                }
                if (n != null) {
                    n.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Despite its name, this toggles the flyout. It slides to x=0 to open, or left by the blank
     * menu width to close. The moving flag drops calls made while an animation runs. The open
     * state and clickability change only when the animation ends.
     */
    void openFlyout() {
        Log.d("MYTAG", "OPEN@");
        if (!botCodeFlyoutMenuIsMoving) {
            botCodeFlyoutMenuIsMoving = true;
            if (!botCodeFlyoutMenuIsOpen) {
                flyOutFrame.animate().translationX(0).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        botCodeFlyoutMenuIsOpen = true;
                        flyOutFrame.setEnabled(true);
                        flyOutFrame.setClickable(true);
                        botCodeFlyoutMenuIsMoving = false;
                        super.onAnimationEnd(animation);
                    }
                }).start();
            } else {
                flyOutFrame.animate().translationX(flyOut.getFlyOutMenuBlank().getWidth() * -1).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        botCodeFlyoutMenuIsOpen = false;
                        flyOutFrame.setEnabled(false);
                        flyOutFrame.setClickable(false);
                        botCodeFlyoutMenuIsMoving = false;
                        super.onAnimationEnd(animation);
                    }
                }).start();
            }
        }
    }

    /**
     * Slides the flyout off-screen to -3000. The animation is set up but never started here, so
     * unless something else starts it, the end listener never runs and botCodeFlyoutMenuIsMoving
     * stays true. That would block later open and close calls.
     */
    public void closeMenusBotCode(final View clickedButton, Boolean setImageResource) {
        Log.d("MYTAG", "CLOSING@");
        if (!botCodeFlyoutMenuIsMoving) {
            // The Boolean parameter is unboxed, so passing null throws a NullPointerException.
            // When it is true, the code is cleared before the menu moves.
            if (setImageResource) {
                clearCode();
            }
            botCodeFlyoutMenuIsMoving = true;
            flyOutFrame.animate().translationX(-3000).setDuration(1500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    botCodeFlyoutMenuIsOpen = false;
                    flyOutFrame.setEnabled(false);
                    flyOutFrame.setClickable(false);
                    botCodeFlyoutMenuIsMoving = false;
                }
            });
        }
    }

    /**
     * Looks up a shared BotCode entry by the code typed in, ignoring case, and loads the first
     * match. The lookup is tried only when a mobile or Wi-Fi network reports CONNECTED.
     */
    void searchDatabase() {
        final EditText codeInput = view.findViewById(R.id.codeInput);
        codeInput.clearFocus();
        database = FirebaseDatabase.getInstance();
        botCodeDatabase = database.getReference("BotCode");
        final ArrayList<BotCodeDatabase> botCodeList = new ArrayList<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) UIManager.getMainScreen().getSystemService(Context.CONNECTIVITY_SERVICE);
        if ((connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) ||
                (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)) {
            // addValueEventListener stays registered, so every later change under "BotCode" runs
            // this callback again. botCodeList is captured once and keeps growing across
            // callbacks, so it holds duplicate entries.
            botCodeDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot iSnapshot : dataSnapshot.getChildren()) {
                        BotCodeDatabase botCodeDatabase = iSnapshot.getValue(BotCodeDatabase.class);
                        botCodeList.add(botCodeDatabase);
                    }
                    for (BotCodeDatabase code : botCodeList) { //finds the download with the key code
                        Log.d("MYTAG", "BotCodeDB, id: " + code.getId() + ", codeInput: " + codeInput.getText().toString() + ", code: " + code.getCode() + ", date: " + code.getDate() + ", BotCodeString: " + code.getBotCodeString());
                        // The comparison upper-cases both sides. A null code field on any entry
                        // throws a NullPointerException here.
                        if (code.getCode().toUpperCase().equals(codeInput.getText().toString().toUpperCase())) { //load the matching BotCode
                            // The input is cleared only on a match. The not-found message reads
                            // the input afterwards, so it can include the text that was searched
                            // for.
                            codeInput.setText("");
                            RelativeLayout topFrame = view.findViewById(R.id.cloudDownloadHolder);
                            topFrame.setVisibility(View.GONE);
                            Log.d("MYTAG", "FOUND IT!");
                            String botCodeString = code.getBotCodeString();
                            loadCode(botCodeString, code.getCode().toUpperCase());
                            return;
                        }
                    }
                    Toast.makeText(UIManager.getMainScreen().getApplicationContext(), "No BotCode code was found with code " + codeInput.getText().toString(), Toast.LENGTH_LONG).show();
                }

                // A cancelled or denied read is ignored and the user gets no message.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } else {
            Toast.makeText(UIManager.getMainScreen().getApplicationContext(), "An internet connection is required to download code.", Toast.LENGTH_LONG).show();
        }
    }
}
