/*
 * Runs StringUtil's Base64 helpers under Robolectric: one test encodes mixed Chinese and ASCII
 * text, checks where line breaks fall and decodes it back; the other gives isBase64 one valid and
 * one invalid input.
 */
package com.tortarel.JustErp.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtil's Base64 helpers (on java.util.Base64): 76-column lines, a trailing newline, and the isBase64 round trip. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilBase64Test {

    @Test
    public void encodeWrapsAt76ColumnsAndDecodesBack() {
        // These 74 UTF-8 bytes encode to 100 characters, so at least one line break must appear.
        String text = "拣货单-0123456789-abcdefghijklmnopqrstuvwxyz-ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String encoded = StringUtil.encodeBase64(text);

        assertTrue(encoded.endsWith("\n"));
        assertEquals(76, encoded.indexOf('\n'));
        assertEquals(text, StringUtil.decodeBase64(encoded));
    }

    @Test
    public void isBase64AcceptsOnlyWhatReEncodesTheSame() {
        assertTrue(StringUtil.isBase64("aGVsbG8="));
        // The space is outside the Base64 alphabet.
        assertFalse(StringUtil.isBase64("hello world"));
    }
}
