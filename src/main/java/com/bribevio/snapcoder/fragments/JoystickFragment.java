/*
 * Drag-driven joystick: pressing the knob starts a system drag, and drag listeners on the
 * direction zones of this layout and on several main-screen views turn the shadow's position into
 * robot commands. All listeners are instances of one inner class and share previousDirection,
 * which records the last command sent, so re-entering a zone, or entering a second zone for the
 * same direction, sends nothing new. Entering a zone sends a move or a stop, a drop on any
 * registered view stops the robots, and the end of the drag stops them if a movement was last
 * sent; the knob is made visible again on drop and on drag end.
 */
package com.bribevio.snapcoder.fragments;

import android.app.Fragment;
import android.content.ClipData;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bribevio.snapcoder.BotManager;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;

public class JoystickFragment extends Fragment {

    //region declare vars
    ImageView joystick;
    /**
     * Root of the inflated layout; startDrag receives it as the drag's local state.
     */
    View view;
    //endregion

    private float joyStickDefaultX = 0;
    private float joyStickDefaultY = 0;
    /**
     * Last direction sent to BotManager, always one of the string literals used below; "Center" is
     * the resting value, set on stop, drop, drag end and touch-up.
     */
    private String previousDirection = "Center";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSstate) {
        super.onCreate(savedInstanceSstate);

        view = inflater.inflate(R.layout.fragment_joystick_layout, container, false);
        joystick = (ImageView) view.findViewById(R.id.joyStick);
        joyStickDefaultX = joystick.getX();
        joyStickDefaultY = joystick.getY();

        // Background views get the listener too, although their ids match no direction case, so a
        // drop over them still reaches ACTION_DROP and stops the robots.
        LinearLayout drivingBanner = (LinearLayout) view.findViewById(R.id.gamePadBase);
        drivingBanner.setOnDragListener(new dragEventListenerForBackgroundss());

        // These main-screen views are looked up through UIManager's activity; setOnDragListener
        // replaces any drag listener they had, since a view holds only one.
        FrameLayout base = (FrameLayout) UIManager.getMainScreen().findViewById(R.id.topLayout);
        base.setOnDragListener(new dragEventListenerForBackgroundss());

        LinearLayout dashboardLayout = (LinearLayout)UIManager.getMainScreen().findViewById(R.id.dashboardLayout);
        dashboardLayout.setOnDragListener(new dragEventListenerForBackgroundss());

        // Thirteen zones in this layout map to directions: one each for spin left, spin right and
        // center, two each for left and right, and three each for forward and backward.
        FrameLayout moveHardLeftContainer = (FrameLayout) view.findViewById(R.id.moveHardLeftContainerJoystick);
        moveHardLeftContainer.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveHardRightContainer = (FrameLayout) view.findViewById(R.id.moveHardRightContainerJoystick);
        moveHardRightContainer.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveRightContainer1 = (FrameLayout) view.findViewById(R.id.moveRightContainerJoystick1);
        moveRightContainer1.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveRightContainer2 = (FrameLayout) view.findViewById(R.id.moveRightContainerJoystick2);
        moveRightContainer2.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveLeftContainer1 = (FrameLayout) view.findViewById(R.id.moveLeftContainerJoystick1);
        moveLeftContainer1.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveLeftContainer2 = (FrameLayout) view.findViewById(R.id.moveLeftContainerJoystick2);
        moveLeftContainer2.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveForwardContainer1 = (FrameLayout) view.findViewById(R.id.moveForwardContainerJoystick1);
        moveForwardContainer1.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveForwardContainer2 = (FrameLayout) view.findViewById(R.id.moveForwardContainerJoystick2);
        moveForwardContainer2.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveForwardContainer3 = (FrameLayout) view.findViewById(R.id.moveForwardContainerJoystick3);
        moveForwardContainer3.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveBackwardsContainer1 = (FrameLayout) view.findViewById(R.id.moveBackwardsContainerJoystick1);
        moveBackwardsContainer1.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveBackwardsContainer2 = (FrameLayout) view.findViewById(R.id.moveBackwardsContainerJoystick2);
        moveBackwardsContainer2.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout moveBackwardsContainer3 = (FrameLayout) view.findViewById(R.id.moveBackwardsContainerJoystick3);
        moveBackwardsContainer3.setOnDragListener(new dragEventListenerForBackgroundss());

        FrameLayout centerContainer = (FrameLayout) view.findViewById(R.id.centerContainerJoystick);
        centerContainer.setOnDragListener(new dragEventListenerForBackgroundss());

        LinearLayout mainScreenBackground = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.windowLayout);
        mainScreenBackground.setOnDragListener(new dragEventListenerForBackgroundss());

        LinearLayout drivingBannerUpdated = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.drivingBanner);
        drivingBannerUpdated.setOnDragListener(new dragEventListenerForBackgroundss());

        Display display = UIManager.getMainScreen().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        joystick.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch-up only restores the knob and resets previousDirection; it sends no stop
                // command.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    joystick.setAlpha(1f);
                    previousDirection = "Center";
                } else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // The knob is hidden while its drag shadow follows the finger. It becomes
                    // visible again on drop, when the drag ends, or on touch-up.
                    joystick.setAlpha(0f);
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(v);
                    // An empty plain-text ClipData suffices because the listeners read only the
                    // view they sit on, never the clip; flags are 0.
                    v.startDrag(ClipData.newPlainText("", ""), myShadow, view, 0);
                }
                // Returning true keeps the knob receiving the rest of this touch gesture.
                return true;
            }
        });
        return view;
    }

    /**
     * One instance per registered view; as a non-static inner class each one reads and writes the
     * fragment's joystick and previousDirection, so all zones share one state.
     */
    private class dragEventListenerForBackgroundss implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handles each of the expected events.
            switch (event.getAction()) {
                // A drop stops the robots whatever was last sent, and resetting to Center here
                // makes the ACTION_DRAG_ENDED that follows skip its own stop.
                case DragEvent.ACTION_DROP:
                    joystick.setAlpha(1f);
                    previousDirection = "Center";
                    BotManager.stopBots(false);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Zones are told apart by the id of the view the listener is attached to;
                    // views with any other id, such as the backgrounds, match no case and send
                    // nothing.
                    switch (v.getId()) {
                        case R.id.moveHardRightContainerJoystick:
                            // != compares references, which works only because every value stored
                            // in previousDirection is a string literal and equal literals are one
                            // interned object. Example: entering forward zone 1 stores
                            // DriveForward and calls moveBotsForward once; sliding on into forward
                            // zone 2 finds DriveForward already set and sends nothing.
                            if(previousDirection != "SpinRight") {
                                previousDirection = "SpinRight";
                                BotManager.turnBotsPowerRight();
                            }
                            break;
                        case R.id.moveHardLeftContainerJoystick:
                            if(previousDirection != "SpinLeft") {
                                previousDirection = "SpinLeft";
                                BotManager.turnBotsPowerLeft();
                            }
                            break;
                        case R.id.moveForwardContainerJoystick1:
                        case R.id.moveForwardContainerJoystick2:
                        case R.id.moveForwardContainerJoystick3:
                            if(previousDirection != "DriveForward") {
                                previousDirection = "DriveForward";
                                BotManager.moveBotsForward();
                            }
                            break;
                        case R.id.moveBackwardsContainerJoystick1:
                        case R.id.moveBackwardsContainerJoystick2:
                        case R.id.moveBackwardsContainerJoystick3:
                            if(previousDirection != "DriveBackwards") {
                                previousDirection = "DriveBackwards";
                                BotManager.moveBotsBackward();
                            }
                            break;
                        case R.id.moveRightContainerJoystick1:
                        case R.id.moveRightContainerJoystick2:
                            if(previousDirection != "TurnRight") {
                                previousDirection = "TurnRight";
                                BotManager.moveBotsRight();
                            }
                            break;
                        case R.id.moveLeftContainerJoystick1:
                        case R.id.moveLeftContainerJoystick2:
                            if(previousDirection != "TurnLeft") {
                                previousDirection = "TurnLeft";
                                BotManager.moveBotsLeft();
                            }
                            break;
                        case R.id.centerContainerJoystick:
                            // Center sends a stop only when a movement was last sent, so crossing
                            // it from rest sends nothing.
                            if(previousDirection != "Center") {
                                BotManager.stopBots(false);
                                previousDirection = "Center";
                            }
                            break;
                    }
                    break;

                case DragEvent.ACTION_DRAG_STARTED:
                    // Do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // A drag released where no listener takes the drop, or cancelled, ends
                    // without ACTION_DROP; the first listener told stops the robots.
                    joystick.setAlpha(1f);
                    if(previousDirection != "Center") {
                        previousDirection = "Center";
                        BotManager.stopBots(false);
                    }
                    break;
                default:
                    break;
            }

            // Returning true for every event, ACTION_DRAG_STARTED included, is what signs each
            // listening view up for the drop and drag-end events that follow.
            return true;
        }
    }
}
