import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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

    /**
     * Ends the MIDlet the way the emulator does, so that none of it runs on into the next
     * test.
     */
    @After
    public void endMIDlet() throws Exception {
        // After Exit the current MIDlet is the Launcher, so the check below skips it.
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet instanceof BatteryMIDlet) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    // +++ Helpers

    /**
     * Starts BatteryMIDlet in MicroEmulator with a new record store in memory.
     * @param jad the jad file
     * @return the MIDlet, after startApp
     */
    static BatteryMIDlet start(String jad) {
        // The system class loader lets the cast below and the reflection in the tests see the
        // MIDlet's own classes. Under another loader the cast would throw ClassCastException.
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
     * Waits up to 2 s, less than the splash lasts, for a screen of the given type.
     * @return the screen shown
     */
    static Displayable waitFor(BatteryMIDlet midlet, Class type) throws InterruptedException {
        // 40 tries of 50 ms give the 2 s limit.
        Displayable current = null;
        for (int i = 0; i < 40; i++) {
            current = Display.getDisplay(midlet).getCurrent();
            if (type.isInstance(current)) {
                return current;
            }
            Thread.sleep(50);
        }
        fail("shown: " + current + ", not a " + type.getName());
        // Never reached, since fail throws. The compiler still needs it.
        return null;
    }

    /**
     * Presses a key to end the splash.
     * @return the main menu
     */
    static MenuList endSplash(BatteryMIDlet midlet) throws InterruptedException {
        // Any key ends the splash. KEY_NUM5 is just one.
        display(midlet).keyPressed(Canvas.KEY_NUM5);
        return (MenuList) waitFor(midlet, MenuList.class);
    }

    /**
     * Selects a menu item the way the select key does.
     * @param index 0 Dance, 1 Help, 2 Settings, 3 About, 4 Exit
     */
    static void choose(BatteryMIDlet midlet, List menu, int index) {
        // Setting the selection first matters, since the menu acts on the selected index when
        // SELECT_COMMAND arrives.
        menu.setSelectedIndex(index, true);
        display(midlet).commandAction(List.SELECT_COMMAND, menu);
    }

    /**
     * Writes a jad: the manifest with one more attribute.
     * @param more a line such as "G-Dance: fast"
     * @return its path
     */
    static String jad(String more) throws IOException {
        File file = File.createTempFile("battery", ".jad");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        // The extra line is appended after the manifest's last line, so this relies on the
        // manifest ending in a newline.
        writer.write(new String(Files.readAllBytes(Paths.get(MANIFEST)), "UTF-8") + more + "\n");
        writer.close();
        return file.getPath();
    }

    /**
     * Opens Settings, clears Lights and Vibration and sets Volume to 4 as the user does,
     * each change told to the form's listener, then goes back to the menu.
     * @return the settings form
     */
    static SettingsForm changeSettings(BatteryMIDlet midlet, MenuList menu)
            throws InterruptedException {
        choose(midlet, menu, 2);
        SettingsForm settings = (SettingsForm) waitFor(midlet, SettingsForm.class);
        // Items 0 and 1 are the Lights and Vibration groups. MIDP does not call the listener on
        // changes made in code, so each change is followed by notifyStateChanged, as a user's
        // change would be.
        for (int i = 0; i < 2; i++) {
            ((ChoiceGroup) settings.get(i)).setSelectedIndex(0, false);
            settings.get(i).notifyStateChanged();
        }
        ((Gauge) settings.get(2)).setValue(4);
        settings.get(2).notifyStateChanged();
        display(midlet).commandAction(midlet.returnCommand, settings);
        waitFor(midlet, MenuList.class);
        return settings;
    }

    /**
     * The tones the Sound stand-in played at a frequency and gain.
     */
    static String tone(int frequency, int gain) {
        // This must match the Sound stub's println text exactly. The 20 ms and one play are fixed
        // here.
        return "Sound: tone " + frequency + " Hz for 20 ms at gain " + gain + ", 1 time(s)";
    }

    /**
     * Opens a menu item that shows a form, then goes back to the menu with Back.
     * @return the form that was shown
     */
    static Form showAndBack(BatteryMIDlet midlet, MenuList menu, int index)
            throws InterruptedException {
        choose(midlet, menu, index);
        Form form = (Form) waitFor(midlet, Form.class);
        display(midlet).commandAction(midlet.returnCommand, form);
        // Back must show the same menu object, not a new one.
        assertSame(menu, waitFor(midlet, MenuList.class));
        return form;
    }

    /**
     * Starts the MIDlet with one more jad attribute and presses a key to end the splash.
     * @param more a line such as "G-Dance: fast"
     * @return the alert then shown
     */
    static Alert alertAfterSplash(String more) throws IOException, InterruptedException {
        BatteryMIDlet midlet = start(jad(more));
        // The key is pressed only once the splash shows, so it cannot land on an earlier screen.
        waitFor(midlet, SplashCanvas.class);
        display(midlet).keyPressed(Canvas.KEY_NUM5);
        return (Alert) waitFor(midlet, Alert.class);
    }

    /**
     * Checks the menu's labels.
     */
    static void assertLabels(List menu, String... labels) {
        assertEquals(labels.length, menu.size());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], menu.getString(i));
        }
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

        assertLabels(endSplash(midlet), "Dance", "Help", "Settings", "About", "Exit");
    }

    /**
     * Job 2: the battery screen alternates its frames, sweeps the tone up from 440 Hz,
     * flashes the lights and vibrates; a soft key stops all of it, its threads ended, and
     * shows the menu.
     */
    @Test
    public void danceScreenDancesUntilSoftKey() throws Exception {
        BatteryMIDlet midlet = start(MANIFEST);
        choose(midlet, endSplash(midlet), 0);
        Canvas canvas = (Canvas) waitFor(midlet, BatteryAnimationCanvas.class);

        // frameIndex is private and must hold 0 or 1, or the array index below fails. 100 samples
        // 10 ms apart give it about 1 s to show both frames.
        Field frameIndex = BatteryAnimationCanvas.class.getDeclaredField("frameIndex");
        frameIndex.setAccessible(true);
        boolean[] shown = new boolean[2];
        for (int i = 0; i < 100 && !(shown[0] && shown[1]); i++) {
            shown[frameIndex.getInt(canvas)] = true;
            Thread.sleep(10);
        }
        assertTrue("both frames shown", shown[0] && shown[1]);
        // This leaves time for the first tones, lights and vibration to print.
        Thread.sleep(200);
        String out = printed.toString();
        assertTrue(out, out.contains("DeviceControl: lights 0 at level 100"));
        assertTrue(out, out.contains("DeviceControl: vibration 100 for 5000 ms"));
        // First occurrences must come in the order 440, 450, 460 Hz, so the sweep rises in 10 Hz
        // steps from 440.
        int at440 = out.indexOf(tone(440, 255));
        assertTrue(out, at440 >= 0 && at440 < out.indexOf(tone(450, 255))
                && out.indexOf(tone(450, 255)) < out.indexOf(tone(460, 255)));

        // -6 here and -7 in settingsTakeEffectAtOnce are the two soft keys' codes. Either must
        // stop the dance.
        display(midlet).keyPressed(-6);
        waitFor(midlet, MenuList.class);
        // This is checked as soon as the menu shows, so both threads must already be gone, not
        // just idle.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse("still running: " + frame, frame.getClassName().equals("FeedbackThread")
                        || frame.getClassName().equals("TonePlayer"));
            }
        }
        // 100 ms lets any line already in flight arrive. After that, 200 ms must pass with nothing
        // printed.
        Thread.sleep(100);
        printed.reset();
        Thread.sleep(200);
        assertEquals("", printed.toString());
    }

    /**
     * Job 3: Help shows the help text of LOC_en.txt; Back shows the menu.
     */
    @Test
    public void helpShowsTextThenBack() throws Exception {
        BatteryMIDlet midlet = start(MANIFEST);
        Form help = showAndBack(midlet, endSplash(midlet), 1);
        assertEquals("Help", help.getTitle());
        assertEquals("Dance makes the battery dance to a rising and falling tone, with lights"
                + " and vibration every five seconds.\n\nPress a soft key or select to stop it."
                + "\n\nSettings turns the lights and vibration on or off and sets the volume.",
                ((StringItem) help.get(0)).getText());
    }

    /**
     * Job 4: each change in Settings takes effect at once, as the battery screen then shows.
     */
    @Test
    public void settingsTakeEffectAtOnce() throws Exception {
        BatteryMIDlet midlet = start(MANIFEST);
        MenuList menu = endSplash(midlet);
        SettingsForm settings = changeSettings(midlet, menu);
        assertEquals("Lights", ((ChoiceGroup) settings.get(0)).getString(0));
        assertEquals("Vibration", ((ChoiceGroup) settings.get(1)).getString(0));
        assertEquals("Volume", settings.get(2).getLabel());

        choose(midlet, menu, 0);
        waitFor(midlet, BatteryAnimationCanvas.class);
        Thread.sleep(200);
        display(midlet).keyPressed(-7);
        waitFor(midlet, MenuList.class);

        String out = printed.toString();
        // Volume 4 gives gain 102. With Lights and Vibration cleared, DeviceControl is never
        // called.
        assertTrue(out, out.contains(tone(440, 102)));
        assertFalse(out, out.contains("DeviceControl"));
    }

    /**
     * Job 5: About shows the manifest's name, version and vendor.
     */
    @Test
    public void aboutShowsNameVersionVendor() throws Exception {
        BatteryMIDlet midlet = start(MANIFEST);
        Form about = showAndBack(midlet, endSplash(midlet), 3);
        assertEquals("About", about.getTitle());
        assertEquals("Battery\nVersion 1.0.0\nBattery developers",
                ((StringItem) about.get(0)).getText());
    }

    /**
     * Jobs 6 and 7: Exit saves the settings and ends the MIDlet; the next start reads them
     * back.
     */
    @Test
    public void exitSavesSettingsForNextStart() throws Exception {
        BatteryMIDlet midlet = start(MANIFEST);
        MenuList menu = endSplash(midlet);
        changeSettings(midlet, menu);
        choose(midlet, menu, 4);
        // Exit hands the emulator back to its Launcher.
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);

        // A new start in the same emulator, with the same record store.
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = (BatteryMIDlet) MIDletBridge.getCurrentMIDlet();
        choose(midlet, endSplash(midlet), 2);
        SettingsForm settings = (SettingsForm) waitFor(midlet, SettingsForm.class);
        assertFalse(((ChoiceGroup) settings.get(0)).isSelected(0));
        assertFalse(((ChoiceGroup) settings.get(1)).isSelected(0));
        assertEquals(4, ((Gauge) settings.get(2)).getValue());
    }

    /**
     * Job 8: the LOC file that G-LOC names gives every string, in the syntax readEntry
     * documents: comments, quotes, "$", + blocks and lines of spaces.
     */
    @Test
    public void locFileGivesEveryString() throws Exception {
        // Every label and text here comes from LOC_test.txt, not LOC_en.txt. About still comes
        // from the manifest.
        BatteryMIDlet midlet = start(jad("G-LOC: LOC_test.txt"));
        MenuList menu = endSplash(midlet);
        assertLabels(menu, "Jig", "Aid", "Options", "Info", "Quit");

        assertEquals("Help starts here, then an indented line.\n\nTwo\nlines",
                ((StringItem) showAndBack(midlet, menu, 1).get(0)).getText());
        assertEquals("Battery\nVersion 1.0.0\nBattery developers",
                ((StringItem) showAndBack(midlet, menu, 3).get(0)).getText());
    }

    /**
     * Job 9: a failure while starting shows as an Error alert once the splash ends.
     */
    @Test
    public void startFailuresShowAfterSplash() throws Exception {
        String text = alertAfterSplash("G-LOC: LOC_none.txt").getString();
        assertTrue(text, text.endsWith("IOException: Error finding LOCale file. [100]"));

        // The G-Dance value must parse as a number. "fast" gives a NumberFormatException at start,
        // which shows once the splash ends.
        Alert alert = alertAfterSplash("G-Dance: fast");
        assertEquals("Error", alert.getTitle());
        text = alert.getString();
        assertTrue(text, text.startsWith("Exception\n"));
        assertTrue(text, text.contains("NumberFormatException"));
        assertTrue(text, text.endsWith("[100]"));
    }

    /**
     * Job 10: pausing saves the settings and ends the splash; resuming shows the screen
     * that was current.
     */
    @Test
    public void pauseSavesAndResumeKeepsScreen() throws Exception {
        BatteryMIDlet midlet = start(MANIFEST);
        waitFor(midlet, SplashCanvas.class);
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Pausing during the splash ends it, so the menu shows without a key.
        access.pauseApp();
        MenuList menu = (MenuList) waitFor(midlet, MenuList.class);
        RecordStore store = RecordStore.openRecordStore("Battery", false);
        // Nothing has changed yet, so this is how the defaults are stored: 'O', then 1, 1 and 10.
        assertEquals(1, store.getNumRecords());
        assertArrayEquals(new byte[] {'O', 1, 1, 10},
                store.enumerateRecords(null, null, false).nextRecord());
        // A record store is only closed when every open has had its close.
        store.closeRecordStore();

        choose(midlet, menu, 1);
        Form help = (Form) waitFor(midlet, Form.class);
        // The 200 ms lets startApp finish before the check. The very same Help form must then
        // still be current.
        access.pauseApp();
        access.startApp();
        Thread.sleep(200);
        assertSame(help, Display.getDisplay(midlet).getCurrent());
    }

}
