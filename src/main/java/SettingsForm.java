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
    private ChoiceGroup lightsChoice;
    private ChoiceGroup vibrationChoice;
    private Gauge volumeGauge;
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
            lightsChoice = new ChoiceGroup(null, Choice.MULTIPLE, s1, null);
            // Each group holds one entry, so index 0 is its only checkbox, preset from the current
            // stored flag.
            lightsChoice.setSelectedIndex(0, AppUtil.lightsEnabled);
            String[] s2 = new String[1];
            s2[0] = LocaleStrings.getString(LocaleStrings.vibrationLabel);
            vibrationChoice = new ChoiceGroup(null, Choice.MULTIPLE, s2, null);
            vibrationChoice.setSelectedIndex(0, AppUtil.vibraEnabled);
        }
        if (AppUtil.soundSupported) {
            // Interactive gauge ranging 0 to 10, starting at the current tone volume, so the
            // stored volume is expected to stay within that range.
            volumeGauge = new Gauge(LocaleStrings.getString(LocaleStrings.volumeLabel), true, 10, TonePlayer.volume);
        }
        // Items are only created when the device supports them
        if (lightsChoice != null) {
            this.append(lightsChoice);
        }
        if (vibrationChoice != null) {
            this.append(vibrationChoice);
        }
        if (volumeGauge != null) {
            this.append(volumeGauge);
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
        if (item == lightsChoice) {
            AppUtil.lightsEnabled = lightsChoice.isSelected(0);
        } else if (item == vibrationChoice) {
            AppUtil.vibraEnabled = vibrationChoice.isSelected(0);
        } else if (item == volumeGauge) {
            TonePlayer.volume = volumeGauge.getValue();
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
            lightsChoice = null;
            vibrationChoice = null;
            volumeGauge = null;
        }
    }
}
