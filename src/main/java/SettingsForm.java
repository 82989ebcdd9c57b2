import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Displays options for the handset's output capabilities.
 *
 */
public class SettingsForm extends Form implements ItemStateListener, CommandListener {

    /**
     * The MIDlet instance which allows access to the user interface.
     */
    private BatteryMIDlet midlet;
    private ChoiceGroup primaryChoice;
    private ChoiceGroup secondaryChoice;
    private Gauge levelGauge;
    /**
     * Initializes a new SettingsForm.
     *
     * @param parent MIDlet which is displaying this form.
     */
    public SettingsForm(BatteryMIDlet parent) {
        super(LocaleStrings.getString(LocaleStrings.menuLabelThree));
        this.midlet = parent;
        this.setItemStateListener(this);
        // Both check items are built only when device control is available; otherwise the fields
        // stay null and are never appended.
        if (AppUtil.deviceControlSupported) {
            String[] s1 = new String[1];
            s1[0] = LocaleStrings.getString(LocaleStrings.lightsLabel);
            primaryChoice = new ChoiceGroup(null, Choice.MULTIPLE, s1, null);
            // Each group holds one entry, so index 0 is its only checkbox, preset from the current
            // stored flag.
            primaryChoice.setSelectedIndex(0, AppUtil.lightsEnabled);
            String[] s2 = new String[1];
            s2[0] = LocaleStrings.getString(LocaleStrings.vibrationLabel);
            secondaryChoice = new ChoiceGroup(null, Choice.MULTIPLE, s2, null);
            secondaryChoice.setSelectedIndex(0, AppUtil.vibraEnabled);
        }
        if (AppUtil.soundSupported) {
            // Interactive gauge ranging 0 to 10, starting at the current tone volume, so the
            // stored volume is expected to stay within that range.
            levelGauge = new Gauge(LocaleStrings.getString(LocaleStrings.volumeLabel), true, 10, TonePlayer.volume);
        }
        // Items are only created when the device supports them
        if (primaryChoice != null) {
            this.append(primaryChoice);
        }
        if (secondaryChoice != null) {
            this.append(secondaryChoice);
        }
        if (levelGauge != null) {
            this.append(levelGauge);
        }

        // The return command must be on the form before the listener is set, so commandAction can
        // match it by reference.
        this.addCommand(midlet.returnCommand);
        this.setCommandListener(this);
    }

    /**
     * Stores changes to the attached choice and gauge items as they are made.
     */
    public void itemStateChanged(Item item) {
        // Identity comparison: an item left null never matches, because the framework only reports
        // items that were appended.
        if (item == primaryChoice) {
            AppUtil.lightsEnabled = primaryChoice.isSelected(0);
        } else if (item == secondaryChoice) {
            AppUtil.vibraEnabled = secondaryChoice.isSelected(0);
        } else if (item == levelGauge) {
            TonePlayer.volume = levelGauge.getValue();
        }
    }

    /**
     * Listens for the return menu command and returns to the main menu.
     *
     * @param c Command being invoked.
     * @param s Screen from which the command was invoked.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == midlet.returnCommand) {
            midlet.returnToMenu();
            // References are dropped after leaving so the form cannot be reused; a later item or
            // command event would hit a null midlet.
            midlet = null;
            primaryChoice = null;
            secondaryChoice = null;
            levelGauge = null;
        }
    }
}
