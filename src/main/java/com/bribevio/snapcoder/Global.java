/*
 * Declares a fixed set of String constants whose values name drive, turn, spin, motor and circuit
 * commands, plus begin and end markers for if and loop structures. The class holds no state and
 * has no methods, so code that needs a command name reads these fields directly.
 */
package com.bribevio.snapcoder;

public class Global {
    /**
     * Each field is a static final String set from a literal, so it is a compile-time constant
     * that Java copies into every class that uses it; after changing a value, those classes must
     * be recompiled as well.
     */
    public static final String kFORWARD = "moveForwardCommand";
    public static final String kREVERSE = "moveBackwardCommand";
    public static final String kLEFT = "turnLeftCommand";
    public static final String kRIGHT = "turnRightCommand";
    /**
     * The field names put the direction first, while the values put the side first: kFORWARD_RIGHT
     * holds "turnRightForwardCommand". Search by value when tracing where a command is matched.
     */
    public static final String kFORWARD_RIGHT = "turnRightForwardCommand";
    public static final String kFORWARD_LEFT = "turnLeftForwardCommand";
    public static final String kREVERSE_RIGHT = "turnRightReverseCommand";
    public static final String kREVERSE_LEFT = "turnLeftReverseCommand";

    public static final String kFAST_LEFT = "hardTurnLeftCommand";
    public static final String kFAST_RIGHT = "hardTurnRightCommand";

    /**
     * The hard spins and the soft spins each have eight constants, left and right at 90, 180, 270
     * and 360. The angle is written into the string, so every side and angle pair is its own
     * value.
     */
    public static final String kSPIN_HARD_LEFT_360 = "turnLeftSpinHard360Command";
    public static final String kSPIN_HARD_LEFT_180 = "turnLeftSpinHard180Command";
    public static final String kSPIN_HARD_LEFT_90 = "turnLeftSpinHard90Command";
    public static final String kSPIN_HARD_LEFT_270 = "turnLeftSpinHard270Command";
    public static final String kSPIN_HARD_RIGHT_360 = "turnRightSpinHard360Command";
    public static final String kSPIN_HARD_RIGHT_180 = "turnRightSpinHard180Command";
    public static final String kSPIN_HARD_RIGHT_90 = "turnRightSpinHard90Command";
    public static final String kSPIN_HARD_RIGHT_270 = "turnRightSpinHard270Command";

    public static final String kSPIN_SOFT_LEFT_360 = "turnLeftSpinSoft360Command";
    public static final String kSPIN_SOFT_LEFT_180 = "turnLeftSpinSoft180Command";
    public static final String kSPIN_SOFT_LEFT_90 = "turnLeftSpinSoft90Command";
    public static final String kSPIN_SOFT_LEFT_270 = "turnLeftSpinSoft270Command";
    public static final String kSPIN_SOFT_RIGHT_360 = "turnRightSpinSoft360Command";
    public static final String kSPIN_SOFT_RIGHT_180 = "turnRightSpinSoft180Command";
    public static final String kSPIN_SOFT_RIGHT_90 = "turnRightSpinSoft90Command";
    public static final String kSPIN_SOFT_RIGHT_270 = "turnRightSpinSoft270Command";

    /**
     * Unlike the fixed spins above, these four values hold no angle.
     */
    public static final String kCUSTOM_LEFT_SPIN_ANGLE = "turnLeftSpinCustomAngleCommand";
    public static final String kCUSTOM_RIGHT_SPIN_ANGLE = "turnRightSpinCustomAngleCommand";
    public static final String kCUSTOM_LEFT_TURN_ANGLE = "turnLeftTurnCustomAngleCommand";
    public static final String kCUSTOM_RIGHT_TURN_ANGLE = "turnRightTurnCustomAngleCommand";

    /**
     * These five values name a kind of command and carry no side, direction or angle.
     */
    public static final String kDIRECTION_COMMAND = "directionCommand";
    public static final String kTURN_COMMAND = "turnCommand";
    public static final String kSTRUCTURE_COMMAND = "structureCommand";
    public static final String kCIRCUIT_COMMAND = "circuitCommand";
    public static final String kMOTOR_COMMAND = "motorCommand";


    public static final String kMOTOR_LEFT_FORWARD = "moveMotorLeftForwardCommand";
    public static final String kMOTOR_LEFT_REVERSE = "moveMotorLeftReverseCommand";
    public static final String kMOTOR_RIGHT_FORWARD = "moveMotorRightForwardCommand";
    public static final String kMOTOR_RIGHT_REVERSE = "moveMotorRightReverseCommand";

    public static final String kSINGLE_CIRUIT_ON = "turnSingleCircuitOnCommand";
    public static final String kCIRCUIT_D1_ON = "turnCircuitD1OnCommand";
    public static final String kCIRCUIT_D2_ON = "turnCircuitD2OnCommand";
    public static final String kCIRCUIT_D3_ON = "turnCircuitD3OnCommand";
    public static final String kCIRCUIT_D4_ON = "turnCircuitD4OnCommand";
    public static final String kELSE = "";
    public static final String kELSE_IF = "";

    /**
     * The markers come in pairs, one begin and one end each for if and for loop.
     */
    public static final String kBEGIN_IF = "beginningOfIf";
    public static final String kEND_IF = "endOfIf";
    public static final String kBEGIN_LOOP = "beginningOfLoop";
    public static final String kEND_LOOP = "endOfLoop";


}
