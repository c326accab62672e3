// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class OtherUtils {
    /**
     * The browser-style user agent xUtils sends:
     * "Mozilla/5.0 (Linux; U; Android <release>; <lang-country>; <model> Build/<id>) AppleWebKit/533.1 (KHTML, like Gecko)
     * Version/4.0 Mobile Safari/533.1". The context may be null.
     */
    public static String getUserAgent(Context context) {
        String webUserAgent = "Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 %sSafari/533.1";
        Locale locale = Locale.getDefault();
        StringBuilder buffer = new StringBuilder();
        String version = Build.VERSION.RELEASE;
        buffer.append(version != null && version.length() > 0 ? version : "1.0");
        buffer.append("; ");
        String language = locale.getLanguage();
        if (language != null) {
            buffer.append(language.toLowerCase(Locale.ROOT));
            String country = locale.getCountry();
            if (country != null && country.length() > 0) {
                buffer.append("-").append(country.toLowerCase(Locale.ROOT));
            }
        } else {
            buffer.append("en");
        }
        if ("REL".equals(Build.VERSION.CODENAME)) {
            String model = Build.MODEL;
            if (model != null && model.length() > 0) {
                buffer.append("; ").append(model);
            }
        }
        String id = Build.ID;
        if (id != null && id.length() > 0) {
            buffer.append(" Build/").append(id);
        }
        return String.format(webUserAgent, buffer, "Mobile ");
    }
}
