// Stand-in for the POS printer SDK (net.posprinter, vendor jar, not served): only the members this app calls.
package net.posprinter.utils;

import java.io.UnsupportedEncodingException;

public class StringUtils {
    /** The text in the printer's GBK encoding. */
    public static byte[] strTobytes(String str) {
        try {
            return str.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return str.getBytes();
        }
    }
}
