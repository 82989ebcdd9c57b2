import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.midlet.MIDlet;

/**
 * Localized strings loaded from a resource file.
 */
public class LocaleStrings {

    // +++ String IDs
    
    private static short nextIndex = 0;
    
    /**
     * Main menu item.
     */
    public static final short menuLabelOne = nextIndex++;
    
    /**
     * Main menu item.
     */
    public static final short menuLabelTwo = nextIndex++;
    
    /**
     * Main menu item.
     */
    public static final short menuLabelThree = nextIndex++;
    
    /**
     * Main menu item.
     */
    public static final short menuLabelFour = nextIndex++;
    
    /**
     * Main menu item.
     */
    public static final short menuLabelFive = nextIndex++;
    
    /**
     * Command label.
     */
    public static final short okLabel = nextIndex++;
    
    /**
     * Command label.
     */
    public static final short backLabel = nextIndex++;
    
    /**
     * String entry.
     */
    public static final short spareLabelP = nextIndex++;
    
    /**
     * Settings check box for the lights.
     */
    public static final short lightsLabel = nextIndex++;
    
    /**
     * Settings check box for the vibration.
     */
    public static final short vibrationLabel = nextIndex++;
    
    /**
     * Settings gauge for the volume.
     */
    public static final short volumeLabel = nextIndex++;
    
    /**
     * Version prefix in the about text.
     */
    public static final short versionLabel = nextIndex++;
    
    /**
     * Error alert title.
     */
    public static final short errorTitle = nextIndex++;
    
    /**
     * Exception error title.
     */
    public static final short exceptionTitle = nextIndex++;
    
    /**
     * Help screen text.
     */
    public static final short helpText = nextIndex++;
    
    /**
     * Number of string entries.
     */
    private static final short stringCount = nextIndex;
    
    // +++ Static data
    
    /**
     * The array to hold our words.
     */
    private static String[] _strings;
    
    // +++ Construction
    
    /**
     * Prevent non-static use of class.
     */
    private LocaleStrings() {}
    
    // +++ Code accessible to other classes
    
    /**
     * Load all strings from the given resource file.
     */
    protected static void loadLocale(MIDlet app, String filename) throws IOException {
        
        // With an empty file name no strings are loaded and getString falls back to "STRING #"
        // ids.
        if (AppUtil.isEmpty(filename)) {
            return;
        }
        
        // A name without a leading '/' is resolved relative to the MIDlet class's package.
        InputStream is = app.getClass().getResourceAsStream(filename);
        if (is == null) {
            throw new IOException("Error finding LOCale file.");
        }
        
        // The reader uses the platform default encoding.
        InputStreamReader isr = new InputStreamReader(is);
        // Entries are read in id order; the file must list them in the same order as the constants
        // above.
        _strings = new String[stringCount];
        
        // At end of file readEntry returns what it has, so short files give empty strings for the
        // remaining ids.
        try {
            for (int i=0;i<stringCount;i++) {
                _strings[i] = readEntry(isr);
            }
        } finally {
            isr.close();
        }
        isr = null;
        
    }
    
    /**
     * Read one entry.
     * Syntax notes:<br>
     * dollar represents LF, surrounding quotes are stripped<br>
     * A line starting with + opens a multi-line entry, the next such line
     * closes it<br>
     * Use // for comments<br>
     * @param isr an active reader
     * @return the entry, or what was read so far at end of file
     * @throws IOException if file I/O problems occur
     */
    private static String readEntry(InputStreamReader isr) throws IOException {
        // One line may hold at most 512 characters; a longer line overflows chars.
        int i;
        char[] chars = new char[512];
        int count = 0;
        boolean addLF = false;
        boolean hasContinuation = false;
        StringBuffer buf = new StringBuffer(80);
        
        try {

            while (true) {
                i = isr.read();
                
                if (i == '\n') { // end of line
                    String s = new String(chars, 0, count);
                    count = 0;
                    s = s.trim();
                    int curLen = s.length();
                    
                    // Any "//" counts as a comment start, even inside quotes.
                    int j = s.indexOf("//");
                    if (j == 0) { // comment
                        continue;
                    } else if (j > 0) { // word before comment
                        // Text before a trailing comment is kept, trimmed.
                        s = s.substring(0, j).trim();
                        curLen = s.length();
                    }                    
                    
                    // Reformat string (strip quotes, insert LF)
                    if (curLen > 0 && s.charAt(0) == '\"' && 
                            s.charAt(curLen - 1) == '\"') {
                        // Quotes are stripped only when they both open and close the line, e.g.
                        // "\"Hi\"" becomes "Hi".
                        s = s.substring(1, curLen - 1);
                        curLen -= 2;
                    }
                    
                    // '$' becomes a line feed, e.g. "A$B" becomes "A" and "B" on two lines.
                    s = s.replace('$', '\n');
                    boolean nextHasContinuation = s.startsWith("+");
                    
                    if (hasContinuation) {
                        
                        // A second '+' line closes the entry; its own text is dropped.
                        hasContinuation = !nextHasContinuation;
                        
                        if (!hasContinuation) { // closing line ends the entry
                            break;
                        }

                        if (curLen == 0) {
                            // An empty line inside a block gives a paragraph break, and the next
                            // line is not space-joined.
                            buf.append("\n\n");
                            addLF = false;
                        } else {
                            if (addLF) {
                                // Consecutive block lines are joined with a space unless the
                                // previous one ended in a line feed.
                                buf.append(' ');
                            }
                            buf.append(s);
                            
                            addLF = (buf.charAt(buf.length() - 1) != '\n');
                        }
                        
                    } else {
                        // Outside a block, a '+' line opens one and its own text is dropped.
                        hasContinuation = nextHasContinuation;
                        
                        // Empty lines between entries are skipped.
                        if (hasContinuation || curLen == 0) {
                            // opening line or empty line, keep reading
                            continue;
                        }
                        buf.append(s); // one-liner
                        break;
                    }
                    
                } else if (i == -1) { // end of file
                    break;
                } else {
                    if (i != '\r') {
                        // Carriage returns are dropped, so CRLF files read the same as LF files.
                        chars[count++] = (char)i;
                    }
                }
            }
            
        } finally {
            chars = null;
        }
        
        return buf.toString();
        
    }
    
    /**
     * Retrieve a single localized string.
     * If unavailable, passes back "STRING #" followed by the ID.
     * @return the stored String that corresponds to 'which'
     */
    public static String getString(int which) {
        
        // Out-of-range ids and an unloaded table both give "STRING #" plus the id instead of
        // throwing.
        if (_strings != null && which >= 0 && which < stringCount) {
            return _strings[which];
        }
        
        return "STRING #" + which;
        
    }
}
