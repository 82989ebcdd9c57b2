import com.nokia.mid.sound.Sound;

/**
 * A tone playing thread that can be told to quit.
 */
public class TonePlayer implements Runnable {
    
    // +++ Static data (class)
    
    /**
     * Volume setting, saved with the other settings.
     */
    protected static int volume;
    
    // +++ Instance data
   
    /**
     * Easy access to the MIDlet.<br>
     */
    private BatteryMIDlet midlet;
    
    /**
     * Thread playing the tone sweep.
     */
    private volatile Thread thread;
    
    /**
     * Tells the thread to stop.
     */
    private volatile boolean running;
    
    /**
     * Frequency of current note.
     */
    private int frequency = 440;

    /**
     * Frequency increment.
     */
    private int frequencyStep = 10;
    
    /**
     * Cached gain value.
     */
    private int gain;
    
    /**
     * Actual thingy that sings.
     */
    private Sound sound;
    
    // +++ Construction/Destruction methods
    
    /**
     * Constructor.
     */
    public TonePlayer(BatteryMIDlet m) {
        midlet = m;
    }
    
    // +++ Code accessible to other classes (utility, etc)
    
    /**
     * Start up the tone
     */
    protected synchronized void startPlaying() {
        sound = new Sound(Sound.FORMAT_TONE, 1);

        // Convert the volume setting to a gain
        if (volume <= 1) {
            // Volumes 0 and 1 pass through as the gain; higher ones scale to 0..255, e.g. 10 gives
            // 255 and 5 gives 127.
            gain = volume;
        } else {
            gain = (volume * 255) / 10;
        }
        
        // Each call starts a new thread; the old one ends its loop because thread no longer refers
        // to it.
        thread = new Thread(this);
        // Set before the thread starts, so that an early stopPlaying clears it.
        running = true;
        thread.start();
    }
    
    /**
     * Stop the tone.
     */
    protected void stopPlaying() {

        try{
            synchronized (this) {
                running = false;
                notify();
            }

            if (thread != null) {
                thread.join();
            }
            
        } catch (Exception e) {
        } finally {
            
            // In case we don't join, stop anyhow
            running = false;
            // Clearing thread also ends the loop in run, since it checks thread against its own
            // thread.
            thread = null;
            
            if (sound != null) {
                sound.stop();
                sound.release();
                sound = null;
            }
            
        }
        
    }
    
    /**
     * Actual sound playing thread.
     * @see java.lang.Runnable#run()
     */
    public void run() {
        
        try {

            Thread thisThread = Thread.currentThread();
            
            // The loop ends when running is cleared or a newer startPlaying replaced thread.
            while (running && thread == thisThread) {
                
                synchronized (this) {
                    // This short wait paces the sweep and lets stopPlaying interrupt between
                    // notes.
                    wait(10);
                }
                
                if (!running) {
                    return;
                }
                
                // Play 20 msec of the current frequency
                sound.init(frequency, 20);
                sound.setGain(gain);
                sound.play(1); // repetitions
                
                // Sweep the frequency up and down
                frequency += frequencyStep;
                // The sweep bounces between 440 and 3951 Hz in steps of 10, reversing at each end.
                if (frequency >= 3951) { // B
                    frequency = 3951;
                    frequencyStep = -frequencyStep;
                }
                if (frequency <= 440) { // A
                    frequency = 440;
                    frequencyStep = -frequencyStep;
                }

            }
            
        } catch (Exception e) {
            // Error code 203 marks tone thread failures.
            midlet.reportError(
                LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                e.toString(), 203);
        }

    }
    
}
