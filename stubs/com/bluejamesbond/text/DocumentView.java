// Stand-in for TextJustify-Android (com.bluejamesbond.text, not served): only the members this app calls.
// A scrolling text view: the document is shown by a TextView whose look follows getDocumentLayoutParams(), and new
// text fades in over the fade-in duration along the fade-in tween.
package com.bluejamesbond.text;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bluejamesbond.text.hyphen.SqueezeHyphenator;

public class DocumentView extends ScrollView {
    public static final int PLAIN_TEXT = 0;
    public static final int FORMATTED_TEXT = 1;

    private final TextView textView;
    private final int type;
    private final DocumentLayoutParams layoutParams = new DocumentLayoutParams();
    private int fadeInDuration = 0;
    private int fadeInAnimationStepDelay = 0;
    private ITween fadeInTween;

    /** type: PLAIN_TEXT shows the text without its styles, FORMATTED_TEXT keeps spans. */
    public DocumentView(Context context, int type) {
        super(context);
        this.type = type;
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public DocumentLayoutParams getDocumentLayoutParams() {
        return layoutParams;
    }

    public void setText(CharSequence text) {
        textView.setText(type == PLAIN_TEXT && text != null ? text.toString() : text);
        if (fadeInDuration > 0) {
            final float duration = fadeInDuration;
            textView.setAlpha(0f);
            textView.animate().alpha(1f).setDuration(fadeInDuration).setStartDelay(fadeInAnimationStepDelay)
                    .setInterpolator(new TimeInterpolator() {
                        @Override
                        public float getInterpolation(float input) {
                            return fadeInTween == null ? input : fadeInTween.get(input * duration, 0f, 1f, duration);
                        }
                    }).start();
        }
    }

    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public void setFadeInAnimationStepDelay(int fadeInAnimationStepDelay) {
        this.fadeInAnimationStepDelay = fadeInAnimationStepDelay;
    }

    public void setFadeInTween(ITween fadeInTween) {
        this.fadeInTween = fadeInTween;
    }

    /** Easing function: value at time t of a change from b by c over duration d. */
    public interface ITween {
        float get(float t, float b, float c, float d);
    }

    /** Text settings of the document, applied to the view at once. */
    public class DocumentLayoutParams {
        private boolean debugging;
        private SqueezeHyphenator hyphenator;

        public void setTextColor(int color) {
            textView.setTextColor(color);
        }

        public void setTextSize(int unit, float size) {
            textView.setTextSize(unit, size);
        }

        public void setTextAlignment(com.bluejamesbond.text.style.TextAlignment alignment) {
            if (alignment == com.bluejamesbond.text.style.TextAlignment.LEFT) {
                textView.setGravity(Gravity.START | Gravity.TOP);
            }
        }

        public void setLineHeightMultiplier(float multiplier) {
            textView.setLineSpacing(0f, multiplier);
        }

        /** true lays the text out right to left. */
        public void setReverse(boolean reverse) {
            textView.setTextDirection(reverse ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_INHERIT);
        }

        /** The library outlines lines and words when debugging; kept as a setting only. */
        public void setDebugging(boolean debugging) {
            this.debugging = debugging;
        }

        public void setHyphenator(SqueezeHyphenator hyphenator) {
            this.hyphenator = hyphenator;
        }

        public void setHyphenated(boolean hyphenated) {
            textView.setHyphenationFrequency(hyphenated && hyphenator != null
                    ? Layout.HYPHENATION_FREQUENCY_NORMAL : Layout.HYPHENATION_FREQUENCY_NONE);
        }
    }
}
