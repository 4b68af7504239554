/*
 * Six touch pads drive the robots while held. Each pad's listener swaps the pad between its plain
 * and lit drawable, maps a press to one BotManager call (forward, backward, left, right, or a
 * power turn right or left) and maps release to BotManager.stopBots(false). The listeners share no
 * state beyond BotManager, so each pad works on its own, and the fragment registers itself with
 * UIManager once its view is built.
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
import com.bribevio.snapcoder.UIManager;

/**
 * Hold-to-drive pad. ACTION_DOWN starts a movement and lights the button, and ACTION_UP (or
 * ACTION_CANCEL, when the gesture is taken away) stops the robots and restores the plain background.
 */
public class GamePadFragment extends Fragment {

    /**
     * Inflates the pad layout and attaches the same DOWN/UP/CANCEL pattern to every pad; only the
     * layout id and the BotManager method sent on press differ between them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSstate) {
        super.onCreate(savedInstanceSstate);

        // attachToRoot is false, so the returned view is added to the container by the fragment
        // framework, not here.
        View view = inflater.inflate(R.layout.fragment_game_pad_layout, container, false);

        // Each pad is captured by its anonymous listener, which uses the local variable rather
        // than the v argument to change the background.
        FrameLayout moveForwardContainer = (FrameLayout) view.findViewById(R.id.moveForwardContainer);
        moveForwardContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only UP, CANCEL and DOWN are handled. Moving a finger off the button produces
                // none of them, so the robots keep moving until the finger is lifted.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The drawable is fetched through ContextCompat on every event, which also
                    // covers API levels before Context.getDrawable(int) existed.
                    moveForwardContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button));
                    // Release calls stopBots(false) whichever pad started the movement, so with
                    // two pads held, lifting either one sends the stop.
                    BotManager.stopBots(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveForwardContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button_lit));
                    // One command is sent per press; holding the pad sends nothing further, so the
                    // robots keep the last movement until a release or cancel arrives.
                    BotManager.moveBotsForward();
                }
                // Returning true claims the gesture; returning false on ACTION_DOWN would keep the
                // later UP and CANCEL from reaching this listener, and the stop would never be
                // sent.
                return true;
            }
        });

        // Same pattern as the forward pad, with moveBotsBackward sent on press.
        FrameLayout moveBackwardsContainer = (FrameLayout) view.findViewById(R.id.moveBackwardsContainer);
        moveBackwardsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveBackwardsContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button));
                    BotManager.stopBots(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveBackwardsContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button_lit));
                    BotManager.moveBotsBackward();
                }
                return true;
            }
        });

        FrameLayout moveLeftContainer = (FrameLayout) view.findViewById(R.id.moveLeftContainer);
        moveLeftContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button));
                    BotManager.stopBots(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button_lit));
                    BotManager.moveBotsLeft();
                }
                return true;
            }
        });

        FrameLayout moveRightContainer = (FrameLayout) view.findViewById(R.id.moveRightContainer);
        moveRightContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    moveRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button));
                    BotManager.stopBots(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    moveRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button_lit));
                    BotManager.moveBotsRight();
                }
                return true;
            }
        });

        // The variable is named for turning while its layout id is moveHardRightContainer; on
        // press it sends turnBotsPowerRight, not moveBotsRight.
        FrameLayout turnHardRightContainer = (FrameLayout) view.findViewById(R.id.moveHardRightContainer);
        turnHardRightContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    turnHardRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button));
                    BotManager.stopBots(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    turnHardRightContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button_lit));
                    BotManager.turnBotsPowerRight();
                }
                return true;
            }
        });

        // Mirror of the hard-right pad, sending turnBotsPowerLeft on press.
        FrameLayout turnHardLeftContainer = (FrameLayout) view.findViewById(R.id.moveHardLeftContainer);
        turnHardLeftContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    turnHardLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button));
                    BotManager.stopBots(false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    turnHardLeftContainer.setBackground(ContextCompat.getDrawable(view.getContext(),
                            R.drawable.rectancle_button_lit));
                    BotManager.turnBotsPowerLeft();
                }
                return true;
            }
        });

        // setGamePadFragment runs each time the view is built, after all six listeners are in
        // place.
        UIManager.setGamePadFragment(this);
        return view;
    }
}
