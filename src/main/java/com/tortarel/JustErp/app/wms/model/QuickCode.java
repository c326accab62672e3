/*
 * Maps special scan texts to enum constants. The static block fills a map from each constant's
 * text, and get looks a text up in that map.
 */
package com.tortarel.JustErp.app.wms.model;

import java.util.HashMap;
import java.util.Map;

public enum QuickCode {
    CONFIRM("$_confirm_$"),;

    private final String codeText;

    private static final Map<String, QuickCode> lookup = new HashMap<>();

    static {
        for (QuickCode s : QuickCode.values()) {
            lookup.put(s.getCodeText(), s);
        }
    }

    QuickCode(String codeText) {
        this.codeText = codeText;
    }

    public String getCodeText() {
        return this.codeText;
    }

    /**
     * Returns null when the text matches no constant, for example any ordinary scanned code.
     */
    public static QuickCode get(String code) {
        return lookup.get(code);
    }

}
