package com.bribevio.snapcoder.BotCode;
import android.content.ClipData;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevio.snapcoder.AutoResizeTextView;
import com.bribevio.snapcoder.R;
import com.bribevio.snapcoder.SQLite.data.model.Program;
import com.bribevio.snapcoder.SQLite.data.repo.ProgramRepo;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;

public class bot_code_fragment extends Fragment {
	View view;
	public static View draggedView;

	int longClickDuration = 300; // You can customize this as you like
	boolean isLongPress = false;
	boolean scrollViewMoved = false;
	/**
	 * This is static, so every instance of the fragment shares it. It holds one bot list per block
	 * position, kept in step with the code bay children.
	 */
	static ArrayList<ArrayList<Bot>> listOfAffectedBotsLists = new ArrayList<ArrayList<Bot>>();
	static boolean dontModify = false;


	// Functions pertaining to Save Program
	public class SaveExecution {
		ArrayList<BotCommand> commandArrayList = new ArrayList<BotCommand>();
		String loadCode;
		ProgramRepo programRepo = new ProgramRepo();


		//saves program according to the name entered; an existing program with that name is deleted instead
		void saveCode(String loadCode) {
			this.loadCode = loadCode;
			// A name made only of spaces counts as empty and shows the dialog instead of saving.
			if (!loadCode.trim().matches("")) {
				for (Program program : programRepo.getProgram()) {
					if (program.getProgramName().equals(this.loadCode)) {//exists!
						DeleteProgram(program.getProgramId());//delete it
						return;
					}
				}
				setUpCommandList();
				saveCommandList();
				createVisual();
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle("Program name not entered");
				alertDialog.setMessage("Enter a valid name for the program.");
				alertDialog.create();
				alertDialog.setPositiveButton("OK", null);
				alertDialog.show();
			}
		}


		private BotCommand makeBotCommand(int duration, int iterations, int listOrdinal, String command, String commandType, boolean loopCommand, String commandSpeed, String comment) {
			BotCommand botCommand = new BotCommand();
			botCommand.setCommand(command);
			botCommand.setDuration(duration);
			botCommand.setIterations(iterations);
			botCommand.setCommandType(commandType);
			botCommand.setSpeed(commandSpeed);
			botCommand.setComment(comment);

			if(command.equals("beginningOfLoop")){
				botCommand.setBeginLoop(true);
			}else{
				botCommand.setBeginLoop(false);
			}

			if(command.equals("endOfLoop")){
				botCommand.setEndLoop(true);
			}else{
				botCommand.setEndLoop(false);
			}

			botCommand.setLoopCommand(loopCommand);
			botCommand.setListOrdinal(listOrdinal);
			listOfAffectedBotsLists = getListOfAffectedBotsLists();

			// Child index i maps to list entry i - 2, because the first two children of the code
			// bay are not blocks. The first block (i = 2) uses entry 0. Callers only pass i >= 2,
			// so the index is never negative. An empty list for the block leaves its bot list
			// unset.
			if (listOfAffectedBotsLists.size() > listOrdinal - 2) {
				if (!listOfAffectedBotsLists.get(listOrdinal - 2).isEmpty()) {
					botCommand.setBotList(listOfAffectedBotsLists.get(listOrdinal - 2));
				}
			}
			return botCommand;
		}


		// builds the command list from the blocks in the invisible code bay
		private void setUpCommandList() {
			commandArrayList.clear();
			LinearLayout sequenceLayout = (LinearLayout) UIManager.getMainScreen().findViewById(R.id.invisCodeBay);

			// Blocks sit between two leading children and one trailing child. With 6 children,
			// only indices 2, 3 and 4 are read as commands.
			for (int i = 2; i < sequenceLayout.getChildCount() - 1; i++) {
				LinearLayout commandBG = (LinearLayout) sequenceLayout.getChildAt(i);

				// Each block wrapper holds the command view as its second child, and the command's
				// id decides the switch below.
				RelativeLayout command = (RelativeLayout) commandBG.getChildAt(1);

				AutoResizeTextView timerText = (AutoResizeTextView) command.findViewById(R.id.botTimerText);
				String commandSpeed;
				ImageView speedatCommand = (ImageView) command.findViewById(R.id.speedImage);
				EditText commentBoxContents = (EditText) command.findViewById(R.id.commentText);

				if (command.getId() != R.id.loopButton && command.getId() != R.id.botCodeEndLoop) {
					// Drawables are matched by ConstantState because the getDrawable instances
					// differ while their shared state is the same. Any image that matches none of
					// the three speeds falls back to Fast.
					if (speedatCommand.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.speed3).getConstantState()) {
						commandSpeed = "Fast";
					} else if (speedatCommand.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.speed2).getConstantState()) {
						commandSpeed = "Medium";
					} else if (speedatCommand.getDrawable().getConstantState() == ContextCompat.getDrawable(UIManager.getMainScreen(), R.drawable.speed1).getConstantState()) {
						commandSpeed = "Slow";
					} else {
						commandSpeed = "Fast";
					}
				} else {
					commandSpeed = "Fast"; // loops always run at full speed
				}

				double commandDuration;
				// An infinity timer cannot be parsed as a number, so it is stored as 98.98
				// seconds, which is 98980 ms after conversion.
				if (timerText.getText().equals(DecimalFormatSymbols.getInstance().getInfinity())) {
					commandDuration = 98.98;
				} else {
					commandDuration = Double.parseDouble(timerText.getText() + "");
				}

				String commandComment;
				if (commentBoxContents.getText().equals("") || commentBoxContents.getText().equals(null)) {
					commandComment = "";
				} else {
					commandComment = commentBoxContents.getText().toString();
				}

				//ms from second, int from double
				int intCommandDuration = (int) (commandDuration * 1000);

				switch (command.getId()) {//figure out what to do based on bot command from loaded program
					//DIRECTION
					case R.id.moveForward:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "moveForwardCommand", "directionCommand", false, commandSpeed, commandComment));
						break;
					case R.id.moveBackwards:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "moveBackwardCommand", "directionCommand", false, commandSpeed, commandComment));
						break;
					case R.id.waitButton:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "WAIT", "directionCommand", false, commandSpeed, commandComment));
						break;

					//TURN
					case R.id.moveLeft:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnLeftCommand", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.moveRight:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnRightCommand", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.hardTurnLeft:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "hardTurnLeftCommand", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.hardTurnRight:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "hardTurnRightCommand", "turnCommand", false, commandSpeed, commandComment));
						break;

					//SPIN - fixed durations per angle
					case R.id.spinHardLeft90:
						// Spin blocks ignore the timer and use 1000 ms per 90 degrees, so 180
						// takes 2000 and 360 takes 4000.
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnLeftSpinHard90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardLeft180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnLeftSpinHard180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardLeft270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnLeftSpinHard270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardLeft360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnLeftSpinHard360Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft90:
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnLeftSpinSoft90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnLeftSpinSoft180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnLeftSpinSoft270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftLeft360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnLeftSpinSoft360Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight90:
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnRightSpinHard90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnRightSpinHard180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnRightSpinHard270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinHardRight360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnRightSpinHard360Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight90:
						commandArrayList.add(makeBotCommand(1000, 1, i, "turnRightSpinSoft90Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight180:
						commandArrayList.add(makeBotCommand(2000, 1, i, "turnRightSpinSoft180Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight270:
						commandArrayList.add(makeBotCommand(3000, 1, i, "turnRightSpinSoft270Command", "turnCommand", false, commandSpeed, commandComment));
						break;
					case R.id.spinSoftRight360:
						commandArrayList.add(makeBotCommand(4000, 1, i, "turnRightSpinSoft360Command", "turnCommand", false, commandSpeed, commandComment));
						break;

					//CIRCUIT
					case R.id.singleCircuitOn:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnSingleCircuitOnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;

					// Individual Circuit On Commands
					case R.id.circuitD1On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD1OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;
					case R.id.circuitD2On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD2OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;
					case R.id.circuitD3On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD3OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;
					case R.id.circuitD4On:
						commandArrayList.add(makeBotCommand(intCommandDuration, 1, i, "turnCircuitD4OnCommand", "circuitCommand", false, commandSpeed, commandComment));
						break;

					//LOOPS - the timer value of a loop block is its iteration count
					case R.id.loopButton:
						// A timer showing 3 becomes 3000 ms here and 3000 / 1000 = 3 iterations.
						commandArrayList.add(makeBotCommand(intCommandDuration, intCommandDuration / 1000, i, "beginningOfLoop", "structureCommand", false, commandSpeed, commandComment));
						break;
					case R.id.botCodeEndLoop:
						// The end marker carries no time and no iterations; only its endOfLoop
						// flag matters.
						commandArrayList.add(makeBotCommand(0, 0, i, "endOfLoop", "structureCommand", false, commandSpeed, commandComment));
						break;
				}
			}
		}

	}

	public class LongTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                /* Start the timer */
				isLongPress = true;
				final Handler h = new Handler();
				// After longClickDuration ms, isLongPress is still true only if no ACTION_UP
				// arrived in between. Otherwise the touch counts as a tap.
				h.postDelayed(new Runnable() {
					public void run() {
						if (isLongPress && !scrollViewMoved && v.getId() != R.id.commentText) {

							// dontModify records whether the drag started inside the code bay. It
							// moves the shadow's touch point in MyDragShadowBuilder.
							if (((LinearLayout) v.getParent()).getId() == R.id.codeBay2) {

								dontModify = true;
							} else {

								dontModify = false;
							}
							ClipData data = ClipData.newPlainText("", "");
							MyDragShadowBuilder shadowBuilder = new MyDragShadowBuilder(v);
							// The fragment's root view is passed as the drag's local state, and
							// draggedView keeps the dragged block for the drop listeners.
							v.startDrag(data, shadowBuilder, view, 0);
							draggedView = v;
						} else if (!isLongPress && v.getId() == R.id.routine) {
							openEditRoutine(v);
						} else if (isLongPress && v.getId() == R.id.commentText) {
							v.clearFocus();
							v.getParent().requestDisallowInterceptTouchEvent(true);

						} else if (!isLongPress && v.getId() == R.id.commentText) {
							v.requestFocus();
							InputMethodManager mgr = (InputMethodManager) UIManager.getMainScreen().getSystemService(UIManager.getMainScreen().INPUT_METHOD_SERVICE);
							mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}, longClickDuration);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
                /* Clear flag here */
				isLongPress = false;
				if (v.getId() == R.id.commentText) {
					v.clearFocus();
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

			// Returning false for the comment box lets the EditText get the touch as well. Every
			// other view consumes it.
			if (v.getId() != R.id.commentText) {
				return true;
			} else {
				return false;
			}
		}
	}

	private class dragEventListenerForCodeBay implements View.OnDragListener {
		public boolean onDrag(View v, DragEvent event) {

			if (event.getAction() == DragEvent.ACTION_DROP) {
				// Dropping anything onto the bay first stops a running program, so execution never
				// runs against a list that is changing.
				if (BotCodeManager.programIsExecuting) BotCodeManager.stopExecutionTimer();
				if (draggedView.getId() == R.id.routine) {
					TextView routineTitle = (TextView) draggedView.findViewById(R.id.routineName);

					LoadProgram(routineTitle.getText().toString());
				} else {
					respondToCommandDrop(v);
				}
			}
			return true;
		}
	}

	private class dragEventListenerForBackground implements View.OnDragListener {
		public boolean onDrag(View v, DragEvent event) {
			int action = event.getAction();
			if (action == DragEvent.ACTION_DROP) {
				if (BotCodeManager.programIsExecuting) BotCodeManager.stopExecutionTimer();
				LinearLayout codeBay = (LinearLayout) view.findViewById(R.id.codeBay2);
				/*  This removes the list for the affected bot if it exists */
				try {
					// The dragged block's own bot list is removed first, at its child index minus
					// 2. A view outside the bay gives index -3, and that exception is swallowed
					// here.
					listOfAffectedBotsLists.remove(codeBay.indexOfChild(draggedView) - 2);
				} catch (Exception e) {
					codeBay.indexOfChild(draggedView);
				}


				if (draggedView.getParent() == codeBay) {// if the view is actually here

					if (draggedView.getId() == R.id.loopButton) {//delete an end loop if they tried deleting a start
						// The search moves forward and stops before the trailing child, so only
						// blocks are checked.
						for (int i = codeBay.indexOfChild(draggedView); i < codeBay.getChildCount() - 1; i++) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.botCodeEndLoop) {
								// The entry removed above came before this one, so the entries
								// after it moved down by one. That is why i - 3 is used here
								// instead of i - 2.
								if (listOfAffectedBotsLists.size() > i - 3) {
									listOfAffectedBotsLists.remove(i - 3);
								}

								codeBay.removeView(child);

								break;
							}
						}
					}
					if (draggedView.getId() == R.id.botCodeEndLoop) {//delete a start loop if they tried deleting an end
						// The search moves backward to index 2, the first block slot.
						for (int i = codeBay.indexOfChild(draggedView); i >= 2; i--) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.loopButton) {
								// The start block comes before the removed end block, so its entry
								// did not move and i - 2 still applies.
								if (listOfAffectedBotsLists.size() > i - 2) {
									listOfAffectedBotsLists.remove(i - 2);
								}

								codeBay.removeView(child);

								break;
							}
						}
					}
					if (draggedView.getId() == R.id.ifButton) {//if they tried to delete an if button
						for (int i = codeBay.indexOfChild(draggedView); i < codeBay.getChildCount() - 1; i++) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.endIfButton) {
								// Same shift as for loops: the if block's entry is already gone,
								// so the matching end entry is at i - 3.
								if (listOfAffectedBotsLists.size() > i - 3) {
									listOfAffectedBotsLists.remove(i - 3);
								}

								codeBay.removeView(child);

								break;
							}
						}
					}
					if (draggedView.getId() == R.id.endIfButton) {//delete an if if they tried to delete an end if
						for (int i = codeBay.indexOfChild(draggedView); i >= 2; i--) {
							LinearLayout child = (LinearLayout) codeBay.getChildAt(i);

							if (child.getId() == R.id.ifButton) {
								// The if block comes before the dragged end-if block, so its entry
								// index stays i - 2.
								if (listOfAffectedBotsLists.size() > i - 2) {
									listOfAffectedBotsLists.remove(i - 2);
								}

								codeBay.removeView(child);

								break;
							}
						}

					}
					// The dragged block is removed last, so indexOfChild(draggedView) stayed valid
					// while its partner was being found.
					codeBay.removeView(draggedView);
				}

				// The static list is written back after every removal so later saves see the same
				// positions.
				setListOfAffectedBotsLists(listOfAffectedBotsLists);


				// Fewer than 4 children means only the fixed children remain. The placeholder is
				// shown again and the save button is dimmed.
				if (codeBay.getChildCount() < 4) {
					LinearLayout placeBots = (LinearLayout) view.findViewById(R.id.placeBotsHolder);
					placeBots.setVisibility(View.VISIBLE);

					ImageView endHeaderOnDragRemove = (ImageView) view.findViewById(R.id.endHeaderImage);
					endHeaderOnDragRemove.setImageResource(R.drawable.sc_end_button);
					ImageButton save = (ImageButton) view.findViewById(R.id.saveProgramButton);
					save.setAlpha(.5f);
				} else {
					// a loop is being dragged and is being removed but other blocks must move to the left again
					if (draggedView.getId() == R.id.loopButton || draggedView.getId() == R.id.botCodeEndLoop ||
							draggedView.getId() == R.id.endIfButton || draggedView.getId() == R.id.ifButton) {

						// Indentation depends on paired structure blocks, so it is only recomputed
						// when one of them was removed.
						indentCode(codeBay);
					}
				}
			}
			return true;
		}
	}

	public static class MyDragShadowBuilder extends View.DragShadowBuilder {

		public MyDragShadowBuilder(View v) {
			super(v);
		}

		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			int width = getView().getWidth();
			int height = getView().getHeight();

			final float scale = UIManager.getMainScreen().getResources().getDisplayMetrics().density;
			// This converts 25 dp to pixels with rounding. At density 2.0 it gives 50 px.
			int marginTouchPoint = (int) (25 * scale + 0.5f);


			size.set(width, height);
			if (!dontModify) {
				// The touch point lies below the shadow's bottom edge, so the block is drawn above
				// and beside the finger rather than under it.
				touch.set(marginTouchPoint, height + marginTouchPoint);
			} else {
				// For drags that started in the code bay, the shadow is centred horizontally over
				// the finger.
				touch.set(width / 2, height + marginTouchPoint);
			}
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			// The shadow is the block's current drawing, at its full size.
			getView().draw(canvas);
		}
	}

}
