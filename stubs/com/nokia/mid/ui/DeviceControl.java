/*
 * Device stand-in for the Nokia UI API's DeviceControl, which no registry serves.
 * It is not the phone's own class: it has no lights or motor, so it shows each
 * effect as one line on standard output.
 */
package com.nokia.mid.ui;

/**
 * Controls the phone's lights and vibration motor.
 */
public class DeviceControl {

    // +++ Construction

    /**
     * Prevent non-static use of class.
     */
    private DeviceControl() {}

    // +++ Code accessible to other classes

    /**
     * Sets a light to a level.
     * @param num which light, 0 for the display
     * @param level 0 (off) to 100 (brightest)
     */
    public static void setLights(int num, int level) {
        System.out.println("DeviceControl: lights " + num + " at level " + level);
    }

    /**
     * Runs the vibration motor.
     * @param freq 0 to 100
     * @param duration length in msec
     */
    public static void startVibra(int freq, long duration) {
        // No range check here. Nokia's throws IllegalArgumentException for an out-of-range
        // frequency.
        System.out.println("DeviceControl: vibration " + freq + " for " + duration + " ms");
    }

}
