/*
 * Keeps app-wide static references to the main screen, its fragments, the views currently chosen
 * for editing, discovery state and up to four circuit bots, so screens can reach one another
 * without passing references. Several fragment fields start with a newly constructed default
 * instance, and components replace it through the setters, as BotCodeViewFragment does in
 * onCreateView. Until then the getter returns that default. The other references, such as the
 * gamepad and code fragments, the bays and the selected views, stay null until set. All state is
 * static, shared by every caller, and has no synchronization.
 */
package com.bribevio.snapcoder;

import android.widget.ImageButton;
import android.widget.ImageView;

import com.bribevio.snapcoder.BotCode.BotCodeViewFragment;
import com.bribevio.snapcoder.BotCode.botEditFragment;
import com.bribevio.snapcoder.BotCode.bot_code_fragment;
import com.bribevio.snapcoder.BotCode.bot_edit_command;
import com.bribevio.snapcoder.BotCode.loop_input;
import com.bribevio.snapcoder.fragments.BotCustomizationFragment;
import com.bribevio.snapcoder.fragments.DiscoveryFragment;
import com.bribevio.snapcoder.fragments.FlyOutMenu;
import com.bribevio.snapcoder.fragments.GamePadFragment;
import com.bribevio.snapcoder.fragments.MyBots;
import com.bribevio.snapcoder.fragments.NumberPickerFragment;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;

/**
 * Holds shared references to the screens, fragments and selected views of the app.
 */
public class UIManager {

    /**
     * Default instances created when the class loads; each one is returned until the matching
     * setter replaces it.
     */
    private static MainScreen MainScreen = new MainScreen();
    private static DiscoveryFragment discoveryFragment = new DiscoveryFragment();
    private static FlyOutMenu FlyOutMenu = new FlyOutMenu();
    private static MyBots MyBots = new MyBots();
    private static BotCustomizationFragment BotCustomizationFragment = new BotCustomizationFragment();
    private static bot_edit_command BotEditCommand = new bot_edit_command();
    private static botEditFragment BotEditSelection = new botEditFragment();
    private static loop_input loopInput = new loop_input();
    private static NumberPickerFragment NumberPickerFragment = new NumberPickerFragment();

    /**
     * The views last chosen for change; each holds whatever was set last, and nothing here clears
     * it.
     */
    private static AutoResizeTextView selectedTextViewForChange;
    private static ImageButton selectedBotImageForChange;
    private static AutoResizeTextView selectedBotTextForChange;
    private static ImageView selectedSpeedImageForChange;
    private static boolean isSelectedBotCommandALoop = false;
    /**
     * Starts at 0 until setRSSI stores a reading.
     */
    private static int RSSI = 0;
    private static DiscoveredBotBay discoveredBotBay = null;
    private static ConnectedBay connectedBay = null;
    private static GamePadFragment _gamePadFragment;
    private static bot_code_fragment bot_code_fragment;
    private static BotCodeViewFragment botCodeViewFragment = new BotCodeViewFragment();

    /**
     * The getter returns this list itself, so callers add and remove addresses on the shared list
     * directly.
     */
    private static ArrayList<String> addressesofBotsToBeConnected = new ArrayList<>();

    /**
     * Public flags that other classes read and write directly, without accessors; each starts
     * false.
     */
    public static boolean useCircuit1 = false;
    public static boolean useCircuit2 = false;
    public static boolean useCircuit3 = false;
    public static boolean useCircuit4 = false;

    /**
     * Bots assigned to circuits 1 to 4; each is null until its setter runs.
     */
    private static Bot circuit1;
    private static Bot circuit2;
    private static Bot circuit3;
    private static Bot circuit4;

    public static BotCodeViewFragment getBotCodeViewFragment() {
        return botCodeViewFragment;
    }

    /**
     * BotCodeViewFragment calls this from onCreateView, so after that the getter returns the
     * fragment whose view createCode rebuilds.
     */
    public static void setBotCodeViewFragment(BotCodeViewFragment botCodeViewFragment) {
        UIManager.botCodeViewFragment = botCodeViewFragment;
    }

    public static ArrayList<String> getAddressesofBotsToBeConnected() {
        return addressesofBotsToBeConnected;
    }

    public static BotCustomizationFragment getBotCustomizationFragment() {
        return BotCustomizationFragment;
    }

    public static void setBotCustomizationFragment(BotCustomizationFragment botCustomizationFragment) {
        UIManager.BotCustomizationFragment = botCustomizationFragment;
    }

    public static void setMyBots(MyBots mb) {
        UIManager.MyBots = mb;
    }

    public static MyBots getMyBots() {
        return MyBots;
    }

    public static void setFlyOutMenu(FlyOutMenu FlyOutMenu) {
        // The parameter has the same name as the field, so the UIManager prefix is what makes this
        // assign the static field.
        UIManager.FlyOutMenu = FlyOutMenu;
    }

    public static FlyOutMenu getFlyOutMenu() {
        return FlyOutMenu;
    }

    public static DiscoveredBotBay getDiscoveredBotBay() {
        return discoveredBotBay;
    }

    public static void setDiscoveredBotBay(DiscoveredBotBay discoveredBotBay) {
        UIManager.discoveredBotBay = discoveredBotBay;
    }

    public static void setMainScreen(MainScreen mainScreen) {
        // The parameter differs from the field only in case, so the unqualified name here refers
        // to the static field.
        MainScreen = mainScreen;
    }

    public static DiscoveryFragment getDiscoveryFragment() {
        return discoveryFragment;
    }

    public static void setDiscoveryFragment(DiscoveryFragment discoveryFragment) {
        UIManager.discoveryFragment = discoveryFragment;
    }

    public static MainScreen getMainScreen() {
        return MainScreen;
    }

    public static bot_edit_command getBotEditCommand() {
        return BotEditCommand;
    }

    public static void setBotEditCommand(bot_edit_command botEditCommand) {
        UIManager.BotEditCommand = botEditCommand;
    }

    public static botEditFragment getBotEditSelection() {
        return BotEditSelection;
    }

    public static void setBotEditSelection(botEditFragment botEditSelection) {
        UIManager.BotEditSelection = botEditSelection;
    }

    public static loop_input getLoopEdit() {
        // These accessors are named LoopEdit but read and write the loopInput field.
        return UIManager.loopInput;
    }

    public static void setLoopEdit(loop_input loopInput) {
        UIManager.loopInput = loopInput;
    }

    public static NumberPickerFragment getNumberPickerFragment() {
        return NumberPickerFragment;
    }

    public static void setNumberPickerFragment(NumberPickerFragment numberPickerFragment) {
        NumberPickerFragment = numberPickerFragment;
    }

    public static AutoResizeTextView getSelectedTextViewForChange() {
        return selectedTextViewForChange;
    }

    public static void setSelectedTextViewForChange( AutoResizeTextView selectedTextViewForChange) {
        UIManager.selectedTextViewForChange = selectedTextViewForChange;
    }

    public static ImageView getSelectedSpeedImageForChange() { return selectedSpeedImageForChange; }

    public static void setSelectedSpeedImageForChange(ImageView selectedSpeedImageForChange) {
        UIManager.selectedSpeedImageForChange = selectedSpeedImageForChange;
    }

    public static ImageButton getSelectedBotImageForChange() {
        return selectedBotImageForChange;
    }

    public static void setSelectedBotImageForChange(ImageButton selectedBotImageForChange) {
        UIManager.selectedBotImageForChange = selectedBotImageForChange;
    }

    public static AutoResizeTextView getSelectedBotTextForChange() { return selectedBotTextForChange; }

    public static void setSelectedBotTextForChange(AutoResizeTextView selectedBotTextForChange) {
        UIManager.selectedBotTextForChange = selectedBotTextForChange;
    }

    public static boolean isSelectedBotCommandALoop() { return isSelectedBotCommandALoop; }

    /**
     * Whether the selected command is a loop; false until set.
     */
    public static void setIsSelectedBotCommandALoop(boolean isSelectedBotCommandALoop) { UIManager.isSelectedBotCommandALoop = isSelectedBotCommandALoop; }

    public static void setRSSI(int rssi){RSSI = rssi;}

    public static int getRSSI(){return RSSI;}

    public static ConnectedBay getConnectedBay() {return connectedBay;}

    public static void setConnectedBay(ConnectedBay connectedBay) {UIManager.connectedBay = connectedBay;}

    //gamepad
    public static void setGamePadFragment(GamePadFragment v){
        // Stays null until a gamepad fragment registers, and getGamePadFragment returns null
        // before then.
        _gamePadFragment = v;
    }

    public static GamePadFragment getGamePadFragment(){
        return _gamePadFragment;
    }

    //code fragment
    public static void setbot_code_fragment(bot_code_fragment f){
        // The field shares its class's name; inside UIManager the bare name in an assignment
        // refers to the field, so this stores f.
        bot_code_fragment = f;
    }

    public static bot_code_fragment getbot_code_fragment(){
        return bot_code_fragment;
    }

    public static void setCircuit1(Bot circuit){
        // Each circuit setter only replaces that circuit's bot; the matching useCircuit flag is
        // separate and is not changed here.
        circuit1 = circuit;
    }

    public static Bot getCircuit1(){
        return circuit1;
    }

    public static void setCircuit2(Bot circuit){
        circuit2 = circuit;
    }

    public static Bot getCircuit2(){
        return circuit2;
    }

    public static void setCircuit3(Bot circuit){
        circuit3 = circuit;
    }

    public static Bot getCircuit3(){
        return circuit3;
    }

    public static void setCircuit4(Bot circuit){
        circuit4 = circuit;
    }

    public static Bot getCircuit4(){
        return circuit4;
    }
}
