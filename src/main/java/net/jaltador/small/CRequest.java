package net.jaltador.small;

/**
 * Splits a Small uri such as "stall/Nhkd?id=1".
 */
public class CRequest {

    /**
     * The page part of the uri: trimmed, in lower case, without the query. "stall/Nhkd?id=1"
     * gives "stall/nhkd"; a uri without '?' is returned whole.
     */
    public static String UrlPage(String strURL) {
        String url = strURL.trim().toLowerCase();
        int q = url.indexOf('?');
        return q >= 0 ? url.substring(0, q) : url;
    }
}
