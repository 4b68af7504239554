/*
 * Row model for the Bots table, one row per bot. The KEY constants are the column names used in
 * SQL, including DBHelper's ALTER TABLE steps. The fields hold one row's address, name, icon, turn
 * timings, direction settings, configuration flags, calibration values and driving time. Plain
 * getters and setters carry values between a row and callers, and no method derives or checks a
 * value.
 */
package com.bribevio.snapcoder.SQLite.data.model;

public class Bots {

    public static final String TAG = Command.class.getSimpleName();

    public static final String TABLE = "Bots";

    /**
     * BotId, BotAddress, Name and Icon come from the table's create statement; the upgrade steps
     * in DBHelper add none of them.
     */
    public static final String KEY_BotId = "BotId";
    public static final String KEY_BotAddress = "BotAddress";
    public static final String KEY_Name = "Name";
    public static final String KEY_Icon = "Icon";
    /**
     * Added in version 3 as REAL, matching the float fields below.
     */
    public static final String KEY_LeftTurnHard360 = "LeftTurnHard360";
    public static final String KEY_RightTurnHard360 = "RightTurnHard360";
    public static final String KEY_LeftTurnSoft360 = "LeftTurnSoft360";
    public static final String KEY_RightTurnSoft360 = "RightTurnSoft360";
    /**
     * Added in version 3 as TEXT, while the reverse counterpart below arrived in version 4.
     */
    public static final String KEY_TurningDirection = "TurningDirection";
    public static final String KEY_ReverseTurningDirection = "ReverseTurningDirection";
    /**
     * Added in version 3 as INTEGER; ReverseConfiguration followed in version 4.
     */
    public static final String KEY_StraightConfiguration = "StraightConfiguration";
    public static final String KEY_ReverseConfiguration = "ReverseConfiguration";
    /**
     * This and the next five columns were added together in version 4 as INTEGER.
     */
    public static final String KEY_CalibratedSraight = "CalibratedStraight";
    public static final String KEY_CalibratedReverse = "CalibratedReverse";
    public static final String KEY_CalibratedSpinLeft = "CalibratedSpinLeft";
    public static final String KEY_CalibratedSpinRight = "CalibratedSpinRight";
    public static final String KEY_CalibratedTurnLeft = "CalibratedTurnLeft";
    public static final String KEY_CalibratedTurnRight = "CalibratedTurnRight";
    /**
     * Added in version 5 as INTEGER.
     */
    public static final String KEY_TimeDriven = "TimeDriven";

    private int botId;
    private String botAddress;
    private String name;
    private String icon;
    /**
     * Each maps to an INTEGER calibration column added in version 4, so a row read from an older
     * file before upgrade has none of them.
     */
    private int calibratedStraight, calibratedReverse, calibratedSpinLeft, calibratedSpinRight, calibratedTurnLeft, calibratedTurnRight;
    /**
     * Floats because the hard-turn columns are REAL; the soft-turn values use the same type.
     */
    private float leftTurnHard360, rightTurnHard360, leftTurnSoft360, rightTurnSoft360;
    /**
     * Stored as TEXT columns, so any string value is accepted here.
     */
    private String turningDirection, reverseTurningDirection;
    private int straightConfiguration, reverseConfiguration;
    private int timeDriven;

    public int getBotId() {
        return botId;
    }

    public void setBotId(int botId) {
        this.botId = botId;
    }

    public String getBotAddress() {
        return botAddress;
    }

    public void setBotAddress(String botAddress) {
        this.botAddress = botAddress;
    }

    public float getLeftTurnSoft360() {
        return leftTurnSoft360;
    }

    public void setLeftTurnSoft360(float leftTurnSoft360) {
        this.leftTurnSoft360 = leftTurnSoft360;
    }

    public float getRightTurnSoft360() {
        return rightTurnSoft360;
    }

    public void setRightTurnSoft360(float rightTurnSoft360) {
        this.rightTurnSoft360 = rightTurnSoft360;
    }

    public float getLeftTurnHard360() {
        return leftTurnHard360;
    }

    public void setLeftTurnHard360(float leftTurnHard360) {
        this.leftTurnHard360 = leftTurnHard360;
    }

    public float getRightTurnHard360() {
        return rightTurnHard360;
    }

    public void setRightTurnHard360(float rightTurnHard360) {
        this.rightTurnHard360 = rightTurnHard360;
    }

    public String getTurningDirection() {
        return turningDirection;
    }

    public void setTurningDirection(String turningDirection) {
        this.turningDirection = turningDirection;
    }

    public String getReverseTurningDirection() { return reverseTurningDirection; }

    public void setReverseTurningDirection(String reverseTurningDirection) { this.reverseTurningDirection = reverseTurningDirection; }

    public int getStraightConfiguration() {
        return straightConfiguration;
    }

    public void setStraightConfiguration(int straightConfiguration) {
        this.straightConfiguration = straightConfiguration;
    }

    public int getReverseConfiguration() { return reverseConfiguration; }

    public void setReverseConfiguration(int reverseconfiguration) { this.reverseConfiguration = reverseconfiguration; }

    /**
     * Backed by the name field and the Name column, though the accessor is called getBotsName.
     */
    public String getBotsName() {
        return name;
    }

    public void setBotsName(String name) {
        this.name = name;
    }

    /**
     * Backed by the icon field and the Icon column.
     */
    public String getBotIcon() {
        return icon;
    }

    public void setBotIcon(String icon) {
        this.icon = icon;
    }

    public int getCalibratedStraight() {
        return calibratedStraight;
    }

    public void setCalibratedStraight(int calibratedStraight) {
        this.calibratedStraight = calibratedStraight;
    }


    public int getCalibratedReverse() {return calibratedReverse;}

    public void setCalibratedReverse(int calibratedReverse) {this.calibratedReverse=calibratedReverse;}


    public int getCalibratedSpinLeft() {return calibratedSpinLeft;}

    public void setCalibratedSpinLeft(int calibratedSpinLeft) {this.calibratedSpinLeft=calibratedSpinLeft;}


    public int getCalibratedSpinRight() {return calibratedSpinRight;}

    public void setCalibratedSpinRight(int calibratedSpinRight) {this.calibratedSpinRight=calibratedSpinRight;}


    public int getCalibratedTurnLeft() {return calibratedTurnLeft;}

    public void setCalibratedTurnLeft(int calibratedTurnLeft) {this.calibratedTurnLeft=calibratedTurnLeft;}


    public int getCalibratedTurnRight() {return calibratedTurnRight;}

    public void setCalibratedTurnRight(int calibratedTurnRight) {this.calibratedTurnRight=calibratedTurnRight;}

    public int getTimeDriven() { return timeDriven;}

    public void setTimeDriven(int timeDriven) { this.timeDriven = timeDriven; }
}
