// Stand-in for HtmlSpanner 0.4 (net.nightwhistler.htmlspanner, not served): only the members this app calls.
// fromHtml uses android.text.Html (b, i, font color, br, p, div, ...); tags that Html does not know go to the
// handler registered for them, or to the handler of the registered tag they are nested in.
package net.nightwhistler.htmlspanner;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HtmlSpanner {
    private final Map<String, TagNodeHandler> handlers = new HashMap<>();

    public void registerHandler(String tagName, TagNodeHandler handler) {
        handlers.put(tagName.toLowerCase(Locale.ROOT), handler);
    }

    public Spannable fromHtml(String html) {
        final ArrayDeque<TagNodeHandler> open = new ArrayDeque<>();
        Html.TagHandler tagHandler = new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                String name = tag.toLowerCase(Locale.ROOT);
                TagNodeHandler own = handlers.get(name);
                if (own != null) {
                    if (opening) {
                        open.push(own);
                        own.handleTag(true, name, output);
                    } else {
                        own.handleTag(false, name, output);
                        open.remove(own);
                    }
                } else if (!open.isEmpty()) {
                    open.peek().handleTag(opening, name, output);
                }
            }
        };
        return new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, tagHandler));
    }
}
