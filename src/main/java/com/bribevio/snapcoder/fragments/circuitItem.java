package com.bribevio.snapcoder.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

/**
 * Fragment that displays a single circuit module in full, with controls for its outputs and speed toggles.
 */

public class circuitItem extends Fragment{

    //The circuit shown by this fragment, obtained from UIManager.
    Bot circuit;

    //Buttons/Toggles that can be used in Module layout
    AutoResizeTextView circuitNameView;
    ImageButton d1Button, d2Button, d3Button, d4Button;
    LinearLayout buttonLayout;
    ImageView backgroundImage, rightSpeedToggle, leftSpeedToggle, singleCircuitImage;
    Button leftToggleTopButton, leftToggleBottomButton, rightToggleTopButton, rightToggleBottomButton;

    //View
    View view;

    //Use these variables to check if button click is on or off for each module
    boolean d1Active = false;
    boolean d2Active = false;
    boolean d3Active = false;
    boolean d4Active = false;
    boolean singleCircuitActive = false;

    //Common strings contained in prefix of default Bot names. Used to determine if the prefix
    //is stripped from the displayed name.
    private String CIRCUIT_NAME = "MCC";
    private String SC_CONTROLLER_NAME = "SCC";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The circuit is picked from one-shot flags in UIManager. Circuit 2 wins if both are set,
        // and each flag is cleared once read so a later view does not reuse it.
        view =  inflater.inflate(R.layout.circuit_layout, container, false);

        //Obtain the correct circuit object depending on which circuit was selected
        if(UIManager.useCircuit2){
            circuit = UIManager.getCircuit2();
            UIManager.useCircuit2 = false;
        }
        else if(UIManager.useCircuit1){
            UIManager.useCircuit1 = false;
            circuit = UIManager.getCircuit1();
        }
        else {
            // Neither flag is set when the system recreates this fragment; the holder it was
            // added to tells which circuit it shows.
            circuit = getId() == R.id.circuitHolder2 ? UIManager.getCircuit2() : UIManager.getCircuit1();
        }

        circuit.circuitAwake();
        // Both sides are enabled up front. The direction buttons below only add or remove a
        // polarity, although they also call leftOn or rightOn again.
        circuit.leftOn();
        circuit.rightOn();


        //Module Connected module icon that will display the color of the selected module
        backgroundImage =(ImageView) view.findViewById(R.id.backgroundImage);
        buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
        ImageView circuitNameImage = (ImageView) view.findViewById(R.id.circuitNameImage);

        //Set the circuit background image depending of the circuits color. Also, set the background of the name image
        //depending on the color of the module.
        Log.d("MYTAG", circuit.getBotFrameColor());
        // The frame colour is matched exactly and case-sensitively. Any other value, including
        // "yellow" in lower case, falls to the blue default.
        switch(circuit.getBotFrameColor()){
            case "Yellow":
                backgroundImage.setImageResource(R.drawable.yellow_module_circuit_background);
                circuitNameImage.setImageResource(R.drawable.sc_yellow_button_backround_blank);
                break;
            case "Red":
                backgroundImage.setImageResource(R.drawable.red_module_circuit_background);
                circuitNameImage.setImageResource(R.drawable.sc_red_button_backround_blank);
                break;
            case "Blue":
                backgroundImage.setImageResource(R.drawable.blue_module_circuit_background);
                circuitNameImage.setImageResource(R.drawable.sc_blue_button_backround_blank);
                break;
            case "Green":
                backgroundImage.setImageResource(R.drawable.green_module_circuit_background);
                circuitNameImage.setImageResource(R.drawable.sc_green_button_backround_blank);
                break;
            //By default set color to blue
            default:
                backgroundImage.setImageResource(R.drawable.blue_module_circuit_background);
                circuitNameImage.setImageResource(R.drawable.sc_blue_button_backround_blank);
                break;
        }

        //Display the changed name for the bot/circuit as opposed to the original bot/circuit name
        circuitNameView = (AutoResizeTextView) view.findViewById(R.id.circuitNameView);

        // A user-set name is shown unchanged whether or not it starts with a default prefix. Both
        // branches set the same text.
        if(circuit.getChangedName() != null){
            // The length check must run first, because substring(0, 3) throws on names shorter
            // than three characters.
            if((circuit.getChangedName().length() >= 3) && (circuit.getChangedName().toUpperCase().substring(0, 3).equals(CIRCUIT_NAME) || circuit.getChangedName().toUpperCase().substring(0, 3).equals(SC_CONTROLLER_NAME))){
                circuitNameView.setText(circuit.getChangedName());
            }
            else
                circuitNameView.setText(circuit.getChangedName());
        }
        else{
            // Default names lose their first three characters when they start with "MCC" or "SCC"
            // in any case. For example, "MCC42" displays as "42" and "scc" displays as an empty
            // name.
            if((circuit.getName().length() >= 3) && (circuit.getName().toUpperCase().substring(0, 3).equals(CIRCUIT_NAME) || circuit.getName().toUpperCase().substring(0, 3).equals(SC_CONTROLLER_NAME))){
                circuitNameView.setText(circuit.getName().substring(3));
            }
            else
                circuitNameView.setText(circuit.getName());
        }

        //Buttons for controlling the left and right outputs
        d1Button = (ImageButton) view.findViewById(R.id.d1Button);
        d1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button keeps its own on/off flag, so a press turns its output on or off.
                // The flags start false, which assumes every output is off when the view is built.
                if(!d1Active){
                    d1Button.setImageResource(R.drawable.d1_on);
                    d1Active = true;
                    circuit.leftOn();
                    circuit.leftPositiveOn();
                }
                else{
                    d1Button.setImageResource(R.drawable.d1_off);
                    d1Active = false;
                    // Turning off clears only this polarity and leaves the side itself enabled.
                    circuit.leftPositiveOff();
                }
            }

        });

        d2Button = (ImageButton) view.findViewById(R.id.d2Button);
        // D2 drives the left negative output. It reuses the D1 artwork, and D4 reuses D3's in the
        // same way.
        d2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // D1 and D2 are independent, so both left polarities can be active at the same
                // time. Nothing here turns the opposite one off.
                if(!d2Active){
                    d2Button.setImageResource(R.drawable.d1_on);
                    d2Active = true;
                    circuit.leftOn();
                    circuit.leftNegativeOn();
                }
                else{
                    d2Button.setImageResource(R.drawable.d1_off);
                    d2Active = false;
                    circuit.leftNegativeOff();
                }
            }

        });

        d3Button = (ImageButton) view.findViewById(R.id.d3Button);
        d3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!d3Active){
                    d3Button.setImageResource(R.drawable.d3_on);
                    d3Active = true;
                    circuit.rightOn();
                    circuit.rightPositiveOn();
                }
                else{
                    d3Button.setImageResource(R.drawable.d3_off);
                    d3Active = false;
                    circuit.rightPositiveOff();
                }
            }

        });

        d4Button = (ImageButton) view.findViewById(R.id.d4Button);
        d4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!d4Active){
                    d4Button.setImageResource(R.drawable.d3_on);
                    d4Active = true;
                    circuit.rightOn();
                    circuit.rightNegativeOn();
                }
                else{
                    d4Button.setImageResource(R.drawable.d3_off);
                    d4Active = false;
                    circuit.rightNegativeOff();
                }
            }

        });

        //Button for toggling the single circuit output
        final ImageButton singleCircuitImage = (ImageButton) view.findViewById(R.id.singleToggleStud);
        singleCircuitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single output works like the D buttons, with one flag per press.
                if(!singleCircuitActive){
                    singleCircuitImage.setImageResource(R.drawable.a_on);
                    singleCircuitActive = true;
                    circuit.singleCircuitOn();
                }
                else{
                    singleCircuitImage.setImageResource(R.drawable.a_off);
                    singleCircuitActive = false;
                    circuit.singleCircuitOff();
                }
            }

        });

        //Left and Right Speed Toggle controlled by the four toggle buttons
        leftSpeedToggle = (ImageView) view.findViewById(R.id.circuitToggleLeft);
        rightSpeedToggle = (ImageView) view.findViewById(R.id.circuitToggleRight);

        //Buttons for controlling left speed toggle
        leftToggleTopButton = (Button) view.findViewById(R.id.leftToggleTopButton);
        leftToggleTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top button calls leftHighSpeed although it sets the image named slow. The
                // right toggle uses the same pairing with yellow artwork.
                leftSpeedToggle.setImageResource(R.drawable.circuitslowtogglevgreen);
                circuit.leftHighSpeed();
            }
        });

        leftToggleBottomButton = (Button) view.findViewById(R.id.leftToggleBottomButton);
        leftToggleBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftSpeedToggle.setImageResource(R.drawable.circuitfasttogglevgreen);
                circuit.leftLowSpeed();
            }
        });

        //Buttons for controlling right speed toggle
        rightToggleTopButton = (Button) view.findViewById(R.id.rightToggleTopButton);
        rightToggleTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightSpeedToggle.setImageResource(R.drawable.circuitslowtogglevyellow);
                circuit.rightHighSpeed();
            }
        });

        rightToggleBottomButton = (Button) view.findViewById(R.id.rightToggleBottomButton);
        rightToggleBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightSpeedToggle.setImageResource(R.drawable.circuitfasttogglevyellow);
                circuit.rightLowSpeed();
            }
        });



        //Button that opens the My Bots Menu
        FrameLayout circuitCustomizeFrame = (FrameLayout) view.findViewById(R.id.circuitCustomizeFrame);
        circuitCustomizeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is opened with a new throwaway View built from the main screen's
                // context, not the tapped frame.
                UIManager.getFlyOutMenu().OpenMyBotsMenu(new View(UIManager.getMainScreen()));
            }
        });

        // This is posted so it runs after layout, when backgroundImage has real dimensions.
        // Reading them directly in onCreateView would give 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);

                LinearLayout toggleLayout = (LinearLayout) view.findViewById(R.id.toggleLayout);

                RelativeLayout.LayoutParams params;
                // With two or more connected circuits the module is sized as a square using the
                // background's height, otherwise using its width. For example, a 600×400
                // background gives 400×400 with two circuits and 600×600 with one.
                if(BotManager.getConnectedCircuits().size() >= 2){
                    //Set height and width of circuit module based on height of background
                    params = new RelativeLayout.LayoutParams(backgroundImage.getHeight(), backgroundImage.getHeight());
                }
                else{
                    //Set height and width of circuit module based on width of background
                    params = new RelativeLayout.LayoutParams(backgroundImage.getWidth(), backgroundImage.getWidth());
                }
                //Size the circuit button and toggle layouts to the background and center them
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                buttonLayout.setLayoutParams(params);
                // The same params object is shared by both layouts, so both end up the same
                // centered square.
                toggleLayout.setLayoutParams(params);
            }
        });

        return view;
    }

}
