// Stand-in for the biometric prompt library (com.nestia.biometriclib, not served): only the members this app calls.
// No fingerprint hardware stands behind it: the prompt reports itself not enabled, and authenticate reports an error.
package com.nestia.biometriclib;

import android.app.Activity;

public class BiometricPromptManager {
    /** Same value as android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_HW_NOT_PRESENT. */
    public static final int ERROR_HW_NOT_PRESENT = 12;

    private final Activity activity;

    private BiometricPromptManager(Activity activity) {
        this.activity = activity;
    }

    public static BiometricPromptManager from(Activity activity) {
        return new BiometricPromptManager(activity);
    }

    public boolean isBiometricPromptEnable() {
        return false;
    }

    public void authenticate(OnBiometricIdentifyCallback callback) {
        callback.onError(ERROR_HW_NOT_PRESENT, "no biometric hardware");
    }

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }
}
