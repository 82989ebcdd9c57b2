import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main MIDlet for the Battery application.
 */
public class BatteryMIDlet extends MIDlet implements CommandListener, Savable {
    
    // +++ Protected data
    
    // Loaded from JAD.
    
    /**
     * Value of the "G-Dance" JAD attribute (default 50).
     */
    protected int danceInterval;
    
    /**
     * Direct access to the MIDlet's name (from JAD) 
     * for convenience.
     */
    protected String appName;
    
    /**
     * Our store for things that save themselves.
     */
    protected RecordStorage recordStorage;
    
    /**
     * OK command used to select in the main menu.
     */
    protected Command okCommand;
    
    /**
     * Return to main menu from a form.
     */
    protected Command returnCommand;
    
    /**
     * Main menu.
     */
    protected MenuList menuList;
    
    /**
     * Whether the display is color.
     */
    protected boolean colorDisplay = true;
    
    // +++ Private data
    
    /**
     * Settings screen.
     */
    private SettingsForm settingsForm;
    
    /**
     * The MIDlet's display.
     */
    private Display display;
    
    /**
     * Canvas for animating the battery meter.
     */
    private BatteryAnimationCanvas controlCanvas;
    
    /**
     * Canvas used to display the app's title screen. 
     */
    private SplashCanvas splashCanvas;
    
    /**
     * Form for help and about text.
     */
    private Form infoForm;
    
    /**
     * Discovered error to display when startApp is complete.
     */
    private String pendingErrorText;
    
    // +++ Construction/Destruction methods
    
    /**
     * Loads strings, settings and the main menu.
     * Errors from here are kept and shown after the splash screen.
     */
    public BatteryMIDlet() {
        
        // Any exception here is kept as a pending error and shown when the splash screen closes,
        // so later fields may stay null if an early step throws.
        try {
            
            // Load up the localized strings as soon as possible.
            LocaleStrings.loadLocale(this, AppUtil
                    .getAppProperty(this, "G-LOC", "LOC_en.txt"));
            
            // The commands need the localized labels, so they are built only after loadLocale;
            // before it getString returns "STRING #" plus the id.
            okCommand = new Command(LocaleStrings
                    .getString(LocaleStrings.okLabel), Command.SCREEN, 1);            
            returnCommand = new Command(LocaleStrings
                    .getString(LocaleStrings.backLabel),
                    Command.EXIT, 1);
            
            appName = AppUtil.getAppProperty(this,
                    "MIDlet-Name");
            
            // Detect the optional Nokia APIs.
            AppUtil.detectSupport();
            
            // Set up our record store but don't open it yet.
            recordStorage = new RecordStorage(this, appName);
            // The MIDlet registers itself as a Savable before loadAll, so its settings record can
            // be matched and read back.
            recordStorage.addSavable(this);
            
            // Some defaults
            AppUtil.lightsEnabled = true;
            // These defaults are set before loadAll so that a stored record overrides them, and a
            // missing store leaves them in place.
            AppUtil.vibraEnabled = true;
            TonePlayer.volume = 10;
            // A non-numeric "G-Dance" value makes parseInt throw, which lands in the catch below
            // as a pending error.
            danceInterval = AppUtil.getAppIntProperty(
                    this, "G-Dance", 50);
            // loadAll does not throw; its failures are also recorded with setPendingError.
            recordStorage.loadAll();
            
            // The menu is built last because it reads okCommand and the localized labels set
            // above.
            menuList = new MenuList(appName, this);

        } catch (Exception e) {
            // Error code 100 marks failures during construction.
            setPendingError(LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                    e.toString(), 100);
        }
        
    }
    
    // +++ Code accessible to other classes (utility, etc)
    
    /**
     * Called when application starts or unpauses.
     * @throws MIDletStateChangeException if you must return to paused state
     */
    protected void startApp() throws MIDletStateChangeException {
        
        // Set up our temporary Splash.
        // We'll throw the real menu up later
        display = Display.getDisplay(this);
        // Without a display nothing can be shown, so the MIDlet refuses to start.
        if (display == null) {
            throw new MIDletStateChangeException(
                    "Unable to aquire display.");
        }
        colorDisplay = display.isColor();
        Displayable current = display.getCurrent();
        // A null current screen means a first start, so the splash is shown; on resume the screen
        // that was current is shown again.
        if (current == null) {
            splashCanvas = new SplashCanvas(this, 5000);
            splashCanvas.showSelf();
        } else {
            showScreen(current);
        }
        
    }
    
    /**
     * Saves the settings and dismisses the splash screen.
     */
    protected void pauseApp() {

        // Settings are saved on every pause, since the MIDlet may be destroyed without another
        // callback. recordStorage is null when the constructor failed before it was set.
        if (recordStorage != null) {
            recordStorage.saveAll();
        }
        
        if (splashCanvas != null) {
            // Dismissing the splash on pause also cancels its timer and moves on to the menu or
            // the pending error.
            splashCanvas.dismiss();
        }

    }
    
    /**
     * Saves the settings and releases all references.
     * @param triggered not used
     */
    protected void destroyApp(boolean triggered) {
        
        // Saving must happen before recordStorage is cleared below.
        if (recordStorage != null) {
            recordStorage.saveAll();
        }

        // Fully deallocate everything at this level.
        appName = null;
        
        display = null;
        splashCanvas = null;
        menuList = null;
        settingsForm = null;
        recordStorage = null;
        infoForm = null;
        pendingErrorText = null;
        
        okCommand = null;
        returnCommand = null;
        
        controlCanvas = null;
        
        // Every reference is cleared above so that this collection can reclaim the screens and
        // buffers.
        System.gc();
        
    }
    
    /**
     * Show a new screen to the user.<br>
     * <b>Always call this instead of Display#setCurrent().</b>
     */
    public void showScreen(Displayable s) {
            // display is null before startApp and after destroyApp, so calls outside that window
            // throw.
            display.setCurrent(s);
    }
    
    /**
     * Show a one-time alert to the user.
     * <b>Always call this instead of Display#setCurrent().</b>
     */
    public void showAlert(Alert a, Displayable d) {
        display.setCurrent(a, d);
    }
    
    /**
     * Specify an error message and title for the error box to display later.
     * @param errorTitle the error title
     * @param errorMsg the exception or error message
     * @param errorCode unique code for this subsystem, may be useful for logs
     */
    protected void setPendingError(String errorTitle, String errorMsg, int errorCode) {
        // Message format is title, newline, message, then the code in brackets, e.g.
        // "Error\nIOException [300]".
        StringBuffer buf = new StringBuffer(64);

        buf.append(errorTitle);
        buf.append('\n');
        buf.append(errorMsg);
        buf.append(" [");
        buf.append(errorCode);
        buf.append(']');
        
        // A later setPendingError replaces an earlier one; only the latest error is kept.
        pendingErrorText = buf.toString();
        
    }
    
    /**
     * Display an error message to the user.
     * @param message validated string, not null
     */
    private void showError(String message) {
        Alert a = new Alert(
                LocaleStrings.getString(LocaleStrings.errorTitle),
                message, null, AlertType.ERROR);
        // The error alert stays until the user dismisses it.
        a.setTimeout(Alert.FOREVER);
        // The alert returns to the menu when one exists; otherwise the alert is set as the current
        // screen on its own.
        if (menuList != null) {
            showAlert(a, menuList);
        } else {
            showScreen(a);
        }

        // The text is cleared once shown, so onSplashDone does not show it again.
        pendingErrorText = null;
        System.gc();
        
    }
    
    /**
     * Serious internal error, display alert.
     * @param errorTitle the error title
     * @param errorMsg the exception or error message
     * @param errorCode unique code for this subsystem, may be useful for logs
     */
    protected void reportError(String errorTitle, String errorMsg, int errorCode) {
        setPendingError(errorTitle, errorMsg, errorCode);
        // The error is shown at once instead of waiting for the splash screen.
        showError(pendingErrorText);
    }
    
    /**
     * Splash screen is done, switch to either the menuList or
     * error alert, if appropriate.
     */
    public void onSplashDone() {
        
        // The splash may also finish through pauseApp or a key press, so the reference is dropped
        // here, on every path.
        splashCanvas = null;
        
        // An error found during construction takes the place of the menu.
        if (!AppUtil.isEmpty(pendingErrorText)) {
            showError(pendingErrorText);
        } else {
            showMenu();
        }
        
    }
    
    // +++ Commands
    
    /**
     * Show the main app menu.
     * The list MUST already exist.
     */
    public void showMenu() {
        // If construction failed before the menu was built, menuList is null here.
        showScreen(menuList);
        System.gc(); // just in case...
    }
    
    /**
     * Show the actual battery meter screen.
     */
    protected void openControlScreen() {
        // A new canvas is built on each open; the previous one is only released by returnToMenu.
        controlCanvas = new BatteryAnimationCanvas(this);
        controlCanvas.restartFrameClock();
    }
    
    /**
     * Show the help text.
     */
    protected void showHelp() {
        showForm(LocaleStrings.getString(LocaleStrings.menuLabelTwo),
                LocaleStrings.getString(LocaleStrings.helpText));
    }
    
    /**
     * Show the settings screen.
     */
    protected void openSettings() {
        settingsForm = new SettingsForm(this);
        showScreen(settingsForm);
    }
    
    /**
     * Show the MIDlet's name, version and vendor.
     */
    protected void showAppInfo() {
        String title = LocaleStrings.getString(LocaleStrings.menuLabelFour);
        StringBuffer buf = new StringBuffer(100);
        
        buf.append(AppUtil.getAppProperty(this,
                "MIDlet-Name"));
        buf.append('\n');
        buf.append(LocaleStrings.getString(LocaleStrings.versionLabel));
        buf.append(AppUtil.getAppProperty(this,
                "MIDlet-Version"));
        buf.append('\n');
        buf.append(AppUtil.getAppProperty(this,
                "MIDlet-Vendor"));
        
        showForm(title, buf.toString());
        // The separator lines give three lines: name, version label plus version, and vendor.
        buf = null;
    }
    
    /**
     * The ultimate exit choice.
     */
    protected void exitApp() {
        // destroyApp saves the settings before the MIDlet reports itself destroyed.
        destroyApp(false);
        notifyDestroyed();
    }
    
    /**
     * Ensure everything is released before switching back to main menu.
     */
    protected void returnToMenu() {

        // Clearing these lets the next open build fresh screens and frees the old ones.
        controlCanvas = null;
        settingsForm = null;
        infoForm = null;
        showMenu();
        
    }
    
    /**
     * Display generic information form.
     */
    private void showForm(String form_title, String contents) {
        infoForm = new Form(form_title);
        infoForm.append(contents);
        infoForm.addCommand(returnCommand);
        infoForm.setCommandListener(this);
        showScreen(infoForm);
    }
    
    /**
     * Handles the return command of the information form.
     * @see javax.microedition.lcdui.CommandListener#commandAction(
     *      javax.microedition.lcdui.Command, 
     *      javax.microedition.lcdui.Displayable)
     */
    public void commandAction(Command c, Displayable s) {
                
        // Only the return command is added to the info form, so other commands are ignored.
        if (c == returnCommand) {
            returnToMenu();
        }
        
    }
    
    /* Membership in Record Storage System 
     */
    
    /**
     * Implementation of <code>Savable</code> interface method.
     * @return the <b>unique</b> reference for our save/load methods
     * @see Savable#getTypeId()
     */
    public byte getTypeId() { 
        // This id must differ from every other registered Savable, since loadAll matches records
        // by it.
        return 'O'; 
    }
    
    /**
     * Implementation of <code>Savable</code> interface method.
     * @see Savable#writeState(DataOutputStream)
     */
    public boolean writeState(DataOutputStream dos) throws IOException {

        // The type byte goes first; loadAll reads it to find the owner before calling readState.
        dos.writeByte(getTypeId());
        
        dos.writeBoolean(AppUtil.lightsEnabled);
        dos.writeBoolean(AppUtil.vibraEnabled);
        // Only the low 8 bits of volume are stored; readByte reads them back signed.
        dos.writeByte(TonePlayer.volume);
        
        return true;
    }
    
    /**
     * Implementation of <code>Savable</code> interface method.
     * @see Savable#readState(DataInputStream)
     */
    public void readState(DataInputStream dis) throws IOException {
        
        // Reading of boolean data should match the writing method.
        AppUtil.lightsEnabled = dis.readBoolean();
        // The fields are read in the same order and types as writeState wrote them, after the type
        // byte.
        AppUtil.vibraEnabled = dis.readBoolean();
        // The volume is read back as a signed byte, so stored values above 127 come back negative.
        TonePlayer.volume = dis.readByte();
        
    }
    
}
