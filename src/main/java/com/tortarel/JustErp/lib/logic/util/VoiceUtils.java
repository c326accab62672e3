/*
 * Declares an empty utility class with no members.
 */
package com.tortarel.JustErp.lib.logic.util;

public class VoiceUtils {
}
