package com.bribevio.snapcoder.SQLite.data.model;

/**
 * Holds one VersionId value for the Version table. TAG takes its name from Command, not Version,
 * so log lines tagged with it read as Command.
 */
public class Version {
    /*!
   * \file Version.java
   * \brief The Version class is used to interact with the Version table
   * */

    /**
     * TAG
     */
    public static final String TAG = Command.class.getSimpleName();

    /**
     * Version Table
     */
    public static final String TABLE = "Version";

    /**
     * Columns
     */
    public static final String KEY_VersionId = "VersionId";

    /**
     * Instance Variables
     */
    private int versionId;


    /**
     * Returns the stored id, or 0 until setVersionId has been called.
     */
    public int getVersionId() {
        return versionId;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }
}
