package com.tortarel.JustErp.lib.utils.com;

/**
 * Keys pressed on {@link JstKeyboardWebView}: onKeyValue gets the text of a key ("0"-"9", ".",
 * "-"), "enter" for the confirm key or "sys_imm" for the switch to the system keyboard;
 * onKeyBack is the delete key.
 */
public interface OnKeyboardDownListenter {
    void onKeyValue(String value);

    void onKeyBack();
}
