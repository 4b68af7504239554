/*
 * Turns four press-and-hold pads into tank-style drive commands sent through static BotManager
 * calls, with the left pads driving the left wheel and the right pads driving the right wheel.
 * Each touch listener lights its pad and starts its direction on press, then restores the plain
 * background and stops that direction on release. Pressing one direction also switches off the
 * opposite direction on the same side, so at most one direction per side is started by the pads.
 */
package com.bribevio.snapcoder.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;

public class TankModeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with attachToRoot false because the framework itself adds the returned view to
        // the container.
        final View view =  inflater.inflate(R.layout.fragment_tank_mode, container, false);

        final FrameLayout moveForwardLeftContainer = (FrameLayout) view.findViewById(R.id.tankForwardLeftWheel);
        // The listener is attached to the pad's FrameLayout, so a touch anywhere on the pad
        // counts. The closure captures the pad and the inflated view so it can swap the background
        // later.
        moveForwardLeftContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only UP, CANCEL and DOWN change state. A cancelled gesture releases the pad as
                // UP does; MOVE events fall through.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveForwardLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button));
                    // A release stops only this pad's direction. Across all four pads, the second
                    // argument is true only on these release calls and false on every press call.
                    BotManager.toggleLeftPositive(false, true, null);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveForwardLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button_lit));
                    BotManager.toggleLeftPositive(true, false, null);
                    // Switching off the reverse direction of the same wheel covers a gesture where
                    // the reverse pad was still on. For example, touching forward-left while
                    // reverse-left is held leaves only forward-left running.
                    BotManager.toggleLeftNegative(false, false, null);
                }
                // Returning true for ACTION_DOWN is what makes Android deliver the later UP or
                // CANCEL events to this listener. Without it, a held pad would never be released.
                return true;
            }
        });

        final FrameLayout moveBackwardLeftContainer = (FrameLayout) view.findViewById(R.id.tankReverseLeftWheel);
        moveBackwardLeftContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveBackwardLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button));
                    // This is the mirror of the forward-left pad: release stops only the left
                    // negative direction.
                    BotManager.toggleLeftNegative(false, true, null);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveBackwardLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button_lit));
                    BotManager.toggleLeftNegative(true, false, null);
                    BotManager.toggleLeftPositive(false, false, null);
                }
                return true;
            }
        });

        final FrameLayout moveForwardRightContainer = (FrameLayout) view.findViewById(R.id.tankForwardRightWheel);
        moveForwardRightContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveForwardRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button));
                    BotManager.toggleRightPositive(false, true, null);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveForwardRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button_lit));
                    BotManager.toggleRightPositive(true, false, null);
                    // The right wheel follows the same pattern, with positive for forward and
                    // negative for reverse.
                    BotManager.toggleRightNegative(false, false, null );
                }
                return true;
            }
        });

        final FrameLayout moveBackwardRightContainer = (FrameLayout) view.findViewById(R.id.tankReverseRightWheel);
        moveBackwardRightContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveBackwardRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button));
                    BotManager.toggleRightNegative(false, true, null);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveBackwardRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.rectancle_button_lit));
                    BotManager.toggleRightNegative(true, false, null );
                    // Pressing reverse-right switches off forward-right, matching the left side.
                    BotManager.toggleRightPositive(false, false, null);
                }
                return true;
            }
        });

        // All four listeners are installed before the view is returned, so every pad is live as
        // soon as the fragment is shown.
        return view;
    }
}
