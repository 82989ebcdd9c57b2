import com.nokia.mid.ui.DeviceControl;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static utility library. Supports:<br>
 * Detection of optional Nokia APIs<br>
 * Image loading<br>
 * Vibration<br>
 * JAD/JAR manifest parsing<br>
 */
public class AppUtil {
    
    // +++ Static data
    
    /**
     * Random number source.
     */
    private static final Random random = new Random();
    
    /**
     * Saved setting: lights enabled.
     */
    protected static boolean lightsEnabled;

    /**
     * Saved setting: vibration enabled.
     */
    protected static boolean vibraEnabled;
    
    /**
     * Whether the Nokia Sound API is present.
     */
    public static boolean soundSupported;

    /**
     * Whether the Nokia DeviceControl API is present.
     */
    public static boolean deviceControlSupported;
        
    // +++ Construction
    
    /**
     * Prevent non-static use of class.
     */
    private AppUtil() {}
    
    // +++ Code accessible to other classes
    
    /**
     * Detect which optional Nokia APIs are present.
     */
    public static void detectSupport() {

        // Detection uses Class.forName, so an API missing from the device leaves its flag false
        // without failing.
        soundSupported = classExists("com.nokia.mid.sound.Sound");
        deviceControlSupported = classExists("com.nokia.mid.ui.DeviceControl");
        
    }
    
    /**
     * Check whether a class can be loaded.
     * @param className fully qualified class name
     * @return true if the class was found
     */
    private static boolean classExists(String className) {
        boolean result;
        
        try {
            Class.forName(className);
            result = true;
        } catch (Exception e) {
            result = false;
        }
        
        return result;
    }
    
    /**
     * Vibration, if enabled in the settings.
     * @param intensity 0 to 100
     * @param duration vibration length in msec
     */
    public static void vibrate(int intensity, long duration) {
        // The settings flag is checked first; startVibra is called without checking
        // deviceControlSupported.
        if (!vibraEnabled) {
            return;
        }
        try {
            DeviceControl.startVibra(intensity, duration);
        } catch (IllegalStateException e) { // if feature is not supported
            // silently fail
        }
    }
    
    /**
     * True if the string is null or empty.
     */
    public static boolean isEmpty(String s) {
        if (s == null) {
            return true;
        }
        // Whitespace-only strings do not count as empty.
        return s.equals("");
    }
    
    /**
     * A method to load an image from the application resources.
     * Exceptions are silently ignored.
     * @param filepath the path to the image resource
     * @return the image, or null if there was a problem
     */
    public static Image loadImage(String filepath) {
        
        if (isEmpty(filepath)) {
            return null;
        }
        
        Image image = null;

        try {
            // Any load failure gives null instead of an exception.
            image = Image.createImage(filepath);
        } catch (Exception e) {
        }

        return image;
        
    }
    
    /**
     * Read a JAD/manifest attribute.
     * @param app the MIDlet
     * @param name something like "MIDlet-Name"
     * @return the value, or "" if missing
     */
    public static String getAppProperty(MIDlet app, String name) {
        // Missing attributes become "" rather than null.
        return getAppProperty(app, name, "");
    }
    
    /**
     * Read a JAD/manifest attribute.
     * @param app the MIDlet
     * @param name something like "MIDlet-Name"
     * @param def something like "" (better not be null)
     * @return the value, or def if missing
     */
    public static String getAppProperty(MIDlet app, String name, String def) {
        String s = app.getAppProperty(name);
        if (s == null) {
            return def;
        }
        return s;
    }
    
    /**
     * Read a numeric JAD/manifest attribute.
     * @param app the MIDlet
     * @param name something like "MIDlet-Name"
     * @param def something like 0
     * @return the value, or def if missing or empty
     */
    public static int getAppIntProperty(MIDlet app, String name, int def) {
        String s = app.getAppProperty(name);
        // A missing or empty attribute gives def; any other non-numeric text makes parseInt throw.
        if (isEmpty(s)) {
            return def;
        }
        return Integer.parseInt(s);
    }
}
