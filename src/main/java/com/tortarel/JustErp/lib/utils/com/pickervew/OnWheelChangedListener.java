package com.tortarel.JustErp.lib.utils.com.pickervew;

/**
 * Told when the selected item of a {@link WheelView} changes, by scrolling or by code.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
