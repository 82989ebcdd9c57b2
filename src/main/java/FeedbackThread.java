import com.nokia.mid.ui.DeviceControl;

/**
 * A thing that flashes the lights and rumbles the motor.
 * @see TonePlayer for likeminded approach.
 */
public class FeedbackThread implements Runnable {
    
    // +++ Instance data
   
    /**
     * Easy access to the MIDlet.<br>
     */
    protected BatteryMIDlet midlet;
    
    /**
     * Thread driving the lights and vibration.
     */
    private volatile Thread thread;

    /**
     * Tells the thread to stop.
     */
    private boolean running;
    
    // +++ Construction/Destruction methods
    
    /**
     * Constructor.
     */
    public FeedbackThread(BatteryMIDlet m) {
        midlet = m;
    }
    
    // +++ Code accessible to other classes (utility, etc)
    
    /**
     * Start the feedback thread if it is not running.
     */
    protected synchronized void startFeedback() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this);
        // Our loop flag, set before the thread starts so that an early stopFeedback clears it.
        running = true;
        thread.start();
    }
    
    /**
     * Stop the vibration and the feedback thread.
     */
    protected void stopFeedback() {

        AppUtil.vibrate(1, 0);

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
            thread = null;
            
        }
        
    }
    
    /**
     * Lights and vibrations every five seconds, as enabled in the settings.
     * @see java.lang.Runnable#run()
     */
    public void run() {
        
        try {

            Thread thisThread = Thread.currentThread();
            
            while (running && thread == thisThread) {
                
                if (AppUtil.lightsEnabled) {
                    
                    DeviceControl.setLights(0, 
                        100);
                    
                }
                
                if (AppUtil.vibraEnabled) {
                    AppUtil.vibrate(100, 5000);
                }
                
                synchronized (this) {
                    wait(5000);
                }
                
            }
            
        } catch (Exception e) {
            midlet.reportError(
                LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                e.toString(), 201);
        }

    }
}
