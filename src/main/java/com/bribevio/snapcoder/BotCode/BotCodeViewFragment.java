/*
 * Turns the main screen's list of command rows into read-only lines of code, one per command that
 * has affected bots, with the command's comment line above it when one is entered. onCreateView
 * inflates the layout and registers this instance with UIManager. createCode then reaches its
 * target list through that registration, so it only works after the view has been created. For
 * each row, createCode reads the command view's id, timer text and comment field, and takes the
 * affected bots at the same position from bot_code_fragment. It rebuilds the code list from
 * scratch on each call, and a counter carried across the rows indents lines inside loops.
 */
package com.bribevio.snapcoder.BotCode;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;

public class BotCodeViewFragment extends Fragment {

    /**
     * Root view kept from onCreateView; createCode reaches the same layout through
     * UIManager.getBotCodeViewFragment().getView() rather than through this field.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bot_code_view,container,false);

        // Registering here replaces the default instance UIManager creates, so the lookup in
        // createCode finds the fragment that owns this inflated view.
        UIManager.setBotCodeViewFragment(this);
        return view;
    }

    /**
     * Builds the code view from the commands in the code bay: one line of code per command,
     * with the affected bots as parameters, preceded by the command's comment if it has one.
     */
    public void createCode(){
        boolean noComment;
        // The loop below treats only children 2 to getChildCount() - 2 as command rows and skips
        // the first two and the last; with 6 children, rows 2, 3 and 4 are read.
        LinearLayout userInterfaceList = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.codeBay2);  //the list from the UI
        LinearLayout codeViewList = (LinearLayout) UIManager.getBotCodeViewFragment().getView().findViewById(R.id.codeViewBay);
        // Clearing first makes each call a full rebuild, so calling it again does not duplicate
        // lines.
        codeViewList.removeAllViews();
        // Depth of open loops, carried from row to row within one pass and reset to 0 on every
        // call.
        int loopsCounter = 0;
        //line = line of code/button in the list
        for (int line = 2; line < userInterfaceList.getChildCount() - 1; line++) {

            // A comment view is made for every row but is added only when the row has both comment
            // text and affected bots.
            TextView comment = new TextView(UIManager.getMainScreen());
            comment.setTextSize(15);
            comment.setAlpha(1.0f);
            comment.setVisibility(View.INVISIBLE);
            // Each row is a LinearLayout whose second child is the command view; its id picks the
            // code text below, and it also holds the comment and timer fields.
            RelativeLayout commandView = (RelativeLayout) ( (LinearLayout)  userInterfaceList.getChildAt(line)).getChildAt(1);
            comment.setTextColor(Color.GRAY);

            EditText commentText = (EditText) commandView.findViewById(R.id.commentText);
            String commentString="";

            // Any entry with a length above zero, such as "left turn", becomes the gray line
            // "//left turn"; an empty field leaves noComment true and no comment line is added.
            if(!commentText.getText().equals("") && !commentText.getText().equals(null) && !commentText.getText().equals(" ") && commentText.getText().length() != 0){
                commentString = "//" + commentText.getText();
                noComment = false;
            }else{
                noComment=true;
            }
            comment.setText(commentString);

            TextView code = new TextView(UIManager.getMainScreen());
            code.setTextSize(15);
            code.setAlpha(1.0f);
            code.setVisibility(View.INVISIBLE);
            AutoResizeTextView botTimerText = (AutoResizeTextView) commandView.findViewById(R.id.botTimerText);

            String codeString="";
            //text placed after the bots parameter
            String codeEnd = ");";

            // One list of bots per command, read below by command position (row index minus 2).
            ArrayList<ArrayList<Bot>> listOfAffectedBotsLists  = bot_code_fragment.getListOfAffectedBotsLists();
            //sets text color for code text
            code.setTextColor(Color.WHITE);

            //start of the code line for each command view
            switch(commandView.getId()) {
                //commands with a timer value after the bots
                case R.id.moveForward:
                    codeString = "moveForward(";
                    // Timed commands put the timer text after the bots: a timer of 5 ends the line
                    // with "5);".
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.moveBackwards:
                    codeString = "moveBackward(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.moveRight:
                    codeString = "moveRight(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.moveLeft:
                    codeString = "moveLeft(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.hardTurnRight:
                    codeString = "moveFastRight(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.hardTurnLeft:
                    codeString = "moveFastLeft(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                //commands with only the bots as parameter
                case R.id.spinSoftRight90:
                    codeString = "turnRight90(";
                    break;
                case R.id.spinSoftRight180:
                    codeString = "turnRight180(";
                    break;
                case R.id.spinSoftRight270:
                    codeString = "turnRight270(";
                    break;
                case R.id.spinSoftRight360:
                    codeString = "turnRight360(";
                    break;
                case R.id.spinSoftLeft90:
                    codeString = "turnLeft90(";
                    break;
                case R.id.spinSoftLeft180:
                    codeString = "turnLeft180(";
                    break;
                case R.id.spinSoftLeft270:
                    codeString = "turnLeft270(";
                    break;
                case R.id.spinSoftLeft360:
                    codeString = "turnLeft360(";
                    break;
                case R.id.spinHardRight90:
                    codeString = "spinRight90(";
                    break;
                case R.id.spinHardRight180:
                    codeString = "spinRight180(";
                    break;
                case R.id.spinHardRight270:
                    codeString = "spinRight270(";
                    break;
                case R.id.spinHardRight360:
                    codeString = "spinRight360(";
                    break;
                case R.id.spinHardLeft90:
                    codeString = "spinLeft90(";
                    break;
                case R.id.spinHardLeft180:
                    codeString = "spinLeft180(";
                    break;
                case R.id.spinHardLeft270:
                    codeString = "spinLeft270(";
                    break;
                case R.id.spinHardLeft360:
                    codeString = "spinLeft360(";
                    break;
                case R.id.singleCircuitOn:
                    codeString = "singleCircuitOn(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.circuitD1On:
                    codeString = "circuitD1On(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.circuitD2On:
                    codeString = "circuitD2On(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.circuitD3On:
                    codeString = "circuitD3On(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.circuitD4On:
                    codeString = "circuitD4On(";
                    codeEnd = botTimerText.getText() + ");";
                    break;
                case R.id.waitButton:
                    // wait takes only the timer value; a timer of 2 gives "wait(2);", and no bot
                    // group is added below because the text contains "wait".
                    codeString = "wait("   + botTimerText.getText() + ");";
                    codeEnd = "";
                    break;
                case R.id.botCodeEndLoop:
                    // Decrementing before the indent is computed puts the closing brace at the
                    // same depth as its matching for line.
                    loopsCounter = loopsCounter - 1;
                    code.setTag("Loop");
                    codeString = "}";
                    codeEnd = "";
                    break;
                case R.id.loopButton:
                    // The repeat count comes from the row's timer text; a value of 3 gives
                    // "for(int x = 0; x <3; x++){".
                    codeString = "for(int x = 0; x <" + botTimerText.getText() + "; x++){";
                    code.setTag("Loop");
                    codeEnd = "";
                    break;
                default:
                    codeString = "";
                    codeEnd = "";
                    break;
            }

            // One tab per open loop: inside one loop a line gets "\t", inside two loops "\t\t".
            String tabs ="";
            if (loopsCounter > 0){
                for(int t = 0; t < loopsCounter; t++){
                    tabs = "\t" + tabs;
                }
            }
            //lines after a loop start are indented one more level
            if (commandView.getId() == R.id.loopButton) {
                // Incrementing after the indent is computed keeps the for line at its own depth
                // and indents only the rows after it; loop, moveForward and end loop come out at
                // depths 0, 1 and 0.
                loopsCounter++;
            }

            // Row 2 is the first command row, so it maps to index 0 of the affected-bots lists.
            int commandIndex = line - 2;
            // A row with no entry or an empty bot list adds nothing, not even its comment line,
            // though loop rows still change the depth above.
            if (listOfAffectedBotsLists.size() > commandIndex && !listOfAffectedBotsLists.get(commandIndex).isEmpty()) {
                String botNames = "(";
                for (Bot bot : listOfAffectedBotsLists.get(commandIndex)) {
                    // Virtual bots with any of these eight frame colors all appear as VSC; a
                    // virtual bot of any other color adds no name.
                    if (bot.getIsVirtual()) {
                        switch (bot.getBotFrameColor()) {
                            case "Orange":
                            case "Purple":
                            case "Yellow":
                            case "Red":
                            case "Blue":
                            case "Pink":
                            case "Teal":
                            case "Green":
                                botNames = botNames + "VSC, ";
                                break;
                            default:
                                break;
                        }
                    } else if (bot.getName().length() > 3
                            && (bot.getName().substring(0, 3).toUpperCase().equals("MCC")
                            || bot.getName().substring(0, 3).toUpperCase().equals("SCC"))) {
                        //name without its three letter prefix
                        botNames = botNames + bot.getName().substring(3) + ", ";
                    } else {
                        // Names of three letters or fewer, and names without the MCC or SCC
                        // prefix, are kept whole: "MCC12" becomes "12" above, while "mcc" stays
                        // "mcc".
                        botNames = botNames + bot.getName() + ", ";
                    }
                }
                // Drops the trailing ", " and closes the group, so "(A, B, " becomes "(A, B),".
                String botsString = botNames.substring(0, botNames.length() - 2) + "),";
                String parameters;
                // Spin and turn commands take no timer, so the trailing comma is cut: "(A, B),"
                // becomes "(A, B)" and the line reads "turnRight90((A, B));".
                if (codeString.contains("spin") || codeString.contains("turn")) {
                    parameters = botsString.substring(0, botsString.length() - 2) + ")";
                } else if (!codeString.contains("wait") && !codeString.contains("{") && !codeString.contains("}")) {
                    parameters = botsString;
                } else {
                    parameters = "";
                }
                code.setText(tabs + codeString + parameters + codeEnd);
                //add comment and code for each button
                if(!noComment){
                    comment.setTag("Comment");
                    codeViewList.addView(comment);
                }
                codeViewList.addView(code);
            }
        }


    }
}
