/*
 * Stand-in: the app spoke through the iFlytek synthesizer, a cloud service this build cannot
 * reach. This class uses the platform's TextToSpeech engine instead.
 */
package com.tortarel.JustErp.lib.utils.speechiat;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The app-wide speech synthesizer: init() prepares it once at start-up, onDestroy() stops what
 * it is saying when a screen goes away.
 */
public class SpeakerUtil {

    private static TextToSpeech sTts;

    public static synchronized void init(Context context) {
        if (sTts != null) {
            return;
        }
        sTts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && sTts != null) {
                    sTts.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    /** Stops the speech in progress; the engine stays ready for the next screen. */
    public static synchronized void onDestroy() {
        if (sTts != null) {
            sTts.stop();
        }
    }
}
