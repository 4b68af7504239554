/*
 * Row model for the BlocklyName table, pairing a Blockly id with a name. The constants give the
 * table and column names used in DBHelper's version 7 step.
 */
package com.bribevio.snapcoder.SQLite.data.model;

public class BlocklyName {

    public static final String TABLE = "BlocklyName";

    /**
     * Created in version 7 as a plain INTEGER with no key constraint.
     */
    public static final String KEY_BlocklyId = "BlocklyId";
    public static final String KEY_BlocklyName = "BlocklyName";

    private int blocklyId;
    private String blocklyName;

    public int getBlocklyId() {
        return blocklyId;
    }

    public void setBlocklyId(int blocklyId) {
        this.blocklyId = blocklyId;
    }

    public String getBlocklyName() {
        return blocklyName;
    }

    public void setBlocklyName(String blocklyName) {
        this.blocklyName = blocklyName;
    }
}
