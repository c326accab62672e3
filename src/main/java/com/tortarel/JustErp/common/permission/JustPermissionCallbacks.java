/*
 * Receives one request's outcome: request code, overall result, granted and denied lists.
 */
package com.tortarel.JustErp.common.permission;

import java.util.List;

public interface JustPermissionCallbacks {
    void onPermissionsCallback(int requestCode, JustPermissionConstants.JustResult result, List<String> permsGranted, List<String> permsDenied);
}
