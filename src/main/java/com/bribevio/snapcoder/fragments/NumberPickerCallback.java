/*
 * Receives the number picker's whole current input after every key press.
 */
package com.bribevio.snapcoder.fragments;

public interface NumberPickerCallback {
     void onButtonPressed(String userEnteredNumberString);
}
