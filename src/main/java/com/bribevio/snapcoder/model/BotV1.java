/*
 * Implements the Bot motor primitives for the V1 robot, sending each one as a newline-terminated
 * text line through the inherited writeData. The GATT constructor uses the base class UUIDs to
 * look up the characteristic that every write then goes to. The no-argument constructor leaves
 * gatt and characteristic null, so writes are skipped while the gatt-based getters throw.
 */
package com.bribevio.snapcoder.model;

import android.bluetooth.BluetoothGatt;

/**
 * A bot instance representing a Snap Coder Bot (V1)
 *
 */
public class BotV1 extends Bot {

    /**
     * gatt.getService returns null when the service is not found, for example before service
     * discovery has finished, and getCharacteristic would then throw NullPointerException.
     */
    public BotV1(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.characteristic = gatt.getService(SERVICE_UUID).getCharacteristic(CHARACTERISTIC_UUID);
    }

    public BotV1() {
    }


    //SPEED SELECTION
    @Override
    public void fastSpeed() {
        // executeDriveCommand does not call these three whole-robot speed lines; it uses the
        // per-side high and low speed commands instead.
        writeData("fastSpeed\n".getBytes());
    }

    @Override
    public void mediumSpeed() {
        writeData("mediumSpeed\n".getBytes());
    }

    @Override
    public void slowSpeed() {
        writeData("slowSpeed\n".getBytes());
    }

    //SLEEP OPERATIONS
    @Override
    public void sleepOn() {
        writeData("sleepOn\n".getBytes());
    }

    @Override
    public void sleepOff() {
        writeData("sleepOff\n".getBytes());
    }

    //FORWARD/REVERSE OPERATIONS

    @Override
    public void turnForward() {
        writeData("ON\n".getBytes());
    }

    @Override
    public void turnBack() {
        writeData("REVERSE\n".getBytes());
    }

    /**
     * turnPowerLeft and turnLeft send the same line, so hard and soft left turns behave alike on
     * this robot; the same holds for turnPowerRight and turnRight.
     */
    @Override
    public void turnPowerLeft() {
        writeData("TURN_LEFT\n".getBytes());
    }

    @Override
    public void turnLeft() {
        writeData("TURN_LEFT\n".getBytes());
    }

    @Override
    public void turnLeftBack() {
        writeData("TURN_LEFT_REVERSE\n".getBytes());
    }

    @Override
    public void turnRightBack() {
        writeData("TURN_RIGHT_REVERSE\n".getBytes());
    }

    @Override
    public void turnPowerRight() {
        writeData("TURN_RIGHT\n".getBytes());
    }

    @Override
    public void turnRight() {
        writeData("TURN_RIGHT\n".getBytes());
    }

    /**
     * Sends the same OFF line as stopMotorCircuit.
     */
    @Override
    public void stop() {
        writeData("OFF\n".getBytes());
    }


    //SINGLE MOTOR FORWARD/REVERSE OPERATIONS

    @Override
    public void turnLeftWheel() {
        // The single-wheel methods send the same turn and reverse lines as the whole-robot turns;
        // executeDriveCommand handles single-motor commands through the circuit methods instead.
        writeData("TURN_LEFT\n".getBytes());
    }

    @Override
    public void turnLeftWheelReverse() {
        writeData("TURN_LEFT_REVERSE\n".getBytes());
    }

    @Override
    public void turnRightWheel() {
        writeData("TURN_RIGHT\n".getBytes());
    }

    @Override
    public void turnRightWheelReverse() {
        writeData("TURN_RIGHT_REVERSE\n".getBytes());
    }

    @Override
    public void stopLeftWheelForward() {
        writeData("TURN_LEFT\n".getBytes());
    }

    @Override
    public void stopLeftWheelReverse() {
        writeData("TURN_LEFT_REVERSE\n".getBytes());
    }

    @Override
    public void stopRightWheelForward() {
        writeData("TURN_RIGHT\n".getBytes());
    }

    @Override
    public void stopRightWheelReverse() {
        writeData("TURN_RIGHT_REVERSE\n".getBytes());
    }

    //SINGLE CIRCUIT OPERATIONS

    @Override
    public void singleCircuitOn() {
        // executeDriveCommand sends this for the turnA and turnSingleCircuitOn commands.
        writeData("SINGLE_CIRCUIT_ON\n".getBytes());
    }

    @Override
    public void singleCircuitOff() {
        writeData("SINGLE_CIRCUIT_OFF\n".getBytes());
    }

    //MOTOR CIRCUIT OPERATIONS

    @Override
    public void leftPositiveOn() {
        // executeDriveCommand sends the motor-circuit lines in the order side on, side speed, then
        // polarity.
        writeData("LEFT_POSITIVE_ON\n".getBytes());
    }

    @Override
    public void leftPositiveOff() {
        writeData("LEFT_POSITIVE_OFF\n".getBytes());
    }

    @Override
    public void leftNegativeOn() {
        writeData("LEFT_NEGATIVE_ON\n".getBytes());
    }

    @Override
    public void leftNegativeOff() {
        writeData("LEFT_NEGATIVE_OFF\n".getBytes());
    }

    @Override
    public void rightPositiveOn() {
        writeData("RIGHT_POSITIVE_ON\n".getBytes());
    }

    @Override
    public void rightPositiveOff() {
        writeData("RIGHT_POSITIVE_OFF\n".getBytes());
    }

    @Override
    public void rightNegativeOn() {
        writeData("RIGHT_NEGATIVE_ON\n".getBytes());
    }

    @Override
    public void rightNegativeOff() {
        writeData("RIGHT_NEGATIVE_OFF\n".getBytes());
    }

    @Override
    public void leftOn() {
        writeData("LEFT_ON\n".getBytes());
    }

    @Override
    public void leftOff() {
        writeData("LEFT_OFF\n".getBytes());
    }

    @Override
    public void rightOn() {
        writeData("RIGHT_ON\n".getBytes());
    }

    @Override
    public void rightOff() {
        writeData("RIGHT_OFF\n".getBytes());
    }

    /**
     * executeDriveCommand sends a left and a right speed line for each whole-robot move with a
     * recognised speed, and one side's line for each motor-circuit move, each followed by
     * writeData's 10 ms pause.
     */
    @Override
    public void leftHighSpeed() {
        writeData("LEFT_HIGH_SPEED\n".getBytes());
    }

    @Override
    public void leftLowSpeed() {
        writeData("LEFT_LOW_SPEED\n".getBytes());
    }

    @Override
    public void rightHighSpeed() {
        writeData("RIGHT_HIGH_SPEED\n".getBytes());
    }

    @Override
    public void rightLowSpeed() {
        writeData("RIGHT_LOW_SPEED\n".getBytes());
    }

    @Override
    public void circuitSleep() {
        writeData("CIRCUIT_SLEEP\n".getBytes());
    }

    @Override
    public void circuitAwake() {
        writeData("CIRCUIT_AWAKE\n".getBytes());
    }

    /**
     * All three arguments are ignored, so every stop scheduled by executeDriveCommand sends the
     * same OFF line, whatever label or removeCircuit value it computed.
     */
    @Override
    public void stopMotorCircuit(String execution, boolean durationEndMotorCircuit, boolean driverCommandEndMotorCircuit){
        writeData("OFF\n".getBytes());
    }

    /**
     * Returns the same result as the base class version and likewise requires gatt to be non-null.
     */
    @Override
    public String getMac() {
        return gatt.getDevice().getAddress();
    }

    @Override
    public BluetoothGatt getGatt() {
        return gatt;
    }
}
