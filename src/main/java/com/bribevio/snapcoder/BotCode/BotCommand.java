/*
 * Holds one programmed bot command (its command text, duration, speed, loop flags, comment and
 * target bots) and turns it into drive calls on each target bot. executeBotCommand checks the
 * command text for the words Spin, Custom, Hard and Left and for an angle. For those spins it
 * looks up each real bot's saved turn calibration by address and derives a run time from it. Other
 * commands pass the stored duration on unchanged, and virtual bots only receive the command text.
 * botList and command start null and must be set before executeBotCommand or any of the move and
 * turn methods is called.
 */
package com.bribevio.snapcoder.BotCode;

import android.util.Log;

import com.bribevio.snapcoder.SQLite.data.model.Bots;
import com.bribevio.snapcoder.SQLite.data.repo.BotsRepo;
import com.bribevio.snapcoder.UIManager;
import com.bribevio.snapcoder.model.Bot;

import java.util.ArrayList;
import java.util.List;

public class BotCommand {
    /**
     * Position and direction are only stored and returned; no method of this class reads them.
     */
    private int x, y;
    private String direction;
    private String command;
    private String commandType;
    private String setSpeed;
    /**
     * For plain commands this value goes straight to the bot; for Custom commands it is divided by
     * 360 to scale the calibrated full-turn time.
     */
    private int duration;
    private int iterations;
    private long listOrdinal;
    /**
     * The loop flags, iterations, commandList, listOrdinal, setupFinished and comment are only
     * stored and returned; executeBotCommand reads none of them.
     */
    private boolean isBeginLoop;
    private boolean isEndLoop;
    private boolean isLoopCommand;
    private boolean setupFinished;
    private String comment;

    private ArrayList<BotCommand> commandList;
    private ArrayList<Bot> botList;

    public void setCommand(String command){
        this.command = command;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    public void setBeginLoop(boolean beginLoop) {
        isBeginLoop = beginLoop;
    }

    public void setEndLoop(boolean endLoop) {
        isEndLoop = endLoop;
    }

    public void setLoopCommand(boolean loopCommand) {
        isLoopCommand = loopCommand;
    }

    public void setSpeed(String setSpeed) {
        this.setSpeed = setSpeed;
    }

    public void setCommandList(ArrayList<BotCommand> commandList) {
        this.commandList = commandList;
    }

    public void setBotList(ArrayList<Bot> botList) {
        this.botList = botList;
    }

    public void setSetupFinished(boolean setupFinished){
        this.setupFinished = setupFinished;
    }

    public void setListOrdinal(long listOrdinal){
        this.listOrdinal = listOrdinal;
    }

    public String getCommand() {
        return command;
    }

    public String getCommandType() { return commandType; }

    public void setCommandType(String commandType) { this.commandType = commandType; }

    public int getDuration() {
        return duration;
    }

    //need this to set the command's duration
    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public int getIterations() {
        return iterations;
    }

    public String getSetSpeed() {
        return setSpeed;
    }

    public boolean isBeginLoop() { return isBeginLoop; }

    public boolean isEndLoop() { return isEndLoop; }

    public boolean isLoopCommand() { return isLoopCommand; }

    public ArrayList<BotCommand> getCommandList() { return commandList; }

    public ArrayList<Bot> getBotList(){
        return botList;
    }

    public boolean isSetupFinished(){
        return setupFinished;
    }

    public long getListOrdinal(){
        return listOrdinal;
    }

    public int getCurrentX() {
        return x;
    }

    public void setCurrentX(int x) {
        this.x = x;
    }

    public int getCurrentY() {
        return y;
    }

    public void setCurrentY(int y) {
        this.y = y;
    }

    public String getCurrentDirection() {
        return direction;
    }

    public void setCurrentDirection(String direction) {
        this.direction = direction;
    }

    public String getComment(){ return comment; }

    public void setComment(String comment){ this.comment = comment; }

    //check the bot command and execute it.
    public void executeBotCommand()
    {

        // setDriveCommand runs for every bot, virtual or not, before any branch; all three
        // branches below act only on non-virtual bots.
        for (Bot bot: botList)
        {

            bot.setDriveCommand(command);



            // Preset spins on real bots, whose names carry an angle; Custom spins fall through to
            // the next branch.
            if(command.contains("Spin")  && !bot.getIsVirtual()&&!command.contains("Custom")){
                String tag = "MYTAG";
                // Calibration rows for this bot's address; with none saved, this bot gets no
                // duration and no drive call.
                List<Bots> customList = new BotsRepo().GetBot(bot.getAddress());

                if(customList.size() > 0){

                    // Every path below replaces this start value with a calibrated full-turn time,
                    // so 8000 is not used once a row exists.
                    float turnTime = 8000;

                    //calibrated time of a full turn
                    if(command.contains("Hard")){
                        if(command.contains("Left")){
                            turnTime = customList.get(0).getLeftTurnHard360();

                        }else{
                            turnTime = customList.get(0).getRightTurnHard360();

                        }
                    }else{
                        if(command.contains("Left")){
                            turnTime = customList.get(0).getLeftTurnSoft360();

                        }else{
                            turnTime = customList.get(0).getRightTurnSoft360();

                        }
                    }


                    Log.d(tag, turnTime + " duration");

                    // Scales the full turn to the angle in the name, and a name with none of 90,
                    // 180 or 270 keeps the full time; with 8000, 90 gives 2000, 180 gives 4000 and
                    // 270 gives 6000.
                    if(command.contains("90")){
                        turnTime = (int)(turnTime * .25);
                    }
                    else if(command.contains("180")){
                        turnTime = (int)(turnTime * .5);
                    }
                    else if(!command.contains("270")){
                        command.contains("360");
                    }
                    else{
                        turnTime = (int)(turnTime * .75);
                    }
                    float multi =1;
                    // Slower speeds stretch the time: Medium multiplies by 1.4, Slow by 2.7, and
                    // Fast or any other value by 1. A 180 turn of 4000 at Slow becomes 10800.
                    switch (UIManager.getMainScreen().selectedSpeed) {
                        case "Medium":
                             multi =1.4f;
                            break;
                        case "Fast":
                             break;
                        case "Slow":
                             multi = 2.7f;
                            break;
                    }

                    // This local float shadows the int field duration, which keeps its stored
                    // value.
                    float duration = turnTime*multi;
                    bot.setDuration(duration);
                    // The duration is stored on the bot even when getExecuteCommand() is false;
                    // only the drive call is skipped.
                    if(bot.getExecuteCommand()){
                        bot.executeDriveCommand((long) duration, setSpeed);
                    }
                }
            }else if (command.contains("Custom")  && !bot.getIsVirtual()){

                float time = 0;

                List<Bots> customList = new BotsRepo().GetBot(bot.getAddress());


                if(customList.size() > 0){
                    float turnTime = 8000;
                    // For Custom commands the word Spin selects the hard calibrations and anything
                    // else the soft ones; this branch applies no speed multiplier.
                    if(command.contains("Spin")){
                        if(command.contains("Left")){
                            turnTime = customList.get(0).getLeftTurnHard360();

                        }else{
                            turnTime = customList.get(0).getRightTurnHard360();

                        }
                    }else{
                        if(command.contains("Left")){
                            turnTime = customList.get(0).getLeftTurnSoft360();

                        }else{
                            turnTime = customList.get(0).getRightTurnSoft360();

                        }
                    }

                    // With a calibration of 8000 and an angle of 90, turnTime is 8000 and time is
                    // int(8000 * 0.25) = 2000.

                    // scale the calibrated full-turn time to the requested angle
                    time = (int)(turnTime * (duration/360.0F));


                    // With a calibration of 6000 and a duration of 45, time is int(6000 * 0.125) =
                    // 750, stored on the bot and, if allowed, sent as a long.
                    bot.setDuration(time);
                    if(bot.getExecuteCommand()){

                        bot.executeDriveCommand((long) time, setSpeed);
                    }
                }




            } else if (!bot.getIsVirtual())
            {
                // Any other command on a real bot uses the stored duration unchanged, with no
                // calibration lookup.
                bot.setDuration(duration);
                if(bot.getExecuteCommand()) {
                    bot.executeDriveCommand(duration, setSpeed);
                }
            }
        }

    }

    /**
     * The move and turn methods apply one action to each bot in botList, in list order, and pass
     * no duration.
     */
    public void moveBotsForward(){
        for(Bot bot: botList){
            bot.turnForward();
        }
    }

    public void moveBotsBackward(){
        for(Bot bot: botList){
            bot.turnBack();
        }
    }

    public void turnBotsRight(){
        for (Bot bot: botList){
            bot.turnRight();
        }
    }

    public void turnBotsLeft(){
        for (Bot bot: botList){
            bot.turnLeft();
        }
    }

    public void turnBotsHardRight(){
        for (Bot bot: botList){
            bot.turnPowerRight();
        }
    }

    public void turnBotsHardLeft(){
        for (Bot bot: botList){
            bot.turnPowerLeft();
        }
    }
}
