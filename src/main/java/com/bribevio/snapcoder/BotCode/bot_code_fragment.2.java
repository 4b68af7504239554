package com.bribevio.snapcoder.BotCode;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;
import java.util.ArrayList;

public class bot_code_fragment extends Fragment {
	public static View draggedView;

	View view;

	ArrayList<Bot> selectedCircuits = new ArrayList<>();

	// one list of affected bots per command in the code bay, in code bay order
	static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<>();

	private boolean loopError = false;
	boolean useTempList = false;
	ArrayList<Bot> tempList = new ArrayList<>();

	/**
	 * Events that occur when a command is dropped in the program bay
	 * @param event
	 */
	private void respondToCommandDrop(View event) {
		// get the views of the two LinearLayouts we're dealing with
		LinearLayout codeBay = (LinearLayout) view.findViewById(R.id.codeBay2);

		LinearLayout clonedView = null;
		LinearLayout endView = null;

		ImageView spdimg = (ImageView) draggedView
				.findViewById(R.id.speedImage);
		String spd;
		if (draggedView.getId() != R.id.loopButton
				&& draggedView.getId() != R.id.botCodeEndLoop && spdimg != null) {
			// The speed is Fast unless the speed image is the slow drawable; drawables are
			// compared by constant state because each getDrawable call returns a new object.
			if (spdimg.getDrawable().getConstantState() == ContextCompat
					.getDrawable(UIManager.getMainScreen(), R.drawable.sc_h)
					.getConstantState()
					|| spdimg.getDrawable().getConstantState() != ContextCompat
							.getDrawable(UIManager.getMainScreen(),
									R.drawable.sc_l).getConstantState()) {
				spd = "Fast";
			} else {
				spd = "Slow";
			}
		} else {
			// Loop markers and commands without a speed image always get Fast.
			spd = "Fast";
		}

		// Circuit commands use mode 3, which always takes the selected circuits; every other
		// command uses mode 1, which may take the temporary list.
		int typeOfLoop = 1;
		// inflate the button corresponding to the one we dropped
		int id = draggedView.getId();
		switch (id) {
		// Dropping a new loop also inserts its matching end marker, so loops are always added as a
		// pair.
		case R.id.loopButton:
			clonedView = setUpCommandContainer(R.id.loopButton,
					R.layout.botcodestartloop, R.drawable.sc_loop_command,
					false, spd, 1);
			endView = setUpCommandContainer(R.id.botCodeEndLoop,
					R.layout.botcodeendloop, R.drawable.sc_image_code_loop_end,
					false, spd, 1);
			break;
		case R.id.botCodeEndLoop:
			clonedView = setUpCommandContainer(R.id.botCodeEndLoop,
					R.layout.botcodeendloop, R.drawable.sc_image_code_loop_end,
					false, spd, 1);
			break;
		case R.id.moveForward:
			clonedView = setUpCommandContainer(R.id.moveForward,
					R.layout.botcodemove, R.drawable.sc_fwd_icon_code, false,
					spd, 1);
			break;
		case R.id.moveBackwards:
			clonedView = setUpCommandContainer(R.id.moveBackwards,
					R.layout.botcodemove, R.drawable.sc_back_icon_code, false,
					spd, 1);
			break;
		case R.id.moveRight:
			clonedView = setUpCommandContainer(R.id.moveRight,
					R.layout.botcodemove, R.drawable.sc_turn_right_empty,
					false, spd, 1);
			break;
		case R.id.moveLeft:
			clonedView = setUpCommandContainer(R.id.moveLeft,
					R.layout.botcodemove, R.drawable.sc_turn_left_empty, false,
					spd, 1);
			break;
		case R.id.hardTurnLeft:
			clonedView = setUpCommandContainer(R.id.hardTurnLeft,
					R.layout.botcodemove, R.drawable.sc_spin_left_empty, false,
					spd, 1);
			break;
		case R.id.hardTurnRight:
			clonedView = setUpCommandContainer(R.id.hardTurnRight,
					R.layout.botcodemove, R.drawable.sc_spin_right_empty,
					false, spd, 1);
			break;
		case R.id.waitButton:
			clonedView = setUpCommandContainer(R.id.waitButton,
					R.layout.botcodemove, R.drawable.sc_wait_command, false,
					spd, 1);
			break;
		case R.id.spinHardLeft360:
			clonedView = setUpCommandContainer(R.id.spinHardLeft360,
					R.layout.botcodeturn, R.drawable.sc_spin_left_360_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight360:
			clonedView = setUpCommandContainer(R.id.spinHardRight360,
					R.layout.botcodeturn, R.drawable.sc_spin_right_360_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight180:
			clonedView = setUpCommandContainer(R.id.spinHardRight180,
					R.layout.botcodeturn, R.drawable.sc_spin_right_180_empty,
					true, spd, 1);
			break;
		case R.id.spinHardLeft180:
			clonedView = setUpCommandContainer(R.id.spinHardLeft180,
					R.layout.botcodeturn, R.drawable.sc_spin_left_180_empty,
					true, spd, 1);
			break;
		case R.id.spinHardLeft90:
			clonedView = setUpCommandContainer(R.id.spinHardLeft90,
					R.layout.botcodeturn, R.drawable.sc_spin_left_90_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight90:
			clonedView = setUpCommandContainer(R.id.spinHardRight90,
					R.layout.botcodeturn, R.drawable.sc_spin_right_90_empty,
					true, spd, 1);
			break;
		case R.id.spinHardLeft270:
			clonedView = setUpCommandContainer(R.id.spinHardLeft270,
					R.layout.botcodeturn, R.drawable.sc_spin_left_270_empty,
					true, spd, 1);
			break;
		case R.id.spinHardRight270:
			clonedView = setUpCommandContainer(R.id.spinHardRight270,
					R.layout.botcodeturn, R.drawable.sc_spin_right_270_empty,
					true, spd, 1);
			break;

		case R.id.spinSoftLeft90:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft90,
					R.layout.botcodeturn, R.drawable.sc_turn_left_90_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight90:
			clonedView = setUpCommandContainer(R.id.spinSoftRight90,
					R.layout.botcodeturn, R.drawable.sc_turn_right_90_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftLeft270:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft270,
					R.layout.botcodeturn, R.drawable.sc_turn_left_270_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight270:
			clonedView = setUpCommandContainer(R.id.spinSoftRight270,
					R.layout.botcodeturn, R.drawable.sc_turn_right_270_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftLeft180:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft180,
					R.layout.botcodeturn, R.drawable.sc_turn_left_180_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight180:
			clonedView = setUpCommandContainer(R.id.spinSoftRight180,
					R.layout.botcodeturn, R.drawable.sc_turn_right_180_empty,
					true, spd, 1);
			break;

		case R.id.spinSoftLeft360:
			clonedView = setUpCommandContainer(R.id.spinSoftLeft360,
					R.layout.botcodeturn, R.drawable.sc_turn_left_360_empty,
					true, spd, 1);
			break;
		case R.id.spinSoftRight360:
			clonedView = setUpCommandContainer(R.id.spinSoftRight360,
					R.layout.botcodeturn, R.drawable.sc_turn_right_360_empty,
					true, spd, 1);
			break;

		case R.id.circuitD1On:
			clonedView = setUpCommandContainer(R.id.circuitD1On,
					R.layout.botcodemove, R.drawable.sc_d1, false, spd, 3);
			typeOfLoop = 3;
			break;
		case R.id.circuitD2On:
			clonedView = setUpCommandContainer(R.id.circuitD2On,
					R.layout.botcodemove, R.drawable.sc_d2, false, spd, 3);
			typeOfLoop = 3;
			break;
		case R.id.circuitD3On:
			clonedView = setUpCommandContainer(R.id.circuitD3On,
					R.layout.botcodemove, R.drawable.sc_d3, false, spd, 3);
			typeOfLoop = 3;
			break;
		case R.id.circuitD4On:
			clonedView = setUpCommandContainer(R.id.circuitD4On,
					R.layout.botcodemove, R.drawable.sc_d4, false, spd, 3);
			typeOfLoop = 3;
			break;
		case R.id.singleCircuitOn:
			clonedView = setUpCommandContainer(R.id.singleCircuitOn,
					R.layout.botcodemove, R.drawable.sc_a, false, spd, 3);
			typeOfLoop = 3;
			break;

		default:
			Log.d("MYTAG","draggedview is returning default");
			break;
		}

		// Commands without a matching case leave clonedView null, so this lookup requires every
		// draggable command id to appear in the switch.
		AutoResizeTextView autoResizeTextView = (AutoResizeTextView) clonedView.findViewById(R.id.botTimerText);
		AutoResizeTextView autoResizeTextView2 = (AutoResizeTextView) draggedView.findViewById(R.id.botTimerText);

		if (autoResizeTextView2 != null)
			autoResizeTextView.setText(autoResizeTextView2.getText());

		EditText commentText = (EditText) clonedView.findViewById(R.id.commentText);
		EditText commentText2 = (EditText) draggedView.findViewById(R.id.commentText);

		if (commentText2 != null)
			commentText.setText(commentText2.getText());

		boolean moving = false;
		// Loop and if markers are checked before insertion, since placing one can make the nesting
		// invalid and set loopError.
		if (clonedView.getId() == R.id.loopButton || clonedView.getId() == R.id.botCodeEndLoop || clonedView.getId() == R.id.ifButton || clonedView.getId() == R.id.endIfButton) {
			postCheckLoops(event, codeBay);
		}

		addCommandToContainer(event, codeBay, clonedView, moving, typeOfLoop);

		if (endView != null) {
			// The end marker is passed as moving, so it is inserted next to its loop start rather
			// than handled as a move within the code bay.
			addCommandToContainer(event, codeBay, endView, true, typeOfLoop);

		}
		// Only command children are reset to show code instead of comments; the two leading
		// children and the last child are skipped.
		for (int i = 2; i < codeBay.getChildCount() - 1; i++) {
			RelativeLayout container = (RelativeLayout) ((LinearLayout) codeBay.getChildAt(i)).getChildAt(1);

			container.findViewById(R.id.codeLayout).setVisibility(View.VISIBLE);
			container.findViewById(R.id.commentLayout).setVisibility(View.GONE);
		}
		// Indentation is recalculated after every drop because inserting or moving a loop changes
		// the nesting of the commands after it.
		indentCode(codeBay);
	}

	/**
	 * Adds an instance of a drag clip data object to the container (code bay)
	 * 
	 * @param event
	 * @param codeBay
	 *            The container
	 * @param clonedView
	 *            The cloned view
	 * @param moving
	 *            true when the command accompanies another dropped command (such as a loop end)
	 * @param mode
	 *            3 uses the selected circuits, 1 may use the temporary list instead
	 */
	private void addCommandToContainer(View event, LinearLayout codeBay, LinearLayout clonedView, boolean moving, int mode) {

		LinearLayout oldCodeBay = null;
		if (draggedView.getParent() != null) {
			if (((View) draggedView.getParent()).getId() == R.id.codeBay2) {
				oldCodeBay = (LinearLayout) draggedView.getParent();
			} else {
				oldCodeBay = (LinearLayout) draggedView.getParent().getParent();
			}
		}
		int offset = 2;
		int indexOfDestination = codeBay.indexOfChild(event);
		if (oldCodeBay != null && oldCodeBay.getId() == R.id.codeBay2 && !moving) {

			if (!loopError) {
				int indexOfStart = oldCodeBay.indexOfChild(draggedView);
				// A start index of 0 or 1 would point at one of the two leading code bay children,
				// which have no entry in the list, so it is clamped to the first command slot.
				if (indexOfStart <= 1)
					indexOfStart = 2;
				// Dropping on the last child (the end marker) is treated as dropping just before
				// it, so the insert stays ahead of the trailing child.
				if (indexOfDestination == codeBay.getChildCount() - 1)
					indexOfDestination = codeBay.getChildCount() - 2;

				// Child index minus offset gives the list index, since the first two code bay
				// children have no entry. For example, the command at child 5 owns
				// listOfAffectedBotsLists entry 3.
				ArrayList<Bot> toReplace = listOfAffectedBotsLists.get(indexOfStart - offset);
				listOfAffectedBotsLists.remove(indexOfStart - offset);
				// The bot list is taken out before the old view is removed, so it follows the
				// command to its new position instead of being rebuilt from the current selection.
				codeBay.removeView(draggedView);

				// indexOfChild returns -1 when the drop target is not a direct child of the code
				// bay, so the command is appended just before the last child.
				if (indexOfDestination < 0) {
					codeBay.addView(clonedView, codeBay.getChildCount() - 1);
					listOfAffectedBotsLists.add(toReplace);
					listOfAffectedBotsLists.size();
				} else if (indexOfDestination <= 2 && indexOfDestination > -1) {
					codeBay.addView(clonedView, 2);
					listOfAffectedBotsLists.add(0, toReplace);
				} else if (indexOfDestination > 2) {
					codeBay.addView(clonedView,
							indexOfDestination);
					// Child index 7 maps to list index 5, matching the view inserted at the same
					// child index.
					listOfAffectedBotsLists.add(
							indexOfDestination - offset,
							toReplace);

				} else {
					codeBay.addView(clonedView, codeBay.getChildCount() - 1);
					listOfAffectedBotsLists.add(toReplace);
					listOfAffectedBotsLists.size();
				}

				AutoResizeTextView root = (AutoResizeTextView) clonedView
						.findViewById(R.id.botText);

				setBotnText(
						(ImageButton) clonedView
						.findViewById(R.id.botImage),
						toReplace, root);

				// The dimmed or opaque state of the command body carries over from the moved view
				// to its replacement.
				if (((LinearLayout) draggedView).getChildAt(1).getAlpha() == 1)
					clonedView.getChildAt(1).setAlpha(1);
			} else {
				// A flagged loop error cancels this one move and clears the flag, so the next drop
				// is handled normally.
				loopError = false;
			}

		} else if (oldCodeBay != null && oldCodeBay.getId() == R.id.commandTable) {
			// Nothing is added when no circuits are selected, so a command from the command table
			// cannot enter the code bay without a bot list.
			if (selectedCircuits.size()>0) {

				// get the index of the view the command was dropped on
				int index = codeBay.indexOfChild(event);
				ArrayList<Bot> newList = new ArrayList<>();
				// In mode 1 a pending temporary list is used once and then cleared; modes 0 and 2
				// keep the new list empty. Each command gets its own copied list, so later changes
				// to the selection do not alter commands already placed.
				switch (mode) {
				case 1:
					if (!useTempList) {
						newList = cloneList(selectedCircuits);
					} else {
						newList = cloneList(tempList);
						useTempList = false;
					}
					break;
				case 0:
					break;
				case 2:
					break;
				case 3:
					newList = cloneList(selectedCircuits);
					break;
				}

				// A drop on either leading child places the command first. Loop and if end markers
				// go one slot lower, at child 3 and list index 1, so they follow the opening
				// command instead of preceding it.
				if (index >= 0 && index < 2) {
					if (clonedView.getId() != R.id.botCodeEndLoop && clonedView.getId() != R.id.endIfButton) {
						listOfAffectedBotsLists
						.add(0, newList);
						codeBay.addView(clonedView, 2);
					} else {
						listOfAffectedBotsLists
						.add(1, newList);
						codeBay.addView(clonedView, 3);
					}

				} else if (index > 1) {
					listOfAffectedBotsLists.add(index
							- offset,
							newList);
					codeBay.addView(clonedView, index);
				} else {
					listOfAffectedBotsLists.add(
							newList);
					codeBay.addView(clonedView, codeBay.getChildCount() - 1);
					listOfAffectedBotsLists.size();

				}
				codeBay.removeView(draggedView);

			}

		}

		this.setListOfAffectedBotsLists(listOfAffectedBotsLists);
		// More than three children means at least one command is present beside the two leading
		// children and the trailing child, so the placement hint is hidden and saving is enabled.
		if (codeBay.getChildCount() > 3) {
			((LinearLayout) view.findViewById(R.id.placeBotsHolder)).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.endHeaderImage)).setImageResource(R.drawable.sc_end_button);
			  final ImageButton defaultButton = (ImageButton) view
						.findViewById(R.id.saveProgramButton);
				defaultButton.setAlpha(1f);
		}
	}

	/**
	 * The copy is shallow: the same Bot objects are shared, but adding or removing entries in one
	 * list does not affect the other.
	 */
	private static ArrayList<Bot> cloneList(ArrayList<Bot> list) {
		ArrayList<Bot> nList = new ArrayList<>();
		for (int x = 0; x < list.size(); x++) {
			nList.add(list.get(x));
		}
		return nList;
	}

}
