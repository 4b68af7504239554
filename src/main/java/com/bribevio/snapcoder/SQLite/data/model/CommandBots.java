/*
 * Row model for the CommandBots table, which joins commands to bots. Each row pairs one command id
 * with one bot id under its own row id, so one command can be linked to several bots.
 */
package com.bribevio.snapcoder.SQLite.data.model;

public class CommandBots {

    public static final String TAG = CommandBots.class.getSimpleName();

    public static final String TABLE = "CommandBots";

    // Column names

    public static final String KEY_CommandBotId = "CommandBotId";
    /**
     * Holds a command's id.
     */
    public static final String KEY_CommandBotCommandId = "CommandBotCommandId";
    /**
     * Same column name as Bots.KEY_BotId, so joins on BotId match the bot's id.
     */
    public static final String KEY_BotId = "BotId";

    private int commandBotId;
    private int commandBotCommandId;
    private int botId;

    public int getCommandBotId() {
        return commandBotId;
    }

    public void setCommandBotId(int commandBotId) {
        this.commandBotId = commandBotId;
    }

    public int getBotId() {
        return botId;
    }

    public void setBotId(int botId) {
        this.botId = botId;
    }

    public int getCommandBotCommandId() {
        return commandBotCommandId;
    }

    public void setCommandBotCommandId(int commandBotCommandId) {
        this.commandBotCommandId = commandBotCommandId;
    }
}
