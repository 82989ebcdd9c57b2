import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs a dancing animation.
 *
 */
public class BatteryAnimationCanvas extends FullCanvas implements Runnable {

    /**
     * A link to the parent MIDlet.
     */
    protected BatteryMIDlet midlet;
    /**
     * Controls the audio/vibration feedback.
     */
    private FeedbackThread feedback;
    /**
     * Controls the audio dance tone.
     */
    private TonePlayer tonePlayer;
    /**
     * Thread for the animator.
     */
    private volatile Thread animationThread;
    /**
     * Running flag for the animator. When true, animator thread keeps running.
     */
    private boolean running;
    /**
     * Time in milliseconds between animation frames.
     */
    private long frameDelay;
    /**
     * Width of the device's display area.
     */
    protected int screenWidth;
    /**
     * Height of the device's display area.
     */
    protected int screenHeight;
    /**
     * Images which make up the animation.
     */
    private Image[] frames;
    /**
     * Index of the current image.
     */
    private int frameIndex;

    /**
     * Initializes a new BatteryAnimationCanvas.
     *
     * @param parent MIDlet which is displaying this canvas.
     */
    public BatteryAnimationCanvas(BatteryMIDlet parent) {
        this.midlet = parent;
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        feedback = new FeedbackThread(this.midlet);
        tonePlayer = new TonePlayer(this.midlet);
        frames = new Image[2];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = AppUtil.loadImage("/BatDance" + i + ".png");
        }
        frameIndex = 0;
    }

    /**
     * Installs itself as the display while this animation is in effect.
     */
    protected void showSelf() {
        midlet.showScreen(this);
    }

    /**
     * Does some memory cleanup, sets animation parameters, and displays
     * itself.
     */
    protected void restartFrameClock() {
        // Requests a collection before the frames start cycling, since images are held for the
        // canvas's whole life.
        System.gc();
        frameDelay = midlet.danceInterval;
        showSelf();
    }

    /**
     * Stops the animation and its feedback when the canvas is replaced.
     */
    public void hideNotify() {
        // The platform calls this whenever another screen replaces the canvas, so the animation
        // thread and feedback never outlive its visibility.
        stopAnimation();
    }

    /**
     * Restarts the animation and its feedback when the canvas is displayed.
     */
    public void showNotify() {
        startAnimation();
    }

    /**
     * Tells the system to repaint the canvas.
     */
    private void repaintNow() {
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Starts the animation, dance tone, and audio/vibration feedback
     * threads.
     */
    protected synchronized void startAnimation() {
        // Each show starts a fresh thread; the previous one exits because run checks that
        // animationThread is still itself.
        animationThread = new Thread(this);
        animationThread.start();
        feedback.startFeedback();
        tonePlayer.startPlaying();
    }

    /**
     * Stops the animation, dance tone, and audio/vibration feedback and
     * clears all thread references.
     */
    protected void stopAnimation() {
        try {
            synchronized (this) {
                // Cleared under the lock so the animator, waiting on this monitor, sees it once
                // notified.
                running = false;
            }
            // Wakes the animator from its timed wait so join returns promptly instead of after a
            // full frame delay.
            this.notify();
            if (animationThread != null) {
                animationThread.join();
            }
        } catch (Exception e) {
        } finally {
            running = false;
            animationThread = null;
            // Feedback and tone are stopped in finally, so they halt even if the join is
            // interrupted.
            feedback.stopFeedback();
            tonePlayer.stopPlaying();
        }
    }

    /**
     * Starts an animation wait-resume loop.
     */
    public void run() {
        try {
            long currTime;
            long elapsedTime = 0;
            running = true;
            Thread thisThread = Thread.currentThread();
            long lastTime = System.currentTimeMillis();
            // Stops either when running is cleared or when a newer thread has replaced this one.
            while (running && (animationThread == thisThread)) {
                // With a 200 ms frame delay and 50 ms already elapsed, the wait is 150 ms; a
                // non-positive result skips drawing and only yields.
                long waitTime = frameDelay - elapsedTime;
                if (waitTime > 0) {
                    // Frames advance only while visible, so the index holds still while another
                    // screen is up.
                    if (this.isShown()) {
                        advanceFrame();
                        repaintNow();
                    }
                    synchronized (this) {
                        this.wait(waitTime);
                        // Checked again after waking, because stopAnimation notifies to end the
                        // loop immediately.
                        if (!running) {
                            break;
                        }
                    }
                } else {
                    thisThread.yield();
                }
                currTime = System.currentTimeMillis();
                elapsedTime = currTime - lastTime;
                lastTime = currTime;
            }
        } catch (Exception e) {
            this.midlet.reportError(LocaleStrings.getString(LocaleStrings.exceptionTitle), e.toString(), 200);
        }
    }

    /**
     * Increments the animation frame index after each cycle, looping back
     * if at the last frame.
     */
    private void advanceFrame() {
        // With two frames the index alternates 0, 1, 0.
        frameIndex = ++frameIndex % this.frames.length;
    }

    /**
     * Stops the animator and shows the menu when the user presses one of
     * the soft keys, the select key or the end key.
     *
     * @param keyCode Key code of the pressed key.
     */
    protected void keyPressed(int keyCode) {
        // Only these four key codes stop the animation and show the menu; every other key is
        // ignored.
        if (keyCode == -6 ||
                keyCode == -7 ||
                keyCode == -5 ||
                keyCode == -11) {
            stopAnimation();
            midlet.showMenu();
        }
    }

    /**
     * Draws the current animation frame.
     *
     * @param g Graphics object attached to the canvas.
     */
    public void paint(Graphics g) {
        g.setColor(0xffffff);
        // The full screen is cleared to white first, so any area outside the centred image never
        // shows the previous frame.
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(frames[frameIndex], screenWidth / 2,
                screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
}
