package com.tortarel.JustErp.lib.utils;

import android.icu.text.Transliterator;

/**
 * Pinyin of Chinese text, for search keys, mnemonic codes and icon names. Each Chinese character
 * is spelled with the platform's Han-Latin transliteration (tone marks removed); other characters
 * are kept as they are.
 */
public class PinYinCodeUtil {

    private static Transliterator sHanToLatin;

    private static synchronized Transliterator transliterator() {
        if (sHanToLatin == null) {
            sHanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sHanToLatin;
    }

    private static boolean isHan(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    /** The syllable of one Chinese character, e.g. "货" gives "huo". */
    private static String syllable(int codePoint) {
        String latin = transliterator().transliterate(new String(Character.toChars(codePoint)));
        return latin.replace(" ", "").trim();
    }

    /** Full pinyin without blanks, e.g. "拣货单" gives "jianhuodan"; null gives "". */
    public static String getPinYin(String src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); ) {
            int cp = src.codePointAt(i);
            if (isHan(cp)) {
                sb.append(syllable(cp));
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /** First letter of each character's pinyin, e.g. "拣货单" gives "jhd"; null gives "". */
    public static String getPinYinHeadChar(String src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length(); ) {
            int cp = src.codePointAt(i);
            if (isHan(cp)) {
                String s = syllable(cp);
                if (!s.isEmpty()) {
                    sb.append(s.charAt(0));
                }
            } else {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /**
     * A mnemonic code: the pinyin initials of the text with only letters and digits kept, in
     * upper case and cut to maxLength, e.g. "杭州服饰2店" gives "HZFS2D".
     */
    public static String getConvertCode(String src, int maxLength) {
        String head = getPinYinHeadChar(src);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < head.length() && sb.length() < maxLength; i++) {
            char c = head.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
