/*
 * Shows five localized entries in an implicit list and turns each choice into a call on the
 * BatteryMIDlet passed in. The constructor stores each label string and appends the entries.
 * commandAction later compares the selected entry's text against those stored labels to pick a
 * MIDlet method. The MIDlet's okCommand must already be created before this list is built, since
 * it is attached here.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Main menu list using the MIDlet's pre-existing commands.
 */
public class MenuList extends List implements CommandListener {
    
    // +++ Instance data
    
    private BatteryMIDlet midlet;
    
    private Command exitCommand;
    
    private String controlLabel;
    
    private String infoLabel;
    
    private String settingsLabel;
    
    private String aboutLabel;
    
    private String exitLabel;
    
    // +++ Construction/Destruction methods
    
    /**
     * Our default constructor.
     * @param title the lcd titlebar
     * @param callBack to generate actions
     */
    public MenuList(String title, BatteryMIDlet callBack) {
        super(title, List.IMPLICIT);
        midlet = callBack;
                
        controlLabel = LocaleStrings.getString(
                LocaleStrings.menuLabelOne);
        infoLabel = LocaleStrings.getString(
                LocaleStrings.menuLabelTwo);
        settingsLabel = LocaleStrings.getString(
                LocaleStrings.menuLabelThree);
        aboutLabel = LocaleStrings.getString(
                LocaleStrings.menuLabelFour);
        exitLabel = LocaleStrings.getString(
                LocaleStrings.menuLabelFive);
        
        append(controlLabel, null);
        append(infoLabel, null);
        append(settingsLabel, null);
        append(aboutLabel, null);
        append(exitLabel, null);
        
        // The exit command reuses the fifth menu label, so both ways of exiting show the same
        // text.
        exitCommand = new Command(exitLabel, Command.EXIT, 1);
        addCommand(exitCommand);
        // This is the MIDlet's own command object, and commandAction relies on that identity to
        // recognise it.
        addCommand(midlet.okCommand);
        
        setCommandListener(this);
 
    }
    
    public void commandAction(Command c, Displayable s) {
                
        if (c == List.SELECT_COMMAND) {
            // Choices are matched by text, not by position, so if two localized labels were equal,
            // the earlier branch would always win.
            String currentSelection = getString(getSelectedIndex());
            if (currentSelection.equals(controlLabel)) {
                midlet.openControlScreen();
            } else if (currentSelection.equals(infoLabel)) {
                midlet.showHelp();
            } else if (currentSelection.equals(settingsLabel)) {
                midlet.openSettings();
            } else if (currentSelection.equals(aboutLabel)) {
                midlet.showAppInfo();
            } else if (currentSelection.equals(exitLabel)) {
                midlet.exitApp();
            }
        } else if (c == exitCommand) {
            midlet.exitApp();
        } else if (c == midlet.okCommand) {
            // Re-enters this method as a select, so OK and an implicit select take the same path.
            commandAction(List.SELECT_COMMAND, s);
        }
        
    }
    
}
