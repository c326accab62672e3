// Stand-in for HtmlSpanner 0.4 (net.nightwhistler.htmlspanner, not served): only the members this app calls.
// The library hands its handlers an HtmlCleaner TagNode; this stand-in parses with android.text.Html, so a handler
// sees the tags it is registered for (and the tags inside them) as they open and close.
package net.nightwhistler.htmlspanner;

import android.text.Editable;

public abstract class TagNodeHandler {
    /**
     * Called for the registered tag and for the unknown tags nested in it, at their start (opening true) and
     * end; text between them is already in output.
     */
    public abstract void handleTag(boolean opening, String tag, Editable output);
}
