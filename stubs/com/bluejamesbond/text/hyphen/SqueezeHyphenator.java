// Stand-in for TextJustify-Android (com.bluejamesbond.text, not served): only the members this app calls.
// The library's hyphenator squeezes words into lines; here it only marks that hyphenation is wanted, which
// DocumentView hands to the platform's own hyphenation.
package com.bluejamesbond.text.hyphen;

public class SqueezeHyphenator {
    private static final SqueezeHyphenator INSTANCE = new SqueezeHyphenator();

    private SqueezeHyphenator() {
    }

    public static SqueezeHyphenator getInstance() {
        return INSTANCE;
    }
}
