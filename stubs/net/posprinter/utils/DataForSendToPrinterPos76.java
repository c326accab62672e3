// Stand-in for the POS printer SDK (net.posprinter, vendor jar, not served): only the members this app calls.
package net.posprinter.utils;

/** ESC/POS commands for 76 mm printers. */
public class DataForSendToPrinterPos76 {
    /** LF: print the buffer and feed one line. */
    public static byte[] printAndFeedLine() {
        return new byte[]{0x0A};
    }
}
