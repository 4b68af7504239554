package com.bribevio.snapcoder.SQLite.data.model;

//This is the Model class for the program table
public class Program {

    /**
     * No checks here: the id is 0 and the name is null until set.
     */
    private int programId;
    private String programName;

    //Getter and Setter Methods created here:
    public int getProgramId() {
        return programId;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }
}
