/*
 * Row model for the DoNotShow table, created in version 8. Each row pairs a location name with a
 * ShowAgain value, both stored as TEXT, under an INTEGER PRIMARY KEY id.
 */
package com.bribevio.snapcoder.SQLite.data.model;

public class DoNotShow {

    public static final String TABLE = "DoNotShow";

    public static final String KEY_DoNotShowId = "DoNotShowId";
    public static final String KEY_LocationName = "LocationName";
    public static final String KEY_ShowAgain = "ShowAgain";

    private int doNotShowId;
    private String locationName;
    /**
     * A string, since its column is TEXT; the values it takes are decided by callers.
     */
    private String showAgain;

    public int getDoNotShowId() {
        return doNotShowId;
    }

    public void setDoNotShowId(int doNotShowId) {
        this.doNotShowId = doNotShowId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getShowAgain() {
        return showAgain;
    }

    public void setShowAgain(String showAgain) {
        this.showAgain = showAgain;
    }
}
