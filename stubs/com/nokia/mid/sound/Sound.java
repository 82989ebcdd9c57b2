/*
 * Device stand-in for the Nokia Sound API's Sound, which no registry serves.
 * It is not the phone's own class: it has no speaker, so it shows each tone it
 * plays as one line on standard output.
 */
package com.nokia.mid.sound;

/**
 * Plays a tone.
 */
public class Sound {

    // +++ Constants

    /**
     * Format of a plain tone.
     */
    public static final int FORMAT_TONE = 1;

    // +++ Instance data

    /**
     * Frequency of the tone in Hz.
     */
    private int frequency;

    /**
     * Length of the tone in msec.
     */
    private long duration;

    /**
     * Gain, 0 to 255.
     */
    private int gain = 255;

    // +++ Construction/Destruction methods

    /**
     * Makes a sound whose tone init sets.
     * @param format only FORMAT_TONE
     * @param duration length in msec
     */
    public Sound(int format, long duration) {
        this.duration = duration;
    }

    /**
     * Does nothing: the stand-in holds no device resources.
     */
    public void release() {
    }

    // +++ Code accessible to other classes

    /**
     * Sets the tone that play sounds next.
     * @param freq frequency in Hz
     * @param duration length in msec
     */
    public void init(int freq, long duration) {
        frequency = freq;
        this.duration = duration;
    }

    /**
     * Sets the gain.
     * @param gain 0 to 255
     */
    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Plays the tone.
     * @param loop how many times
     */
    public void play(int loop) {
        // BatteryMIDletTest.tone builds this exact line, so the two must change together.
        System.out.println("Sound: tone " + frequency + " Hz for " + duration
                + " ms at gain " + gain + ", " + loop + " time(s)");
    }

    /**
     * Does nothing: a stand-in tone has already ended when play returns.
     */
    public void stop() {
    }

}
