import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Runs each job of BatteryMIDlet in MicroEmulator headless, as a user would.
 */
public class BatteryMIDletTest {

    // +++ Static data

    /**
     * The MIDlet's manifest, which serves as the jad.
     */
    static final String MANIFEST = "target/classes/META-INF/MANIFEST.MF";

    /**
     * What the stand-ins print.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    // +++ Set-up

    /**
     * Catches what the stand-ins print from here on.
     */
    @Before
    public void catchPrinted() {
        System.setOut(new PrintStream(printed, true));
        printed.reset();
    }

    // +++ Helpers

    /**
     * Starts BatteryMIDlet in MicroEmulator with a new record store in memory.
     * @param jad the jad file
     * @return the MIDlet, after startApp
     */
    static BatteryMIDlet start(String jad) {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "BatteryMIDlet", "--propertiesjad", jad});
        return (BatteryMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /**
     * The emulator's handle on the MIDlet's display.
     */
    static DisplayAccess display(BatteryMIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /**
     * Waits up to 5 s for a screen of the given type.
     * @return the screen shown
     */
    static Displayable waitFor(BatteryMIDlet midlet, Class type) throws InterruptedException {
        Displayable current = null;
        for (int i = 0; i < 100; i++) {
            current = Display.getDisplay(midlet).getCurrent();
            if (type.isInstance(current)) {
                return current;
            }
            Thread.sleep(50);
        }
        fail("shown: " + current + ", not a " + type.getName());
        return null;
    }

    /**
     * Presses a key to end the splash.
     * @return the main menu
     */
    static MenuList endSplash(BatteryMIDlet midlet) throws InterruptedException {
        display(midlet).keyPressed(Canvas.KEY_NUM5);
        return (MenuList) waitFor(midlet, MenuList.class);
    }

    // +++ Jobs

    /**
     * Job 1: the splash shows first, any key ends it, and the menu shows the labels of
     * LOC_en.txt.
     */
    @Test
    public void startShowsSplashThenMenu() throws Exception {
        BatteryMIDlet midlet = start(MANIFEST);
        waitFor(midlet, SplashCanvas.class);

        List menu = endSplash(midlet);
        String[] labels = {"Dance", "Help", "Settings", "About", "Exit"};
        assertEquals(labels.length, menu.size());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], menu.getString(i));
        }
    }

}
