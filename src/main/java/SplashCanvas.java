import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Branding screen.
 */
public class SplashCanvas extends FullCanvas {
    
    // +++ Protected data others can read but should not write
    
    /**
     * Cache for convenience and laziness.
     */
    protected int width;
    
    /**
     * Cache for convenience and laziness.
     */
    protected int height;

    // +++ Private data
    
    /**
     * Easy access to the MIDlet.
     */
    private BatteryMIDlet midlet;
    
    /**
     * Timer for the automatic dismissal.
     */
    private Timer timer;
    
    /**
     * Splash image.
     */
    private Image splashImage;
    
    // +++ Construction/Destruction methods
    
    /**
     * Our default constructor.
     * @param m the top-level MIDlet
     * @param timeOut how many msec to wait, <=0 dismisses at once
     */
    public SplashCanvas(BatteryMIDlet m, int timeOut) {
        
        super();
        
        midlet = m;

        // With a zero or negative timeout the splash ends at once, and no timer or image is
        // created.
        if (timeOut <= 0) {
            dismiss();
            return;
        }
        
        // Task has its own dismissal logic:
        TimerTask task = new TimerTask() {
            // The task keeps the canvas reference, so the timer dismisses this instance even after
            // others exist.
            private final SplashCanvas splash = SplashCanvas.this;
            public void run() { splash.dismiss(); }
        };
        
        width = getWidth();
        height = getHeight();
        
        timer = new Timer();
        timer.schedule(task, timeOut);
        System.gc(); // just in case...
        // If the image fails to load, splashImage stays null.
        splashImage = AppUtil.loadImage("/BAsplash.png");
        System.gc(); // just in case...

    }
    
    // +++ Code accessible to other classes (utility, etc)
    
    /**
     * Show the splash screen.
     */
    protected void showSelf() {
        midlet.showScreen(this);
    }
    
    /**
     * Any key press dismisses the splash screen.
     * @see com.nokia.mid.ui.FullCanvas#keyPressed(int)
     */
    protected void keyPressed(int keyCode) {
        // Any key ends the splash early; the timer is then cancelled in dismiss.
        dismiss();
    }
    
    /**
     * Kill off everything and return to the main menu.
     */
    protected void dismiss() {
        
        // The timer and a key press can both call dismiss; a second call finds midlet null and
        // does nothing more than the first.
        if (midlet != null) {
            midlet.onSplashDone();
        }
        
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        
        // Clearing these after onSplashDone lets the canvas and image be reclaimed.
        midlet = null;
        splashImage = null;
        
    }
    
    /**
     * Wipes the screen to white and draws the splash image centered.
     * @see javax.microedition.lcdui.Canvas#paint(
     *      javax.microedition.lcdui.Graphics)
     */
    protected void paint(Graphics g) {
        
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        
        // The image is drawn centred using the size cached in the constructor, unless it failed
        // to load or dismiss has cleared it.
        if (splashImage != null) {
            g.drawImage(splashImage, width/2, height/2, 
                    Graphics.HCENTER | Graphics.VCENTER);
        }

    }
    
}
