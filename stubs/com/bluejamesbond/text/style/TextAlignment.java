// Stand-in for TextJustify-Android (com.bluejamesbond.text, not served): only the members this app calls.
package com.bluejamesbond.text.style;

public enum TextAlignment {
    LEFT
}
