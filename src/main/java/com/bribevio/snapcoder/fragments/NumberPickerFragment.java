package com.bribevio.snapcoder.fragments;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;

import java.text.DecimalFormatSymbols;

/**
 * Keypad that builds its input as a string of digits, or only the locale's infinity symbol, and
 * reports it on every press. The editors' layouts hold it, so it is a support fragment: it lives in
 * each editor's own fragment manager and goes when the editor closes.
 */
public class NumberPickerFragment extends Fragment{
    private NumberPickerCallback numberPickerCallback;

    /**
     * Holds either digits or only the infinity symbol, never both, because a digit key clears an
     * infinity entry before appending.
     */
    private String userEnteredString = "";

    /**
     * Each digit listener follows the same pattern: drop an infinity entry, append the digit, then
     * report the result.
     */
    private class num1onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            // No length limit or leading-zero handling is applied, so "0" followed by "1" gives
            // "01".
            userEnteredString = userEnteredString + "" + 1;
            // With no callback set, presses still update the string but nothing is reported.
            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num1onClickListener

    private class num2onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 2;

            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num2onClickListener

    private class num3onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 3;

            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num3onClickListener

    private class num4onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 4;
            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num4onClickListener

    private class num5onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 5;
            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num5onClickListener

    private class num6onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 6;
            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num6onClickListener

    private class num7onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 7;
            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num7onClickListener

    private class num8onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 8;
            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num8onClickListener

    private class num9onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 9;

            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num9onClickListener

    private class num0onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is an infinity input delete it
            if(userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity()))
                userEnteredString = "";
            userEnteredString = userEnteredString + "" + 0;
            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end num0onClickListener

    private class infiniteonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // if the initial input is already an infinity input leave it unchanged
            if(!userEnteredString.contains(DecimalFormatSymbols.getInstance().getInfinity())) {
                // Infinity replaces any digits typed so far; pressing it again leaves the string
                // as it is.
                userEnteredString = DecimalFormatSymbols.getInstance().getInfinity();
            }

            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end infiniteonClickListener

    private class deleteonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Delete clears the whole entry instead of removing a single character.
            userEnteredString = "";

            if (numberPickerCallback != null)
                numberPickerCallback.onButtonPressed(userEnteredString);
        }
    }// end deleteonClickListener

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Calls onCreate from inside onCreateView.
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_number_picker, container, false);
        // Registers this instance with UIManager so other code can set the callback and preset the
        // string.
        UIManager.setNumberPickerFragment(NumberPickerFragment.this);

        ImageButton num1 = (ImageButton) view.findViewById(R.id.num1);
        num1.setOnClickListener(new num1onClickListener());

        ImageButton num2 = (ImageButton) view.findViewById(R.id.num2);
        num2.setOnClickListener(new num2onClickListener() );

        ImageButton num3 = (ImageButton) view.findViewById(R.id.num3);
        num3.setOnClickListener(new num3onClickListener() );

        ImageButton num4 = (ImageButton) view.findViewById(R.id.num4);
        num4.setOnClickListener(new num4onClickListener() );

        ImageButton num5 = (ImageButton) view.findViewById(R.id.num5);
        num5.setOnClickListener(new num5onClickListener() );

        ImageButton num6 = (ImageButton) view.findViewById(R.id.num6);
        num6.setOnClickListener(new num6onClickListener() );

        ImageButton num7 = (ImageButton) view.findViewById(R.id.num7);
        num7.setOnClickListener(new num7onClickListener() );

        ImageButton num8 = (ImageButton) view.findViewById(R.id.num8);
        num8.setOnClickListener(new num8onClickListener() );

        ImageButton num9 = (ImageButton) view.findViewById(R.id.num9);
        num9.setOnClickListener(new num9onClickListener() );

        ImageButton num0 = (ImageButton) view.findViewById(R.id.num0);
        num0.setOnClickListener(new num0onClickListener() );

        ImageButton infinite = (ImageButton) view.findViewById(R.id.infinite);
        infinite.setOnClickListener(new infiniteonClickListener() );


        ImageButton delete = (ImageButton) view.findViewById(R.id.delete);
        delete.setOnClickListener(new deleteonClickListener() );

        return view;
    }

    public void setNumberPickerCallback(NumberPickerCallback callback){
        this.numberPickerCallback = callback;
    }

    /**
     * Lets a caller preload the entry so the next digit appends to it; nothing is reported to the
     * callback here.
     */
    public void setUserEnteredString(String userString) {
        this.userEnteredString = userString;
    }
}
