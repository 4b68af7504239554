/*
 * Row model for the Blockly table, holding an id, a name and the program XML. The TABLE and KEY
 * constants are the table and column names used when building SQL, as in DBHelper's version 9
 * step.
 */
package com.bribevio.snapcoder.SQLite.data.model;

public class Blockly {

    public static final String TABLE = "Blockly";

    /**
     * In the version 9 create statement this column is INTEGER PRIMARY KEY.
     */
    public static final String KEY_BlocklyId = "BlocklyId";
    public static final String KEY_BlocklyName = "BlocklyName";
    public static final String KEY_BlocklyXML = "BlocklyXML";

    private int blocklyId;
    private String blocklyName;
    private String blocklyXML;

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

    public String getBlocklyXML() {
        return blocklyXML;
    }

    public void setBlocklyXML(String blocklyXML) {
        this.blocklyXML = blocklyXML;
    }
}
