/*
 * Each row belongs to a program through subroutineProgramId, and commands point back to it through
 * Command.KEY_SubroutineId. The constants give the table and column names for SQL, and the fields
 * hold one row's values.
 */
package com.bribevio.snapcoder.SQLite.data.model;

//This is the Model class for the subroutine table
public class Subroutine {

    public static final String TABLE = "Subroutine";

    // Column names

    public static final String KEY_SubroutineId = "SubroutineId";
    /**
     * Column holding the id of the program that owns this subroutine.
     */
    public static final String KEY_SubroutineProgramId = "SubroutineProgramId";
    public static final String KEY_SubroutineName = "SubroutineName";

    private int subroutineId;
    private int subroutineProgramId;
    private String subroutineName;

    //Getter and Setter Methods created here:
    public int getSubroutineId() {
        return subroutineId;
    }

    public void setSubroutineId(int subroutineId) {
        this.subroutineId = subroutineId;
    }

    public String getSubroutineName() {
        return subroutineName;
    }

    public void setSubroutineName(String subroutineName) {
        this.subroutineName = subroutineName;
    }

    public int getSubroutineProgramId() {
        return subroutineProgramId;
    }

    /**
     * Setter for subroutineProgramId; its name has a capital R, unlike the getter.
     */
    public void setSubRoutineProgramId(int subroutineProgramId) {
        this.subroutineProgramId = subroutineProgramId;
    }
}
