package com.tortarel.JustErp.lib.small;

import android.content.Context;

/**
 * The view side of an MVP screen, as the presenters see it: a context for requests and a way to
 * show an error. level is the DialogJst message level (it also picks the sound).
 */
public interface IView {

    Context getContext();

    void showError(Object message, int level);
}
