/*
 * Row model for the Command table. Each row holds one command step in a subroutine: its type,
 * duration, position, command value, iteration count, speed and comment. The KEY constants name
 * the columns for SQL, and DBHelper adds Speed in version 6 and Comment in version 10.
 */
package com.bribevio.snapcoder.SQLite.data.model;

public class Command {

    public static final String TAG = Command.class.getSimpleName();

    public static final String TABLE = "Command";

    // Column names
    public static final String KEY_CommandId = "CommandId";
    /**
     * Links a command to its subroutine, using the same column name as Subroutine's id.
     */
    public static final String KEY_SubroutineId = "SubroutineId";
    public static final String KEY_CommandType = "CommandType";
    public static final String KEY_Duration = "Duration";
    /**
     * Position of the command within its subroutine.
     */
    public static final String KEY_CommandOrder = "CommandOrder";
    public static final String KEY_Command = "Command";
    public static final String KEY_Iteration = "Iteration";
    /**
     * Added in version 6 as TEXT, so speed is kept as a string, not a number.
     */
    public static final String KEY_Speed = "Speed";
    /**
     * Added in version 10 as TEXT; rows created before that read NULL.
     */
    public static final String KEY_Comment = "Comment";

    private int commandId;
    private int subroutineId;
    private String commandType;
    private float duration;
    private int commandOrder;
    private String command;
    private int iteration;
    private String speed;
    private String comment;

    public int getSubroutineId() {
        return subroutineId;
    }

    public void setSubroutineId(int subroutineId) {
        this.subroutineId = subroutineId;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public String getCommandType() {
        return commandType;
    }

    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public int getCommandOrder() {
        return commandOrder;
    }

    public void setCommandOrder(int commandOrder) {
        this.commandOrder = commandOrder;
    }

    public int getIteration(){ return iteration; }

    public void setIteration(int iteration) { this.iteration = iteration; }

    /**
     * Reads the command field, the value of the Command column, despite the SQL in the accessor
     * name.
     */
    public String getCommandSQL() {
        return command;
    }

    public void setCommandSQL(String command) {
        this.command = command;
    }

    public String getSpeed(){return speed;}

    public void setSpeed(String speed){this.speed = speed;}

    public String getComment(){return comment;}

    public void setComment(String comment){this.comment = comment;}
}
