/*
 * Edits the iteration count of a loop command through a shared number-picker fragment. When the
 * view is built, the fragment registers itself with UIManager, wires its close and confirm
 * buttons, and installs a callback on UIManager's number picker. That callback copies each picker
 * entry onto the botTimerInput button. Confirm copies that text into the text view UIManager holds
 * for change, and both buttons then remove the fragment by its tag.
 */
package com.bribevio.snapcoder.BotCode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.fragments.NumberPickerCallback;

public class loop_input extends Fragment
{
    /**
     * Kept in a field because pickerCallback runs after onCreateView returns and needs this view
     * to find the button.
     */
    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UIManager.setLoopEdit(this);

        view = inflater.inflate(R.layout.fragment_loop_input, container, false);

        ImageButton closeButton = view.findViewById(R.id.closeBotEditCommandButton);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closeMe();
            }
        });

        final Button durationButton = view.findViewById(R.id.botTimerInput);
        ImageButton confirmButton = view.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Confirming with no usable value, either empty or a lone ".", only closes the
                // fragment and leaves the selected text view as it was.
                if (durationButton.getText().equals(null) ||
                        durationButton.getText().equals("") ||
                        durationButton.getText().equals(".")) {
                } else {
                    // UIManager must already hold a selected text view, since the value is written
                    // into it with no null check.
                    UIManager.getSelectedTextViewForChange().setText(durationButton.getText());

                    TextView textView = (TextView) UIManager.getMainScreen().findViewById(R.id.inputText);
                    textView.getText().equals("Iterations");
                }
                closeMe();
            }
        });

        // From here on, presses on the shared picker update this fragment's button, so the picker
        // fragment must exist in UIManager before this view is created.
        UIManager.getNumberPickerFragment().setNumberPickerCallback(pickerCallback);

        return view;
    }

    private void closeMe()
    {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        // Only a fragment added under the tag "loopEditCommand" is found and removed; with no
        // match, the transaction is never committed and nothing changes.
        Fragment frag = getFragmentManager().findFragmentByTag("loopEditCommand");
        if (frag != null)
        {
            trans.remove(frag).commit();
        }
    }

    NumberPickerCallback pickerCallback = new NumberPickerCallback()
    {
        @Override
        public void onButtonPressed(String entry)
        {
            Button tv = view.findViewById(R.id.botTimerInput);

            // Entries of 100 or more are capped, so "150" becomes "100". The capped string is
            // pushed back into the picker so its stored entry matches what the button shows. An
            // empty entry skips parsing and clears the button.
            if (!"".equals(entry) && (Integer.parseInt(entry) >= 100)) {
                entry = "100";
                UIManager.getNumberPickerFragment().setUserEnteredString(entry);
            }
            tv.setText(entry);
        }
    };
}
